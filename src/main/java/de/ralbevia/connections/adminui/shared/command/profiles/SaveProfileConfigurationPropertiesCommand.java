/*
 * Holds a save request for profile configuration properties: the property list plus a comment, a
 * list of change rows, a view, a user and a flag for the comment report structure widget. Unlike
 * the other command shown, it takes no part in the JSON conversion. initializeFromJson reads
 * nothing, and getJSONMap returns an object built only from the class, so none of these fields
 * travel through that path. Its paired result type is
 * SaveProfileConfigurationPropertiesCommmandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.profiles;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.NoSerialization;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("saveProfileConfigurationPropertiesCommandImpl")
@NoSerialization
public class SaveProfileConfigurationPropertiesCommand implements
		JSONCommand<SaveProfileConfigurationPropertiesCommmandReturnValue> {

	/**
	 * Only properties has a starting value, an empty list. comment, changes, view and user are
	 * null until set, and the widget flag is false.
	 */
	private List<ConfigurationPropertyTO> properties = new ArrayList<ConfigurationPropertyTO>();
	private String comment;
	/**
	 * Each entry is a String array; this class sets no length or meaning for its slots.
	 */
	private List<String[]> changes;
	private String view;
	private String user;
	private boolean commentReportStructureWidget;

	private static final long serialVersionUID = 2871253026660630641L;

	public void merge(Command command) {

	}

	public List<ConfigurationPropertyTO> getProperties() {
		return properties;
	}

	public void setProperties(List<ConfigurationPropertyTO> properties) {
		this.properties = properties;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public List<String[]> getChanges() {
		return changes;
	}

	public void setChanges(List<String[]> changes) {
		this.changes = changes;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setCommentReportStructureWidget(boolean commentReportStructureWidget) {
		this.commentReportStructureWidget = commentReportStructureWidget;
	}

	public boolean isCommentReportStructureWidget() {
		return commentReportStructureWidget;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		// Writes none of the fields, only what the JSONObject constructor derives from the class.
		return new JSONObject(this.getClass());
	}

	@Override
	public SaveProfileConfigurationPropertiesCommmandReturnValue getCommandReturnValueInstance() {
		return new SaveProfileConfigurationPropertiesCommmandReturnValue();
	}

}
