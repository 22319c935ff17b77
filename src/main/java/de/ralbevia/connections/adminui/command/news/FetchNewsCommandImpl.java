/*
 * Declares an empty public class with no fields or methods.
 */
package de.ralbevia.connections.adminui.command.news;

public class FetchNewsCommandImpl {

}
