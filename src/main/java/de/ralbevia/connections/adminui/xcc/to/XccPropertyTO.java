/*
 * Property transfer object tied to a widget id; prints as id, key and value read from its column
 * map.
 */
package de.ralbevia.connections.adminui.xcc.to;

import de.ralbevia.connections.adminui.xcc.nativ.Xccproperty;

public class XccPropertyTO extends AbstractTO {
	public String widgetId;

	@Override
	public String toString() {
		return id+": "+columns.get(Xccproperty.PROPKEY)+"-"+columns.get(Xccproperty.PROPVALUE);
	}
}
