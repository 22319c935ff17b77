/*
 * Marker type for command results, serializable for GWT RPC and standard Java serialization.
 */
package de.ralbevia.base.gwt.command.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public interface CommandReturnValue extends IsSerializable, Serializable {
}
