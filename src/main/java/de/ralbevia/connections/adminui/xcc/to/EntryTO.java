/*
 * Entry transfer object holding its content stream id and ordered items.
 */
package de.ralbevia.connections.adminui.xcc.to;

import java.util.ArrayList;
import java.util.List;

public class EntryTO extends AbstractTO {
	public String contentStreamId;
	public List<ItemTO> items = new ArrayList<ItemTO>();
}
