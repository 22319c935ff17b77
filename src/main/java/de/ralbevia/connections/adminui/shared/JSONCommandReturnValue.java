package de.ralbevia.connections.adminui.shared;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;

/**
 * These are classes, which can be used as GWT return values and JSON Objects
 * 
 * 
 */
public interface JSONCommandReturnValue extends JSONSerializable,
		CommandReturnValue {

}
