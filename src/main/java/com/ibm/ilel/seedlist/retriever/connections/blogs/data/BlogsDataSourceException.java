/*
 * Checked exception that adds nothing to Exception; its four constructors pass any message and
 * cause straight to the superclass.
 */
package com.ibm.ilel.seedlist.retriever.connections.blogs.data;

public class BlogsDataSourceException extends Exception {
	private static final long serialVersionUID = -5555755418082267809L;

	public BlogsDataSourceException() {
		super();
	}

	public BlogsDataSourceException(String msg) {
		super(msg);
	}

	public BlogsDataSourceException(Throwable cause) {
		super(cause);
	}

	public BlogsDataSourceException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
