package de.ralbevia.base.gwt.command.shared;

/**
 * The return value for command execution, when the command doesn't return a
 * result type.
 * 
 */
public class VoidCommandReturnValue implements CommandReturnValue {

}
