package de.ralbevia.connections.adminui.shared.utils;

import java.io.UnsupportedEncodingException;

public class URLHexEncoder {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    public static String encode(String input) {

        if (input == null) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        for (char ch : input.toCharArray()) {

            // Characters from this set become '_', so decode cannot restore them.
            if ("\\/:*?\"<>|[]+".indexOf(ch) >= 0) {
                result.append('_');
            }
            else if ("._-".indexOf(ch) >= 0) {
                result.append(ch);
            }
            else if (isUnsafe(ch)) {
                // Each UTF-8 byte becomes "%XX" in uppercase hex, e.g. 'ä' gives "%C3%A4" and a
                // space gives "%20".
                try {
                    result.append(toHex(ch));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result.append(ch);
            }
        }

        return result.toString();
    }


    /**
     * Decodes a string which contains UTF-8 characters in URL-encoding (hex, percent)
     */
    public static String decode(String url) {

        // url must not be null, because indexOf would throw.
        int percent = 0;

        // All Percent are removed
        while ((percent = url.indexOf('%')) != -1) {

            // True when fewer than two characters follow the '%', e.g. "ab%4": index 2 > length 4
            // - 3.
            if (percent > url.length() - 3) {

                // String only until %
                url = url.substring(0, percent);
            } else {

                // Single-byte char -> fetch the first two hex digits
                String hexChars = url.substring(percent + 1, percent + 3);
                String replacementString = "%" + hexChars;

                // Two-byte char (lead byte Cx) -> also fetch the hex digits of the following "%xy"
                if (hexChars.charAt(0) == 'C' || hexChars.charAt(0) == 'c') {

                    // The second "%xy" needs its three characters; otherwise the text is cut at
                    // the '%'.
                    if (percent + 6 > url.length()) {
                        url = url.substring(0, percent);
                        continue;
                    } else {
                        String secondByte = url.substring(percent + 4, percent + 6);
                        hexChars += secondByte;
                        replacementString += "%" + secondByte;
                    }
                }

                byte[] bytes = new byte[hexChars.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(hexChars.substring(2 * i, 2 * i + 2), 16);
                }
                try {
                    String text = new String(bytes, "UTF-8");
                    // replace swaps every occurrence of this escape at once, not only the one
                    // found.
                    url = url.replace(replacementString, text);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return url;
    }

    private static String toHex(char ch) throws UnsupportedEncodingException {

        String s = "" + ch;
        byte[] bytes = s.getBytes("UTF-8");

        StringBuilder ret = new StringBuilder();
        // Two uppercase hex digits per byte, each pair with one '%' prefix.
        for (byte b : bytes) {
            ret.append('%');
            ret.append(HEX_DIGITS.charAt((b >> 4) & 0xF));
            ret.append(HEX_DIGITS.charAt(b & 0xF));
        }

        return ret.toString();
    }


    private static boolean isUnsafe(char ch) {

        if ('A' <= ch && ch <= 'Z') {
            return false;
        }
        if ('0' <= ch && ch <= '9') {
            return false;
        }
        if ('a' <= ch && ch <= 'z') {
            return false;
        }

        return true;
    }
}
