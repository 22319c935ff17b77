/*
 * Declares a public class with no fields, methods or interfaces.
 */
package de.ralbevia.connections.adminui.command.mobile;

public class FetchMobileCommandImpl  { 

}
