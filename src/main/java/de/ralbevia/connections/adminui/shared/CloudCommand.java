package de.ralbevia.connections.adminui.shared;

/**
 * if a command needs to set a cloudviewId, implement this interface. This way
 * it can be configured by the admingui
 * 
 * 
 */
public interface CloudCommand {

	/**
	 * Takes no argument, so implementers must obtain the view id themselves.
	 */
	public void setCloudViewId();

}
