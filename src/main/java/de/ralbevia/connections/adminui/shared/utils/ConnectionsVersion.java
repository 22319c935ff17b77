/*
 * Maps build strings reported per module to a major-version index and a CR number, and turns them
 * into readable labels. setConnectionsModuleBuildVersions stores the per-module map and caches the
 * parsed position of one of its values in currentVersion, which isYoungerOrEqualTo then compares
 * against another build string. getVersion does all matching by substring search: first the
 * individual special build constants, then the VERSIONS table, so a build string only needs to
 * contain a known token somewhere. Both the map and currentVersion round-trip through getJSONMap
 * and initializeFromJson, tagged with the class name under ___className.
 */
package de.ralbevia.connections.adminui.shared.utils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.HashMap;

public class ConnectionsVersion implements JSONSerializable {
	private static final long serialVersionUID = 7759312332953539841L;

	/**
	 * Module keys for connectionsModuleBuildVersions; initializeFromJson rebuilds keys with
	 * Byte.parseByte, so every key must stay within byte range.
	 */
	public static final byte CONNECTIONS_MODULE_ACTIVITIES = 0;
	public static final byte CONNECTIONS_MODULE_BLOGS = 1;
	public static final byte CONNECTIONS_MODULE_BOOKMARKS = 2;
	public static final byte CONNECTIONS_MODULE_COMMON = 3;
	public static final byte CONNECTIONS_MODULE_COMMUNITIES = 4;
	public static final byte CONNECTIONS_MODULE_FILES = 5;
	public static final byte CONNECTIONS_MODULE_FORUMS = 6;
	public static final byte CONNECTIONS_MODULE_HELP = 7;
	public static final byte CONNECTIONS_MODULE_HOMEPAGE = 8;
	public static final byte CONNECTIONS_MODULE_METRICS = 9;
	public static final byte CONNECTIONS_MODULE_MOBILE = 10;
	public static final byte CONNECTIONS_MODULE_MOBILE_ADMIN = 11;
	public static final byte CONNECTIONS_MODULE_MODERATION = 12;
	public static final byte CONNECTIONS_MODULE_NEWS = 13;
	public static final byte CONNECTIONS_MODULE_OEMBED = 14;
	public static final byte CONNECTIONS_MODULE_PROFILES = 15;
	public static final byte CONNECTIONS_MODULE_PROXY = 16;
	public static final byte CONNECTIONS_MODULE_PUSH_NOTIFICATIONS = 17;
	public static final byte CONNECTIONS_MODULE_SEARCH = 18;
	public static final byte CONNECTIONS_MODULE_WIDGETS_CONTAINER = 19;
	public static final byte CONNECTIONS_MODULE_WIKIS = 20;

	/**
	 * Major-version indexes; each equals the row of VERSIONS that lists that version's builds, and
	 * getMajorVersion switches on the same values, so inserting a version means shifting these
	 * constants and the table rows together.
	 */
	public final static int VERSION_45 = 2;
	public final static int VERSION_5 = 3;
	public final static int VERSION_55 = 4;
	public final static int VERSION_6 = 5;
	public final static int VERSION_65 = 6;
	public final static int VERSION_7 = 7;

	// this is for Connections 4.0
	public static final int VERSION_4 = 1;
	public static final int VERSION_3011 = 0;

	/**
	 * Builds that getVersion tests before the VERSIONS table, each mapped to a fixed major index
	 * and CR regardless of where, or whether, it appears in the table.
	 */
	private static final String VERSION_45_CR4_SPEICAL1 = "20140312";
	private static final String VERSION_45_CR4_SPEICAL2 = "20140306";
	private static final String VERSION_45_CR4_SPEICAL3 = "20140310";

	private static final String VERSION_45_CR3_SPEICAL = "20131109";

	private static final String VERSION_45_CR1_SPEICAL1 = "20130606";
	private static final String VERSION_45_CR1_SPEICAL2 = "20130607";

	private static final String VERSION_45_CR2_SPEICAL1 = "20130902";
	private static final String VERSION_45_CR2_SPEICAL2 = "20130906";
	private static final String VERSION_45_CR2_SPEICAL3 = "20130905";

	private static final String VERSION_5_SPECIAL = "20140613";
	private static final String VERSION_5_CR3_SPECIAL = "20150710";

	private static final String VERSION_6_SPECIAL = "20170323";
	private static final String VERSION_6_SPECIAL2 = "20170328";
	private static final String VERSION_6_SPECIAL3 = "WAS855.IM";

	/**
	 * A build containing any of these is reported as VERSION_7 with CR 0.
	 */
	private static final String[] VERSION_7_SPECIAL = {"20210604","20210820","20211122"};
		
