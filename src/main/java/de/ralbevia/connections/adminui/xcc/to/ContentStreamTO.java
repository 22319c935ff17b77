/*
 * Content stream transfer object holding its widget id and string-keyed entries.
 */
package de.ralbevia.connections.adminui.xcc.to;

import java.util.HashMap;

public class ContentStreamTO extends AbstractTO {
	public String widgetId;
	public HashMap<String, EntryTO> entries = new HashMap<String, EntryTO>();
}
