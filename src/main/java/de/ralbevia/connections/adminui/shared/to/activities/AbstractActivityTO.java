/*
 * Holds the state shared by every activity node and moves it to and from the project's JSON
 * objects. initializeFromJson reads the keys that getJSONMap writes, and both call the superclass
 * first, so each subclass layers its own keys on top. Children are kept in a list sorted by
 * position. Each insertion goes through addChild, which subclasses override to refuse some child
 * kinds, so the same rules apply when a tree is rebuilt from JSON. The tree can also be rendered
 * as nested HTML.
 */
package de.ralbevia.connections.adminui.shared.to.activities;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractActivityTO extends AbstractChildrenTO<ActivityNodeTO> {

	/**
	 * Placeholder tokens for text templates; no method of this class substitutes them.
	 */
	public static final String PLACEHOLDER_OWNER = "($owner)";

	public static final String PLACEHOLDER_DATE = "($date)";

	public static final String PLACEHOLDER_ACTIVITY = "($activity)";

	public static final String PLACEHOLDER_CONTENT = "($content)";

	private static final long serialVersionUID = 2235544260997722827L;

	/**
	 * Orders nodes by ascending position using the difference of the two positions. Example:
	 * positions 3 and 1 give 2, so the node at 1 comes first. Collections.sort is stable, so nodes
	 * with equal positions keep their insertion order.
	 */
	public final static Comparator<ActivityNodeTO> COMPARE_POSITION = new Comparator<ActivityNodeTO>() {
		@Override
		public int compare(ActivityNodeTO o1, ActivityNodeTO o2) {
			return o1.getPosition() - o2.getPosition();
		}
	};

	private String orgId;
	private List<TagTO> tags = new ArrayList<TagTO>();
	/**
	 * Stays sorted only while entries come in through addChild; setChildren and edits to the
	 * returned list skip the sort, and sortChildrenByPosition restores it.
	 */
	private List<ActivityNodeTO> children = new ArrayList<ActivityNodeTO>();

	private boolean completed;
	private boolean template;
	private boolean isPrivate;

	private long dueDate;
    private String moreDescriptionUuid;

	public AbstractActivityTO() {
		super();
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		// The list is replaced only when the JSON holds an array; otherwise the current children
		// stay. Each entry comes from the class-name factory and goes through the virtual
		// addChild, so subclass child filters and parent linking run here too.
		JSON children = json.getProperty("children");
		if (children instanceof JSONArray) {
			this.children = new ArrayList<ActivityNodeTO>();
			for (int i = 0; i < ((JSONArray) children).size(); i++) {
				addChild(ActivityNodeTO.initializeFromJSON(((JSONArray) children).getObject(i)));
			}
		}

		completed = json.getProperty("completed").getBoolean();

		// Null is treated as empty on both sides, then the content is appended to the current
		// description unless the two are equal. Example: "A" and "B" give "AB", and "A" and "A"
		// give "A". Because getJSONMap writes the description as "content", a map whose
		// description equals its content keeps the text once.
		String content = json.getProperty("content").getString();
		String descrString = getDescription();
		if (descrString == null) {
			descrString = "";
		}
		if(content == null){
		    content = "";
		}

        // append the content to the description unless both are identical
        if (!content.equals(descrString)) {
            setDescription(descrString + content);
        }
        else {
            setDescription(descrString);
        }

		dueDate = json.getProperty("dueDate").getLong();
		isPrivate = json.getProperty("isPrivate").getBoolean();
		moreDescriptionUuid = json.getProperty("moreDescriptionUuid").getString();

		JSON tagArray = json.getProperty("tags");
		if (tagArray != null && tagArray instanceof JSONArray) {
			tags = new ArrayList<TagTO>();
			for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
				tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
			}
		}

		template = json.getProperty("template").getBoolean();
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
		// Children are nested only when includeChildren is set; every other key is always written
		// and matches a key read in initializeFromJson.
		JSONObject ret = super.getJSONMap(includeChildren);
		if (includeChildren)
			ret.addProperty("children", JSONSerializer.parseObjectToJSON(children, true));
		ret.addProperty("completed", JSONSerializer.parseObjectToJSON(completed, false));

		// The description is sent under "content"; setContent and getContent alias the description
		// as well.
		ret.addProperty("content", JSONSerializer.parseObjectToJSON(getDescription(), false));
		ret.addProperty("dueDate", JSONSerializer.parseObjectToJSON(dueDate, false));
		ret.addProperty("isPrivate", JSONSerializer.parseObjectToJSON(isPrivate, false));
		ret.addProperty("moreDescriptionUuid", JSONSerializer.parseObjectToJSON(moreDescriptionUuid, false));
		ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
		ret.addProperty("template", JSONSerializer.parseObjectToJSON(template, false));

		return ret;
	}

	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}

	public List<TagTO> getTags() {
		return this.tags;
	}

	public void setContent(String content) {
		this.setDescription(content);
    }

	public String getContent() {
		return this.getDescription();
    }

	@Override
	public String getDescription() {
		return super.getDescription();
	}

	@Override
	public void setDescription(String description) {
		super.setDescription(description);
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}

	public boolean isTemplate() {
		return template;
	}

	public void setDueDate(long dueDate) {
		this.dueDate = dueDate;
	}

	public long getDueDate() {
		return dueDate;
	}

	public void setPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	public boolean isPrivate() {
		return this.isPrivate;
	}

    public void setMoreDescriptionUuid(String moreDescriptionUuid) {
        this.moreDescriptionUuid = moreDescriptionUuid;
    }

    public String getMoreDescriptionUuid() {
        return moreDescriptionUuid;
    }

	@Override
	public void setChildren(List<ActivityNodeTO> children) {
		this.children = children;
	}

	/**
	 * Appends the child and then re-sorts the whole list, so children are in position order after
	 * every call.
	 */
	public void addChild(ActivityNodeTO act) {
		getChildren().add(act);
		Collections.sort(getChildren(), COMPARE_POSITION);
	}

	@Override
	public List<ActivityNodeTO> getChildren() {
		return children;
	}

	/**
	 * Renders toString, then the HTML-escaped tag names, then each child's own rendering inside
	 * list items. This recurses through the subtree, and each call dispatches to subclass
	 * overrides.
	 */
	public String toHtmlStringIncludingChildren() {
		StringBuilder build = new StringBuilder(toString());

		if (tags.size() > 0) {
			build.append("<br><b>Tags:</b><br>");
			for (TagTO tag : tags) {
				build.append(SafeHtmlUtils.htmlEscape(String.valueOf(tag.getName())) + "<br>");
			}
		}
		if (children.size() > 0) {
			build.append("<ul>");
			for (ActivityNodeTO node : children) {
				build.append("<li>" + node.toHtmlStringIncludingChildren() + "</li>");
			}
			build.append("</ul>");
		}

		return build.toString();
	}

	public void sortChildrenByPosition() {
		if (children.size() > 1) {
			Collections.sort(children, COMPARE_POSITION);
		}
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
