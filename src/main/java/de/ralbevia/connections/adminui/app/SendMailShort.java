/*
 * Builds one plain-text mail and sends it over SMTP through JavaMail, and reports the outcome as
 * an int code instead of throwing. Callers either fill the instance through its setters and then
 * call sendMail(), or pass every value to the eleven-argument sendMail, which fills the same
 * fields and then calls the no-argument form. sendMail() checks the fields, and doSend then builds
 * a session and a MimeMessage from them. All state lives in the instance and carries over between
 * sends, so lists grown with the add methods keep growing until a setter replaces them.
 */
package de.ralbevia.connections.adminui.app;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendMailShort implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(SendMailShort.class);
	
	// constants for the possible return codes
	public static final int NO_ERROR = 0;
	/**
	 * Every error code is negative, so callers can compare the result with zero; NO_ERROR equals
	 * the 0 that doSend returns on success.
	 */
	public static final int ERROR_NORECIPIENT = -1;
	public static final int ERROR_NOSENDER = -2;
	public static final int ERROR_NOSERVER = -3;
	public static final int ERROR_NOSUBJECT = -4;
	public static final int ERROR_UNSUPPORTED_CODING = -10;

	/**
	 * ERROR_MESSAGING_EXCEPTION comes either from a from, CC or BCC address that fails to parse in
	 * the eleven-argument sendMail or from a send failure in doSend; ERROR_UNKNOWN_HOST comes only
	 * from doSend.
	 */
	public static final int ERROR_MESSAGING_EXCEPTION = -20;
	public static final int ERROR_UNKNOWN_HOST = -15;

	/**
	 * Mail server. 
	 */
	private String mailServer = "";
		
    /**
     * Read only by doSend; the eleven-argument sendMail never sets it, so an earlier setting stays
     * in force.
     */
    private boolean mailServerRequiresAuth = false;
    private String mailAuthUser = "";
    private String mailAuthPassword = "";

	/**
	 * Stays null until a setMailFrom call; while it is null, sendMail() returns ERROR_NOSENDER.
	 */
	private InternetAddress mailFrom = null;
	/**
	 * May be null or empty, and sendMail() rejects both with ERROR_NORECIPIENT; the private
	 * getters replace a null recipient array with an empty one and store it.
	 */
	private InternetAddress[] mailTo;
	private InternetAddress[] mailCC = null;
	private InternetAddress[] mailBCC = null;
	private String mailSubject;
	private String mailBody = "";
	
	/**
	 * Sends a mail.
	 * @return  returns an error number or NO_ERROR
	 */
	public int sendMail() {
		// Checks run sender, recipient, server, subject, so the first missing field decides the
		// code; for example, with no sender and no server the result is ERROR_NOSENDER (-2).
		if (mailFrom == null)
			return ERROR_NOSENDER;
		else if (mailTo == null || mailTo.length == 0)
			return ERROR_NORECIPIENT;
		else if ("".equals(mailServer))
			return ERROR_NOSERVER;
		else if (mailSubject == null || "".equals(mailSubject))
			return ERROR_NOSUBJECT;
		else
			return doSend();
	}

	/**
	 * Sends a mail.
	 * @param mailServer description of mail server
	 * @param fromAddress  address of the sender
	 * @param fromPersonal  name of the sender
	 * @param toAddress  address of the primary recipient
	 * @param toPersonal  name of the primary recipient
	 * @param ccAddress  address of first cc recipient
	 * @param ccPersonal  name of the first cc recipient
	 * @param bccAddress  address of the first bcc recipient
	 * @param bccPersonal  name of the first bcc recipient
	 * @param subject  the mail subject
	 * @param msgBody  the message body
	 * @return  returns an error number or NO_ERROR
	 */
	public int sendMail(String mailServer, String fromAddress, String fromPersonal, String toAddress, String toPersonal, String ccAddress, String ccPersonal, String bccAddress, String bccPersonal, String subject, String msgBody) {
		// Unlike sendMail(), this form checks the server first, so with no server and no sender it
		// returns ERROR_NOSERVER (-3).
		int retCode = 0;
		if (mailServer == null|"".equals(mailServer)) {
			retCode = ERROR_NOSERVER;
		} else if (fromAddress == null|"".equals(fromAddress)) {
			retCode = ERROR_NOSENDER;
		} else if (toAddress == null|"".equals(toAddress)) {
			retCode = ERROR_NORECIPIENT;
		} else if (subject == null|"".equals(subject)) {
			retCode = ERROR_NOSUBJECT;
		} else {
			try {
				// The TO, CC and BCC setters used below replace the fields, so recipients left
				// from an earlier use of the instance are not sent again.
				setMailServer(mailServer);
				setMailFrom(fromAddress, fromPersonal);
				// setMailTo catches its own parse errors and clears mailTo, so a malformed TO
				// address ends as ERROR_NORECIPIENT from sendMail() rather than
				// ERROR_MESSAGING_EXCEPTION.
				setMailTo(toAddress, toPersonal);
				// Setting CC to null drops any earlier CC list; doSend later receives an empty
				// array from getMailCC.
				if (ccAddress == null || "".equals(ccAddress)) setMailCC((InternetAddress[]) null);
				else setMailCC(ccAddress, ccPersonal);
				if (bccAddress == null || "".equals(bccAddress)) setMailBCC((InternetAddress[]) null);
				else setMailBCC(bccAddress, bccPersonal);
				setMailSubject(subject);
				setMailBody(msgBody);
				// sendMail() checks the now-filled fields again before it calls doSend.
				retCode = sendMail();
			} catch (MessagingException e) {
				log.error(e.getMessage(),e);
				retCode = ERROR_MESSAGING_EXCEPTION;
			} catch (UnsupportedEncodingException e2) {
				log.error(e2.getMessage(),e2);
				retCode = ERROR_UNSUPPORTED_CODING;
			}
		}
		return retCode;
	}
	
	/**
	 * Returns 0 when Transport.send completes and a negative code otherwise; exceptions are logged
	 * and never rethrown.
	 */
	private int doSend() {
		int retCode = 0;
		Authenticator auth = null;
		try
		{
			// This is a copy of the JVM-wide properties object, so these puts affect only this
			// send.
			Properties props = (Properties) System.getProperties().clone();
			props.put("mail.smtp.host", mailServer);
			// Turns on JavaMail debug output for every session this method creates.
			props.put("mail.debug", "true");
			if (mailServerRequiresAuth) {
				// The authenticator is created only when the flag is set; otherwise
				// Session.getInstance receives a null authenticator.
				auth = new SMTPAuthenticator(mailAuthUser, mailAuthPassword);
				// "false" is set explicitly because the copied system properties may hold "true".
				props.put("mail.smtp.auth", "true");
			} else props.put("mail.smtp.auth", "false");
	
			// getInstance, unlike getDefaultInstance, gives each send a new session built from
			// these properties.
			Session session = Session.getInstance(props, auth);
	
			MimeMessage msg = new MimeMessage(session);
			msg.setSubject(mailSubject);
			// setText sends the body as text/plain.
			msg.setText(mailBody);
			msg.setFrom(getMailFrom());
			// The getters turn null TO, CC and BCC arrays into empty ones and store them in the
			// fields.
			msg.setRecipients(MimeMessage.RecipientType.TO,getMailTo());
			msg.setRecipients(MimeMessage.RecipientType.CC,getMailCC());
			msg.setRecipients(MimeMessage.RecipientType.BCC,getMailBCC());
			msg.setSentDate(new java.util.Date());
			// Transport.send connects to the host in mail.smtp.host, sends to every TO, CC and BCC
			// address and closes the connection; failures arrive as MessagingException.
			Transport.send(msg);
			log.info("Message successfuly send");
		} catch (MessagingException m) {
			log.error(m.getMessage(),m);
			// Only the direct cause is checked, so an unresolvable host name maps to -15 and every
			// other failure maps to -20.
			if (m.getCause() instanceof UnknownHostException) {
				retCode = ERROR_UNKNOWN_HOST;
			} else {
				retCode = ERROR_MESSAGING_EXCEPTION;
			}
		}
		return retCode;
	}
	
	public void setMailServer(String mailServer) {
		this.mailServer = mailServer;
	}	

	public boolean isMailServerRequiresAuth() {
		return mailServerRequiresAuth;
	}

	public void setMailServerRequiresAuth(boolean mailServerRequiresAuth) {
		this.mailServerRequiresAuth = mailServerRequiresAuth;
	}

	public void setMailAuthPassword(String mailAuthPassword) {
		this.mailAuthPassword = mailAuthPassword;
	}

	public void setMailAuthUser(String mailAuthUser) {
		this.mailAuthUser = mailAuthUser;
	}

	public void setMailSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}
	
	public void setMailBody(String mailBody) {
		this.mailBody = mailBody;
	}
	
	public void setMailFrom(InternetAddress mailFrom) {
		this.mailFrom = mailFrom;
	}
	
	/**
	 * Same as passing a null personal name, which gives an address without a display name.
	 */
	public void setMailFrom(String address) throws AddressException, UnsupportedEncodingException {
		setMailFrom(address, null);
	}

	/**
	 * A display name is encoded in iso-8859-1; an address that does not parse throws
	 * AddressException and leaves mailFrom unchanged.
	 */
	public void setMailFrom(String address, String personal) throws AddressException, UnsupportedEncodingException {
		if (personal == null|personal == "") {
			setMailFrom(new InternetAddress(address));
		} else {
			setMailFrom(new InternetAddress(address, personal, "iso-8859-1"));
		} 
	}

	public void setMailTo(InternetAddress[] mailTo) {
		this.mailTo = mailTo;
	}
	
	public void setMailTo(String address) throws AddressException, UnsupportedEncodingException {
		setMailTo(address, null);
	}

	/**
	 * Unlike the CC and BCC forms, this one never throws: a parse failure is logged and clears
	 * mailTo, and a null address leaves the current recipients as they are.
	 */
	public void setMailTo(String address, String personal) {
		InternetAddress[] inetAddressArray;
		if (address != null && address != "") {
			try {
				inetAddressArray = new InternetAddress[1];
				if (personal == null|personal == "") {
					inetAddressArray[0] = new InternetAddress(address);
				} else {
					inetAddressArray[0] = new InternetAddress(address, personal, "iso-8859-1");
				} 
				setMailTo(inetAddressArray);
			} catch (Exception e) { 
				log.error(e.getMessage(),e);
				setMailTo((InternetAddress[]) null);
			}
			
		} 

	}
	
	/**
	 * Appends to the current TO list rather than replacing it; personal may be null, otherwise it
	 * needs at least as many entries as address.
	 */
	public void setMailTo(String[] address, String[] personal) throws AddressException, UnsupportedEncodingException {
		for (int i = 0; i < address.length; i++) {
			addMailTo(address[i], (personal == null) ? "" : personal[i]);
		}
	}

	/**
	 * Appends each address in iteration order; when personal is given, its iterator moves in step
	 * with address and must not run out first.
	 */
	public void setMailTo(Vector address, Vector personal) throws AddressException, UnsupportedEncodingException {
		Iterator aIt = address.iterator();
		Iterator pIt = personal == null ? null : personal.iterator();
		while (aIt.hasNext())
		{
			if (pIt == null) {
				addMailTo((String) aIt.next(), null);
			} else {
				addMailTo((String) aIt.next(), (String) pIt.next());
			}
		}
	}

	public void setMailCC(InternetAddress[] mailCC) {
		this.mailCC = mailCC;
	}
	
	public void setMailCC(String address) throws AddressException, UnsupportedEncodingException {
		setMailCC(address, null);
	}
	
	/**
	 * Replaces the whole CC list with this one address; a malformed address throws before the
	 * field changes.
	 */
	public void setMailCC(String address, String personal) throws AddressException, UnsupportedEncodingException {
		InternetAddress[] inetAddressArray = new InternetAddress[1];	
		if (personal == null|personal == "") {
			inetAddressArray[0] = new InternetAddress(address);
		} else {
			inetAddressArray[0] = new InternetAddress(address, personal, "iso-8859-1");
		} 
		setMailCC(inetAddressArray);
	}
	
	/**
	 * Appends to the current CC list; the same length rule for personal applies as in the TO form.
	 */
	public void setMailCC(String[] address, String[] personal) throws AddressException, UnsupportedEncodingException {
		for (int i = 0; i < address.length; i++) {
			addMailCC(address[i], (personal == null) ? "" : personal[i]);
		}
	}

	public void setMailCC(Vector address, Vector personal) throws AddressException, UnsupportedEncodingException {
		Iterator aIt = address.iterator();
		Iterator pIt = personal == null ? null : personal.iterator();
		while (aIt.hasNext())
		{
			if (pIt == null) {
				addMailCC((String) aIt.next(), null);
			} else {
				addMailCC((String) aIt.next(), (String) pIt.next());
			}
		}
	}


	public void setMailBCC(InternetAddress[] mailBCC) {
		this.mailBCC = mailBCC;
	}
	
	public void setMailBCC(String address) throws AddressException, UnsupportedEncodingException {
		setMailBCC(address, null);
	}
	
	/**
	 * Replaces the whole BCC list with this one address; a malformed address throws before the
	 * field changes.
	 */
	public void setMailBCC(String address, String personal) throws AddressException, UnsupportedEncodingException {
		InternetAddress[] inetAddressArray = new InternetAddress[1];	
		if (personal == null|personal == "") {
			inetAddressArray[0] = new InternetAddress(address);
		} else {
			inetAddressArray[0] = new InternetAddress(address, personal, "iso-8859-1");
		} 
		setMailBCC(inetAddressArray);
	}
	
	/**
	 * Appends to the current BCC list; personal may be null, otherwise it must be at least as long
	 * as address.
	 */
	public void setMailBCC(String[] address, String[] personal) throws AddressException, UnsupportedEncodingException {
		for (int i = 0; i < address.length; i++) {
			addMailBCC(address[i], (personal == null) ? "" : personal[i]);
		}
	}
	
	public void setMailBCC(Vector address, Vector personal) throws AddressException, UnsupportedEncodingException {
		Iterator aIt = address.iterator();
		Iterator pIt = personal == null ? null : personal.iterator();
		while (aIt.hasNext())
		{
			if (pIt == null) {
				addMailBCC((String) aIt.next(), null);
			} else {
				addMailBCC((String) aIt.next(), (String) pIt.next());
			}
		}
	}

	private InternetAddress getMailFrom() {
		return this.mailFrom;
	}
	
	/**
	 * Because the getters store an empty array in place of null, the add methods always pass a
	 * non-null array to resizeArray.
	 */
	private InternetAddress[] getMailTo() {
		if (this.mailTo == null) this.mailTo = new InternetAddress[0];
		return this.mailTo;
	}
	
	private InternetAddress[] getMailCC() {
		if (this.mailCC == null) this.mailCC = new InternetAddress[0];
		return this.mailCC;
	}
	
	private InternetAddress[] getMailBCC() {
		if (this.mailBCC == null) this.mailBCC = new InternetAddress[0];
		return this.mailBCC;
	}

	/**
	 * The new address is built first, so a parse failure leaves the list unchanged; the list is
	 * then copied into an array one element longer. With two recipients, resizeArray returns
	 * length 3 and the new address goes to index 2.
	 */
	public void addMailTo(String address, String personal) throws AddressException, UnsupportedEncodingException {
		InternetAddress inetAddress = null;
		InternetAddress[] inetAddressArray = null;
		if (personal == null|personal == "") {
			inetAddress = new InternetAddress(address);
		} else {
			inetAddress = new InternetAddress(address, personal, "iso-8859-1");
		} 
		inetAddressArray = getMailTo();
		inetAddressArray = (InternetAddress[]) SendMailShort.resizeArray(inetAddressArray, inetAddressArray.length + 1);
		inetAddressArray[inetAddressArray.length -1] = inetAddress;
		setMailTo(inetAddressArray);
	}
	
	/**
	 * Same steps as addMailTo, applied to the CC list.
	 */
	public void addMailCC(String address, String personal) throws AddressException, UnsupportedEncodingException {
		InternetAddress inetAddress = null;
		InternetAddress[] inetAddressArray = null;
		if (personal == null|personal == "") {
			inetAddress = new InternetAddress(address);
		} else {
			inetAddress = new InternetAddress(address, personal, "iso-8859-1");
		} 
		inetAddressArray = getMailCC();
		inetAddressArray = (InternetAddress[]) SendMailShort.resizeArray(inetAddressArray, inetAddressArray.length + 1);
		inetAddressArray[inetAddressArray.length -1] = inetAddress;
		setMailCC(inetAddressArray);
	}
	
	/**
	 * Same steps as addMailTo, applied to the BCC list.
	 */
	public void addMailBCC(String address, String personal) throws AddressException, UnsupportedEncodingException {
		InternetAddress inetAddress = null;
		InternetAddress[] inetAddressArray = null;
		if (personal == null|personal == "") {
			inetAddress = new InternetAddress(address);
		} else {
			inetAddress = new InternetAddress(address, personal, "iso-8859-1");
		} 
		inetAddressArray = getMailBCC();
		inetAddressArray = (InternetAddress[]) SendMailShort.resizeArray(inetAddressArray, inetAddressArray.length + 1);
		inetAddressArray[inetAddressArray.length -1] = inetAddress;
		setMailBCC(inetAddressArray);
	}

	/**
	 * The new array has the same component type as oldArray, so the callers' cast to
	 * InternetAddress[] holds; it copies min(oldSize, newSize) elements, so shrinking cuts off the
	 * tail and growing leaves trailing nulls.
	 */
	private static Object resizeArray (Object oldArray, int newSize) {
	    // The add methods never pass null here, since they get their arrays from the getters.
	    if (oldArray == null) {
	    	return new Object[newSize];
	    } else {
		    int oldSize = java.lang.reflect.Array.getLength(oldArray);
		    Class elementType = oldArray.getClass().getComponentType();
		    Object newArray = java.lang.reflect.Array.newInstance(elementType, newSize);
		    int preserveLength = Math.min(oldSize,newSize);
	
		    if (preserveLength > 0)
		       System.arraycopy (oldArray,0,newArray,0,preserveLength);
	
		    return newArray;
	    }
	}
}
