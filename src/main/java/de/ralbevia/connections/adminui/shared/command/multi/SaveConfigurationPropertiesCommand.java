/*
 * Carries a batch of configuration property changes plus audit details (description, user, date,
 * comment, extra change text and string-array change rows) as a command whose result type is
 * SaveConfigurationPropertiesCommandReturnValue. getJSONMap writes each of the ten fields into a
 * JSONObject under a key equal to the field name, and initializeFromJson reads the same keys back,
 * so a key renamed in one method must be renamed in the other. Lists of ConfigurationPropertyTO
 * are rebuilt element by element through ConfigurationPropertyTO.initializeFromJSON, and
 * applicationChanges is rebuilt row by row as string arrays.
 */
package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("saveConfigurationPropertiesCommandImpl")
public class SaveConfigurationPropertiesCommand implements JSONCommand<SaveConfigurationPropertiesCommandReturnValue>
{
	private static final long serialVersionUID = -181037705341879115L;
	private List<ConfigurationPropertyTO> configurationProperties;
	private String applicationLogDescription;
	private String applicationLogUser;
	private String applicationLogChangesSpecial = null;
	private Date applicationLogDate;
	/**
	 * Each entry is one row of strings; an entry is null when the incoming JSON item at that
	 * position was not an array, so code walking the rows has to check each one.
	 */
	private List<String[]> applicationChanges;
	private String comment;
	/**
	 * Starts as an empty list, unlike configurationProperties, which starts null; it stays empty
	 * after initializeFromJson when the JSON holds no array under "advancedProperties".
	 */
	private List<ConfigurationPropertyTO> advancedProperties = new ArrayList<ConfigurationPropertyTO>();
	private ConfigurationPropertyTO reportStructureWidgetProperty;
	private boolean commentReportStructureWidget = false;
	
	public SaveConfigurationPropertiesCommand()
	{
	}

	@Override
	public void initializeFromJson(JSONObject json)
	{
		// These scalar keys are read without the instanceof guard used for the list keys below, so
		// their values go straight into getString, getBoolean and getLong.
		this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();
		this.applicationLogUser = json.getProperty("applicationLogUser").getString();
		this.applicationLogChangesSpecial = json.getProperty("applicationLogChangesSpecial").getString();
		this.comment = json.getProperty("comment").getString();
		this.commentReportStructureWidget = json.getProperty("commentReportStructureWidget").getBoolean();
		// The JSON value is taken as milliseconds since the Java epoch; for example, 1500 gives a
		// Date one and a half seconds after it, so the number JSONSerializer writes for the Date
		// in getJSONMap has to be in the same unit.
		this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());
		
