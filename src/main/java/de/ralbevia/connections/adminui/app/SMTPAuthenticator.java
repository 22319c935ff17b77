/*
 * Gives JavaMail a fixed user name and password whenever a mail server asks for login.
 */
package de.ralbevia.connections.adminui.app;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class SMTPAuthenticator extends Authenticator {

	private final String user;
	private final String password;

	public SMTPAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// A new PasswordAuthentication is built on each call from the constructor values.
		return new PasswordAuthentication(user, password);
	}
}
