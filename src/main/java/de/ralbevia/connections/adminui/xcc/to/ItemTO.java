/*
 * Item transfer object adding nothing to the inherited id and column map.
 */
package de.ralbevia.connections.adminui.xcc.to;

public class ItemTO extends AbstractTO {
}
