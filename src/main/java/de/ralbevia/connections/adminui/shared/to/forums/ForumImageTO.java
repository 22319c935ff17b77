/*
 * An attachment subtype for images, adding nothing to ForumAttachmentTO.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

public class ForumImageTO extends ForumAttachmentTO {

	private static final long serialVersionUID = -5923647489022148167L;

}
