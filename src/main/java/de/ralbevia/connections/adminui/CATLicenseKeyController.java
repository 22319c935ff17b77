package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.connectionsmodel.service.exceptions.KeyValidationException;
import de.ralbevia.connections.adminui.security.DecodeKeyException;
import de.ralbevia.connections.adminui.security.PasswordCoder;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CATLicenseKeyController {

	public static final String LICENSEKEY_MODULE_ALL				= "all";
	public static final String LICENSEKEY_MODULE_CONTENT			= "content";
	public static final String LICENSEKEY_MODULE_FEATURES			= "features";
	public static final String LICENSEKEY_MODULE_ADMINISTRATION		= "administration";

	public static class Encoder{
		
		public static String encodePassword(String restPassword) throws Exception{

			String encoded = PasswordCoder.encode(restPassword,"catrestuser");
			
			return encoded;

		}
		
		private static String reparseClearTextString() throws Exception{
			StringBuffer clearTextString = new StringBuffer();
			Field field;

			for(String paramName : getParameters()){
				field = CATLicenseKeyController.class.getDeclaredField(paramName);
				if(field.get(null) != null) {
					clearTextString.append(field.get(null)).append("|");
				} else {
					log.error("Field " + field.getName() + " is null");
					return null;
				}
			}

			clearTextString.append(makeKeyHash(clearTextString.toString()));
			return clearTextString.toString();
		}

		/**
		 * Encodes the current key fields into a certificate key.
		 * @return the encoded certificate key
		 */
		public static String encodeCertificateKey() throws Exception {

			String clearTextString = reparseClearTextString();
			String encodeCertificate = PasswordCoder.encode(clearTextString, CATLicenseKeyController.class.getSimpleName());
			return encodeCertificate;

		}
	}

	public static class Decoder{


		public static String decodePassword(String restPassword) throws Exception{

			String decoded = PasswordCoder.decode(restPassword,"catrestuser");
			
			return decoded;

		}
		/**
		 * Parses a decrypted CertificateKey into its components and loads these values into this Class fields.
		 * @param clearTextString a decrypted CertificateKey
		 * @throws DecodeKeyException
		 */
		private static void unparseClearTextString(String clearTextString) throws DecodeKeyException{

			try{
				
				String[] split = clearTextString.split("[|]");

				List<String> paramNames;

				if(split.length == 11){
					paramNames = parametersVersion1;
				} else {
					licenceKeyVersionNumber = split[0];
					paramNames = getParameters();
				}

				for (int i = 0;i<(split.length-1);i++){

					Field declaredField = CATLicenseKeyController.class.getDeclaredField(paramNames.get(i));

					if(declaredField.getType().getName().contains("String")){
						declaredField.set(null, split[i]);
					} else if (declaredField.getType().getName().contains("int")){
						declaredField.setInt(null, Integer.parseInt(split[i]));
					}
				}
			} catch(Exception e){
				throw new DecodeKeyException();
			}
		}

		/**
		 * Checks if a decrypted LicenseKey is valid
		 * @param clearText a decrypted LicenceKey
		 * @return true if the LicenseKey is valid
		 */
		private static boolean isValid(String clearText) throws DecodeKeyException {

			String hashValue;

			try {
				//load the hashValue
				String[] split = clearText.split("[|]");
				hashValue = split[split.length-1];

				//load the certificatekey
				String certKey = clearText.substring(0, clearText.lastIndexOf("|")+1);

				//check if the hash generated from the certificateKey matches the hashValue
				return (makeKeyHash(certKey)).equals(hashValue);
			} catch (Exception e){

				throw new DecodeKeyException();

			}


		}

		public static String decodeCertificateKey(String certificateKeyFromDB) throws KeyValidationException, DecodeKeyException{

			String decodeCertificate = PasswordCoder.decode(certificateKeyFromDB, CATLicenseKeyController.class.getSimpleName());
			if(isValid(decodeCertificate)){
				unparseClearTextString(decodeCertificate);
				return decodeCertificate;
			} else {

				throw new KeyValidationException("","Certificate Key is not valid");

			}
		}


	}

	public static String clientName            = "";
	public static String deadlineDate          = ""; // Format: dd.MM.yy or dd.MM.yyyy (as String)
	public static long deadlineTime;
	public static String maintenceDate         = ""; // Format: dd.MM.yy or dd.MM.yyyy (as String)
	public static long maintenanceTime;
	public static int userNumber;
	public static String lotusConnectionsID;
	public static String productName;
	public static String productVersion;
	public static String licensedModules;
	public static String keyCreationDate;
	public static int algNumber;
	private static String message;
	public static String licenceKeyVersionNumber;

	private static Log log = LogFactory.getLog(CATLicenseKeyController.class);

	// data from ui
	public static int activeUserNumber;
	private static String catReleaseDate;


	// this private static List will contain the parameters (in order)
	private static final List<String> parametersVersion1 = Arrays.asList("clientName", // 0
			"deadlineDate",       // 1
			"maintenceDate",      // 2
			"userNumber",         // 3
			"lotusConnectionsID", // 4
			"productName",        // 5
			"productVersion",     // 6
			"licensedModules",    // 7
			"keyCreationDate",    // 8
			"algNumber"           // 9
			);
	// parameters of version 2 keys (in order), led by the key version number
	private static final List<String> parametersVersion2 = Arrays.asList("licenceKeyVersionNumber",
			"clientName",
			"deadlineDate",
			"maintenceDate",
			"userNumber",
			"lotusConnectionsID",
			"productName",
			"productVersion",
			"licensedModules",
			"keyCreationDate",
			"algNumber"
			);
	private final static List<String> getParameters(){

		if(null == licenceKeyVersionNumber || licenceKeyVersionNumber.equals("")){
			return parametersVersion1;
		} else {
			Field paramArray;
			try {
				paramArray = CATLicenseKeyController.class.getDeclaredField("parametersVersion"+licenceKeyVersionNumber);
				return (List<String>)paramArray.get(null);
			} catch (SecurityException e) {

				e.printStackTrace();
			} catch (NoSuchFieldException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
			//fall back to the version 1 parameters
			return parametersVersion1;
		}
	}



	/**
	 * Returns Licensed Modules, all modules if none are set
	 * @return String with modules concatenated by commas all = AllModules
	 */
	private final static String getLicensedModules(){
		if(null == licensedModules || licensedModules.equals("")){
			return "all";
		} else{
			return licensedModules;
		}
	}

	private static String makeKeyHash(String hashString) throws Exception {
		return CATLicenseKeyController.makeKeyHash(hashString.getBytes());
	}

	private static String makeKeyHash(byte[] hashStringBytes) throws Exception {

		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.reset();

		md5.update(hashStringBytes);

		byte[] result = md5.digest();
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < result.length; i++) {

			hexString.append(Integer.toHexString(0xFF & result[i]));

		}

		String hashCodeString = hexString.reverse().toString();
		if(hashCodeString.length() < 32){
			int differenz = 32 - hashCodeString.length();
			for(int i = 0;i < differenz;i++){
				hashCodeString = 0 + hashCodeString;
			}
		}
		return hashCodeString.toUpperCase();
	}
	
	/**
	 * get a view of the important license key information
	 * @return map of license key information
	 */
	public static HashMap<String, String> getLicenseKeyInformation() {
        HashMap<String, String> resultMap = new HashMap<String, String>();

        // save the license deadline date for further checks
        String ex = CATLicenseKeyController.deadlineDate;

        // put string which expires is never/permanent
        if(ex.isEmpty()) {
            resultMap.put("licenseExpire", "never expires");
        } else {
            resultMap.put("licenseExpire", ex);
        }

        // maintance expire
        resultMap.put("maintExpire",CATLicenseKeyController.maintenceDate);

        // bound users in current system of the ui
        resultMap.put("numActCatKey", CATLicenseKeyController.activeUserNumber + "");

        // max allowed users by the license key
        resultMap.put("Max number of users", String.valueOf(CATLicenseKeyController.userNumber));

        // company name
        resultMap.put("Company name", CATLicenseKeyController.clientName);

        // a non-empty check message marks the key as demo key
        resultMap.put("demokey", !message.isEmpty()+"");

        // display license key modules
        String modules = CATLicenseKeyController.getLicensedModules();
        if(null != modules && !modules.equals("")) {
            resultMap.put("modules", modules);
        }

        return resultMap;
    }

    public static String getDemoKeyMessage() {
    	return message;
    }

	/**
	 * Checks the licence key and fills the message field with a check summary.
	 */
	private static void checkLicenseKey(){
		log.trace("entering");
		StringBuffer m = new StringBuffer();
		if(activeUserNumber > userNumber) {
			m.append("Number of active users ( " + activeUserNumber + " ) has exceed the maximal user number of purchased key ( " +  userNumber + " ). ")
			.append("<br>");
		}

		boolean maintanceDateExceeded;
		//Keys may use a two-digit or a four-digit year
		DateFormat df = new SimpleDateFormat(maintenceDate.length() == 10 ? "dd.MM.yyyy" : "dd.MM.yy");

		maintanceDateExceeded = true;
		try {

			Date mdate = df.parse(maintenceDate);
			maintenanceTime = mdate.getTime();

			//The key is valid for CAT versions released up to one day after the maintenance date
			mdate.setTime(maintenanceTime+24*60*60*1000l);
			maintanceDateExceeded = mdate.before(df.parse(catReleaseDate));
		} catch (final ParseException e) {
			log.error(e.getMessage(),e);
		}
		if(maintanceDateExceeded) {
			m.append("The maintenance date for entered License Key has expired on ").append(maintenceDate).append(". ")
			.append("You cannot operate the CAT version " + catReleaseDate + " with your license key.")
			.append("<br>");
		}

		Date deadline = null;
		try {
			deadline = df.parse(deadlineDate);
			deadlineTime = deadline.getTime();
		} catch (final ParseException pe) {
			//a key without a parseable deadline never expires
			log.trace("parsing failed. deadline = null.");
			deadline = null;
		}
		boolean deadlineIsExceeded = false;
		if(deadline != null){
			deadline.setTime(deadlineTime+24*60*60*1000l);
			deadlineIsExceeded = deadline.before(new Date());	
		}
		
		if(deadlineIsExceeded){
			m.append("Your license key has expired on ").append(deadlineDate);	
		}

		message = m.toString();
	}
	/**
	 * initialize the key.
	 * Any problem with the key causes a caught exception and an error message. 
	 * @param encodedKey
	 * @param activeUsersCount
	 * @param releaseDate
	 * @throws ParseException
	 */
	public static void init(String encodedKey, int activeUsersCount, String releaseDate) throws ParseException {
		try {
			Decoder.decodeCertificateKey(encodedKey);
			activeUserNumber = activeUsersCount;
			catReleaseDate   = releaseDate;
			checkLicenseKey();
		} catch (DecodeKeyException e) {
			message = e.getMessage();
		} catch (KeyValidationException e) {
			message = e.getMessage();
		}
	}

}
