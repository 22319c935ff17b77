/*
 * Widget transfer object that gathers string-keyed content streams, file content and an ordered
 * list of properties.
 */
package de.ralbevia.connections.adminui.xcc.to;

import de.ralbevia.connections.adminui.xcc.nativ.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XccWidgetTO extends AbstractTO {
	public HashMap<String, ContentStreamTO> contentStreams = new HashMap<String, ContentStreamTO>();
	public String fileContent;
	public List<XccPropertyTO> xccProperties = new ArrayList<XccPropertyTO>();

	@Override
	public String toString() {
		// Renders content type, id and name, e.g. text (7): News; absent column values print as
		// null.
		return "" + columns.get(Widget.CONTENTTYPE) + " (" + id + "): " + columns.get(Widget.NAME);
	}
}
