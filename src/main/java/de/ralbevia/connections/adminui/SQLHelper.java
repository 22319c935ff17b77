/*
 * Builds SQL and JPQL text for the admin UI, runs it through a JPA EntityManager, and turns the
 * raw result rows into lists and transfer objects. Query text is assembled by string
 * concatenation, and escapeString doubles quotes for values placed inside literals.
 * Dialect-specific pieces such as binary literals, CLOB comparisons and pagination are chosen by
 * SystemInfo.getDatabase_type(). getFeatureNativeSQLBrokenFeatures takes a feature's position in
 * UserManagementCommand.FEATURES and uses it to pick names from the parallel lists in
 * ConnectionsTablesNativeNames. parseFeatureNativeSQLBrokenFeatures then reads rows in the guid,
 * email, status order that query selects.
 */
package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.connectionsmodel.ConnectionsTablesNativeNames;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.validation.UnexpectedTypeException;

public class SQLHelper {

	/**
	 * Doubles every single quote so the value can sit inside a '...' SQL literal, for example
	 * O'Brien becomes O''Brien; null stays null.
	 */
	public static String escapeString(String stringToEscape) {
		if (stringToEscape == null)
			return null;
		return stringToEscape.replace("'", "''");
	}

	/**
	 * Requires a non-null argument. It escapes quotes, turns each '*' into the LIKE wildcard '%',
	 * and appends '%' for a prefix match, so "a*b" becomes "a%b%".
	 */
	public static String escapeStringAndWildcards(String stringToEscape) {
		stringToEscape = escapeString(stringToEscape);
		stringToEscape = stringToEscape.replaceAll("\\*", "%");
		stringToEscape += "%";
		return stringToEscape;
	}

	/**
	 * Runs a JPQL query, not a native one, and picks the copy strategy from the type of the first
	 * row. An empty result returns a new list without clearing the EntityManager.
	 */
	public static List executeQueryHelper(EntityManager em, String sqlString)
			throws UnexpectedTypeException {
		List resultList = em.createQuery(sqlString).getResultList();
		if (resultList.isEmpty())
			return new ArrayList();
		if (resultList.get(0) instanceof String) {
			ArrayList<String> ret = new ArrayList<String>(resultList);
			// The rows are copied before clear(), which detaches every managed entity; entities
			// returned by these branches are detached.
			em.clear();
			return ret;
		}
		if (resultList.get(0) instanceof Object[]) {
			ArrayList<Object[]> ret = new ArrayList<Object[]>();
			for (Object obj : resultList) {
				Object[] resObj = (Object[]) obj;
				// Each Object[] row is copied element by element, so the returned rows are new
				// arrays.
				Object[] newObj = new Object[resObj.length];
				for (int i = 0; i < resObj.length; i++) {
					newObj[i] = resObj[i];
				}
				ret.add(newObj);
			}
			em.clear();
			return ret;
		}
		ArrayList<Object> ret = new ArrayList<Object>(resultList);
		em.clear();
		return ret;
	}

	public static void clearEntityManager(EntityManager em) {
		em.clear();
	}

