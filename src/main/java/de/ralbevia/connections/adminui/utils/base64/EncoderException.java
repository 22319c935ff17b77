/*
 * Checked exception that holds only a message text and no wrapped cause.
 */
package de.ralbevia.connections.adminui.utils.base64;

public class EncoderException extends Exception {

    private static final long serialVersionUID = 2537034712874407951L;

    public EncoderException(String message) {
        super(message);
    }

}
