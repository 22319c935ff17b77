/*
 * Interface for community transfer objects that expose the original community name.
 */
package de.ralbevia.connections.adminui.shared.to.communities;

import de.ralbevia.connections.adminui.shared.to.generic.IAbstractTO;

public interface ICommunityTO extends IAbstractTO {
	
	public String getOriginalCommunityName();

}
