package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;
import de.ralbevia.connections.adminui.xcc.to.ContainerTO;
import de.ralbevia.connections.adminui.xcc.to.XccWidgetTO;

/**
 * Normalizes access to XCC containers and widgets.
 *
 */
public interface XCCModelService {

	/**
	 * Obtain XCC configuration. The container must be the XCC homepage container.
	 * 
	 * @param communityUuid
	 * @return
	 * @throws NotFoundException
	 */
	ContainerTO getHighlightsPageConfig(String communityUuid) throws NotFoundException;

	/**
	 * Merges the metadata of the source container with the metadata of the target container and updates the target container's metadata.
	 * 
	 * @param container
	 * @param metadataSource
	 * @param sourceIsInternal
	 * @throws Exception
	 */
	void setContainerMetadata(ContainerTO container, ContainerTO metadataSource, boolean sourceIsInternal) throws Exception;
	
	/**
	 * Carry out an XCC widget item creation.
	 * 
	 * @param container
	 * @param widget
	 * @param newCommunity
	 * @param ctx
	 * @throws Exception
	 */
	void addXccWidget(ContainerTO container, XccWidgetTO widget, CommunityTO newCommunity, CopyProcessOldToNewHandler ctx) throws Exception;

	/**
	 * DataSource dependent: Open a transaction.
	 * 
	 * @throws Exception
	 */
	void beginTransaction() throws Exception;

	/**
	 * DataSource dependent: Finish the transaction.
	 * 
	 * @throws Exception
	 */
	void endTransaction() throws Exception;

	/**
	 * DataSource dependent: Abort the transaction.
	 * 
	 */
	void abortTransaction();

	/**
	 * Deactivates the existing XCC widget contents.
	 * 
	 * @param container The XCC container
	 * @throws Exception
	 */
	void deactivateAllXccWidgets(ContainerTO container) throws Exception;
}