	/**
	 * Selects guid, email and state from the feature's member table under the alias tableLetter.
	 * guidCompare and mailCompare are appended as given, operator included, for example "= 'x'".
	 * If the feature's index is 1, tableLetter "m" gives SELECT m.extid, m.emailaddress, m.state
	 * FROM "BLOGS".rolleruser m.
	 */
	public static String getFeatureNativeSQLBrokenFeatures(String tableLetter, String feature, String guidCompare, String mailCompare) {
		// A feature missing from FEATURES gives -1, and the get(-1) calls below throw
		// IndexOutOfBoundsException.
		int index = UserManagementCommand.FEATURES.indexOf(feature);
		String guid = tableLetter + "." + ConnectionsTablesNativeNames.MEMBER_GUIDS.get(index);
		String status = tableLetter + "." + ConnectionsTablesNativeNames.MEMBER_STATES.get(index);
		String schema = ConnectionsTablesNativeNames.SCHEMAS.get(index);
		String table = ConnectionsTablesNativeNames.MEMBERTABLES.get(index);
		String email = tableLetter + "." + ConnectionsTablesNativeNames.MEMBER_EMAILS.get(index);
		StringBuilder build = new StringBuilder("SELECT " + guid + ", " + email + ", " + status);
		build.append(" FROM \"" + schema + "\"." + table + " " + tableLetter);
		if (guidCompare != null) {
			build.append(" WHERE " + guid + " " + guidCompare);
		}
		if (mailCompare != null) {
			// The mail condition uses AND only when a guid condition already opened the WHERE
			// clause, and it compares the lowercased column.
			build.append((guidCompare != null ? " AND" : " WHERE") + " LOWER(" + email + ") " + mailCompare);
		}
		return build.toString();
	}

	/**
	 * Expects row = [guid, email, status]. A null or "1" status marks the member inactive, and any
	 * other status marks it active. deleted is true only when the status equals 1. A non-numeric
	 * status string makes parseInt throw NumberFormatException.
	 */
	public static MemberTO parseFeatureNativeSQLBrokenFeatures(Object[] row) {
		MemberTO member = new MemberTO();
		member.setStatus(row[2] == null || row[2].toString().equals("1") ? "inactive" : "active");
		boolean deleted = false;
		if (row[2] instanceof Number) {
			deleted = ((Number)row[2]).intValue() == 1;
		} else if (row[2] != null) {
			deleted = (Integer.parseInt(row[2].toString()) == 1);
		}
		member.setDeleted(deleted);
		// Null guid or email becomes "" rather than null.
		member.setEmail(row[1] == null ? "" : row[1].toString());
		member.setMemberId(row[0] == null ? "" : row[0].toString());
		return member;
	}

	/**
	 * Unlike executeQueryHelper, this runs native SQL mapped to resultClass and does not clear the
	 * EntityManager.
	 */
	public static <T> List<T> executeNativeQueryHelper(EntityManager em, Class<T> resultClass, String sqlString) {
		Query query = em.createNativeQuery(sqlString, resultClass);
		List<T> result = query.getResultList();
		return new ArrayList<T>(result);
	}

	/**
	 * Wraps a hex string in the dialect's binary literal. For "0a1b" that gives X'0a1b' on DB2,
	 * '0A1B' on Oracle and 0x0a1b on MSSQL; any other database type returns null.
	 */
	public static String getDatabaseSensitiveByteArray(String byteArrayAsString) {
		switch (SystemInfo.getDatabase_type()) {
			case SystemInfo.DATABASE_TYPE_DB2:
				return "X'" + byteArrayAsString + "'";
			case SystemInfo.DATABASE_TYPE_ORACLE:
				return "'" + byteArrayAsString.toUpperCase() + "'";
			case SystemInfo.DATABASE_TYPE_MSSQL:
				return"0x" + byteArrayAsString;
			default:
				return null;
		}
	}

	/**
	 * Lowercase column names that are wrapped in double quotes on Oracle; the check uses
	 * columnName.toLowerCase().
	 */
	private static final List<String> ORACLE_KEYWORDS = Arrays.asList("comment", "files", "language");
	/**
	 * In DB2 and MSSQL, some CLOBs need a cast, because they are silently cast to varchar before comparison if no explicit cast is made
	 * In Oracle, clobs cannot be compared, but the comparison can be done after calling TO_CHAR().
	 *
	 */
	public static String getDatabaseSensitiveClobColumnSelect(String prefix, String columnName) {
		if (columnName == null) return "";
		// A null or empty prefix leaves the column unqualified. Prefix "u" with column "comment"
		// gives cast(u.comment as varchar(32000)) on DB2 or MSSQL and TO_CHAR(u."comment") on
		// Oracle.
		prefix = prefix == null || prefix.isEmpty() ? "" : prefix + ".";
		String col = prefix + columnName;
		switch (SystemInfo.getDatabase_type()) {
			case SystemInfo.DATABASE_TYPE_DB2:
			case SystemInfo.DATABASE_TYPE_MSSQL:
				return "cast(" + col + " as varchar(32000))";
			case SystemInfo.DATABASE_TYPE_ORACLE:
				//in oracle, columns named like key words need to be wrapped in quotes.
				if (ORACLE_KEYWORDS.contains(columnName.toLowerCase()))
					col = prefix + "\"" + columnName + "\"";
				return "TO_CHAR(" + col + ")";
			default:
				return "";
		}
	}



