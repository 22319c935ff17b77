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
        int from = 0;

        // All escapes are decoded; decoded text is not scanned again
        while ((percent = url.indexOf('%', from)) != -1) {

            // True when fewer than two characters follow the '%', e.g. "ab%4": index 2 > length 4
            // - 3.
            if (percent > url.length() - 3) {

                // String only until %
                url = url.substring(0, percent);
            } else {

                // Single-byte char -> fetch the first two hex digits
                String hexChars = url.substring(percent + 1, percent + 3);
                String replacementString = "%" + hexChars;

                // Multi-byte char (lead byte Cx-Fx) -> also fetch the hex digits of the following "%xy"
                int lead = Character.digit(hexChars.charAt(0), 16);
                int extra = lead >= 0xF ? 3 : lead >= 0xE ? 2 : lead >= 0xC ? 1 : 0;
                if (extra > 0) {

                    // Each following "%xy" needs its three characters; otherwise the text is cut at
                    // the '%'.
                    if (percent + 3 * (extra + 1) > url.length()) {
                        url = url.substring(0, percent);
                        continue;
                    } else {
                        for (int k = 1; k <= extra; k++) {
                            String nextByte = url.substring(percent + 3 * k + 1, percent + 3 * k + 3);
                            hexChars += nextByte;
                            replacementString += "%" + nextByte;
                        }
                    }
                }

                byte[] bytes = new byte[hexChars.length() / 2];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Integer.parseInt(hexChars.substring(2 * i, 2 * i + 2), 16);
                }
                try {
                    String text = new String(bytes, "UTF-8");
                    // Only the escape found is replaced; the search continues after its text.
                    url = url.substring(0, percent) + text + url.substring(percent + replacementString.length());
                    from = percent + text.length();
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
