/*
 * Abstract base for scheduled jobs: a frequency code, an hour and minute, a weekday, a running
 * flag and an error text. The next fire time is not a field of its own; it is stored in the
 * inherited lastModifiedLong. The class formats the schedule for display and for CSV output,
 * replacing the base CSV columns. It also adds its six fields to the inherited JSON round trip.
 */
package de.ralbevia.connections.adminui.shared.to.generic;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class CATSchedulerTO extends AbstractTO {

	private static final long serialVersionUID = -2353468416867385086L;

	/**
	 * The frequency field starts at -1, which matches neither code, so getScheduleString reports
	 * "no schedule set" until a frequency is set.
	 */
	public static final byte FREQUENCY_DAILY = 1;
	public static final byte FREQUENCY_WEEKLY = 2;

	public static final short TYPE_CONTENT_BACKUP = 1;

	private byte frequency = -1;
	private byte hour;
	private byte minute;
	/**
	 * Days 1 to 7 map to Monday through Sunday in getWeekday; any other value yields "".
	 */
	private byte day;
	private boolean running;
	private String error;

	public byte getFrequency() {
		return frequency;
	}

	public void setFrequency(byte frequency) {
		this.frequency = frequency;
	}

	public byte getHour() {
		return hour;
	}

	public void setHour(byte hour) {
		this.hour = hour;
	}

	public byte getMinute() {
		return minute;
	}

	public void setMinute(byte minute) {
		this.minute = minute;
	}

	public byte getDay() {
		return day;
	}

	public void setDay(byte day) {
		this.day = day;
	}

	@Override
	public List<String> getHeaderForCSV() {
		List<String> l = new ArrayList<String>();
		l.add("ID");
		l.add("Name");
		l.add("Created");
		l.add("Frequency");
		l.add("Time");
		l.add("Running");
		l.add("Next Firetime");
		l.add("Error");
		return l;
	}

	@Override
	public List<String> getObjectAsCSV() {
		List<String> l = new ArrayList<String>();
		l.add(getUid());
		l.add(getName());
		l.add(DateParser.longTimeToTimestamp(getCreationDateLong()));
		// Any frequency other than FREQUENCY_DAILY, including the initial -1, is written as
		// "Weekly".
		l.add(frequency == FREQUENCY_DAILY ? "Daily" : "Weekly");
		// A weekday prefix is added only when day > 0; for example, day=3, hour=7, minute=5 gives
		// "Wednesday 07:05".
		l.add((day > 0 ? getWeekday(day) + " " : "")
				+ getTwoDigitNumber(hour) + ":" + getTwoDigitNumber(minute));
		l.add(running + "");
		// The "Next Firetime" column reads lastModifiedLong, because that field holds the next
		// fire time.
		l.add(DateParser.longTimeToTimestamp(getLastModifiedLong()));
		l.add(error);
		return l;
	}

	/**
	 * Pads only 0 through 9 with a leading zero: 5 becomes "05", 12 stays "12" and -3 stays "-3".
	 */
	public static String getTwoDigitNumber(byte number) {
		if (number <= 9 && number >= 0) {
			return "0" + number;
		}
		return number + "";
	}

	public static String getWeekday(byte day) {
		switch (day) {
		case 1:
			return "Monday";
		case 2:
			return "Tuesday";
		case 3:
			return "Wednesday";
		case 4:
			return "Thursday";
		case 5:
			return "Friday";
		case 6:
			return "Saturday";
		case 7:
			return "Sunday";
		}
		return "";
	}

	@Override
	public JSONObject getJSONMap(boolean includechildren) throws SharedException {
		JSONObject ret = super.getJSONMap(includechildren);

		ret.addProperty("frequency",
				JSONSerializer.parseObjectToJSON(frequency, false));
		ret.addProperty("day", JSONSerializer.parseObjectToJSON(day, false));
		ret.addProperty("error", JSONSerializer.parseObjectToJSON(error, false));
		ret.addProperty("hour", JSONSerializer.parseObjectToJSON(hour, false));
		ret.addProperty("minute",
				JSONSerializer.parseObjectToJSON(minute, false));
		ret.addProperty("running",
				JSONSerializer.parseObjectToJSON(running, false));

		return ret;
	}

	@Override
	public void initializeFromJson(JSONObject json) {
		super.initializeFromJson(json);

		// Each field is read back with getByte or the matching getter, under the keys getJSONMap
		// writes.
		frequency = json.getProperty("frequency").getByte();
		day = json.getProperty("day").getByte();
		error = json.getProperty("error").getString();
		hour = json.getProperty("hour").getByte();
		minute = json.getProperty("minute").getByte();
		running = json.getProperty("running").getBoolean();

	}

	/**
	 * The next fire time and lastModifiedLong are the same stored value: setting one changes the
	 * other, and it is serialized under "lastModifiedLong".
	 */
	public long getNextFireTime() {
		return getLastModifiedLong();
	}

	public void setNextFireTime(long nextFireTime) {
		setLastModifiedLong(nextFireTime);
	}

	public String getScheduleString() {
		// For example, weekly with day=1, hour=14, minute=30 gives "weekly on Monday, 14:30".
		switch (frequency) {
		case FREQUENCY_DAILY:
			return "daily at " + getTwoDigitNumber(hour) + ":"
					+ getTwoDigitNumber(minute);
		case FREQUENCY_WEEKLY:
			return "weekly on " + getWeekday(day) + ", "
					+ getTwoDigitNumber(hour) + ":" + getTwoDigitNumber(minute);
		}
		return "no schedule set";
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