	/**
	 * Row i holds the build tokens of major index i, and the column j of the first match becomes
	 * the CR number. The first entry of each row is therefore CR 0, shown as "-". For example, a
	 * build containing the third entry of row 3 parses to {3, 2} and is shown as 5.0 CR2.
	 */
	public static final String[][] VERSIONS = {
		{"20120220", "20120416", "20120616", "20120822"},
		{"09072012", "20120922", "20121202", "20130307", "20130523"},
		{"20130311", "20130610", "20130904", "20131108", "20140307", "20140710"},		
		{"20140616", "20141013", "20150216", "20150709"},
		{"20151204", "20160515", "20161104"},
		{"20170314", "20171116", "20180606", "20180926" , "20190131", "20190523", "20190917"},
		{"20191121"},
		{"20210423"},
	};

	/**
	 * Per-module build strings keyed by the module constants above; null until set or
	 * deserialized.
	 */
	private HashMap<Byte, String> connectionsModuleBuildVersions = null;

	/**
	 * Cached {major index, CR} pair used by isYoungerOrEqualTo; null when nothing has been set or
	 * the build was not recognised.
	 */
	private int[] currentVersion = null;

	public ConnectionsVersion() {
	}

	public void setConnectionsModuleBuildVersions(HashMap<Byte, String> connectionsModuleBuildVersions) {
		this.connectionsModuleBuildVersions = connectionsModuleBuildVersions;

		if (this.connectionsModuleBuildVersions != null && this.connectionsModuleBuildVersions.size() > 0) {
			// Only the first value the HashMap iterator yields is parsed, so the cached position
			// reflects one module's build. With a null or empty map, currentVersion keeps whatever
			// it held before.
			this.currentVersion = getVersion(this.connectionsModuleBuildVersions.values().iterator().next());
		}
	}

	public HashMap<Byte, String> getConnectionsModuleBuildVersions() {
		return connectionsModuleBuildVersions;
	}

	public String getMajorConnectionsVersion() {
		if (this.connectionsModuleBuildVersions == null || this.connectionsModuleBuildVersions.isEmpty()) {
			return "The build version hasn't been loaded.";
		}

		// The map is non-empty here, so next() returns a value.
		String build = this.connectionsModuleBuildVersions.values().iterator().next();

		// Uses the same first map value that setConnectionsModuleBuildVersions parsed into
		// currentVersion.
		return getMajorVersion(build);
	}

	public String getMajorVersion(String buildVersion) {
		if (buildVersion == null) {
			return "The build version has not been loaded.";
		}

		if (buildVersion.contains("Problem")) {
			return "?";
		}

		int[] position = getVersion(buildVersion);

		// Null means no special constant and no table token occurs in the string.
		if (position == null) {
			return "Unknown build '" + buildVersion + "'";
		}

		int version = position[0];

		switch (version) {
		case VERSION_3011:
			return "3.0.1.1";
		case VERSION_4:
			return "4.0.0.0";
		case VERSION_45:
			return "4.5.0.0";
		case VERSION_5:
			return "5.0";
		case VERSION_55:
			return "5.5";
		case VERSION_6:
			return "6.0";
		case VERSION_65:
			return "6.5";
		case VERSION_7:
			return "7.0";
		default:
			return "Unknown build '" + buildVersion + "'";
		}
	}

	public String getConnectionsCRVersion() {
		if (this.connectionsModuleBuildVersions == null || this.connectionsModuleBuildVersions.isEmpty()) {
			return "The build version hasn't been loaded.";
		}

		String build = this.connectionsModuleBuildVersions.values().iterator().next();

		return getCRVersion(build);
	}

	public String getCRVersion(String buildVersion) {
		if (buildVersion == null) {
			return "Build version is null.";
		}

		int[] position = getVersion(buildVersion);

		// An unmatched build is treated as later than every listed one, so the message counts the
		// CRs of the last VERSIONS row. Because that row has a single entry, the text reads "after
		// CR0".
		if (position == null) {
			String[] latestVersionCRs = VERSIONS[VERSIONS.length - 1];

			return "CR has been released after CR" + (latestVersionCRs.length - 1) + '.';
		}

		int cr = position[1];

		// CR 0 is the first build of a major version and is shown as "-" instead of "CR0".
		if (cr == 0) {
			return "-";
		}

		return "CR" + cr;
	}

