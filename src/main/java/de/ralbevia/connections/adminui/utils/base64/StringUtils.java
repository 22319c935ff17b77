/*
 * Hands UTF-8 decoding of a byte array to Apache Commons Codec.
 */
package de.ralbevia.connections.adminui.utils.base64;

public class StringUtils {

    public static String newStringUtf8(byte[] bytes) {
        return org.apache.commons.codec.binary.StringUtils.newStringUtf8(bytes);
    }

}
