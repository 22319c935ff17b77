/*
 * Looks up moderation flags, as Strings, that match a description string.
 */
package de.ralbevia.connections.adminui.service;

import java.util.List;

public interface ModerationModelService {

	public List<String> getFlagsByDescription(String desc);

}