	// Maps a build string to { major version index, CR }; special builds are checked before the VERSIONS table.
	private int[] getVersion(String buildVersion) {
		if (buildVersion == null) {
			return null;
		}

		// Order matters here. The CR3 special is tested before the other 4.5 specials, and all
		// specials before the table, so a string containing tokens from several groups takes the
		// first group checked.
		if (buildVersion.contains(VERSION_45_CR3_SPEICAL)) {
			return new int[] { VERSION_45, 3 };
		}

		if (buildVersion.contains(VERSION_45_CR1_SPEICAL1) || buildVersion.contains(VERSION_45_CR1_SPEICAL2)) {
			return new int[] { VERSION_45, 1 };
		}

		if (buildVersion.contains(VERSION_45_CR4_SPEICAL1) || buildVersion.contains(VERSION_45_CR4_SPEICAL2)
				|| buildVersion.contains(VERSION_45_CR4_SPEICAL3)) {
			return new int[] { VERSION_45, 4 };
		}

		if (buildVersion.contains(VERSION_45_CR2_SPEICAL1) || buildVersion.contains(VERSION_45_CR2_SPEICAL2)
				|| buildVersion.contains(VERSION_45_CR2_SPEICAL3)) {
			return new int[] { VERSION_45, 2 };
		}

		// This special maps to CR 0 of VERSION_5 even though it is not listed in row 3 of
		// VERSIONS.
		if (buildVersion.contains(VERSION_5_SPECIAL)) {
			return new int[] { VERSION_5, 0 };
		}
		
		if (buildVersion.contains(VERSION_5_CR3_SPECIAL)) {
			return new int[] { VERSION_5, 3 };
		}
		
		if (buildVersion.contains(VERSION_6_SPECIAL) || buildVersion.contains(VERSION_6_SPECIAL2) || buildVersion.contains(VERSION_6_SPECIAL3)) {
			return new int[] { VERSION_6, 0 };
		}
		
		for (String str : VERSION_7_SPECIAL) {
			if (buildVersion.contains(str)) {
				return new int[] { VERSION_7, 0 };
			}
		}

		// Rows and columns are scanned in order and the first contained token wins, so an earlier
		// row shadows a later one if both tokens occur.
		for (int i = 0; i < VERSIONS.length; i++) {
			for (int j = 0; j < VERSIONS[i].length; j++) {
				if (buildVersion.contains(VERSIONS[i][j])) {
					return new int[] { i, j };
				}
			}
		}

		return null;
	}

	/**
	 * Returns true when the cached build is at or beyond the other build. Major indexes are
	 * compared first and CRs only on a tie: current {3, 2} against other {3, 1} gives true,
	 * against {4, 0} false. Any missing or unparsable input also yields true.
	 */
	public boolean isYoungerOrEqualTo(String otherConnectionsVersion) {
		if (connectionsModuleBuildVersions == null) {
			return true;
		}

		if (otherConnectionsVersion == null) {
			return true;
		}

		if (currentVersion == null) {
			return true;
		}

		int[] otherVersion = getVersion(otherConnectionsVersion);

		if (otherVersion == null) {
			return true;
		}

		if (currentVersion[0] == otherVersion[0]) {
			return currentVersion[1] >= otherVersion[1];
		}

		return currentVersion[0] >= otherVersion[0];
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		JSON currentArrayJSON = json.getProperty("currentVersion");

		// When the property is missing or not an array, currentVersion keeps its previous value;
		// null elements leave 0 in their slot.
		if (currentArrayJSON instanceof JSONArray) {
			int size = ((JSONArray) currentArrayJSON).size();
			this.currentVersion = new int[size];

			for (int i = 0; i < ((JSONArray) currentArrayJSON).size(); i++) {
				JSON intObject = ((JSONArray) currentArrayJSON).getObject(i);

				if (intObject != null) {
					currentVersion[i] = intObject.getInt();
				}
			}
		}

		JSON connectMapJson = json.getProperty("connectionsModuleBuildVersions");

		if (connectMapJson instanceof JSONObject) {
			this.connectionsModuleBuildVersions = new HashMap<Byte, String>();

			// Keys are module bytes written as strings; a key Byte.parseByte cannot read throws
			// NumberFormatException and stops the rebuild part-way.
			for (String key : ((JSONObject) connectMapJson).keySet()) {
				JSON value = ((JSONObject) connectMapJson).getProperty(key);

				String mapString = value.getString();

				byte mapByte = Byte.parseByte(key);

				connectionsModuleBuildVersions.put(mapByte, mapString);
			}
		}
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = new JSONObject();

		// The ___className tag is what the static initializeFromJSON checks before rebuilding an
		// instance.
		ret.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));

		ret.addProperty("connectionsModuleBuildVersions",
				JSONSerializer.parseObjectToJSON(connectionsModuleBuildVersions, false));

		ret.addProperty("currentVersion", JSONSerializer.parseObjectToJSON(currentVersion, false));

		return ret;
	}

	/**
	 * Returns null for anything that is not a JSONObject, and throws RuntimeException when the
	 * stored class name differs from this class.
	 */
	public static ConnectionsVersion initializeFromJSON(JSON property) {
		if (property instanceof JSONObject) {
			JSON classnameJSON = ((JSONObject) property).getProperty("___className");
			String classname = classnameJSON.getString();

			String targetClassname = ConnectionsVersion.class.getName();

			if (targetClassname.equals(classname)) {
				ConnectionsVersion ret = new ConnectionsVersion();
				ret.initializeFromJson((JSONObject) property);

				return ret;
			}

			throw new RuntimeException(property + " ist kein ConnectionsVersion objekt");
		}

		return null;
	}

	@Override
	public String toString() {
		// Joins the major label and CR label; a build parsing to {6, 0} prints as "Connections 6.5
		// -".
		return "Connections " + getMajorConnectionsVersion() + ' ' + getConnectionsCRVersion();
	}

}