		JSON propertyArray = json.getProperty("advancedProperties");
		// A new list replaces the field only when the key holds a JSONArray; otherwise the
		// previous list, empty on a fresh instance, is kept.
		if (propertyArray instanceof JSONArray)
		{
			this.advancedProperties = new ArrayList<ConfigurationPropertyTO>();
			for (int i = 0; i < ((JSONArray)propertyArray).size(); i++)
			{
				this.advancedProperties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)propertyArray).getObject(i)));
			}
		}
		
		// Unlike the lists, this property is handed to ConfigurationPropertyTO.initializeFromJSON
		// without a type check, so whatever JSON value sits under the key reaches that method.
		this.reportStructureWidgetProperty = ConfigurationPropertyTO.initializeFromJSON(json.getProperty("reportStructureWidgetProperty"));
		
		JSON configArray = json.getProperty("configurationProperties");
		// When the key holds no JSONArray, configurationProperties keeps its earlier value, which
		// is null on a fresh instance.
		if (configArray instanceof JSONArray)
		{
			this.configurationProperties = new ArrayList<ConfigurationPropertyTO>();
			for (int i = 0; i < ((JSONArray)configArray).size(); i++)
			{
				this.configurationProperties.add(ConfigurationPropertyTO.initializeFromJSON(((JSONArray)configArray).getObject(i)));
			}
		}
		
        JSON resultArrayJSON = json.getProperty("applicationChanges");
        if (resultArrayJSON instanceof JSONArray) {
            this.applicationChanges = new ArrayList<String[]>();
            for (int i = 0; i < ((JSONArray) resultArrayJSON).size(); i++) {
                JSON childArray = ((JSONArray) resultArrayJSON).getObject(i);
                // Non-array items are stored as null rather than skipped, so row positions line up
                // with the JSON array: the items [["a","b"], 5, ["c"]] become the rows {"a","b"},
                // null, {"c"}.
                if (childArray instanceof JSONArray) {
                    // The array is sized to the child array, so a row of three JSON strings yields
                    // a String[3] filled by index in order.
                    String[] content = new String[((JSONArray) childArray).size()];
                    for (int p = 0; p < ((JSONArray) childArray).size(); p++) {
                        content[p] = ((JSONArray) childArray).getObject(p).getString();
                    }
                    this.applicationChanges.add(content);
                } else {
                    this.applicationChanges.add(null);
                }
            }
        }
	    
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException
	{
	    JSONObject object = new JSONObject();
		// Every field is written whatever the value of includechildren, which this method does not
		// read.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(getClass().getName(), false));
		object.addProperty("applicationLogDescription", JSONSerializer.parseObjectToJSON(this.applicationLogDescription, false));
		object.addProperty("configurationProperties", JSONSerializer.parseObjectToJSON(this.configurationProperties, false));
		object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
		object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(this.applicationLogDate, false));
		object.addProperty("applicationLogChangesSpecial", JSONSerializer.parseObjectToJSON(applicationLogChangesSpecial, false));
		object.addProperty("comment", JSONSerializer.parseObjectToJSON(this.comment, false));
		object.addProperty("advancedProperties", JSONSerializer.parseObjectToJSON(this.advancedProperties, false));
		object.addProperty("reportStructureWidgetProperty", JSONSerializer.parseObjectToJSON(this.reportStructureWidgetProperty, false));
		object.addProperty("commentReportStructureWidget", JSONSerializer.parseObjectToJSON(this.commentReportStructureWidget, false));
		// The string-array rows go out through JSONSerializer; initializeFromJson expects each row
		// to come back as a JSONArray of strings and stores a null row for anything else.
		object.addProperty("applicationChanges", JSONSerializer.parseObjectToJSON(this.applicationChanges, false));
		return object;
	}
	
	/**
	 * @return the configurationProperties
	 */
	public List<ConfigurationPropertyTO> getConfigurationProperties()
	{
		return configurationProperties;
	}

	/**
	 * @param configurationProperties the configurationProperties to set
	 */
	public void setConfigurationProperties(
			List<ConfigurationPropertyTO> configurationProperties)
	{
		this.configurationProperties = configurationProperties;
	}

	public void merge(Command command)
	{
	}

	/**
	 * @return the applicationLogDescription
	 */
	public String getApplicationLogDescription()
	{
		return applicationLogDescription;
	}

	/**
	 * @param applicationLogDescription the applicationLogDescription to set
	 */
	public void setApplicationLogDescription(String applicationLogDescription)
	{
		this.applicationLogDescription = applicationLogDescription;
	}

	/**
	 * @return the applicationLogUser
	 */
	public String getApplicationLogUser()
	{
		return applicationLogUser;
	}

	/**
	 * @param applicationLogUser the applicationLogUser to set
	 */
	public void setApplicationLogUser(String applicationLogUser)
	{
		this.applicationLogUser = applicationLogUser;
	}

	/**
	 * @return the applicationLogDate
	 */
	public Date getApplicationLogDate()
	{
		return applicationLogDate;
	}

	/**
	 * @param applicationLogDate the applicationLogDate to set
	 */
	public void setApplicationLogDate(Date applicationLogDate)
	{
		this.applicationLogDate = applicationLogDate;
	}

	/**
	 * @return the comment
	 */
	public String getComment()
	{
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * @return the applicationChanges
	 */
	public List<String[]> getApplicationChanges()
	{
		return applicationChanges;
	}

	/**
	 * @param applicationChanges the applicationChanges to set
	 */
	public void setApplicationChanges(List<String[]> applicationChanges)
	{
		this.applicationChanges = applicationChanges;
	}

	/**
	 * @param reportStructureWidgetProperty the reportStructureWidgetProperty to set
	 */
	public void setReportStructureWidgetProperty(ConfigurationPropertyTO reportStructureWidgetProperty)
	{
		this.reportStructureWidgetProperty = reportStructureWidgetProperty;
	}

	/**
	 * @return the reportStructureWidgetProperty
	 */
	public ConfigurationPropertyTO getReportStructureWidgetProperty()
	{
		return reportStructureWidgetProperty;
	}

	/**
	 * @return the commentReportStructureWidget
	 */
	public boolean isCommentReportStructureWidget() {
		return commentReportStructureWidget;
	}

	/**
	 * @param commentReportStructureWidget the commentReportStructureWidget to set
	 */
	public void setCommentReportStructureWidget(boolean commentReportStructureWidget) {
		this.commentReportStructureWidget = commentReportStructureWidget;
	}

	/**
	 * @param advancedProperties the advancedProperties to set
	 */
	public void setAdvancedProperties(List<ConfigurationPropertyTO> advancedProperties)
	{
		this.advancedProperties = advancedProperties;
	}

	/**
	 * @return the advancedProperties
	 */
	public List<ConfigurationPropertyTO> getAdvancedProperties()
	{
		return advancedProperties;
	}

	/**
	 * @param applicationLogChangesSpecial the applicationLogChangesSpecial to set
	 */
	public void setApplicationLogChangesSpecial(String applicationLogChangesSpecial)
	{
		this.applicationLogChangesSpecial = applicationLogChangesSpecial;
	}

	/**
	 * @return the applicationLogChangesSpecial
	 */
	public String getApplicationLogChangesSpecial()
	{
		return applicationLogChangesSpecial;
	}

	/**
	 * Gives a new, empty result on each call, with error set to the empty string and the property
	 * list null.
	 */
	@Override
	public SaveConfigurationPropertiesCommandReturnValue getCommandReturnValueInstance()
	{
		return new SaveConfigurationPropertiesCommandReturnValue();
	}

}
