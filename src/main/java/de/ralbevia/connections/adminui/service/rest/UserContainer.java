/*
 * Declares an empty class with no fields or methods.
 */
package de.ralbevia.connections.adminui.service.rest;

public class UserContainer {
}
