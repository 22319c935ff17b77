/*
 * Encrypts a string into Base64 text and decrypts it back, using AES in CBC mode with PKCS5
 * padding and a key derived from a shared secret. encode and decode derive the key the same way,
 * so a value decodes only with the secret that encoded it.
 */
package de.ralbevia.connections.adminui.security;

import de.ralbevia.connections.adminui.utils.base64.Base64;
import de.ralbevia.connections.adminui.utils.base64.StringUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCoder {
	
	static final byte[] CHUNK_SEPARATOR = {'\r','\n'};    

	
	
	
	/**
	 * The MD5 digest of the secret is 16 bytes, so it yields an AES-128 key, and the same bytes
	 * are used as the IV. The ciphertext is Base64-encoded and returned as a UTF-8 string.
	 */
	public static String encode(String toEncode, String secretKey) throws Exception {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(secretKey.getBytes("UTF-8"), 0, secretKey.length()); 
		byte[] rawKey = messageDigest.digest();
        SecretKeySpec secretKeySpec = new SecretKeySpec(rawKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(rawKey);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        String encryptedCleartextString = new String();
        try
		{
			byte[] encrypted = cipher.doFinal(toEncode.getBytes("UTF-8"));
			encryptedCleartextString = StringUtils.newStringUtf8(Base64.encodeBase64(encrypted));
		}
		catch (NullPointerException e)
		{
			throw new NullPointerException("Please make sure all class fields are initialised! "+e.getStackTrace());
		}

		return encryptedCleartextString;
	}
	
	public static String decode(String key, String secretKey) throws DecodeKeyException{
		try
		{
			
			if(key ==null){
				throw new Exception("The key to decode is null.");
			}
			

			byte[] encrypted = Base64.decodeBase64(key);
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(secretKey.getBytes("UTF-8"), 0,
					secretKey.length());
			byte[] rawKey = md.digest();
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(rawKey);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
			byte[] clearTextBytes = cipher.doFinal(encrypted);
			String clearText = new String(clearTextBytes, "UTF-8");
			// Return the clearText
			return clearText;	
		}
		catch (Exception e)
		{
			// Every exception is rethrown as DecodeKeyException with an empty first argument and
			// the cause's message. This includes the one raised deliberately for a null key and
			// any cipher error.
			throw new DecodeKeyException("",e.getMessage());
		}

	}
	
}
