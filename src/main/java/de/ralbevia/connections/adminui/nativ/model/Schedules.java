/*
 * Gives the table reference and alias-qualified columns of the SCHEDULES table. These cover the
 * schedule's identity and name, its timing (day, hour, minutes, frequency, next fire time,
 * scheduler type), its enabled and locked flags, its error text and its creation date. Each column
 * method joins the given alias to the column name with a dot, and the constants use the default
 * alias s. SchedulesData, SysControl, SystemControl and SystemControl2 also default to s, so a
 * query combining any of them must pass a distinct alias to at least one side's TABLE and column
 * methods.
 */
package de.ralbevia.connections.adminui.nativ.model;

public class Schedules {

	public final static String defaultChar = "s";

	public static final String TABLE = TABLE(defaultChar);

	/**
	 * TABLE("sc") yields ".SCHEDULES sc", and NEXT_FIRETIME("sc") then yields "sc.NEXT_FIRETIME"
	 * under the same alias.
	 */
	public static String TABLE(String tableChar) {
		return ".SCHEDULES " + tableChar;
	}

	public static final String CREATE_DATE = CREATE_DATE(defaultChar);

	public static String CREATE_DATE(String tableChar) {
		return tableChar + ".CREATE_DATE";
	}
	
	public static final String HOUR = HOUR(defaultChar);

	public static String HOUR(String tableChar) {
		return tableChar + ".HOUR";
	}
	
	public static final String ERROR = ERROR(defaultChar);

	public static String ERROR(String tableChar) {
		return tableChar + ".ERROR";
	}

	public static final String NAME = NAME(defaultChar);

	public static String NAME(String tableChar) {
		return tableChar + ".NAME";
	}
	
	public static final String ID = ID(defaultChar);

	public static String ID(String tableChar) {
		return tableChar + ".ID";
	}
	
	/**
	 * Only the column reference is built here. How the flag value is stored or compared depends on
	 * the query that uses it.
	 */
	public static final String IS_ENABLED = IS_ENABLED(defaultChar);

	public static String IS_ENABLED(String tableChar) {
		return tableChar + ".IS_ENABLED";
	}
	
	public static final String DAY = DAY(defaultChar);

	public static String DAY(String tableChar) {
		return tableChar + ".DAY";
	}
	
	public static final String FREQUENCY = FREQUENCY(defaultChar);

	public static String FREQUENCY(String tableChar) {
		return tableChar + ".FREQUENCY";
	}
	
	public static final String SCHEDULER_TYPE = SCHEDULER_TYPE(defaultChar);

	public static String SCHEDULER_TYPE(String tableChar) {
		return tableChar + ".SCHEDULER_TYPE";
	}
	
	public static final String NEXT_FIRETIME = NEXT_FIRETIME(defaultChar);

	public static String NEXT_FIRETIME(String tableChar) {
		return tableChar + ".NEXT_FIRETIME";
	}
	
	public static final String IS_LOCKED = IS_LOCKED(defaultChar);

	public static String IS_LOCKED(String tableChar) {
		return tableChar + ".IS_LOCKED";
	}
	
	public static final String MINUTES = MINUTES(defaultChar);

	public static String MINUTES(String tableChar) {
		return tableChar + ".MINUTES";
	}
	
}
