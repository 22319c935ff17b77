/*
 * Gives the table reference and alias-qualified key, value, schedule-id and id columns of
 * SCHEDULES_DATA, using the alias s unless another is passed.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class SchedulesData {

	public final static String defaultChar = "s";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * Schedules shares the default s, so in a join call, for example, TABLE("sd") and
	 * SCHEDULE_ID("sd") to get ".SCHEDULES_DATA sd" and "sd.SCHEDULE_ID".
	 */
	public static String TABLE(String tableChar) {
		return ".SCHEDULES_DATA " + tableChar;
	}

	public static final String SD_KEY = SD_KEY(defaultChar);

	public static String SD_KEY(String tableChar) {
		return tableChar + ".SD_KEY";
	}

	public static final String SD_VALUE = SD_VALUE(defaultChar);

	public static String SD_VALUE(String tableChar) {
		return tableChar + ".SD_VALUE";
	}

	public static final String SCHEDULE_ID = SCHEDULE_ID(defaultChar);

	public static String SCHEDULE_ID(String tableChar) {
		return tableChar + ".SCHEDULE_ID";
	}

	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}

}
