/*
 * A SharedException subtype with no members; only its type tells it apart.
 */
package de.ralbevia.connections.adminui.service.exceptions;

import de.ralbevia.base.gwt.command.shared.SharedException;

@SuppressWarnings("serial")
public class WSMappingCATCallbackException extends SharedException {
}
