package de.ralbevia.connections.adminui.shared.to.wikis;

import de.ralbevia.connections.adminui.shared.to.generic.IAbstractTO;

/**
 * This interface marks a transfer object as part of the wiki model, so all the
 * primary wiki objects can be treated as this interface allows.
 */
public interface IWikiPartTO
		extends IAbstractTO {

}
