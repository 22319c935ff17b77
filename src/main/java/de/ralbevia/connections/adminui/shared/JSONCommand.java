package de.ralbevia.connections.adminui.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializable;

/**
 * These are commands, which are serializable over JSON
 * 
 * 
 * @param <R>
 */
public interface JSONCommand<R extends JSONCommandReturnValue> extends Command<R>, JSONSerializable, IsSerializable {

	/**
	 * This can be used, because JSONCommands can be initialized from a remote
	 * server, so they don't have a normal constructor to initialize inner types
	 * 
	 * @return
	 */
	public R getCommandReturnValueInstance();
}
