/*
 * Sends a feedback mail through SendMailShort. It first checks the server and sender, then turns
 * the numeric send result into a message for the user, where an empty string means success. A
 * second routine builds and sends a message directly with JavaMail, using system properties and
 * hard-coded values.
 */
package de.ralbevia.connections.adminui.servlets;

import de.ralbevia.connections.adminui.app.SendMailShort;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TestSendMailShort {

	private static final Log log = LogFactory.getLog(TestSendMailShort.class);

	/**
	 * Returns "" on success and otherwise a message text; exceptions are caught and their message
	 * is returned instead of thrown.
	 */
	protected static String sendFeedbackEMail(
			String mailBody,
			String mailSubject,
			String mailServer,
			String mailFrom,
			String catsupportEmail,
			String username,
			String password,
			String cc,
			String authReq
			) {
		Vector<String> vecItemValues = null;

		try {
			SendMailShort sm = new SendMailShort();

			// A missing server or sender stops before any send, and the thrown message becomes the
			// return value.
			if (mailServer == null || mailServer.isEmpty())
				throw new Exception("Please enter a mail server in Preferences - Installation.");
			sm.setMailServer(mailServer);

			if (mailFrom == null || mailFrom.isEmpty())
				throw new Exception("Please enter a sender mail address in Preferences - Installation.");
			sm.setMailFrom(mailFrom, "");

			sm.setMailSubject(mailSubject);

			sm.setMailBody(mailBody);

			// Credentials are set only when authReq is exactly "on"; any other value, including
			// null, sends without authentication.
			if (authReq != null && authReq.equals("on")) {
				sm.setMailServerRequiresAuth(true);
				sm.setMailAuthPassword(password);
				sm.setMailAuthUser(username);
			}

			vecItemValues = new Vector<String>();
			vecItemValues.add(catsupportEmail);
			sm.setMailTo(vecItemValues, null);

			if (cc != null && !cc.equals(""))
				sm.setMailCC(cc, "");

			// A result of 0 means the mail was sent and each listed negative code maps to its own
			// message; any other value, for example -5, falls to the generic text.
			int result = sm.sendMail();
			switch (result) {
			case 0 :
				return "";
			case -1 :
				return "Please enter a recipient address in Preferences - Installation.";
			case -2 :
				return "Please enter a sender address.";
			case -3 :
				return "Please enter a server url in Preferences - Installation.";
			case -4 :
				return "Please enter a subject line.";
			case -10 :
				return "Coding is not supported.";
			case -15 :
				return "Unknown host " + mailServer;
			case -20 :
				return "Could not create the message.";
			default :
				return "An unexpected Exception happened.";
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
			return e.getMessage();
		}
	}

	private static void version2() {
		Vector<String> vecItemValues = null;
		
		String mailServer;
		String mailSubject;
		String mailBody;
		String mailFrom;
		mailServer = "mail.example";
		mailSubject = "JavaAgent Test";
		mailBody = "Experimente mit mehreren Addressaten";
		mailFrom = "user1@mail.example"; 

		Properties props;

		// Writes into the JVM-wide system properties. Session.getDefaultInstance returns the
		// shared default session made on the first call, so props changed later are not picked up
		// by that session.
		props = System.getProperties();
		props.put("mail.smtp.host", mailServer);
		props.put("mail.debug", "false");

		MimeMessage msg = new MimeMessage(Session.getDefaultInstance(props, null));
		try {
			msg.setSubject(mailSubject);
			msg.setText(mailBody);
			
			msg.setFrom(new InternetAddress(mailFrom));

			vecItemValues = new Vector<String>();
			vecItemValues.add("user1@mail.example");
			vecItemValues.add("user2@consult.example");

			Iterator it;
			String recipient;
			if (vecItemValues != null) {
				it = vecItemValues.iterator();
				while (it.hasNext()) {
					recipient = (String) it.next();
					if (recipient != null && recipient != "")
						msg.addRecipients(Message.RecipientType.TO, recipient);
				}
			}

			msg.setSentDate(new Date());

			// Transport.send uses the host from mail.smtp.host; messaging errors are printed
			// rather than passed to the caller.
			Transport.send(msg);
		} catch (MessagingException e) {
			e.printStackTrace();
		}  
	}

}
