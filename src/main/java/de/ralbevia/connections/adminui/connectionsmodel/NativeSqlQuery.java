/*
 * Marker annotation without members; default CLASS retention hides it from runtime reflection.
 */
package de.ralbevia.connections.adminui.connectionsmodel;

public @interface NativeSqlQuery {
}
