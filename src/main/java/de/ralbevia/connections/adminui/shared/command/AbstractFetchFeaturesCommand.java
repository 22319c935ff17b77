package de.ralbevia.connections.adminui.shared.command;

import static de.ralbevia.connections.adminui.shared.utils.JSONSerializer.parseObjectToJSON;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Command to specify criteria for fetching AbstractTO objects
 */
public abstract class AbstractFetchFeaturesCommand<T extends AbstractTO, R extends AbstractFetchFeaturesCommandReturnValue<T>>	implements JSONCommand<R> {

	private static final long serialVersionUID = -8147412101702695414L;

	/**
	 * start and pageSize stay -1 unless set, and are serialized as they are.
	 */
	private int start = -1;
	private int pageSize = -1;
	private boolean sortAscending = true;
	private String sortOrder = "name";
	/**
	 * filters and excludeIDs start as empty lists, not null.
	 */
	private List<FilterTO> filters = new ArrayList<FilterTO>();
	private List<String> excludeIDs = new ArrayList<String>();
	private String viewId = null;

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject(getClass());

		// The property names written here must match those read in initializeFromJson.
		ret.addProperty("start", parseObjectToJSON(start, includechildren));
		ret.addProperty("pageSize", parseObjectToJSON(pageSize, includechildren));
		ret.addProperty("sortAscending", parseObjectToJSON(sortAscending, includechildren));
		ret.addProperty("sortOrder", parseObjectToJSON(sortOrder, includechildren));
		ret.addProperty("filters", parseObjectToJSON(filters, includechildren));
		ret.addProperty("excludeIDs", parseObjectToJSON(excludeIDs, includechildren));
		ret.addProperty("viewId", parseObjectToJSON(viewId, includechildren));

		// Subclass properties are written after all base properties.
		getAdditionalJSONProperties(ret);
		return ret;

	}

	@Override
	public void initializeFromJson(JSONObject json) {
		// These scalar keys are read without a presence check, unlike excludeIDs below.
		this.start = json.getProperty("start").getInt();
		this.pageSize = json.getProperty("pageSize").getInt();
		this.sortAscending = json.getProperty("sortAscending").getBoolean();
		this.sortOrder = json.getProperty("sortOrder").getString();
		this.viewId = json.getProperty("viewId").getString();

		final JSON filtersObject = json.getProperty("filters");
		// Filters are appended to the current list, not replacing it. Initializing an instance
		// that already holds filters keeps the old ones too.
		if(filtersObject instanceof JSONArray) {
			for(int i = 0; i < ((JSONArray) filtersObject).size(); i++) {
				filters.add(FilterTO.initializeFromJSON(((JSONArray) filtersObject).getObject(i)));
			}

		}
		final JSON excl= json.getProperty("excludeIDs");
		// excludeIDs is replaced by the parsed list. When the key is absent or not an array, the
		// previous list is kept.
		if (excl!=null && excl instanceof JSONArray) {
			final JSONArray excludeIDs = (JSONArray) excl;
			this.excludeIDs=excludeIDs.getStringList();
		}

		// Subclass properties are read last, after every base field is set.
		initializeAdditionalJSONProperties(json);
	}

	/**
	 * Use this method to initialize all additional properties, introduced by
	 * private members of child classes.
	 * 
	 * @param json JSON-object containing all informations about private members
	 *           introduced by a child class
	 */
	protected abstract void initializeAdditionalJSONProperties(JSONObject json);

	/**
	 * Use this method to return the JSONMap of all additional properties,
	 * introduced by private members of the child classes of this abstract class.
	 * 
	 * @param ret The {@link JSONObject}, to be filled with the properties of the
	 *           child classes.
	 */
	protected abstract void getAdditionalJSONProperties(JSONObject ret) throws SharedException;

	/**
	 * Nothing is combined for fetch commands.
	 */
	public void merge(Command command) {
	}

	/**
	 * Sets the property start to indicate the currently requested object
	 * 
	 * @param start The start row of the list
	 */
	public void setStart(int start) {
		this.start = start;
	}

	public int getStart() {
		return start;
	}

	/**
	 * Sets the property pageSize to indicate the size of the current list / page
	 * 
	 * @param pageSize The current page size
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Sets the flag indicating whether the resulting list should be sorted
	 * ascending or descending
	 * 
	 * @param sortAscending Flag indicating ascending sort order
	 */
	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}

	/**
	 * Returns the flag indicating whether the resulting list should be sorted
	 * ascending or descending
	 */
	public boolean isSortAscending() {
		return sortAscending;
	}

	/**
	 * Sets the field name to sort the resulting list
	 * 
	 * @param sortOrder Defines the property name of the result objects
	 */
	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Returns the field name used for sorting the resulting list
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets a list of filters to match properties of result objects to specific
	 * values.
	 * 
	 * @param filters a list of filters
	 */
	public void setFilters(List<FilterTO> filters) {
		// Stores the caller's list itself. A later initializeFromJson appends to that same list.
		this.filters = filters;
	}

	/**
	 * Returns the list of currently set filters
	 */
	public List<FilterTO> getFilters() {
		return filters;
	}

	/**
	 * Sets a list of IDs that are excluded from the search result
	 * 
	 * @param excludeIDs list of IDs to be excluded
	 */
	public void setExcludeIDs(List<String> excludeIDs) {
		this.excludeIDs = excludeIDs;
	}

	public List<String> getExcludeIDs() {
		return excludeIDs;
	}

	public String getViewId() {
		return viewId;
	}

	public void setViewId(String viewId) {
		this.viewId = viewId;
	}
}
