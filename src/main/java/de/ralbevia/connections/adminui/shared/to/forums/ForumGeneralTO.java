/*
 * Models a forum at the top of the forum tree: its members, reply count, community, an optional
 * content import zip, and an index of replies by UID. getJSONMap and initializeFromJson round-trip
 * these fields on top of ForumTO's own. The reply index is marked NoSerialization and neither
 * method touches it. addChild accepts only topics, and addTopic links each new topic back to this
 * forum through setForum.
 */
package de.ralbevia.connections.adminui.shared.to.forums;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForumGeneralTO extends ForumTO {

	private static final long serialVersionUID = -123059357882865873L;

	/**
	 * The list starts empty so that containsMember and toHtmlString can iterate without a null
	 * check. Setting it to null through setMemberTO would break both.
	 */
	private List<MemberTO> memberTO = new ArrayList<MemberTO>();

	private int numberReplies = 0;

	private CommunityTO community;
	
	private FileTO contentImportZipfile = null;
	
	// Replies of this forum by their UID
	private @NoSerialization
	HashMap<String, ForumReplyTO> repliesMap = new HashMap<String, ForumReplyTO>();

	public void addReply(ForumReplyTO reply) {
		// Entries are keyed by the reply's UID. Adding a second reply with the same UID replaces
		// the first.
		repliesMap.put(reply.getUid(), reply);
	}

	/**
	 * Returns null when no reply with that UID has been added.
	 */
	public ForumReplyTO getReply(String replyUuid) {
		return repliesMap.get(replyUuid);
	}

	public ForumGeneralTO() {

	}

	public ForumGeneralTO(String forumName) {
		setName(forumName);
	}

	public List<MemberTO> getMemberTO() {
		return memberTO;
	}

	public void setMemberTO(List<MemberTO> memberTO) {
		this.memberTO = memberTO;
	}

	public void setNumberReplies(int numberReplies) {
		this.numberReplies = numberReplies;
	}

	public int getNumberReplies() {
		return numberReplies;
	}
	
	@Override
	public ForumGeneralTO clone(boolean includeChildren) {
		// The fresh instance is filled by copy. If copy throws SharedException, the trace is
		// printed and that instance is returned as far as it got, so callers never see the
		// exception.
		ForumGeneralTO fillWithClone = new ForumGeneralTO();
		try {
			return copy(fillWithClone, includeChildren);
		} catch (SharedException e) {
			e.printStackTrace();
			return fillWithClone;
		}
	}
	
	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("community", JSONSerializer.parseObjectToJSON(community, false));
		ret.addProperty("contentImportZipfile", JSONSerializer.parseObjectToJSON(contentImportZipfile, false));
		ret.addProperty("memberTO", JSONSerializer.parseObjectToJSON(memberTO, false));
		ret.addProperty("numberReplies", JSONSerializer.parseObjectToJSON(numberReplies, false));
		
		return ret;
	}
	
	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);
		
		// Nested objects are rebuilt through their own static factories.
		contentImportZipfile = FileTO.initializeFromJSON(json.getProperty("contentImportZipfile"));
		community = CommunityTO.initializeFromJSON(json.getProperty("community"));

		JSON memberArray = json.getProperty("memberTO");
		// If memberTO is not an array, the existing list is kept as it was.
		if (memberArray instanceof JSONArray) {
			memberTO = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray)memberArray).size(); i++) {
				memberTO.add(MemberTO.initializeFromJSON(((JSONArray)memberArray).getObject(i)));
			}
		}
		// getInt is read with no fallback, so the key must be present.
		numberReplies = json.getProperty("numberReplies").getInt();
	}
	
	@Override
	public void addChild(ForumTO child) {
		// Children other than topics are silently ignored.
		if (child instanceof ForumTopicTO) {
			addTopic((ForumTopicTO)child);
		}
	}
	
	public void addTopic(ForumTopicTO topic) {
		// The childrenContain guard stops a topic from being added twice. The back-reference is
		// set only when the topic is first added.
		if (!childrenContain(topic)) {
			super.addChild(topic);
			topic.setForum(this);
		}
		
	}
	
	public boolean containsMember(MemberTO member) {
		for (MemberTO m : memberTO) {
			// Members are matched by their toString text rather than equals. Two distinct objects
			// with the same string form count as the same member.
			if (m.toString().equals(member.toString())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toHtmlString() {
		String ret = super.toHtmlString();
		
		// The members section is appended only when the list is non-empty.
		if (!memberTO.isEmpty()) {
			ret += "<b>Members:</b><br>";
			for (MemberTO m : memberTO) {
				ret += m.toString() + "<br>";
			}
		}
		
		return ret;
	}

	public CommunityTO getCommunity() {
		return community;
	}

	public void setCommunity(CommunityTO community) {
		this.community = community;
	}

	public FileTO getContentImportZipfile() {
		return contentImportZipfile;
	}

	public void setContentImportZipfile(FileTO contentImportZipfile) {
		this.contentImportZipfile = contentImportZipfile;
	}
}
