/*
 * Declares an empty class with no fields or methods.
 */
package de.ralbevia.connections.adminui.command.homepage;

public class FetchHomepageCommandImpl {
}
