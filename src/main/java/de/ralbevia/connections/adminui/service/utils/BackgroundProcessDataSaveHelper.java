/*
 * Stores background-process details in a map of string keys to string lists and reads them back.
 * copyCommunitySaveWidgetInfo writes widget source links under "widgetDefId_" plus the type name,
 * and source zip paths under "widgetContentOrigin". copyCommunityGetWidgetInfo reads both keys to
 * rebuild one CommunityWidgetTO per target widget id. A second pair of methods writes and parses
 * per-widget DONE, ERROR_ and INFO_ progress entries.
 */
package de.ralbevia.connections.adminui.service.utils;

import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BackgroundProcessDataSaveHelper {
	public static final String MARKER_DONE = "DONE";
	public static final String MARKER_ERROR = "ERROR";
	private static final String MARKER_INFO = "INFO";
	
	
	
	/**
	 * Replaces any list already under key with a new one-element list, dropping earlier values.
	 */
	public static void addSingleItemToDetailsMap(HashMap<String, List<String>> processDetails, String key, String value) {
		List<String> l = new ArrayList<>();
		l.add(value);
		processDetails.put(key, l);
	}
	
	public static List<CommunityWidgetTO> copyCommunityGetWidgetInfo(HashMap<String, List<String>> processDetails){
		HashMap<String, CommunityWidgetTO> targetIdToWidgetMap = new HashMap<>();
		HashMap<String, String> zipfilePaths = copyCommunityGetZipfilePaths(processDetails);
		// The index is the widget's position in CONNECTIONS_WIDGET_NAMES and becomes its type,
		// which matches the lookup made when saving.
		for (byte i = 0; i < CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.size(); i++) {
			String widgetType = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.get(i);
			String key = "widgetDefId_" + widgetType;
			List<String> values = processDetails.get(key);
			if (values != null) {
				for(String value : values) {
					// Entries read target community:source community:target widget:source widget,
					// e.g. "t1:s1:w9:w3" means widget w9 in t1 is fed from w3 of s1.
					String[] widgetInfo = parseCopyCommunityWidgetSave(value);
					String targetCommunityUuid = widgetInfo[0];
					String sourceCommunityUuid = widgetInfo[1];
					String targetWidgetId = widgetInfo[2];
					String sourceWidgetId = widgetInfo[3];
					
					// Entries that share a target widget id merge into one object with one source
					// record each; the zip path is null if none was saved for that source.
					CommunityWidgetTO w = targetIdToWidgetMap.get(targetWidgetId);
					if (w==null) {
						w = new CommunityWidgetTO();
						w.setUid(targetWidgetId);
						w.setDefId(widgetType);
						w.setType(i);
						w.setName(w.getDefId());
						w.setCommunityUuidWithoutZipfile(targetCommunityUuid);
						targetIdToWidgetMap.put(targetWidgetId, w);
					}
					w.addSourceCommunityInfo(sourceCommunityUuid, zipfilePaths.get(sourceCommunityUuid), sourceWidgetId);
				}
			}
			
		}
		return new ArrayList<>(targetIdToWidgetMap.values());
	}
	
	/**
	 * Entries read "community;path", e.g. "s1;/tmp/s1.zip" maps s1 to /tmp/s1.zip; a missing key
	 * gives an empty map.
	 */
	public static HashMap<String, String> copyCommunityGetZipfilePaths(HashMap<String, List<String>> processDetails) {
		String key = "widgetContentOrigin";
		HashMap<String, String> ret = new HashMap<>();
		List<String> values = processDetails.get(key);
		if (values==null) {
			return ret;
		}
		for(String value : values) {
			String[] split = value.split(";");
			ret.put(split[0], split[1]);
		}
		return ret;
	}
	
	/**
	 * Returns "" for an absent key or a null or empty list.
	 */
	public static String getFirstValue(String key, HashMap<String, List<String>> values) {
		if (!values.containsKey(key)) {
			return "";
		}
		List<String> l = values.get(key);
		if (l==null || l.isEmpty()) {
			return "";
		}
		return l.get(0);
	}
	
	private static String[] parseCopyCommunityWidgetSave(String value) {
		return value.split(":");
	}
	
	public static void copyCommunitySaveWidgetInfo(List<CommunityWidgetTO> widgetsToHandle, HashMap<String, List<String>> processDetails) {
		HashSet<String> targetCommunityUuids = new HashSet<>();
		HashMap<String, String> communityZipfileFilepaths = new HashMap<>();
		for(CommunityWidgetTO widget : widgetsToHandle) {
			if (widget.getSourceCommunityUuids().isEmpty()) {
				continue;
			}
			targetCommunityUuids.add(widget.getCommunityUuidWithoutZipfile());
			String widgetType = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.get(widget.getType());
			String key = "widgetDefId_" + widgetType;
			List<String> values = processDetails.get(key);
			if (values==null) {
				values = new ArrayList<>();
				processDetails.put(key, values);
			}
			for (String[] communityData : widget.getSourceCommunityUuidsParsed()) {
				String sourceCommunityUuid = communityData[0];
				values.add(getCopyCommunityWidgetSave(widget, communityData));
				String filePath = communityData[1];
				// Empty paths are skipped, and a later widget with the same source community
				// overwrites the path.
				if (!filePath.isEmpty()) {
					communityZipfileFilepaths.put(sourceCommunityUuid, filePath);
				}
			}
		}
		
		// Written only when some path was found, and it replaces any earlier origin list.
		if (!communityZipfileFilepaths.isEmpty()) {
			List<String> values = new ArrayList<>();
			for(String communityUuid : communityZipfileFilepaths.keySet()) {
				String filePath = communityZipfileFilepaths.get(communityUuid);
				values.add(communityUuid + ";" + filePath);
			}
			processDetails.put("widgetContentOrigin", values);
		}
		
		
	}
	
	private static String getCopyCommunityWidgetSave(CommunityWidgetTO targetwidget, String[] sourceWidgetCommunityData) {
		return targetwidget.getCommunityUuidWithoutZipfile() + ":" +
				sourceWidgetCommunityData[0] + ":" + 
				targetwidget.getUid() +":" + 
				sourceWidgetCommunityData[2];
	}
	
	/**
	 * Returns a fresh one-key map whose list holds DONE or ERROR_ plus the message, then INFO_
	 * plus the info when it is non-empty; both messages must be non-null, and an empty string
	 * means none.
	 */
	public static HashMap<String,List<String>> copyCommunitySaveWidgetProgress(CommunityWidgetTO widget, String errorMessage, String infoMessage) {
		List<String> data = new ArrayList<>();
		HashMap<String, List<String>> newDetails = new HashMap<>(); 
		newDetails.put(copyCommunitySaveWidgetProgressKey(widget), data);
		if (errorMessage.isEmpty()) {
			data.add(MARKER_DONE);
		}else {
			data.add(MARKER_ERROR + "_" + errorMessage);
		}
		if (!infoMessage.isEmpty()) {
			data.add(MARKER_INFO + "_" + infoMessage);
		}
		return newDetails;
	}
	
	/**
	 * 
	 * @param data progress entries as written by copyCommunitySaveWidgetProgress
	 * @return hashmap with key = MARKER_DONE, value = "true", or key = marker (e.g. MARKER_ERROR), value = details 
	 */
	public static HashMap<String, String> copyCommunityGetWidgetProgress(List<String> data) {
		HashMap<String, String> ret = new HashMap<>();
		for(String s : data) {
			if (MARKER_DONE.equals(s)) {
				ret.put(MARKER_DONE, "true");
			}else {
				// A limit of 2 splits at the first underscore only, so "ERROR_bad_zip" maps ERROR
				// to "bad_zip"; each non-DONE entry needs an underscore.
				String[] split = s.split("_", 2);
				ret.put(split[0], split[1]);
			}
		}
		return ret;
	}
	
	public static String copyCommunitySaveWidgetProgressKey(CommunityWidgetTO widget) {
		return widget.getDefId() + "_" + widget.getUid();
	}
	
}
