/*
 * Transfer object for a file comment that adds no fields to AbstractTO.
 */
package de.ralbevia.connections.adminui.shared.to.files;

import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

public class FileCommentTO extends AbstractTO {
    private static final long serialVersionUID = 1L;
    

}
