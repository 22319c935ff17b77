/*
 * Adds an info message and a list of forums to the result of a copy operation, on top of
 * CopyCommandReturnValue. The two JSON hooks read and write the "info" and "forums" keys and pass
 * includechildren through unchanged. The forum list is refilled in place from a JSONArray, while
 * info is overwritten unconditionally.
 */
package de.ralbevia.connections.adminui.shared.command.forums;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ForumManageCommandReturnValue extends CopyCommandReturnValue

{

	private static final long serialVersionUID = 8653070120061898598L;

	/**
	 * Starts empty, so a result with no message returns "" rather than null.
	 */
	private String info = "";

	private List<ForumTO> forums = new ArrayList<>();

	public List<ForumTO> getForums()
	{
		return forums;
	}

	public void setForums(List<ForumTO> forums)
	{
		this.forums = forums;
	}

	public String getInfo()
	{
		return info;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	@Override
	protected void initializeAdditionalJson(JSONObject json)
	{
		JSON jcommunities = json.getProperty("forums");
		if (jcommunities instanceof JSONArray)
		{
			// Clearing and refilling keeps the same list object; input without an array leaves the
			// previous forums in place.
			forums.clear();
			for (int i = 0; i < ((JSONArray) jcommunities).size(); i++)
			{
				forums.add(ForumTO.initializeFromJSON(((JSONArray) jcommunities).getObject(i)));
			}
		}
		// Read without a presence check, unlike the list.
		info = json.getProperty("info").getString();
	}

	@Override
	protected void getJsonMapAddAditionalProperties(JSONObject ret, boolean includechildren) throws SharedException
	{
		ret.addProperty("info", JSONSerializer.parseObjectToJSON(info, includechildren));
		ret.addProperty("forums", JSONSerializer.parseObjectToJSON(forums, includechildren));
	}
}
