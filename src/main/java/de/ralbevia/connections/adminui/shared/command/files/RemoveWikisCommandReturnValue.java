package de.ralbevia.connections.adminui.shared.command.files;

/**
 * Result of RemoveWikisCommand; the same success flag and error text as for removing files.
 */
public class RemoveWikisCommandReturnValue extends RemoveFilesCommandReturnValue {

	private static final long serialVersionUID = 1L;

}
