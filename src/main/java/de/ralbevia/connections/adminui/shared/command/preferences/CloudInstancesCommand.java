/*
 * Request for managing cloud instances, built on AbstractFetchFeaturesCommand. Its two protected
 * overrides add this command's own properties to a JSON object handed in by the base class and
 * read them back from one. Those properties are a byte mode, a list of CloudInstanceTO features
 * and three log texts. The mode defaults to MODE_LOAD_FILTER, and getCommandReturnValueInstance
 * pairs the command with CloudInstancesCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.preferences;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("cloudInstancesCommandImpl")
public class CloudInstancesCommand extends AbstractFetchFeaturesCommand<CloudInstanceTO, CloudInstancesCommandReturnValue> {
	
	
	/**
	 * Laden der Cloud-Instanzen
	 */
	public static final byte MODE_LOAD_FILTER = 0;
	
	/**
	 * Hinzufuegen oder Bearbeiten von Cloud-Instanzen.
	 */
	public static final byte MODE_ADD_EDIT = 1;
	
	/**
	 * Loeschen von Cloud-Instanzen.
	 */
	public static final byte MODE_DELETE = 2;
	
	
	/**
	 * Pruefen der Verbindung zum Cloud-System.
	 */
	public static final byte MODE_TEST_REST = 3;
	

	
	/**
	 * Defaults to MODE_LOAD_FILTER (0) rather than an invalid value, so a new command that is sent
	 * unchanged asks to load.
	 */
	private byte mode = MODE_LOAD_FILTER;
	/**
	 * The list object is kept and refilled on reading, not replaced.
	 */
	private List<CloudInstanceTO>features = new ArrayList<>();
	private String logUser = "";
	private String logLocation = "";
	private String logComment = "";
	
	

	private static final long serialVersionUID = -6837589352414418151L;
	
	
	
	
	@Override
	public CloudInstancesCommandReturnValue getCommandReturnValueInstance() {
		return new CloudInstancesCommandReturnValue();
	}

	@Override
	protected void initializeAdditionalJSONProperties(JSONObject propertyHolder) {
		// The keys must match those written in getAdditionalJSONProperties.
		mode = propertyHolder.getProperty("mode").getByte();
		logComment = propertyHolder.getProperty("logComment").getString();
		logLocation = propertyHolder.getProperty("logLocation").getString();
		logUser = propertyHolder.getProperty("logUser").getString();
		
		JSON features = propertyHolder.getProperty("features");
		// The local variable shadows the field, hence this.features. When the property is a
		// JSONArray, the existing list is cleared and refilled in place, so a list handed to
		// setFeatures is itself emptied and refilled. When it is not an array, the current
		// contents stay.
		if(features instanceof JSONArray){
			this.features.clear();
			for(int i=0;i<((JSONArray)features).size();i++){
				this.features.add(CloudInstanceTO.initializeFromJSON(((JSONArray)features).getObject(i)));
			}
		}
	}
	
	@Override
	protected void getAdditionalJSONProperties(JSONObject ret) throws SharedException {
		// Writes the same five keys that initializeAdditionalJSONProperties reads; mode goes out
		// as a byte for getByte.
		ret.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));
		ret.addProperty("features", JSONSerializer.parseObjectToJSON(features, false));
		ret.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment, false));
		ret.addProperty("logLocation", JSONSerializer.parseObjectToJSON(logLocation, false));
		ret.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
	}

	public byte getMode() {
		return mode;
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}
	
	public List<CloudInstanceTO> getFeatures() {
		return features;
	}

	/**
	 * Stores the given list itself, which later reads from JSON then clear and refill.
	 */
	public void setFeatures(List<CloudInstanceTO> features) {
		this.features = features;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogLocation() {
		return logLocation;
	}

	public void setLogLocation(String logLocation) {
		this.logLocation = logLocation;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

}
