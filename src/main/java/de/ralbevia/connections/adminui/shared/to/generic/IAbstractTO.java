/*
 * Read access to creator, creation time and description, plus a description setter, implemented by
 * AbstractTO.
 */
package de.ralbevia.connections.adminui.shared.to.generic;

import de.ralbevia.connections.adminui.shared.to.MemberTO;

public interface IAbstractTO {

	public MemberTO getCreator();

	public long getCreationDateLong();

	public String getDescription();
	
	public void setDescription(String description);
	
}
