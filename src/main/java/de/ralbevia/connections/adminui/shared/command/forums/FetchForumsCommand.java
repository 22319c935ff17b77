/*
 * Extends the generic feature fetch command for forums, adding a mode string, a name, an action,
 * log and comment text, lists of forums, members, topics and mixed entries, and one forum for
 * details. The two overridden hooks mirror each other: getAdditionalJSONProperties writes each
 * extra field under a fixed key, and initializeAdditionalJSONProperties reads those keys back.
 * Lists are replaced only when the incoming property is a JSONArray. Three string constants name
 * the modes a caller can set, and merging is a no-op.
 */
package de.ralbevia.connections.adminui.shared.command.forums;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "fetchForumsCommandImpl")
public class FetchForumsCommand extends AbstractFetchFeaturesCommand<ForumTO, FetchForumsCommandReturnValue>
{

	/**
	 * Intentionally empty, so combining another command into this one has no effect.
	 */
	@Override
	public void merge(Command command)
	{

	}

	// modes
	public static final String MODE_SUBMIT_FILTERFIELDS = "submit";

	/**
	 * Values meant for setMode; the default empty mode matches none of the three.
	 */
	public static final String MODE_LOAD_IMMEDIATE_CHILDREN = "loadChildren";
	public static final String MODE_LOAD_ALL_DETAILS = "loadAllDetails";

	private static final long serialVersionUID = 2068313327219913546L;

	/**
	 * Starts empty rather than null and is overwritten by whatever the JSON holds under "mode" on
	 * decode.
	 */
	private String mode = "";

	private String name;

	private String action;

	private String applicationLogDescription;

	/**
	 * The list fields have no initializer, so they stay null until a setter or a JSONArray in the
	 * input fills them.
	 */
	private List<ForumTO> forums;

	private ArrayList<MemberTO> members;

	private String applicationLogUser;

	/**
	 * Defaults to an empty string, unlike the log fields, which start null.
	 */
	private String comment = "";

	private ForumTO detailsForum;

	public ArrayList<ForumTO> getTopics()
	{
		return topics;
	}

	public void setTopics(ArrayList<ForumTO> topics)
	{
		this.topics = topics;
	}

	public ArrayList<ForumTO> topics;

	private ArrayList<ForumTO> mixedTOs;

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getAction()
	{
		return action;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setForums(List<ForumTO> forums)
	{
		this.forums = forums;
	}

	public List<ForumTO> getForums()
	{
		return forums;
	}

	public ArrayList<MemberTO> getMembers()
	{
		return members;
	}

	public void setMembers(ArrayList<MemberTO> members)
	{
		this.members = members;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public String getMode()
	{
		return mode;
	}

	public String getApplicationLogUser()
	{
		return applicationLogUser;
	}

	public void setApplicationLogUser(String applicationLogUser)
	{
		this.applicationLogUser = applicationLogUser;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public ForumTO getDetailsForum()
	{
		return detailsForum;
	}

	public void setDetailsForum(ForumTO detailsForum)
	{
		this.detailsForum = detailsForum;
	}

	public void setMixedTOs(ArrayList<ForumTO> mixedTOs)
	{
		this.mixedTOs = mixedTOs;
	}

	public ArrayList<ForumTO> getMixedTOs()
	{
		return mixedTOs;
	}

	/**
	 * A fresh return value per call, typed to the forum fetch result.
	 */
	@Override
	public FetchForumsCommandReturnValue getCommandReturnValueInstance()
	{
		return new FetchForumsCommandReturnValue();
	}

	public void setApplicationLogDescription(String applicationLogDescription)
	{
		this.applicationLogDescription = applicationLogDescription;
	}

	public String getApplicationLogDescription()
	{
		return applicationLogDescription;
	}

	/**
	 * Reads the extra properties in the keys written by getAdditionalJSONProperties; scalar fields
	 * are overwritten unconditionally, while each list is only rebuilt from a JSONArray.
	 */
	@Override
	protected void initializeAdditionalJSONProperties(JSONObject json)
	{

		action = json.getProperty("action").getString();
		applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		applicationLogUser = json.getProperty("applicationLogUser").getString();
		comment = json.getProperty("comment").getString();
		// Built from the single object stored under "detailsForum", without the array check the
		// lists get.
		detailsForum = ForumTO.initializeFromJSON(json.getProperty("detailsForum"));

		// If "forums" is absent or not an array, the field keeps its previous value, which is null
		// on a fresh instance.
		JSON array = json.getProperty("forums");
		if (array instanceof JSONArray)
		{
			forums = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) array).size(); i++)
			{
				forums.add(ForumTO.initializeFromJSON(((JSONArray) array).getObject(i)));
			}
		}

		JSON memberArray = json.getProperty("members");
		if (memberArray instanceof JSONArray)
		{
			members = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) memberArray).size(); i++)
			{
				members.add(MemberTO.initializeFromJSON(((JSONArray) memberArray).getObject(i)));
			}
		}

		// The same local variable is reused for each later list property, so each lookup must be
		// assigned before its instanceof check.
		array = json.getProperty("mixedTOs");
		if (array instanceof JSONArray)
		{
			mixedTOs = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) array).size(); i++)
			{
				mixedTOs.add(ForumTO.initializeFromJSON(((JSONArray) array).getObject(i)));
			}
		}

		mode = json.getProperty("mode").getString();
		name = json.getProperty("name").getString();

		array = json.getProperty("topics");
		if (array instanceof JSONArray)
		{
			topics = new ArrayList<>();
			for (int i = 0; i < ((JSONArray) array).size(); i++)
			{
				topics.add(ForumTO.initializeFromJSON(((JSONArray) array).getObject(i)));
			}
		}
		action = json.getProperty("action").getString();
		action = json.getProperty("action").getString();
		action = json.getProperty("action").getString();

	}

	/**
	 * Every value is serialized with the children flag set to true, so nested transfer objects are
	 * written out in full.
	 */
	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException
	{

		ret.addProperty("action", JSONSerializer.parseObjectToJSON(action, true));
		ret.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(applicationLogDescription, true));
		ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, true));
		ret.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, true));
		ret.addProperty("detailsForum", JSONSerializer.parseObjectToJSON(detailsForum, true));
		ret.addProperty("forums", JSONSerializer.parseObjectToJSON(forums, true));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(members, true));
		ret.addProperty("mixedTOs", JSONSerializer.parseObjectToJSON(mixedTOs, true));
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, true));
		ret.addProperty("name", JSONSerializer.parseObjectToJSON(name, true));
		ret.addProperty("topics", JSONSerializer.parseObjectToJSON(topics, true));
	}

}
