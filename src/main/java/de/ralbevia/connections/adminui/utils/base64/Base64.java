/*
 * Thin wrappers that hand Base64 encoding of bytes and decoding of strings to Apache Commons
 * Codec, so callers import only this package.
 */
package de.ralbevia.connections.adminui.utils.base64;

public class Base64 {

    public static byte[] encodeBase64(byte[] binaryData) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(binaryData);
    }

    public static byte[] decodeBase64(String base64String) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(base64String);
    }

}
