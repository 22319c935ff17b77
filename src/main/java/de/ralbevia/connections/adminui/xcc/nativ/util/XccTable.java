/*
 * Maps result rows onto transfer objects by column position. Subclasses supply the ordered column
 * list, a key prefix and an id column, and parseResultToTO stores each row value under
 * prefix-dot-column in the object's columns map. The static helpers derive column names from
 * public static final fields and join them into a comma-separated list.
 */
package de.ralbevia.connections.adminui.xcc.nativ.util;

import de.ralbevia.connections.adminui.xcc.to.AbstractTO;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class XccTable {
	/**
	 * an attribute is assumed to be a Column if it is public - static - final
	 * and NOT this (private static) list
	 */
	private static final List<String> NON_COLUMN_FIELDS = Arrays.asList("defaultChar", "instance", "TABLE", "ALL_COLUMNS", "STRING_COLUMNS");

	/**
	 * Collects public static final fields, inherited ones included, minus the excluded names;
	 * reflection guarantees no field order.
	 */
	protected List<String> ALL_COLUMNS() {
		List<String> ret = new ArrayList<String>();

		for (Field f : getClass().getFields()) {
			if (NON_COLUMN_FIELDS.indexOf(f.getName()) > -1) {
				continue;
			}
			boolean isPublicStaticFinalField = ((f.getModifiers() & Modifier.FINAL) != 0) && ((f.getModifiers() & Modifier.STATIC) != 0);
			if (isPublicStaticFinalField) {
				try {
					ret.add(f.getName());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Puts commas only between entries, e.g. [ID, NAME] with "w" gives w.ID,w.NAME; a null prefix
	 * gives ID,NAME and an empty list gives an empty string.
	 */
	public static final String ALL_COLUMNS_STRING(List<String> ALL_COLUMNS, String defaultChar) {
		StringBuilder ret = new StringBuilder();
		for (String s : ALL_COLUMNS) {
			if (ret.length() > 0) {
				ret.append(",");
			}
			ret.append((defaultChar != null ? (defaultChar + ".") : "") + s);
		}
		return ret.toString();
	}

	protected abstract String getIdColumn();

	protected abstract List<String> getAllColumns();

	protected abstract String getDefaultCar();

	/**
	 * Value i must belong to column i, so items needs at least as many entries as getAllColumns
	 * returns; null stays null and any other value becomes its string form.
	 */
	public static void parseResultToTO(Object items[], XccTable table, AbstractTO to) {
		List<String> columnnames = table.getAllColumns();
		for (int i = 0; i < columnnames.size(); i++) {
			String column = columnnames.get(i);
			Object value = items[i];
			to.columns.put(table.getDefaultCar() + "." + column, (value == null) ? null : (value + ""));
		}
		// Looked up under the exact string getIdColumn returns, so id stays null unless that
		// string equals one of the prefixed keys.
		to.id = to.columns.get(table.getIdColumn());
	}
}
