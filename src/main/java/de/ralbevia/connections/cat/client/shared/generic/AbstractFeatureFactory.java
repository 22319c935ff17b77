package de.ralbevia.connections.cat.client.shared.generic;

import com.google.gwt.core.client.GWT;

import de.ralbevia.connections.adminui.shared.RoleNames;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cat.client.shared.SharedMessages;
import de.ralbevia.connections.cat.client.shared.utils.CATAuthorityGranter;
import de.ralbevia.connections.cat.client.shared.utils.ClientLog;

/**
 * Base of the factories that build the details forms of a feature.
 */
public abstract class AbstractFeatureFactory<T extends AbstractTO> {

	protected final ClientLog log = new ClientLog(AbstractFeatureFactory.class);
	protected final SharedMessages messages = GWT.create(SharedMessages.class);

	/**
	 * Editing the content of a feature through the application server (J2EE) needs ROLE_CONTENT;
	 * read-only forms are open to everyone.
	 */
	protected boolean canJ2EEEditContent(byte feature, boolean edit) {
		return !edit || CATAuthorityGranter.hasRole(RoleNames.ROLE_CONTENT);
	}
}
