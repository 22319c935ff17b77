/*
 * Carries requests for the OAuth gadget administration. A byte mode selects one of six operations
 * (0 to 5), and the request also holds a filter, paging values, a list of OAuth entries and four
 * log texts. getJSONMap and initializeFromJson use the same keys. The oauths list can hold several
 * OAuthTO subclasses: on reading, each element's "___className" picks the factory that rebuilds
 * it, so the subclass survives the trip. getCommandReturnValueInstance pairs the command with
 * OAuthGadgetsCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.oauth;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthBindingTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthClientTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthProviderTO;
import de.ralbevia.connections.adminui.shared.to.oauth.OAuthTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

@CommandBean("OAuthGadgetsCommandImpl")
@SuppressWarnings("serial")
public class OAuthGadgetsCommand implements JSONCommand<OAuthGadgetsCommandReturnValue> {
	/**
	 * abgeschickt wurde ein Filter-Fromular
	 */
	public static final byte MODE_SUBMIT_FILTERFIELDS = 0;
	/**
	 * fügt eine neue Gadget-URL zum Filter hinzu
	 */
	public static final byte MODE_ADD_OAUTH = 1;
	/**
	 * löscht ein Eintrag im OAuth Kontext
	 */
	public static final byte MODE_DELETE_OAUTH = 2;
	
	/**
	 * Leert die Authentifizierungs-Tokens wieder
	 */
	public static final byte MODE_PURGE_TOKENS = 3;
	
	/**
	 * Damit werden alle Widgets von der URL ermittelt.
	 */
	public static final byte MODE_GET_WIDGETS = 4;
	/**
	 * Damit werden lediglich alle klarnamen und die Widget-IDS der Gadget-URLs ermittelt.
	 */
	public static final byte MODE_LOAD_CLIENTNAMES_AND_WIDGETIDS = 5;
	
	/**
	 * Log texts default to empty strings, so they are never null in getJSONMap unless a setter
	 * passes null.
	 */
	private String logComment = "";

	private String logDescription = "";
	private String logInfo = "";
	private String logUser = "";
	/**
	 * A list rather than a set, so entry order and duplicates are kept through serialization.
	 */
	private FilterTO filter = new FilterTO();
	private List<OAuthTO> oauths = new ArrayList<>();

	/**
	 * Both paging values start at -1, outside any real page or page size, until the caller sets
	 * them.
	 */
	private int pagesize = -1;
	private int page = -1;

	

	private static final long serialVersionUID = -215374594655811613L;

	/**
	 * -1 matches no MODE_ constant, so an unset mode differs from MODE_SUBMIT_FILTERFIELDS (0).
	 */
	private byte mode = -1;

	public OAuthGadgetsCommand() {
	}

	@Override
	public void initializeFromJson(JSONObject originalData) {
		this.logComment = originalData.getProperty("logComment").getString();

		this.logDescription = originalData.getProperty("logDescription").getString();
		this.logInfo = originalData.getProperty("logInfo").getString();
		this.logUser = originalData.getProperty("logUser").getString();
		
		// Paging values are written as int and read with getInt; the keys must match those in
		// getJSONMap.
		this.pagesize = originalData.getProperty("pagesize").getInt();
		this.page = originalData.getProperty("page").getInt();
		
		this.mode = originalData.getProperty("mode").getByte();

		// The filter is always replaced by whatever FilterTO's factory builds from the "filter"
		// property.
		this.filter = FilterTO.initializeFromJSON(originalData.getProperty("filter"));
		JSON oauthArray = originalData.getProperty("oauths");
		// The list is replaced only when "oauths" is a JSONArray; otherwise the current list
		// (empty by default) is kept.
		if(oauthArray instanceof JSONArray){
			oauths = new ArrayList<>();
			for(int i=0;i<((JSONArray)oauthArray).size();i++){
				// For example, an element whose "___className" equals OAuthClientTO's class name
				// goes to OAuthClientTO.initializeFromJSON, and a name matching no subclass goes
				// to OAuthTO.initializeFromJSON.
				JSON o = ((JSONArray)oauthArray).getObject(i);
				// Only a JSONObject can carry the class-name key; any other element gets an empty
				// name, which matches no subclass and so reaches the OAuthTO factory.
				String className = o instanceof JSONObject ? ((JSONObject)o).getProperty("___className").getString() : "";
				// Each subclass is read by its own factory; OAuthTO's accepts only OAuthTO itself.
				oauths.add(OAuthProviderTO.class.getName().equals(className) ? OAuthProviderTO.initializeFromJSON(o)
						: OAuthClientTO.class.getName().equals(className) ? OAuthClientTO.initializeFromJSON(o)
						: OAuthBindingTO.class.getName().equals(className) ? OAuthBindingTO.initializeFromJSON(o) : OAuthTO.initializeFromJSON(o));
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject object = new JSONObject();

		// Runtime class name first, under the same "___className" key the list readers use.
		object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(),false));
		object.addProperty("logComment", JSONSerializer.parseObjectToJSON(logComment,false));

		object.addProperty("filter", JSONSerializer.parseObjectToJSON(filter,false));
		object.addProperty("logDescription", JSONSerializer.parseObjectToJSON(logDescription, false));
		object.addProperty("logInfo", JSONSerializer.parseObjectToJSON(logInfo, false));
		object.addProperty("logUser", JSONSerializer.parseObjectToJSON(logUser, false));
		// Reading relies on each serialized element carrying its own "___className"; without it,
		// every element comes back as a plain OAuthTO.
		object.addProperty("oauths", JSONSerializer.parseObjectToJSON(oauths, false));
		
		object.addProperty("pagesize", JSONSerializer.parseObjectToJSON(pagesize, false));
		object.addProperty("page", JSONSerializer.parseObjectToJSON(page, false));
		
		// Written as a byte and read back with getByte.
		object.addProperty("mode", JSONSerializer.parseObjectToJSON(mode, false));

		return object;
	}

	/**
	 * Intentionally empty: no state is combined from another command.
	 */
	public void merge(Command command) {
	}

	public void setMode(byte mode) {
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public void setOauths(List<OAuthTO> oauths) {
		this.oauths = oauths;
	}

	public List<OAuthTO> getOauths() {
		return oauths;
	}

	public void setLogComment(String logComment) {
		this.logComment = logComment;
	}

	public String getLogComment() {
		return logComment;
	}

	public void setLogDescription(String logDescription) {
		this.logDescription = logDescription;
	}

	public String getLogDescription() {
		return logDescription;
	}

	public void setLogInfo(String logInfo) {
		this.logInfo = logInfo;
	}

	public String getLogInfo() {
		return logInfo;
	}

	public void setLogUser(String logUser) {
		this.logUser = logUser;
	}

	public String getLogUser() {
		return logUser;
	}

	public void setFilter(FilterTO filter) {
		this.filter = filter;
	}

	public FilterTO getFilter() {
		return filter;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public int getPagesize() {
		return pagesize;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}
	
	/**
	 * A new, empty result object for each call.
	 */
	public OAuthGadgetsCommandReturnValue getCommandReturnValueInstance(){
		return new OAuthGadgetsCommandReturnValue();
	}

}
