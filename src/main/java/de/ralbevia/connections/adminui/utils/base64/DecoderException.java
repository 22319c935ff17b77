/*
 * Checked exception carrying just a message, with no cause attached.
 */
package de.ralbevia.connections.adminui.utils.base64;

public class DecoderException extends Exception {

    private static final long serialVersionUID = 8453201639622801497L;

    public DecoderException(String message) {
        super(message);
    }

}
