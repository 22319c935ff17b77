/*
 * Holds the paging state for loading further results: a start offset, a page size, an optional
 * parent object and a command to run on success. It implements the plain CommandReturnValue and
 * has no JSON methods.
 */
package de.ralbevia.connections.adminui.shared.command;

import com.google.gwt.user.client.Command;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;

/**
 * Load more results with this one.
 */
public class LoadMoreReturnValue<T extends AbstractTO> implements CommandReturnValue
{
	private static final long serialVersionUID = -8765242354635414650L;

	private int start = 0;
	private int pagesize = -1;
	private T parent = null;
	
	/**
	 * This is GWT's client Command, not the command-framework Command used by the sibling classes.
	 */
	private Command successCommand = null;
	
	public void setParent(T parent)
	{
		this.parent = parent;
	}

	public T getParent()
	{
		return parent;
	}

	public void setStart(int start)
	{
		this.start = start;
	}

	public int getStart()
	{
		return start;
	}

	public void setPagesize(int pagesize)
	{
		this.pagesize = pagesize;
	}

	public int getPagesize()
	{
		return pagesize;
	}

	public void setSuccessCommand(Command successCommand)
	{
		this.successCommand = successCommand;
	}

	public Command getSuccessCommand()
	{
		return successCommand;
	}
}
