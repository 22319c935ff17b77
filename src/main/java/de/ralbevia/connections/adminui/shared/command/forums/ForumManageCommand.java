/*
 * Configures a forum copy operation with a general forum and a list of topics, on top of
 * CopyCommand. Four byte constants select the operation, and isCopyMode reports true only for
 * copying or merging forums. The progress interface's logged-in user is mapped straight onto the
 * log user kept by the superclass, and the command reports itself as not abortable. The two JSON
 * hooks read and write the "forum" and "topics" keys.
 */
package de.ralbevia.connections.adminui.shared.command.forums;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "forumManageCommandImpl")
public class ForumManageCommand extends CopyCommand<ForumManageCommandReturnValue> implements IProgressCommand
{

	/**
	 * Compared against the mode field that this class inherits rather than declares.
	 */
	public static final byte MODE_COPY_FORUMS = 0;
	public static final byte MODE_MERGE_FORUMS = 1;
	public static final byte MODE_MOVE_TOPICS = 2;
	public static final byte MODE_LOAD_BYTE_CONTENT = 3;

	private static final long serialVersionUID = 3446680648432177047L;

	private ForumGeneralTO forum;

	public void setForum(ForumGeneralTO forum)
	{
		this.forum = forum;
	}

	public ForumGeneralTO getForum()
	{
		return forum;
	}

	private List<ForumTopicTO> topics = new ArrayList<>();

	public void setTopics(List<ForumTopicTO> topics)
	{
		this.topics = topics;
	}

	public List<ForumTopicTO> getTopics()
	{
		return topics;
	}

	@Override
	public ForumManageCommandReturnValue getCommandReturnValueInstance()
	{
		return new ForumManageCommandReturnValue();
	}

	@Override
	protected void initializeAdditionalFields(JSONObject json)
	{
		// The result is cast to ForumGeneralTO, so JSON that decodes to another forum type throws
		// ClassCastException here.
		forum = (ForumGeneralTO) ForumGeneralTO.initializeFromJSON(json.getProperty("forum"));
		JSON jcommunities = json.getProperty("topics");
		if (jcommunities instanceof JSONArray)
		{
			// The list is cleared and refilled in place, so a caller holding a reference from
			// getTopics sees the decoded topics; without an array the old topics remain.
			topics.clear();
			for (int i = 0; i < ((JSONArray) jcommunities).size(); i++)
			{
				// Each element is decoded through ForumTO and then cast, so every entry must
				// decode to a ForumTopicTO.
				topics.add((ForumTopicTO) ForumTO.initializeFromJSON(((JSONArray) jcommunities).getObject(i)));
			}
		}
	}

	@Override
	protected void addAdditionalFieldsToJSONMap(JSONObject ret, boolean includechildren) throws SharedException
	{
		ret.addProperty("forum", JSONSerializer.parseObjectToJSON(forum, includechildren));
		ret.addProperty("topics", JSONSerializer.parseObjectToJSON(topics, includechildren));
	}

	@Override
	public boolean isCopyMode()
	{
		// For example, mode 2 (moving topics) or 3 (loading byte content) gives false.
		return (mode == MODE_COPY_FORUMS || mode == MODE_MERGE_FORUMS);
	}

	@Override
	public String getLoggedInUser() {

		// The progress user and the log user are the same value, so setting either one changes
		// both.
		return getLogUser(); 
	}

	@Override
	public void setLoggedInUser(String userName) {

		setLogUser(userName);
		
	}

	@Override

	public boolean isAbortable() {

		// Always false, so progress handling cannot offer to cancel this command.
		return false;
	}
}