	/**
	 * Returns the value as String, or <code>null</code>
	 */
	public static String parseResultsetString(Object object) {
		// Concatenating with "" applies the object's toString().
		return object == null ? null : object + "";
	}

	/**
	 * Returns the byte value of a Number, otherwise 0
	 */
	public static byte parseResultsetByte(Object object) {
		if (object == null || !(object instanceof Number))
			return 0;
		// byteValue() keeps only the low 8 bits, so an Integer 300 returns 44.
		return ((Number) object).byteValue();
	}
	/**
	 * Returns the int value of a Number, otherwise 0
	 */
	public static int parseResultsetInt(Object object) {
		// A zero result cannot be told apart from a null or non-Number value.
		if (object == null || !(object instanceof Number))
			return 0;
		return ((Number) object).intValue();
	}
	
	/**
	 * Returns the milliseconds of a Date, otherwise 0
	 */
	public static long parseResultsetDate(Object object) {
		if (object == null || !(object instanceof Date))
			return 0;
		return ((Date) object).getTime();
	}

	/**
	 * Adds DB-specific pagination to a passed SQL query
	 * @param pageSize The page size, or <code>0</code> for no limit
	 * @param start The start number for the required page, or <code>0</code> for the first page
	 * @param originalQuery The original select query without pagination
	 * @return DB-specific modifications of the query for consistent pagination
	 */
	public static String addDatabaseSensitivePagination(int pageSize, int start, String originalQuery) {
		// Zero or negative values count as absent, and with neither present the query is returned
		// unchanged.
		final boolean hasOffset = start > 0;
		boolean hasLimit = pageSize > 0;
		if (!hasOffset && !hasLimit) {
			return originalQuery;
		}
		switch (SystemInfo.getDatabase_type()) {
			case SystemInfo.DATABASE_TYPE_DB2:
				if (hasLimit) originalQuery += " LIMIT " + pageSize;
				if (hasOffset) originalQuery += " OFFSET " + start;
				return originalQuery;
			case SystemInfo.DATABASE_TYPE_ORACLE:
				StringBuilder pagingSelect = new StringBuilder(originalQuery.length() + 100);

				if (hasOffset) {
					// Oracle's window is rownum_-based and inclusive at the top, so pageSize 10
					// with start 20 becomes an upper bound of 30 and selects rows 21 to 30.
					if (hasLimit) pageSize = pageSize + start;
				}
				if (hasOffset) {
					pagingSelect.append("select * from ( select row_.*, rownum rownum_ from ( ");
				} else {
					pagingSelect.append("select * from ( ");
				}
				pagingSelect.append(originalQuery);
				if (hasOffset) {
					pagingSelect.append(" ) row_ ) where " + (hasLimit ? "rownum_ <= " + pageSize + " and " : "") + "rownum_ > " + start);
				} else {
					// With only a limit, the outer rownum of the wrapped query caps the row count,
					// for example rownum <= 10.
					pagingSelect.append(" ) where rownum <= " + pageSize);
				}
				return pagingSelect.toString();
			// MSSQL and unknown database types get the query back without any pagination.
			case SystemInfo.DATABASE_TYPE_MSSQL:
			default:
				return originalQuery;

		}

	}

}
