/*
 * Serves as the read-only data access layer for file libraries, files, folders, policies, members,
 * tags, comments and reports, turning JPQL and native SQL results into transfer objects. Most list
 * and count methods build a query string from a list of FilterTO sets. Each set becomes AND-joined
 * conditions, and the sets are OR-joined. The rows come back as positional Object[] arrays, which
 * the parse helpers read by index, so every select list and its parser must keep the same column
 * order. A few methods run native UPDATEs, but only after SystemInfo.isWriteToDatabase() allows
 * it, and they report problems as returned strings and lines written to a PrintWriter.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.NativeSqlQuery;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.Policy;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.User;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.UserToLogin;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileCommentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileVersionTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.utils.Utils;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * One shared instance, registered under the bean name filesModelService; no method in this class
 * overrides the class-level read-only filestxManager transaction setting.
 */
@Scope("singleton")
@Service(value="filesModelService")
@Transactional(value="filestxManager", readOnly = true)
public class FilesModelServiceImpl implements FilesModelService {

	

	/**
	 * The column order is the contract with parseSelectLibrariesReturn: index 0 is size, 3 is the
	 * raw policy id, 4 is the library id, 7 is the type, 10 is the state and 11 is the sharing
	 * intent; getLibraries and getLibrariesCount also read index 4 directly.
	 */
	private static final String SELECT_LIBRARIES = "l.size, l.createDate, l.lastUpdate, l.policy.id, l.id, l.themeName, l.ownerUser.id, l.type, l.externalInstanceId, l.title, l.state, l.sharingIntent";
	/**
	 * Number of columns that getUserSelect emits (id, directoryId, email, name, state), used in
	 * getFolders to find the second user block at 5 and the folder columns at 10.
	 */
	private static final int USER_SELECT_LENGTH = 5;
	/**
	 * Read by parseSelectFolderSqlToFolderTO in exactly this order, starting after the creator and
	 * last-modifier user blocks in getFolderQuery rows.
	 */
	private static final String SELECT_FOLDERS = "c.id, c.title, c.label, c.type, c.externalContainerId, c.parentId, c.createDate, c.sharingIntent, c.lastUpdate, c.visibility, c.mediaCount, c.summary";
	/**
	 * Native column list for loadDetails(FolderTO), which reads TYPE at index 1, PARENT_ID at 2
	 * and TITLE at 9; LABEL at index 0 is selected but not read there, and SUMMARY is quoted.
	 */
	private static final String SELECT_FOLDERS_NATIVE = "LABEL, TYPE, PARENT_ID,CREATE_DATE, SHARING_INTENT, SYS_LAST_UPDATE, VISIBILITY_COMPUTED, MEDIA_CNT, \"SUMMARY\", TITLE";
	/**
	 * Default library restriction to the two types that parseSelectLibrariesReturn maps to
	 * personal (1) and community (2).
	 */
	private static final String JPQL_LIBRARIES_TYPE_ALL = "l.type in (2,1)";
	/**
	 * Accepts one comparison operator followed by a non-negative number with an optional decimal
	 * fraction, with whitespace allowed around both; group 1 captures the operator and group 2 the
	 * number.
	 */
	private static final Pattern SIZE_CONDITION = Pattern.compile("\\s*(<=|>=|<>|=|<|>)\\s*(\\d+(?:\\.\\d+)?)\\s*");
	/**
	 * The single entity manager for the files persistence unit; every query method in this class
	 * goes through it.
	 */
	@PersistenceContext(unitName="files")
	protected EntityManager em; 
	/**
	 * Static so that the static helpers, such as getLongFromDBDate, can log as well.
	 */
	protected static Log log = LogFactory.getLog(FilesModelServiceImpl.class);

	/**
	 * Maps one SELECT_LIBRARIES row to a LibraryTO. The raw policy id is converted to the dashed
	 * form so it matches the keys that getLibraries builds from getPolicies, which uses the same
	 * conversion. A null policy id becomes "", so the map lookup normally gives no policy.
	 */
	private static LibraryTO parseSelectLibrariesReturn(Object[] objects, HashMap<String,PolicyTO> allPolicies) {
		LibraryTO libraryTO = new LibraryTO();
		// Null size becomes an empty string; the value is replaced below when a policy is found.
		libraryTO.setSize((objects[0] != null ? ((Long)objects[0]) + "" : ""));
		// Dates are stored as epoch milliseconds, with 0 meaning no date.
		libraryTO.setCreationDateLong(objects[1] != null ? ((Date)objects[1]).getTime() : 0);
		libraryTO.setLastModifiedLong(objects[2] != null ? ((Date)objects[2]).getTime() : 0);
		// convertPolicyId needs at least 32 characters, so a shorter stored id throws here.
		String policyId = objects[3] != null ? convertPolicyId((String) objects[3]) : "";
		PolicyTO p = allPolicies.get(policyId);
		libraryTO.setPolicy(p);
		libraryTO.setUid(objects[4] != null ? (String)objects[4] : "");
		libraryTO.setThemeName(objects[5] != null ? (String)objects[5] : "");
		libraryTO.setOwnerUserId(objects[6] != null ? (String)objects[6] : "");
		// The type column is parsed from its text form, so a null type gives the text "null" and
		// parseShort throws NumberFormatException.
		Short type = Short.parseShort(objects[7]  +  "");
		// Types without a name keep their number as text; for example, type 3 yields the type "3".
		switch(type) {
		case 1: 
			libraryTO.setType("personal");
			break;	
		case 2: 
			libraryTO.setType("community");
			break;	
		case 4: 
			libraryTO.setType("admin");
			break;	
		case 5: 
			libraryTO.setType("richcontent");
			break;	
		default:
			libraryTO.setType(type + "");
		}
		// Only type 2 counts as a community library, matching the "community" label above.
		libraryTO.setCommunity(type.shortValue() == 2);
		libraryTO.setExternalInstanceId(objects[8] != null ? (String)objects[8] : "");
		libraryTO.setName(objects[9] != null ? (String)objects[9] : "");
		// With a known policy, the size is reported as used bytes, and a null size becomes 1. The
		// maximum size is taken from the policy.
		if (libraryTO.getPolicy() != null) {
			long used = objects[0] != null ? (Long)objects[0] : 1;
			libraryTO.setSize(used + "");
			libraryTO.setMaximumSize(libraryTO.getPolicy().getMaximumSize() + "");
		}
		// A state of 1 marks the library as deleted. The casts expect Short for the state and Byte
		// for the sharing intent, and a null in either column throws.
		libraryTO.setDeleted(((Short)objects[10]).shortValue() == 1);
		libraryTO.setExternal(((Byte)objects[11]).byteValue() == 1);
		return libraryTO;
	}



	/**
	 * Typeahead for distinct folder titles. The lowercased input goes through
	 * SQLHelper.escapeStringAndWildcards and is used as the whole LIKE pattern, with no % added
	 * here. Only types 1 and 4, and type 3 with a parent, are searched, which is the same base set
	 * that getFolderQuery uses.
	 */
	@Override
	public List<String> getFoldersDB(String query) {
		// The lowercased alias exists only so the rows sort case-insensitively; only column 0, the
		// original title, is returned.
		String SELECT = "SELECT DISTINCT c.title, lower(c.title) AS orderBy";
		String WHERE = "where LOWER(c.title) LIKE'" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) +"' AND (c.type = 1 OR c.type = 4 OR (c.type = 3 AND c.parentId IS NOT NULL)) ";
		String ORDER_BY = "ORDER BY orderBy ASC";
		Query q = em.createQuery(SELECT + " FROM Collection c " + WHERE + ORDER_BY);
		// Results are capped at the shared typeahead limit from Constants.
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> active = new ArrayList<Object[]>();
		active.addAll(q.getResultList());
		List<String> ret = new ArrayList<String>();
		for (Object[] o : active) {
			// Rows with a null title fail the instanceof test and are dropped.
			if (o[0] instanceof String) {
				ret.add((String) o[0]);
			}
		}
		return ret;
	}
	
	/**
	 * Typeahead for file titles. Media is searched first, and RMedia is queried only to fill what
	 * is left of the typeahead limit. For a limit of 10 with 7 Media hits, RMedia is asked for at
	 * most 3. DISTINCT applies per query, so a title found in both tables can appear twice.
	 */
	@Override
	public List<String> getFilesDB(String query) {
		String SELECT = "SELECT DISTINCT m.title, lower(m.title) AS orderBy";
		String WHERE = " WHERE LOWER(m.title) LIKE '" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) +"' AND (m.libraryType=2 OR m.libraryType=1)";
		String ORDER_BY = "ORDER BY orderBy ASC";
		Query q = em.createQuery(SELECT + " FROM Media m" + WHERE + ORDER_BY);
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> active = new ArrayList<Object[]>();
		active.addAll(q.getResultList());
		// Skips the second query once the first one already filled the limit.
		if (active.size() < Constants.TYPEAHEAD_MAX) {
			q = em.createQuery(SELECT + " FROM RMedia m" + WHERE + ORDER_BY);
			q.setMaxResults(Constants.TYPEAHEAD_MAX - active.size());
			active.addAll(q.getResultList());
		}
		List<String> ret = new ArrayList<String>();
		for (Object[] o : active) {
			if (o[0] instanceof String) {
				ret.add((String) o[0]);
			}
		}
		return ret;
	}
	
	/**
	 * Typeahead for library titles of one type. A type of -1 widens the search to types 1 and 2,
	 * and any other value is inlined as the single type. The select has no DISTINCT, so libraries
	 * that share a title repeat.
	 */
	@Override
	public List<String> getLibrariesDB(String query, short type) {
		log.trace("entering getLibrariesDB : " + query + ", " + type);
		String sql = "select x.title, lower(x.title) AS orderBy from Library x where lower(x.title) like '" + 
				SQLHelper.escapeStringAndWildcards(query.toLowerCase()) +"' and x.type in (" + (-1 == type ? "1,2" : type) + ") order by orderBy asc";
		log.trace("query is : " + sql);
		Query q = em.createQuery(sql);
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> temp = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for (Object[] o : temp) {
			if (o[0] instanceof String) {
				ret.add((String) o[0]);
			}
		}
		log.trace("leaving getLibrariesDB " + ret.size());
		return ret;
	}


	/**
	 * Lists all policies sorted by title, optionally restricted to those whose lowercased property
	 * param equals the lowercased value. Any exception is logged, and the policies collected up to
	 * that point are returned.
	 */
	@Override
	public List<PolicyTO> getPolicies(String param, String value) {
		log.trace("entering getPolicies : " + param + ", " + value);
		List<PolicyTO> policies = new ArrayList<PolicyTO>();
		try { 
			String query = "SELECT p FROM Policy p";
			// Filtering needs a non-empty param and a non-null value; param is used as the Policy
			// property path exactly as given, and only the value is escaped.
			if (param != null && !param.equals("") && value != null) {
				query += " where lower(p." + param + ")='" + SQLHelper.escapeString(value.toLowerCase()) + "'";
			}
			query += " order by p.title asc";
			log.trace("query is : " + query);
			List<Object> ret = em.createQuery(query).getResultList();
			for (Object o : ret) {
				Policy p = new Policy();
				// The provider may return each result either as a bare Policy or wrapped in an
				// array; any other shape leaves an empty Policy, whose null id then makes
				// convertPolicyId throw into the catch below.
				if (o.getClass().isArray()) {
					if (((Object[])o)[0] instanceof Policy) {
						p = (Policy) ((Object[])o)[0];
					}
				} else if (o instanceof Policy) {
					p = (Policy) o;
				} else {
					log.trace("Class of returned query: " + o.getClass());
				}
				// The PolicyTO uid is the dashed, lowercased id, so it matches the keys that
				// parseSelectLibrariesReturn looks up.
				policies.add(new PolicyTO(convertPolicyId(p.getId()), p.getTitle(), p.getMaximumSize() + ""));
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving getPolicies : " + policies.size());
		return policies;
	}
	
	
	/**
	 * Typeahead for distinct policy titles, using the same LIKE handling and result limit as the
	 * other typeahead methods.
	 */
	@Override
	public List<String> getPoliciesDB(String query) {
		Query q = em.createQuery("select distinct x.title, lower(x.title) AS orderBy from Policy x where lower(x.title) like '" 
				+ SQLHelper.escapeStringAndWildcards(query.toLowerCase()) +"' order by orderBy asc");
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> active = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for (Object[] o : active) {
			if (o[0] instanceof String) {
				ret.add((String) o[0]);
			}
		}
		return ret;
	}
	
	
	/**
	 * Runs a caller-supplied query string through SQLHelper on this service's entity manager.
	 */
	@Override
	public List executeQuery(String query) {
		return SQLHelper.executeQueryHelper(em, query);
	}



	/**
	 * For example, "00112233445566778899AABBCCDDEEFF" becomes
	 * "00112233-4455-6677-8899-aabbccddeeff". Characters after the 32nd are ignored; a shorter id
	 * throws StringIndexOutOfBoundsException, and a null id throws NullPointerException.
	 */
	private static String convertPolicyId(String id) {
		// formats a 32 character hex id as 8-4-4-4-12
		String idLower = id.toLowerCase();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(idLower.substring(0,8)).append("-").append(idLower.substring(8,12)).append("-").append(idLower.substring(12,16))
			.append("-").append(idLower.substring(16,20)).append("-").append(idLower.substring(20,32));
		return stringBuffer.toString();
	}

	/**
	 * Builds a parenthesized list of quoted ids for an SQL IN clause, skipping empty ids and ids
	 * already added. For example, ["a", "", "a", "b"] becomes "(  'a' ,  'b'  ) ". An empty or
	 * all-empty list yields "", so the caller must leave out the IN clause.
	 */
	public String arrayToStringPartQuery(List<String> communityIDs) {
		StringBuffer stringBuffer = new StringBuffer();
		int i=0;
		for (String communityID : communityIDs) {
			if (!communityID.isEmpty()) {
				// The duplicate test looks for the id wrapped in quotes, so "a" is not mistaken
				// for part of "ba".
				if (!stringBuffer.toString().contains("'"+communityID+"'")) {
					if (i != 0) stringBuffer.append(", ");
					stringBuffer.append(" '"+communityID+"' ");
					i++;
				}
			}
		}
		return (stringBuffer.length() == 0 ? "" : "( "+stringBuffer.toString()+" ) ");
	}

	
	/**
	 * Returns one page of libraries. The policies are loaded once into a map keyed by dashed uid,
	 * the query comes from getQuery, and each row is mapped by parseSelectLibrariesReturn.
	 * Exceptions are logged and rethrown to the caller.
	 */
	@Override
	public List<LibraryTO> getLibraries(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String asc, String sortOption, boolean getRichContentLibs) throws Exception {
		log.trace("in getLibraries(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + 
				", " + asc + ", " + sortOption + "," + getRichContentLibs + ")");
		List<LibraryTO> result = new ArrayList<LibraryTO>();
		try {
			List<PolicyTO> policies = getPolicies(null, null);
			HashMap<String,PolicyTO> allPolicies = new HashMap<String,PolicyTO>();
			for (PolicyTO policyTO : policies) {
				allPolicies.put(policyTO.getUid(), policyTO);
			}
			Query q = getQuery(filterSets, start, length, asc, sortOption, false, getRichContentLibs);
			List<Object[]> temp = q.getResultList();
			for (Object[] objects : temp) {
				String id = (objects[4] != null ? objects[4].toString() : "");
				// Excluded ids are removed after the database has paged the rows, so a page can
				// hold fewer than length entries; the ids must be in the same form as column 4,
				// which also becomes the library uid.
				if (excludedIDs != null && excludedIDs.contains(id)) continue;
				LibraryTO libraryTO = parseSelectLibrariesReturn(objects, allPolicies);
				result.add(libraryTO);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("leaving getLibraries : " + result.size());
		return result;
	}



	/**
	 * Counts matching libraries for the same filters as getLibraries. With exclusions, the full
	 * unpaged row query runs again and one is subtracted for each excluded id it finds. Errors are
	 * logged and return the count reached so far, normally 0.
	 */
	@Override
	public int getLibrariesCount(List<FilterTO> filterSets, List<String> excludedIDs) {
		log.trace("in getLibrariesCount(" + filterSets + ", " + excludedIDs + ")");
		int result = 0;
		try {
			// Empty sort option and asc mean no ORDER BY is added, and zero length means no
			// paging.
			Query q = getQuery(filterSets, 0, 0, "", "", true, false);
			Long temp = (Long)q.getResultList().get(0);
			result = temp.intValue();
			// The count alone cannot tell which rows are excluded, so their ids have to be
			// fetched.
			if (excludedIDs != null && !excludedIDs.isEmpty()) {
				List<Object[]> rows = getQuery(filterSets, 0, 0, "", "", false, false).getResultList();
				for (Object[] objects : rows) {
					String id = (objects[4] != null ? objects[4].toString() : "");
					if (excludedIDs.contains(id)) result--;
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		log.trace("leaving getLibrariesCount : " + result);
		return result;
	}

	
	/**
	 * Builds the library JPQL query. The select holds either count(l.id) or the SELECT_LIBRARIES
	 * columns plus an optional orderBy expression, and the WHERE part holds the OR of the parsed
	 * filter sets or the default type restriction. Named type parameters and the percent-used
	 * constants are bound after the query is created. Any exception is logged and null is
	 * returned.
	 */
	private Query getQuery(List<FilterTO> filterSets, int start, int length, String asc, String sortOption, boolean count, boolean getRichContentLibs) {
		log.trace("in getQuery(" + filterSets + ", " + start + ", " + length + ", "
		+ asc + ", " + sortOption + ", " + count +")");
		try { 
			StringBuffer sb = new StringBuffer("select ");
			if (count) {
				sb.append("count(l.id)");
			} else {
				sb.append(SELECT_LIBRARIES);
			}
			boolean sortOptionPercentUsed = false;
			// For any other non-empty sortOption, no expression is added, so " AS orderBy" aliases
			// the last selected item (l.sharingIntent, or count(l.id)) and rows sort by that.
			if (!sortOption.isEmpty()) {
				if (sortOption.equals("name")) {
					sb.append(", LOWER(l.title)");
				} else if (sortOption.equals("uid")) {
					sb.append(", l.id");
				} else if (sortOption.equals("maxSize")) {
					sb.append(", l.size");
				} else if (sortOption.equals("percentUsed")) {
					// Gives the used share in hundredths of a percent, and the +1 keeps a zero
					// maximum from dividing by zero. For example, size 500 with maximum 999 gives
					// 5,000,000 / 1000 = 5000.
					sb.append(", ((:tenThousand*l.size) / (l.policy.maximumSize+:one) )");
					sortOptionPercentUsed = true;
				}
				sb.append(" AS orderBy");
			}
			sb.append(" from Library l");
			int numberOrClauses = 0;
			StringBuilder filterBuilder = new StringBuilder();
			HashMap<String,Short> types = new HashMap<String,Short>();
			// Each non-empty filter set becomes one parenthesized OR alternative; empty ones are
			// skipped and do not count.
			if (!filterSets.isEmpty()) {
				for (int i = 0; i < filterSets.size(); i++) {
					FilterTO filter = filterSets.get(i);
					String parsedFilter = parseFilterSet(filter, i, getRichContentLibs);
					if (!parsedFilter.isEmpty()) {
						if (numberOrClauses > 0) filterBuilder.append("or ");
						numberOrClauses++;
						filterBuilder.append("(");						
						filterBuilder.append(parsedFilter);
						filterBuilder.append(") ");
						// parseFilterSet emits the placeholder ":type" plus the same index i, so
						// the key "type"+i here names that exact parameter, and its value is the
						// filter's numeric type.
						if (parsedFilter.contains(":type")) {
							types.put("type"+i, Short.parseShort(filter.get("type")));
						}
					}
				} 
			}
			// Several alternatives are wrapped again so that any condition appended later applies
			// to all of them.
			if (numberOrClauses > 1) {
				sb.append(" where (" + filterBuilder.toString() + ")");
			} else if (numberOrClauses == 1) {
				sb.append(" where " + filterBuilder.toString());
			} else {
				// With no usable filter set, including the case of rich-content filter sets that
				// produce no condition at all, only types 1 and 2 are returned.
				sb.append(" where " + JPQL_LIBRARIES_TYPE_ALL);
			}
			if (!sortOption.isEmpty()) {
				sb.append(" order by orderBy " + asc);
			}
			String sqlQuery = sb.toString();
			log.trace("query is " + sqlQuery);
			Query q = em.createQuery(sqlQuery);
			// Paging applies only to row queries with a positive length; a length of 0 returns
			// every row.
			if (!count) {
				if (length > 0) {
					q.setFirstResult(start);
					q.setMaxResults(length);
				}
			}
			// These named parameters exist only in the percent-used expression, so they are bound
			// only when that expression was added.
			if (sortOptionPercentUsed) {
				q.setParameter("tenThousand", 10000);
				q.setParameter("one", 1);
			}
			for (String s : types.keySet()) {
				q.setParameter(s, types.get(s));
			}
			log.trace("leaving getQuery");
			return q;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		} 
	}
	

	/**
	 * Turns one filter set into AND-joined JPQL conditions. It reads the keys name,
	 * memberNameEmail, policy, type and community, and ignores all other keys. An exception, for
	 * example from parsing the member string, is logged, and the conditions gathered before it are
	 * still returned. An empty result means the set adds no condition.
	 */
	private String parseFilterSet(FilterTO filters, int numberOfFilter, boolean getAllLibsIncludingRichcontent) {
		log.trace("in parseFilterSet(" + filters + ")");
		List<String> andParams = new ArrayList<String>();
		try {
			String libraryName = filters.get("name");
			String ownerID = filters.get("memberNameEmail");
			String policyName = filters.get("policy");
			String type = filters.get("type");
			String communityUuid = filters.get("community");
			// Named type values select owner user type or library state combinations, "-1" means
			// both standard types, and any other value becomes a bound numeric parameter. A
			// non-numeric value therefore makes parseShort in getQuery throw, and getQuery returns
			// null.
			if (type != null && !type.isEmpty()) {
				if (type.equals("personalInternal")) {
					andParams.add("l.ownerUser.type=1 and l.type=1");
				} else if (type.equals("personalExternal")) {
					andParams.add(" l.ownerUser.type=3 and l.type=1");
				} else if (type.equals("communityActive")) {
					andParams.add(" l.state=0 and l.type=2");
				} else if (type.equals("communityDeleted")) {
					andParams.add(" l.state=1 and l.type=2");
				} else if (type.equals("-1")) {
					andParams.add(JPQL_LIBRARIES_TYPE_ALL);
				} else  {
					andParams.add(" l.type=:type" +numberOfFilter);
				}
			} else {
				// Without a type, rich-content requests get no type condition at all, so libraries
				// of every type can match.
				if (getAllLibsIncludingRichcontent) {
					// do nothing
				} else {
					andParams.add(JPQL_LIBRARIES_TYPE_ALL);
				}
			}
			if (ownerID != null && !ownerID.isEmpty()) {
				MemberTO m = MemberTO.getMemberTOFromString(ownerID);
				// A member string carrying a directory id matches it exactly; otherwise the
				// lowercased owner name is matched with LIKE.
				if (!m.getMemberId().isEmpty()) {
					andParams.add(" l.ownerUser.directoryId='" + SQLHelper.escapeString(m.getMemberId()) + "'");
				} else {
					andParams.add( " lower(l.ownerUser.name) like '" +SQLHelper.escapeStringAndWildcards(m.getName().toLowerCase()) +"'");
				}
			}
			if (libraryName != null && !libraryName.isEmpty()) {
				andParams.add(" lower(l.title) like '" +SQLHelper.escapeStringAndWildcards(libraryName.toLowerCase()) +"'");
			}
			if (policyName != null && !policyName.isEmpty()) {
				// Matches libraries whose policy title fits the pattern, through a subquery on
				// Policy.
				andParams.add(" l.policy.id  in ( select p.id from Policy p where lower( p.title ) like '"+SQLHelper.escapeStringAndWildcards(policyName.toLowerCase()) 
						+"' ) ");
			}
			if (communityUuid != null && !communityUuid.isEmpty()) {
				andParams.add(" l.externalContainerId='" + SQLHelper.escapeString(communityUuid) + "'");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		StringBuilder filter = new StringBuilder();
		for (String andParam : andParams) {
			if (filter.length() != 0) {
				filter.append(" AND ");
			}
			filter.append(andParam);
		}
		String ret = filter.toString();
		log.trace("leaving parseFilterSet : " + ret);
		return ret;
	}






	/**
	 * Counts files in Media (fileTypeToReturn 1), RMedia (2) or both summed (any other value). A
	 * count query that returns no row is logged and adds 0. When parameters is empty,
	 * createBasicFileSelectOLD appends an empty FilterTO to that same list, so the caller's list
	 * grows.
	 */
	public long getNumberFilesOLD(short fileTypeToReturn, List<FilterTO> parameters) {
		log.trace("entering(" + parameters + ")");
		boolean active = false;
		boolean deleted = false;
		switch(fileTypeToReturn) {
		case 1: active=true; break;
		case 2: deleted=true; break;
		default:
			active=true;
			deleted=true;
		}
		long numActive = 0;
		if (active) {
			String activeQuery = createBasicFileSelectOLD(true, true, "", parameters);
			List result = em.createQuery(activeQuery).getResultList();
			if (result.isEmpty()) {
				log.error("Counting active files with query\n" + activeQuery + "\ndid not return any results.");
			} else {
				Object res = result.get(0);
				numActive = Long.parseLong(res  + "");
				log.trace("There are " + numActive + " active files total.");
			}
		}
		if (deleted) {
			String deletedQuery = createBasicFileSelectOLD(false, true, "", parameters);
			List result = em.createQuery(deletedQuery).getResultList();
			if (result.isEmpty()) {
				log.error("Counting deleted files with query\n" + deletedQuery + "\ndid not return any results.");
			} else {
				Object res = result.get(0);
				long numDeleted = Long.parseLong(res  + "");
				log.trace("There are " + numDeleted + " deleted files total.");
				numActive += numDeleted;
			}
		}
		log.trace("Counted " + numActive + " files.");
		return numActive;
	}



	/**
	 * Counts distinct Media rows that match the filters, using createBasicFileSelect in count
	 * mode. The result is -1 when the count query returns no row.
	 */
	@Override
	public long getNumberFiles(List<FilterTO> parameters) {
		log.trace("entering(" + parameters + ")");
		long numActive = -1;
		String activeQuery = createBasicFileSelect(true, "", parameters);
		List result = em.createQuery(activeQuery).getResultList();
		if (result.isEmpty()) {
			log.error("Counting active files with query\n" + activeQuery + "\ndid not return any results.");
		} else {
			Object res = result.get(0);
			numActive = Long.parseLong(res  + "");
			log.trace("There are " + numActive + " active files total.");
		}
		log.trace("Counted " + numActive + " files.");
		return numActive;
	}



	/**
	 * Counts folders through getFolderQuery in count mode, with the same base restriction and
	 * filters as getFolders; the result is -1 when no row comes back.
	 */
	public long getNumberFolders(List<FilterTO> parameters) {
		log.trace("entering(" + parameters + ")");
		long numActive = -1;
		List result = getFolderQuery(parameters, 0, 0, false, "", true).getResultList();
		if (result.isEmpty()) {
			log.error("Counting active folders "  + "\ndid not return any results.");
		} else {
			Object res = result.get(0);
			numActive = Long.parseLong(res  + "");
			log.trace("There are " + numActive + " active files total.");
		}
		log.trace("Counted " + numActive + " files.");
		return numActive;
	}
	
	
	/**
	 * Pages files across two tables: Media for active files and RMedia for deleted ones, each read
	 * by a separate query. Filter sets are routed by their state value (0 to both, 1 to active, 2
	 * to deleted, other values dropped). When both tables are involved, ascending order reads
	 * active files first. After the first table, the page window is shifted by that table's total
	 * count so the second table continues the page.
	 */
	public List<FileTO> getFilesOLD(List<FilterTO> parameters, int start, int pageSize, String sortType, boolean sortOrderAscending) throws Exception {
		log.trace("entering (" + parameters + ", " + start + ", " + pageSize + ", " + sortType + ", " + sortOrderAscending + ")");
		List<FileTO> ret = new ArrayList<FileTO>();
		List<FilterTO> activeFilters = new ArrayList<FilterTO>();
		List<FilterTO> deletedFilters = new ArrayList<FilterTO>();
		if (parameters == null) {
			parameters = new ArrayList<FilterTO>();
		} 
		for (FilterTO parameter : parameters) {
			// A missing state value counts as 0, so that filter applies to both tables.
			short status = (parameter.get("state") == null ? (short) 0 : Short.parseShort(parameter.get("state")));
			switch (status) {
			case 0: activeFilters.add(parameter);
			deletedFilters.add(parameter); break;
			case 1: activeFilters.add(parameter); break;
			case 2: deletedFilters.add(parameter); break;
			default:
			}
		}
		List<FilterTO> firstFilterset = null;
		List<FilterTO> secondFilterset = null;
		boolean firstFiltersetIsActive = false;
		// With no filters at all, both lists are empty and the last branch runs, with the
		// ascending flag choosing which table comes first.
		if (activeFilters.isEmpty() && !deletedFilters.isEmpty()) {
			firstFilterset = deletedFilters;
		} else if (deletedFilters.isEmpty() && !activeFilters.isEmpty()) {
			firstFilterset = activeFilters;
			firstFiltersetIsActive = true;
		} else {
			firstFilterset = (sortOrderAscending ? activeFilters : deletedFilters);
			secondFilterset = (sortOrderAscending ? deletedFilters : activeFilters);
			firstFiltersetIsActive = sortOrderAscending;
		}
		String firstQuery = createBasicFileSelectOLD(firstFiltersetIsActive, false, sortType, firstFilterset);
		firstQuery = addFilesOrderBy(firstQuery, sortType, sortOrderAscending);
		ret.addAll(sendFileQueryToServer(firstQuery, firstFiltersetIsActive, start, pageSize));
		log.trace("Found " + ret.size() + " " + (firstFiltersetIsActive ? "active" : "deleted") + " files.");
		// The second table is read only when the page is unlimited or the first table did not fill
		// it.
		if (secondFilterset != null && (pageSize <= 0 || ret.size() < pageSize)) {
			long totalNumberFirstTableFiles = (firstFiltersetIsActive ? getNumberFilesOLD((short) 1, activeFilters) : getNumberFilesOLD((short) 2, deletedFilters));
			// Example: start 20, pageSize 10, and 25 rows in the first table. The first query
			// returns rows 20 to 24. Then start becomes 20-25 = -5, which is clamped to 0,
			// pageSize becomes 10-5 = 5, and the second table supplies its first 5 rows.
			if (start > 0 ) start -= totalNumberFirstTableFiles;
			if (start < 0) start = 0;
			if (pageSize > 0) pageSize -= ret.size();
			String secondQuery = createBasicFileSelectOLD(!firstFiltersetIsActive, false, sortType, secondFilterset);
			secondQuery = addFilesOrderBy(secondQuery, sortType, sortOrderAscending);
			List<FileTO> secondHalf = sendFileQueryToServer(secondQuery, !firstFiltersetIsActive, start, pageSize);
			log.trace("Found " + secondHalf.size() + " rest files.");
			ret.addAll(secondHalf);
		}
		log.trace("leaving -- found a total of " + ret.size() + " files."); 
		return ret;
	}

	
	/**
	 * Pages files from Media in a single query. Deleted files are picked by the state filter and
	 * flagged from the m.deleted column, not by reading a second table. A null parameter list is
	 * replaced by an empty one, which createBasicFileSelect then fills with an empty filter.
	 */
	@Override
	public List<FileTO> getFiles(List<FilterTO> parameters, int start, int pageSize, String sortType, boolean sortOrderAscending) throws Exception {
		log.trace("entering (" + parameters + ", " + start + ", " + pageSize + ", " + sortType + ", " + sortOrderAscending + ")");
		List<FileTO> ret = new ArrayList<FileTO>();
		if (parameters == null) {
			parameters = new ArrayList<FilterTO>();
		} 
		String query = createBasicFileSelect(false, sortType, parameters);
		// The same sortType has to reach both calls, because the name and memberNameEmail
		// orderings refer to the orderBy alias that only createBasicFileSelect adds.
		query = addFilesOrderBy(query, sortType, sortOrderAscending);
		ret.addAll(sendFileQueryToServerNew(query, start, pageSize));
		log.trace("Found " + ret.size() + " files.");
		log.trace("leaving -- found a total of " + ret.size() + " files."); 
		return ret;
	}

	/**
	 * Runs a file row query with optional paging, where only positive start and pageSize values
	 * are applied, and maps each row with parseMediaJpqlQueryResult. Errors are logged and
	 * rethrown.
	 */
	private Collection<? extends FileTO> sendFileQueryToServerNew(String sqlQuery, int start, int pageSize) throws Exception {
		log.trace("entering: " + sqlQuery + ", " + start + ", " + pageSize);
		List<FileTO> ret = new ArrayList<FileTO>();
		try {
			Query query = em.createQuery(sqlQuery);
			if (start > 0) query.setFirstResult(start);
			if (pageSize > 0) query.setMaxResults(pageSize);
			List<Object[]> result = query.getResultList();
			for (Object[] r : result) {
				FileTO file = parseMediaJpqlQueryResult(r);
				ret.add(file);
			}		
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("leaving");
		return ret;
	}

	/**
	 * Appends an ORDER BY for the given sort type. The name and memberNameEmail types sort on the
	 * orderBy alias from the select, and the other listed types sort on a Media column. sortType
	 * must not be null, because equals is called on it.
	 */
	private static String addFilesOrderBy(String query, String sortType, boolean sortAscending) {
		String ORDER_BY = " ORDER BY ";
		if (sortType.equals("name")
				|| sortType.equals("memberNameEmail") ) {
			ORDER_BY += "orderBy"; 
		} else if (sortType.equals("usedSize")) {
			ORDER_BY += "m.fileSize";
		} else if (sortType.equals("maxSize")) {
			ORDER_BY += "m.totalSize";
		} else if (sortType.equals("createDate")) {
			ORDER_BY += "m.createDate";
		} else if (sortType.equals("modifiedDate")) {
			ORDER_BY +="m.sysLastUpdate";
		}
		ORDER_BY += (sortAscending ? " ASC" : " DESC");
		return query + ORDER_BY;
	}


	/**
	 * Builds the file row or count JPQL over Media, excluding library types 4 and 5. A row holds
	 * owner columns 0 to 4, last-modifier columns 5 to 9 and twenty file columns from 10, plus an
	 * optional orderBy at 30. Each filter set becomes one alternative inside AND ( ... OR ... ).
	 * An empty parameter list receives an empty FilterTO, which is added to the caller's list, so
	 * the clause becomes AND (1=1).
	 */
	private static String createBasicFileSelect(boolean countOnly, String sortType, List<FilterTO> parameters) {
		String lastUpdateColumn = "m.sysLastUpdate";
		String[] fileAttributes = new String[] {
				"m.title",						//name 10
				"m.totalSize",			//maxSize
				"m.fileSize",				//usedSize
				"m.libraryType",		//location
				"m.visibilityComputed",	//visibility
				"m.id",									//uuid
				"l.id",
				"l.title",
				"m.fileId",
				"m.orgId",
				"l.state",
				"m.sharingIntent",
				"m.createDate",
				lastUpdateColumn,
				"m.revisionCnt",
				"m.mimeType",
				"m.label",
				"m.lockType",
				"m.deleted",
				"m.deleteDate"};
		String SELECT = "SELECT ";
		// DISTINCT is needed because MediaToTag and Tag are in the FROM list, and only a tag
		// filter ties them to the file, so a file can otherwise appear once per combination.
		if (!countOnly) {
			SELECT += "DISTINCT ";
			SELECT += getUserSelect("u");		// owner
			SELECT += "," + getUserSelect("lm");						// last modifier
			for (String att : fileAttributes) {
				SELECT += ", "+att;
			} 
			if (sortType.equals("name")) {
				SELECT += ", LOWER(m.title) AS orderBy";
			} else if (sortType.equals("memberNameEmail")) {
				SELECT += ", LOWER(u.email) AS orderBy";
			}
		} else {
			// For the same reason, the count uses DISTINCT m so that each file is counted only
			// once.
			SELECT += "count(DISTINCT m)";
		}
		SELECT += " FROM User u, User lm, Library l, Media m, MediaToTag mtt, Tag t";
		SELECT += " WHERE m.libraryType NOT IN (4,5) AND m.libraryUuid=l.id AND m.ownerUserID=u.id AND m.lastUpdateUserId=lm.id ";
		String OR = " OR ";
		if (parameters.isEmpty()) {
			FilterTO empty = new FilterTO();
			parameters.add(empty);
		}
		String WHERE = "";
		for (FilterTO parameter : parameters) {
			WHERE += parseFilesFilterParametersNEW(parameter) + OR;
		}
		// Removes the final " OR ". For example, filter sets A and B give "A OR B OR ", which
		// becomes " AND (A OR B)".
		WHERE = (WHERE.length() < OR.length() ? "" : " AND (" + WHERE.substring(0, WHERE.length() - OR.length()) + ")");
		SELECT += WHERE;
		log.trace("leaving '" + SELECT+"'");
		return SELECT;
	}


	/**
	 * Turns one filter set into AND-joined conditions on the file query aliases. Keys are matched
	 * by case-sensitive substring in the order of the branches, and the first match wins, so a key
	 * such as "fileType" is treated as a type filter. A set with no usable condition returns "1=1"
	 * so the surrounding OR list stays valid.
	 */
	private static String parseFilesFilterParametersNEW(FilterTO parameter) {
		String WHERE = "";
		String OR = " OR ";
		List<String> individualParams = new ArrayList<String>();
		for (String key : parameter.keySet()) {
			// The orphan key is acted on whatever its value: it restricts to files in personal
			// libraries whose owner has state 1.
			if ("orphan".equals(key)) {
				individualParams.add("u.state=1");
				individualParams.add("m.libraryType=1");
			} else if (key.contains("name")) {
				String title = parameter.get(key);
				if (title!= null && !title.equals("")) {
					individualParams.add( "LOWER(m.title) like '"+ SQLHelper.escapeStringAndWildcards(title.toLowerCase()) +"'");
				}
			} else if (key.contains("memberNameEmail")) {
				String user = parameter.get(key);
				if (user != null && !user.equals("")) {
					MemberTO m = MemberTO.getMemberTOFromString(user);
					// A member string that describes a community switches to the community filter,
					// and continue skips the user conditions.
					if (m.isCommunity()) {
						createCommunityFilter(m.getUid(), individualParams);
						continue;
					}
					if (!m.getMemberId().isEmpty()) {
						individualParams.add("u.directoryId='" + SQLHelper.escapeString(m.getMemberId()) + "'");
					} else {
						String mail = "";
						if (!m.getEmail().isEmpty()) {
							 // The email and name are wrapped in % for a contains match. When
							 // neither is given, continue leaves out the member condition. For
							 // example, a name of "abc" alone gives "(LOWER(u.name) like
							 // '%abc%')".
							 mail = "u.lowercaseEmail like '%" + 
									 SQLHelper.escapeString(m.getEmail().toLowerCase()) +"%'";
						}
						String name = "";
						if (!m.getName().isEmpty()) {
							 name = "LOWER(u.name) like '%" + 
									 SQLHelper.escapeString(m.getName().toLowerCase()) +"%'";
						}
						if (mail.isEmpty() && name.isEmpty()) continue;
						individualParams.add("(" + mail 
								+ ((mail.isEmpty() || name.isEmpty()) ? "" : OR) 
								+ name + ")");
					} 
				}
			} else if (key.contains("memberStatus")) {
				String ownerStatus = parameter.get(key);
				if (ownerStatus != null && ownerStatus.equalsIgnoreCase("active")) {
					individualParams.add("u.state=0");
				} else if (ownerStatus != null && ownerStatus.equalsIgnoreCase("inactive")) {
					individualParams.add("u.state=1");
				}
			} else if (key.contains("type")) {
				String sType = parameter.get(key);
				// An empty or missing type counts as 0, which means both community and personal
				// libraries; any value other than 0, 1 or 2 adds nothing.
				short type = (sType != null && !sType.isEmpty() ? Short.parseShort(parameter.get(key)) : 0);
				String communityType = "m.libraryType=2";
				String personalType = "m.libraryType=1";
				switch (type) {
				case 0: individualParams.add("(" + communityType + OR + personalType +")"); break;
				case 1: individualParams.add(personalType); break;
				case 2: individualParams.add(communityType); break;
				default: 
				}
			} else if (key.contains("visibility")) {
				// No null or format check is made here, so a missing or non-numeric visibility
				// throws NumberFormatException out of the query builder.
				short visibility = Short.parseShort(parameter.get(key));
				String visibilityPrivate = "m.visibilityComputed=2";
				String visibilityPublic = "m.visibilityComputed=1";
				String visibilityShared = "m.visibilityComputed=3";
				switch (visibility) {
				case 1: individualParams.add(visibilityPublic); break;
				case 2: individualParams.add(visibilityPrivate); break;
				case 3: individualParams.add(visibilityShared); break;
				case 6: individualParams.add("m.sharingIntent=1"); break;
				case 7: individualParams.add("m.sharingIntent=0"); break;
				default: 
				}
			} else if (key.contains("state")) {
				// This branch reads the value under "state" itself. State 1 adds m.deleted=false,
				// state 2 adds m.deleted=true, and 0 adds nothing, which includes both.
				short status = (parameter.get("state") == null ? (short) 0 : Short.parseShort(parameter.get("state")));	
				if (status != 0) individualParams.add("m.deleted=" + (status == 2));
			} else if (key.contains("maxSize")) {
				// A malformed size value makes sizeCondition throw IllegalArgumentException out of
				// the query builder.
				individualParams.add(sizeCondition("m.totalSize", parameter.get(key)));
			} else if (key.contains("usedSize")) {
				individualParams.add(sizeCondition("m.fileSize", parameter.get(key)));
			} else if (key.contains("tags")) {
				String tags = parameter.get(key);
				if (tags != null && !tags.equals("")) {
					individualParams.add("mtt.tagId=t.id");
					// The join condition mtt.tagId=t.id is added whenever a tag string is present;
					// the link to the file and the tag alternatives are added only if at least one
					// tag remains after trimming.
					String[] split = tags.split(",");
					String tagSQL = "";
					for (String tag : split) {
						if (!tag.trim().isEmpty()) {
							tagSQL += (tagSQL.isEmpty() ? "" : OR) + "t.tag='"+ SQLHelper.escapeString(tag.trim()) +"'";
						}
					}
					if (!tagSQL.isEmpty()) {
						individualParams.add("m.id=mtt.mediaUuid");
						individualParams.add("(" + tagSQL + ")");
					}
				}
			} else if ( key.contains("community")) {
				String communityUuid = parameter.get(key);
				
				if ( communityUuid != null && !communityUuid.isEmpty()) {
					createCommunityFilter(communityUuid, individualParams);
				}
			}
		}
		for (int i = 0; i < individualParams.size(); i++) {
			WHERE += (i == 0 ? "" : " AND ") + individualParams.get(i);
		}
		if (individualParams.isEmpty()) return "1=1";
		return WHERE;
	}

	/**
	 * Adds one condition that is true for files placed in a collection whose label is the
	 * community id, for files in a library whose external container is the community, or for files
	 * in a collection tied to that community's group through GroupToCollection.
	 */
	private static void createCommunityFilter(String communityUuid, List<String> individualParams) {
		String communitySharesSql = "SELECT ctm.mediaId" +
				" FROM CollectionToMedia ctm, Collection col" +
				" WHERE col.id=ctm.collectionId AND col.label='" + SQLHelper.escapeString(communityUuid) + "'";
		String communityShares = "m.id IN (" + communitySharesSql + ")";
		String commLibraries = "l.externalContainerId='" + SQLHelper.escapeString(communityUuid) +"'";
		String communityFoldersSql = "SELECT ctm.mediaId" + 
				" FROM CollectionToMedia ctm, Collection col, GroupToCollection gtc, Group g" +
				" WHERE col.id = ctm.collectionId AND col.id=gtc.collectionId AND gtc.groupId=g.id AND g.directoryId='" + SQLHelper.escapeString(communityUuid) +"'";
		String communityFolders = "m.id IN (" + communityFoldersSql + ")";
		individualParams.add("(" + communityShares + " OR " + commLibraries + " OR " + communityFolders + ")");
	}
	
	/**
	 * Example: column "m.fileSize" and value " >= 1024 " give "m.fileSize>=1024". Only the
	 * captured operator and digits reach the query. A null or non-matching value throws
	 * IllegalArgumentException.
	 */
	private static String sizeCondition(String column, String value) {
		Matcher matcher = (value == null ? null : SIZE_CONDITION.matcher(value));
		if (matcher == null || !matcher.matches()) {
			throw new IllegalArgumentException("Invalid size filter value: " + value);
		}
		return column + matcher.group(1) + matcher.group(2);
	}

	/**
	 * Builds the file query for one of the two tables. It matches createBasicFileSelect except
	 * that it reads only 18 file columns, without deleted and deleteDate, takes library types 1
	 * and 2, counts with count(m), and uses parseFilesFilterParameters. The active flag chooses
	 * Media and MediaToTag, or their R-prefixed counterparts.
	 */
	private static String createBasicFileSelectOLD(boolean active, boolean countOnly, String sortType, List<FilterTO> parameters) {
		String lastUpdateColumn = "m.sysLastUpdate";
		String[] fileAttributes = new String[] {
				"m.title",						//name 10
				"m.totalSize",			//maxSize
				"m.fileSize",				//usedSize
				"m.libraryType",		//location
				"m.visibilityComputed",	//visibility
				"m.id",									//uuid
				"l.id",
				"l.title",
				"m.fileId",
				"m.orgId",
				"l.state",
				"m.sharingIntent",
				"m.createDate",
				lastUpdateColumn,
				"m.revisionCnt",
				"m.mimeType",
				"m.label",
				"m.lockType"};
		String SELECT = "SELECT ";
		if (!countOnly) {
			SELECT += "DISTINCT ";
			SELECT += getUserSelect("u");		// owner
			SELECT += "," + getUserSelect("lm");						// last modifier
			for (String att : fileAttributes) {
				SELECT += ", "+att;
			} 
			if (sortType.equals("name")) {
				SELECT += ", LOWER(m.title) AS orderBy";
			} else if (sortType.equals("memberNameEmail")) {
				SELECT += ", LOWER(u.email) AS orderBy";
			}
		} else {
			SELECT += "count(m)";
		}
		// Prefixes the two per-file entities; Tag, User and Library are shared by both tables.
		String tablePrefix = (active ? "" : "R");
		SELECT += " FROM User u, User lm, Library l, ";
		SELECT += tablePrefix + "Media m, " + tablePrefix + "MediaToTag mtt, Tag t";
		SELECT += " WHERE m.libraryType in (1,2) AND m.libraryUuid=l.id AND m.ownerUserID=u.id AND m.lastUpdateUserId=lm.id ";
		String OR = " OR ";
		if (parameters.isEmpty()) {
			FilterTO empty = new FilterTO();
			parameters.add(empty);
		}
		String WHERE = "";
		for (FilterTO parameter : parameters) {
			WHERE += parseFilesFilterParameters(parameter) + OR;
		}
		WHERE = (WHERE.length() < OR.length() ? "" : " AND (" + WHERE.substring(0, WHERE.length() - OR.length()) + ")");
		SELECT += WHERE;
		log.trace("leaving '" + SELECT+"'");
		return SELECT;
	}


	/**
	 * Runs a file row query against one of the two tables and maps each row, then sets the deleted
	 * flag from which table was read, replacing anything the parser set. Errors are logged and
	 * rethrown.
	 */
	private List<FileTO> sendFileQueryToServer(String sqlQuery, boolean active, int start, int pageSize) throws Exception {
		log.trace("entering: " + sqlQuery + ", " + start + ", " + pageSize);
		List<FileTO> ret = new ArrayList<FileTO>();
		try {
			Query query = em.createQuery(sqlQuery);
			if (start > 0) query.setFirstResult(start);
			if (pageSize > 0) query.setMaxResults(pageSize);
			List<Object[]> result = query.getResultList();
			for (Object[] r : result) {
				FileTO file = parseMediaJpqlQueryResult(r);
				file.setDeleted(!active);
				ret.add(file);
			}		
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("leaving");
		return ret;
	}


	/**
	 * Maps one file row, as built by either file select builder, to a FileTO. The owner columns
	 * are read at 0 and the modifier columns at 5, followed by the file attributes from index 10
	 * in select order. The casts expect Long, Integer, Short and Timestamp values exactly as the
	 * columns are declared. Ids are converted to the 8-4-4-4-12 form.
	 */
	private static FileTO parseMediaJpqlQueryResult(Object[] r) {
		FileTO file = new FileTO();
		MemberTO owner = parseSelectUserSQLToMemberTO(r, 0);
		file.setCreator(owner);
		MemberTO lastMod = parseSelectUserSQLToMemberTO(r, 5);
		file.setModifier(lastMod);
		int i=10;
		String name = (String) r[i++];
		Long totalsize = (Long) r[i++];
		Integer filesize = (Integer) r[i++];
		Short librarytype = (Short) r[i++];
		Short visibComputed = (Short) r[i++];
		String uuid = (String) r[i++];
		String libUuid = (String) r[i++];
		String libName = (String) r[i++];
		String fileId = (String) r[i++];
		String orgId = (String) r[i++];
		// Column 20 is the library state and column 21 the file's sharing intent; a value of 1
		// sets the deleted-community flag and the external flag.
		boolean belongsToDelCommunity = ((Short) r[i++]).shortValue() == 1;
		boolean external = ((Short) r[i++]).shortValue() == 1;
		Timestamp createDate = (Timestamp) r[i++];
		Timestamp modified = (Timestamp) r[i++];
		Integer numberVersions = (Integer) r[i++];
		String mimetype = (String) r[i++];
		String label = (String) r[i++];
		Short lockType = (Short) r[i++];
		// After lockType, i is 28. Rows built by createBasicFileSelect have 30 or 31 columns, so
		// deleted and deleteDate are read. Rows from the 18-column select have 28 or 29 columns
		// and skip this.
		if (r.length > i + 1) {
			boolean deleted = (boolean) r[i++];
			Timestamp deleteDate = (Timestamp) r[i++]; 
			file.setDeleted(deleted);
		}
		file.setTitle(name == null ? "" : name);
		file.setTotalSize((totalsize == null ? 0 : totalsize));
		file.setFileSize((filesize == null ? 0 : filesize));
		file.setLibraryType(librarytype == null ? 0 : librarytype);
		file.setVisibility((visibComputed == null ? 0 : visibComputed));
		file.setUid(uuid == null ? "" : Utils.convertTo844412String(uuid));
		file.setLibraryUuid(libUuid == null ? "" : Utils.convertTo844412String(libUuid));
		file.setLibraryName(libName == null ? "" : libName);
		file.setFileId(fileId == null ? "" : Utils.convertTo844412String(fileId));
		// The storage path is derived from the dashed file id together with the FILES_CONTENT_DIR
		// setting.
		if (fileId != null) {
			fileId = file.getFileId();
			String fileSystemUrl = Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", fileId);
			file.setFileSystemUrl(fileSystemUrl);
		}
		file.setOrgId(orgId);
		file.setCommunity(file.getLibraryType() == 2);
		file.setBelongsToDeletedCommunity(belongsToDelCommunity);
		file.setExternal(external);
		file.setLocked(lockType == 1);
		if (createDate!= null)
			file.setCreationDateLong(createDate.getTime());
		if (modified!= null)
			file.setLastModifiedLong(modified.getTime());
		file.setNumberVersions((numberVersions == null ? 0 : numberVersions));
		file.setMimeType(mimetype);
		file.setLabel(label);
		return file;
	}

	/**
	 * Filter parser for the table-split queries. It matches parseFilesFilterParametersNEW, except
	 * that a community member string gets no special handling and the community filter is built
	 * inline. A state key matches no branch here, because getFilesOLD already routed the filter
	 * set to a table by its state.
	 */
	private static String parseFilesFilterParameters(FilterTO parameter) {
		
		String WHERE = "";
		String OR = " OR ";
		List<String> individualParams = new ArrayList<String>();
		for (String key : parameter.keySet()) {
			if ("orphan".equals(key)) {
				individualParams.add("u.state=1");
				individualParams.add("m.libraryType=1");
			} else if (key.contains("name")) {
				String title = parameter.get(key);
				if (title!= null && !title.equals("")) {
					individualParams.add( "LOWER(m.title) like '"+ SQLHelper.escapeStringAndWildcards(title.toLowerCase()) +"'");
				}
			} else if (key.contains("memberNameEmail")) {
				String user = parameter.get(key);
				if (user != null && !user.equals("")) {
					MemberTO m = MemberTO.getMemberTOFromString(user);
					if (!m.getMemberId().isEmpty()) {
						individualParams.add("u.directoryId='" + SQLHelper.escapeString(m.getMemberId()) + "'");
					} else {
						String mail = "";
						if (!m.getEmail().isEmpty()) {
							 mail = "u.lowercaseEmail like '%" + 
									 SQLHelper.escapeString(m.getEmail().toLowerCase()) +"%'";
						}
						String name = "";
						if (!m.getName().isEmpty()) {
							 name = "LOWER(u.name) like '%" + 
									 SQLHelper.escapeString(m.getName().toLowerCase()) +"%'";
						}
						if (mail.isEmpty() && name.isEmpty()) continue;
						individualParams.add("(" + mail 
								+ ((mail.isEmpty() || name.isEmpty()) ? "" : OR) 
								+ name + ")");
					} 
				}
			} else if (key.contains("memberStatus")) {
				String ownerStatus = parameter.get(key);
				if (ownerStatus != null && ownerStatus.equalsIgnoreCase("active")) {
					individualParams.add("u.state=0");
				} else if (ownerStatus != null && ownerStatus.equalsIgnoreCase("inactive")) {
					individualParams.add("u.state=1");
				}
			} else if (key.contains("type")) {
				String sType = parameter.get(key);
				short type = (sType != null && !sType.isEmpty() ? Short.parseShort(parameter.get(key)) : 0);
				String communityType = "m.libraryType=2";
				String personalType = "m.libraryType=1";
				switch (type) {
				case 0: individualParams.add("(" + communityType + OR + personalType +")"); break;
				case 1: individualParams.add(personalType); break;
				case 2: individualParams.add(communityType); break;
				default: 
				}
			} else if (key.contains("visibility")) {
				short visibility = Short.parseShort(parameter.get(key));
				String visibilityPrivate = "m.visibilityComputed=2";
				String visibilityPublic = "m.visibilityComputed=1";
				String visibilityShared = "m.visibilityComputed=3";
				switch (visibility) {
				case 1: individualParams.add(visibilityPublic); break;
				case 2: individualParams.add(visibilityPrivate); break;
				case 3: individualParams.add(visibilityShared); break;
				case 6: individualParams.add("m.sharingIntent=1"); break;
				case 7: individualParams.add("m.sharingIntent=0"); break;
				default: 
				}
			} else if (key.contains("maxSize")) {
				individualParams.add(sizeCondition("m.totalSize", parameter.get(key)));
			} else if (key.contains("usedSize")) {
				individualParams.add(sizeCondition("m.fileSize", parameter.get(key)));
			} else if (key.contains("tags")) {
				String tags = parameter.get(key);
				if (tags != null && !tags.equals("")) {
					individualParams.add("mtt.tagId=t.id");
					String[] split = tags.split(",");
					String tagSQL = "";
					for (String tag : split) {
						if (!tag.trim().isEmpty()) {
							tagSQL += (tagSQL.isEmpty() ? "" : OR) + "t.tag='"+ SQLHelper.escapeString(tag.trim()) +"'";
						}
					}
					if (!tagSQL.isEmpty()) {
						individualParams.add("m.id=mtt.mediaUuid");
						individualParams.add("(" + tagSQL + ")");
					}
				}
			} else if ( key.contains("community")) {
				String communityUuid = parameter.get(key);
				if ( communityUuid != null && !communityUuid.isEmpty()) {
					String communitySharesSql = "SELECT ctm.mediaId" +
							" FROM CollectionToMedia ctm, Collection col" +
							" WHERE col.id=ctm.collectionId AND col.label='" + SQLHelper.escapeString(communityUuid) + "'";
					String communityShares = "m.id IN (" + communitySharesSql + ")";
					String commLibraries = "l.externalContainerId='" + SQLHelper.escapeString(communityUuid) +"'";
					String communityFoldersSql = "SELECT ctm.mediaId" + 
							" FROM CollectionToMedia ctm, Collection col, GroupToCollection gtc, Group g" +
							" WHERE col.id = ctm.collectionId AND col.id=gtc.collectionId AND gtc.groupId=g.id AND g.directoryId='" + SQLHelper.escapeString(communityUuid) +"'";
					String communityFolders = "m.id IN (" + communityFoldersSql + ")";
					individualParams.add("(" + communityShares + " OR " + commLibraries + " OR " + communityFolders + ")");
				}
			}
 
		}
		for (int i = 0; i < individualParams.size(); i++) {
			WHERE += (i == 0 ? "" : " AND ") + individualParams.get(i);
		}
		if (individualParams.isEmpty()) return "1=1";
		return WHERE;
	}

	/**
	 * Typeahead for tags containing the input, case-insensitively, sorted and capped at the
	 * typeahead limit; GROUP BY with DISTINCT yields each tag text only once.
	 */
	@Override
	public List<String> getFileTagsDB(String tag) {
		Query q = em.createQuery("SELECT DISTINCT t.tag FROM Tag t WHERE LOWER(t.tag) LIKE '%"+SQLHelper.escapeString(tag.toLowerCase())+"%' " +
				"GROUP BY t.tag ORDER BY t.tag ASC");
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<String> tags = new ArrayList<String>();
		tags.addAll(q.getResultList());
		return tags;
	}


	/**
	 * Removes the first login mapping for the given user directory id and login, both bound as
	 * parameters. It returns "" on success or a message when nothing matches, and rethrows any
	 * exception.
	 */
	@Override
	public String deleteLogin(String guid, String login) throws Exception {
		try {
			String sqlQuery = "SELECT x FROM UserToLogin x WHERE x.user.directoryId = :guid AND x.loginId = :login";
			Query q = em.createQuery(sqlQuery);
			q.setParameter("guid", guid);
			q.setParameter("login", login);
			List<UserToLogin> result = q.getResultList();
			if (result.size() > 0) {
				UserToLogin p = result.get(0);
				em.remove(p);
				// The flush makes the delete run inside this call, so database errors surface here
				// rather than at commit.
				em.flush();
				return "";
			}
			return "Could not find guid '" + guid + "'.";
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * The returned table and alias pair matches getJPQLUserGuid with the same letter, as
	 * makeExternalUserToInternal uses them in its UPDATE.
	 */
	public String getJPQLUserTable(char letter) {
		return "User "+letter; 
	}
	
	/**
	 * Every column uses the alias m, so it has to be combined with a User entity aliased m, the
	 * same alias getJPQLUserMail and getJPQLUserState use.
	 */
	public String getJPQLUserDetailsSelect() {
		final char letter = 'm';
		return letter+".state, " + letter + ".email, " + letter + ".id, " + letter + ".directoryId, " + letter + ".name, " + "m.type";
		
	}
	
	
	/**
	 * Alias l is the one getJPQLLoginUuid and getJPQLLoginName refer to.
	 */
	public String getJPQLLoginTable() {
		return "UserToLogin l"; 
	}
	
	public String getJPQLLoginUuid() {
		return "l.userId"; 
	}

	public String getJPQLLoginName() {
		return "l.loginId";
	}
	
	public String getJPQLUserUuid(char letter) {
		return letter + ".id";
	}
	
	public String getJPQLUserMail() {
		return "m.email"; 
	}
	
	public String getJPQLUserGuid(char letter) {
		return letter + ".directoryId";
	}
	
	public void clearEntityManager() {
		SQLHelper.clearEntityManager(em);
	}
	
	/**
	 * Logs the SQL and runs it through SQLHelper, mapping rows to resultClass;
	 * convertInternalFoldersToExternal uses it to list folders before updating them.
	 */
	public <T> List<T> executeNativeQuery (Class<T> resultClass, String sqlString) {
		log.trace("SQL: " + sqlString);
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}


	/**
	 * Builds the storage report from four grouped queries. Owner totals per library type come from
	 * Media (state 0) and then RMedia (state 1), and community library totals come from Media and
	 * then RMedia in the same way. Each RMedia query reuses the preceding string with the entity
	 * name replaced.
	 */
	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
		log.trace("entering(totalsize?" + reportTotalSize + ", # files: " + reportNumberFiles);
		List<FileReportTO> ret = new ArrayList<FileReportTO>();
		String sqlString = "SELECT count(m.id), sum(m.totalSize), m.libraryType, u.directoryId, u.email, u.state, u.name FROM Media m, User u WHERE u.id=m."
				+ "ownerUserID GROUP BY u.directoryId, m.libraryType, u.email, u.state, u.name";
		ret = sendFileReportQuery(false, (byte)0, sqlString, reportNumberFiles, reportTotalSize);
		sqlString = sqlString.replace("Media m", "RMedia m");
		ret.addAll(sendFileReportQuery(false, (byte)1, sqlString, reportNumberFiles, reportTotalSize));
		sqlString = "SELECT count(m.id), sum(m.totalSize), l.title, l.label, m.libraryUuid FROM Media m, Library l WHERE m.libraryType=2 AND m.libraryUuid=l.id GROUP BY m.libraryUuid, l.title, l.label";
		ret.addAll(sendFileReportQuery(true, (byte)0, sqlString, reportNumberFiles, reportTotalSize));
		sqlString = sqlString.replace("Media m", "RMedia m");
		ret.addAll(sendFileReportQuery(true, (byte)1, sqlString, reportNumberFiles, reportTotalSize));
		log.trace("leaving: " + ret.size());
		return ret;
	}

	/**
	 * Converts grouped report rows. Owner rows keep only library types 1 and 2 (files and
	 * communities), and a type of 1 is set for owners with state 0, 0 otherwise. Community rows
	 * carry the library label in the email field and the library uuid as the guid. Counts and sums
	 * are copied only when requested, and fileType becomes the report state.
	 */
	private List<FileReportTO> sendFileReportQuery(boolean isCommunity, byte fileType, String sqlString, boolean reportNumberFiles, boolean reportTotalSize) {
		log.trace("Query: " + sqlString);
		List<Object[]> results = em.createQuery(sqlString).getResultList();
		List<FileReportTO> ret = new ArrayList<FileReportTO>();
		for (Object[] o : results) {
			FileReportTO f = new FileReportTO();
			if (!isCommunity) {
				short type = (o[2] == null ? -1 : ((Short)o[2]));
				// A null library type becomes -1, so that row is skipped along with every other
				// type outside 1 and 2.
				if (type < 1 || type > 2) continue;
				f.setFeature((type == 1 ? "files" : "communities"));
				f.setGuid((String) o[3]);
				f.setName((String) o[6]);
				f.setEmail(o[4] == null ? "" : ((String)o[4]).toLowerCase());
				f.setType(((Short) o[5]) == 0 ? (byte)1: (byte)0);
			} else {
				f.setName((String) o[2]);
				f.setEmail((String) o[3]);
				f.setFeature("communities");
				f.setType((byte)2);
				f.setGuid((String) o[4]);
			}
			if (reportTotalSize) {
				f.setTotalFileSize((Long) o[1]);
			}
			if (reportNumberFiles) {
				f.setNumberFiles((Long) o[0]);
			}
			f.setState(fileType);
			ret.add(f);
		}
		log.trace("leaving(" + ret.size() + ")");
		return ret;
	}
	


	public String getJPQLUserState() {
		return "m.state";
	}
	
	
	/**
	 * Native counterpart of getUserSelect. For "u" it gives
	 * "u.ID,u.DIRECTORY_ID,u.EMAIL,u.NAME,u.STATE", the order parseSelectUserSQLToMemberTO reads.
	 */
	private static String getUserNativeSelect(String userTableLetter) {
		List<String> columns = new ArrayList<String>();
		columns.add("ID");
		columns.add("DIRECTORY_ID");
		columns.add("EMAIL");
		columns.add("NAME");
		columns.add("STATE");
		StringBuilder ret = new StringBuilder();
		for (String s : columns) {
			ret.append((ret.length() == 0 ? "" : ",") + userTableLetter + "." + s);
		}
		return ret.toString();
	}


	/**
	 * For "u" it gives "u.id,u.directoryId,u.email,u.name,u.state"; a path such as "c.creator"
	 * produces navigation expressions instead. The five columns match USER_SELECT_LENGTH.
	 */
	private static String getUserSelect(String userTableLetter) {
		List<String> columns = new ArrayList<String>();
		columns.add("id");
		columns.add("directoryId");
		columns.add("email");
		columns.add("name");
		columns.add("state");
		StringBuilder ret = new StringBuilder();
		for (String s : columns) {
			ret.append((ret.length() == 0 ? "" : ",") + userTableLetter + "." + s);
		}
		return ret.toString();
	}
	


	
	/**
	 * Collects everyone a file is shared with, using two native queries keyed by the file id with
	 * dashes removed. The first returns users from the permission table with their access level as
	 * role. The second returns the collections holding the file, each listed either as a folder or
	 * as a community.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public @NativeSqlQuery List<MemberTO> getMembersSharedWith(FileTO detailsFile) {
		log.trace("entering(" + detailsFile + ")");
		String nativeSqlString = new StringBuilder()
				.append("SELECT perm.ACCESS_LEVEL, ").append(getUserNativeSelect("u"))
				.append(" FROM FILES.MEDIA_PERMISSION perm LEFT JOIN FILES.")
				.append("\"USER\"").append(" u ON perm.USER_ID = u.ID WHERE perm.MEDIA_ID=")
				.append(SQLHelper.getDatabaseSensitiveByteArray(detailsFile.getUid().replace("-", ""))).toString();
		Query q = em.createNativeQuery(nativeSqlString);
		List<Object[]> result = q.getResultList();
		log.trace("Found " + result.size());
		List<MemberTO> ret = new ArrayList<MemberTO>();
		for (Object[] o : result) {
			MemberTO m = parseSelectUserSQLToMemberTO(o, 1);
			m.setRole(o[0] + "");
			ret.add(m);
		}
		
		nativeSqlString = "SELECT perm.ACCESS_LEVEL, col.TITLE, col.ID, col.LABEL, col.TYPE, col.PARENT_ID FROM FILES.COLLECTION_TO_MEDIA perm JOIN FILES.COLLECTION col ON perm.COLLECTION_ID = col.ID WHERE perm.MEDIA_ID=" + SQLHelper.getDatabaseSensitiveByteArray(detailsFile.getUid().replace("-", ""));
		q = em.createNativeQuery(nativeSqlString);
		result = q.getResultList();
		log.trace("Community: Found " + result.size());
		for (Object[] o : result) {
			Number typeNumber = (Number) o[4];
			if (typeNumber == null) typeNumber = 0;
			// Types 1 and 4 always count as folders, type 3 only with a parent, and a null type
			// counts as 0. For example, type 3 without a parent is listed as a community whose
			// member id is the collection label.
			boolean isFolder = ((o[5] != null && typeNumber .intValue() == 3) || typeNumber.intValue() == 1 || typeNumber.intValue() == 4);
			MemberTO m = new MemberTO();
			m.setRole(o[0] + "");
			m.setName(o[1] + "");
			m.setUid(convertUuidObjectToUUIDString(o[2]));
			if (isFolder) {
				m.setStatus("folder");
				// Folders carry their collection type number as the description and reuse their
				// uid as the member id.
				m.setDescription(typeNumber.intValue() + "");
 				m.setMemberId(m.getUid());
			} else {
				m.setCommunity(true);
				m.setMemberId(o[3] + "");
			}
			ret.add(m);
		}
		log.trace("Return " + ret.size());
		return ret;
	}


	/**
	 * Reads the five user columns starting at startIndex, in the getUserSelect order. The uid may
	 * be a String or a byte[], and any other type gives null. State 1 marks the member deleted,
	 * state 2 marks a technical user, and a null state counts as 0.
	 */
	private static MemberTO parseSelectUserSQLToMemberTO(Object[] resultArray, int startIndex) {
		int i=0;
		MemberTO ret = new MemberTO();
		Object uid = resultArray[startIndex+i++];

		ret.setUid(convertUuidObjectToUUIDString(uid));
		ret.setMemberId((String)resultArray[startIndex+i++]);
		ret.setEmail((String)resultArray[startIndex+i++]);
		ret.setName((String)resultArray[startIndex+i++]);
		Object deleted = resultArray[startIndex+i++];
		int del = 0;
		if (deleted != null) {
			del = Integer.parseInt(deleted + "");
		}
		ret.setDeleted(del == 1);
		if (del == 2) {
			ret.setStatus("technicalUser");
		}
		return ret;
	}

	
	/**
	 * Formats the first 16 bytes as a lowercase 8-4-4-4-12 string, with dashes before bytes 4, 6,
	 * 8 and 10. A shorter array throws ArrayIndexOutOfBoundsException, and any bytes after the
	 * sixteenth are ignored.
	 */
	public static String convertByteArrayToUUIDString(byte[] id) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			if ( i == 4 || i == 6 || i == 8 || i == 10 ) ret.append("-");
			// Masking with 0xff turns a negative byte such as -1 into 255, giving "ff" rather than
			// a sign-extended value; single digits are padded, so 0x0A becomes "0a".
			String hexString = Integer.toHexString(id[i] & 0xff);
			if (hexString.length() == 1) ret.append("0");
			ret.append(hexString);
		}
		return ret.toString().toLowerCase();
	}

	
	/**
	 * Same per-byte formatting over the whole array, with no dashes.
	 */
	public static String convertByteArrayToHexString(byte[] array) {
		StringBuilder ret = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			String hexString = Integer.toHexString(array[i] & 0xff);
			if (hexString.length() == 1) ret.append("0");
			ret.append(hexString);
		}
		return ret.toString().toLowerCase();
	}

	
	/**
	 * Converts a date column value of any driver type to epoch milliseconds. Numbers are parsed
	 * from their text, so only whole numbers work, and a value such as 1.5 throws outside the try.
	 * Everything else, including null, is parsed with the pattern yyyy-MM-dd HH:mm:ss.SSS, and 0
	 * is returned when that fails.
	 */
	public static long getLongFromDBDate(final Object object) {
		if (object instanceof Date) {
			return ((Date) object).getTime();
		}
		if (object instanceof Timestamp) {
			return ((Timestamp) object).getTime();
		}
		if (object instanceof Number) {
			return Long.parseLong(object + "");
		}
		try {
			String time = object + "";
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(time).getTime();
		} catch (final Exception e) {
			log.error("Could not format object to time string: " + e.getMessage(), e);
			return 0;
		}

	}
	
	
	/**
	 * Character ids go through Utils.convertTo844412String, raw ids through the byte formatter,
	 * and any other value, null included, gives null.
	 */
	public static String convertUuidObjectToUUIDString(Object id) {
		if (id instanceof String) {
			return Utils.convertTo844412String((String) id);
		}
		if (id instanceof byte[]) {
			return convertByteArrayToUUIDString((byte[]) id);
		}
		return null;

	}
	
	
	/**
	 * Moves a personal file to another owner and library with native UPDATEs. It first rewrites
	 * the MEDIA row, which must change exactly one row, and then the revision rows. It returns ""
	 * on success and a message otherwise. Because the MEDIA update runs first, a mismatch in the
	 * revisions is reported after the ownership has already changed.
	 */
	public @NativeSqlQuery String setNewFileOwner(FileTO file, String newOwnerUuid, String newLibraryId) {
		log.trace("entering(" + file + ","+newOwnerUuid+ ","+newLibraryId+")");
		// Community files are logged and skipped, returning "" without any update.
		if (file.isCommunity()) {
			log.error("File " + file + " is a community file. Replacing of owners is not possible for community files.");
			return "";
		}
		if (!SystemInfo.isWriteToDatabase()) {
			log.error("CAT-Administrator: Write access to Connections databases denied.");
			return "Setting a new file owner requires write access to the Connections FILES database. The CAT administrator has disabled write access to Connections databases. Enabling write access can be done in the CAT settings, 'Installation'.";
		}
		String mediaUid = file.getUid().replace("-", "");
		String nativeQueryMedia = "UPDATE FILES.MEDIA SET OWNER_USER_ID=" + SQLHelper.getDatabaseSensitiveByteArray(newOwnerUuid.replace("-", ""))
				+", LIBRARY_ID=" + SQLHelper.getDatabaseSensitiveByteArray(newLibraryId.replace("-", ""))
				+" WHERE ID="+SQLHelper.getDatabaseSensitiveByteArray(mediaUid);
		String nativeQueryRevisions = "UPDATE FILES.MEDIA_REVISION SET LIBRARY_ID=" + SQLHelper.getDatabaseSensitiveByteArray(newLibraryId.replace("-", ""))
				+ " WHERE MEDIA_ID=" + SQLHelper.getDatabaseSensitiveByteArray(mediaUid);
		try {
			Query q = em.createNativeQuery(nativeQueryMedia);
			int success = q.executeUpdate();
			if (success != 1) {
				return "Could not execute MEDIA update. Query returned " + success;
			}
			int numberRevisions = file.getNumberVersions();
			log.trace("There are " + numberRevisions + " versions of the file to be updated.");
			// The revision update is skipped when the file reports no versions.
			if (numberRevisions == 0) return "";
			q = em.createNativeQuery(nativeQueryRevisions);
			success = q.executeUpdate();
			// Success requires one updated revision per reported version; for example, 2 updated
			// out of 3 produces "2 of 3" in the message.
			if (success == numberRevisions) return "";
			return "The file ownership was updated, but the earlier file versions could not be updated. " + success + " of " + numberRevisions + " were updated.";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return e.getMessage();
		}
	}

	/**
	 * Typeahead over users whose name matches the pattern and who have a file library, returned as
	 * the text form of a MemberTO built from name, email and directory id.
	 */
	@Override
	public List<String> getMembersWithFileLibraries(String typeahead) {
		log.trace("entering(" + typeahead + ")");
		String sqlQuery = "SELECT u FROM User u WHERE LOWER(u.name) LIKE '"+SQLHelper.escapeStringAndWildcards(typeahead.toLowerCase())+"' AND u.library.id IS NOT NULL";
		List<User> users = em.createQuery(sqlQuery).getResultList();
		List<String> ret = new ArrayList<String>();
		for (User u : users) {
			MemberTO m = new MemberTO();
			m.setName(u.getName());
			m.setEmail(u.getEmail());
			m.setMemberId(u.getDirectoryId());
			ret.add(m.toString());
		}
		log.trace("leaving " + ret.size());
		return ret;
	}

	
	/**
	 * Marks a community library as external by setting its SHARING_INTENT to 1. It returns "" only
	 * when exactly one row changed, and writes the statement to logWriter as "-- " lines. Database
	 * exceptions are not caught here.
	 */
	public @NativeSqlQuery String convertInternalLibraryToExternal(LibraryTO communityLibrary, PrintWriter logWriter) {
		log.trace("entering(" + communityLibrary + ")");
		String error = "";
		if (!SystemInfo.isWriteToDatabase()) {
			error = "Converting a communityLibrary from internal to external requires write access to the Connections FILES database. "
					+ "The CAT administrator has disabled write access to Connections databases. "
					+ "Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		String conversionSql = "update FILES.LIBRARY set SHARING_INTENT=1 where ID=" + SQLHelper.getDatabaseSensitiveByteArray(communityLibrary.getUid().replace("-", ""));
		logWriter.println("Update communityLibrary " + communityLibrary);
		int rows = em.createNativeQuery(conversionSql).executeUpdate();
		if (rows == 1) {
			logWriter.println("-- " + conversionSql);
			logWriter.println("-- SHARING_INTENT 0 -> 1 where ID=" + communityLibrary.getUid());
			log.info("Successfully updated file " + communityLibrary);
		} else {
			error = "Could not update communityLibrary " + communityLibrary + ". There were " + rows + " entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		log.trace("leaving");
		return error;
	}

	/**
	 * Same flow as the library conversion, applied to one MEDIA row identified by the file uid.
	 */
	@NativeSqlQuery
	public String convertInternalFileToExternal(FileTO file, PrintWriter logWriter) {
		log.trace("entering(" + file + ")");
		String error = "";
		if (!SystemInfo.isWriteToDatabase()) {
			error = "Converting a file from internal to external requires write access to the Connections FILES database. "
					+ "The CAT administrator has disabled write access to Connections databases. "
					+ "Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		String conversionSql = "set SHARING_INTENT=1 where ID=" + 
				SQLHelper.getDatabaseSensitiveByteArray(file.getUid().replace("-", ""));
		conversionSql = "update FILES.MEDIA " + conversionSql;
		logWriter.println("Update File " + file);
		int rows = em.createNativeQuery(conversionSql).executeUpdate();
		if (rows == 1) {
			logWriter.println("-- " + conversionSql);
			logWriter.println("-- SHARING_INTENT 0 -> 1 where ID=" + file.getUid());
			log.info("Successfully updated file " + file);
		} else {
			error = "Could not update file " + file + ". There were " + rows + " entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		log.trace("leaving");
		return error;
	}

	
	/**
	 * Returns one page of folders, each with its creator and last modifier. A second pass attaches
	 * every folder to its parent when the parent is in the same page, using the dashed uid as the
	 * key for both. The returned list stays flat, children included, and a folder whose parent is
	 * outside the page is not attached anywhere.
	 */
	@Override
	public List<FolderTO> getFolders(List<FilterTO> filters, int start, int pageSize, boolean sortAscending, String sortColumn) throws Exception { 
		log.trace("entering(" + filters + ", " + start + ", " + pageSize + ", " + sortAscending + ", " + sortColumn + ")");
		List<FolderTO> result = new ArrayList<FolderTO>();
		try {
			Query q = getFolderQuery(filters, start, pageSize, sortAscending, sortColumn, false);
			List<Object[]> temp = q.getResultList();
			HashMap<String, FolderTO> folderMap = new HashMap<String, FolderTO>();
			for (Object[] o : temp) {
				MemberTO creator = parseSelectUserSQLToMemberTO(o, 0);
				MemberTO modifier = parseSelectUserSQLToMemberTO(o, USER_SELECT_LENGTH); // = 5
				FolderTO libraryTO = parseSelectFolderSqlToFolderTO(o, USER_SELECT_LENGTH * 2); // = 10
				libraryTO.setCreator(creator);
				libraryTO.setModifier(modifier);
				folderMap.put(libraryTO.getUid(), libraryTO);
				result.add(libraryTO);
			}
			for(FolderTO folder : folderMap.values()) {
				String parentUuid = folder.getParentUuid();
				if (parentUuid == null) {
					continue;
				}
				FolderTO parent = folderMap.get(parentUuid);
				if (parent != null) {
					parent.addChild(folder);
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("leaving : " + result.size());
		return result;
	}

	/**
	 * Maps folder columns from startIndex in SELECT_FOLDERS order. The type and sharing-intent
	 * casts expect Byte values, and the id columns expect Strings. A folder counts as community
	 * when its type is not 1 or when it has an external container. Type 3 without a parent is
	 * reported as type 2, and types outside 1 to 4 leave the type unset.
	 */
	private static FolderTO parseSelectFolderSqlToFolderTO(Object[] o, int startIndex) {
		int index = startIndex;
		FolderTO ret = new FolderTO();
		ret.setUid(Utils.convertTo844412String((String)o[index++]));
		ret.setName((String)o[index++]);
		index++; // LABEL
		byte type = (byte) o[index++];
		ret.setCommunity(type != 1);
		String externalContainerId = (String) o[index++];
		if (externalContainerId != null) {
			ret.setCommunity(true);
		}
		ret.setCommunityUuid(externalContainerId);
		String parentId = (String) o[index++];
		if (parentId != null) {
			ret.setParentUuid(Utils.convertTo844412String(parentId));
		}
		switch (type) {
		case 1: ret.setType((byte)1);
			break;
		case 2: ret.setType((byte)2);
			break;
		case 3: ret.setType((parentId == null ? (byte)2 : (byte) 3) );
			break;
		case 4: ret.setType((byte)4);
			break;
		}
		Timestamp createDate = (Timestamp) o[index++];
		if (createDate != null)
			ret.setCreationDateLong(createDate.getTime());
		byte sharingIntent = (byte) o[index++];
		ret.setExternal(sharingIntent == 1);
		Timestamp lastUpdate = (Timestamp) o[index++];
		if (lastUpdate != null)
			ret.setLastModifiedLong(lastUpdate.getTime());
		ret.setVisibility((short)(byte)o[index++]);
		ret.setFileCount((Integer)o[index++]);
		ret.setDescription((String) o[index++]);
		return ret;
	}

	
	/**
	 * Maps a Collection entity to a FolderTO. Type 3 without a parent becomes 2, and types other
	 * than 1, 2 and 3 leave the type unset. Parent, creator and modifier are not filled in.
	 */
	protected static FolderTO parseCollectionToFolderTO(de.ralbevia.connections.adminui.openjpa.connectionsmodel.files.Collection folder) {
		FolderTO ret = new FolderTO();
		ret.setUid(Utils.convertTo844412String(folder.getId()));
		ret.setName(folder.getTitle());
		switch (folder.getType()) {
		case 1: ret.setType((byte)1); 
			break;
		case 2: ret.setType((byte)2); 
			break;
		case 3: ret.setType((folder.getParentId() == null ? (byte)2 : (byte) 3) ); 
		}
		ret.setCommunity(folder.getType() != 1);
		ret.setExternal(folder.getSharingIntent() == 1);
		if (folder.getCreateDate() != null)
			ret.setCreationDateLong(folder.getCreateDate().getTime());
		if (folder.getLastUpdate() != null)
			ret.setLastModifiedLong(folder.getLastUpdate().getTime());
		ret.setFileCount(folder.getMediaCount());
		ret.setVisibility((short)folder.getVisibility());
		return ret;
	}

	
	/**
	 * Returns null for a null user. Type 3 marks an external member, type 2 a technical user, and
	 * state 1 a deleted one.
	 */
	protected static MemberTO parseUserToMemberTO(User user) {
		if (user == null) return null;
		MemberTO ret = new MemberTO();
		ret.setName(user.getName());
		ret.setEmail(user.getEmail());
		ret.setExternal(user.getType() == 3);
		if (user.getType() == 2) {
			ret.setStatus("technicalUser");
		}
		ret.setDeleted(user.getState() == 1);
		ret.setMemberId(user.getDirectoryId());
		ret.setUid(user.getId());
		return ret;
	}

	
	/**
	 * Builds the folder JPQL. The select holds either a distinct count or the creator and modifier
	 * columns followed by SELECT_FOLDERS, and the base restriction matches getFoldersDB. Filter
	 * sets are OR-joined; an empty list adds (1=1 ) instead. Row queries sort on a column chosen
	 * by sortColumn, lowercase title by default, and are paged when the values are positive.
	 * Errors are logged and return null.
	 */
	private Query getFolderQuery(List<FilterTO> filters, int start, int pageSize, boolean sortAscending, String sortColumn, boolean count) {
		log.trace("in getQuery(" + filters + ", " + start + ", " + pageSize + ", asc?" + sortAscending + ", " + sortColumn + ", " + count +")");
		try { 
			StringBuffer sb = new StringBuffer("select distinct ");
			if (count) {
				sb.append("count(c.id)");
			} else {
				sb.append(getUserSelect("c.creator") + "," + getUserSelect("c.lastUpdateUser") + ", "+ SELECT_FOLDERS);
			}
			sb.append(" from Collection c WHERE ");
			sb.append("(c.type in ( 4, 1) or (c.type = 3 and c.parentId is not null)) and ");
			boolean where = true;
			if (!filters.isEmpty()) {
				sb.append("(");
				for (int i = 0; i < filters.size(); i++) {
					FilterTO filter = filters.get(i);
					String parsedFilter = parseFolderFilterSet(filter);
					// parseFolderFilterSet always adds the trashed condition, so every set
					// contributes an alternative. With one empty FilterTO the clause is
					// ((c.trashed = 0) ), while an empty list gives (1=1 ) with no trashed
					// condition.
					if (!parsedFilter.isEmpty()) {
						if (where) {
							where = false;
						} else {
							sb.append("or ");
						}
						sb.append("(");						
						sb.append(parsedFilter);
						sb.append(") ");
					}
				} 
				sb.append(")");
			}  else {
				sb.append("(1=1 )");
			}
			if (!count) {
				if ("createDate".equals(sortColumn)) {
					sb.append(" order by c.createDate ");
				} else if ("creator".equals(sortColumn)) {
					sb.append(" order by c.creator.name ");
				} else if ("modifiedDate".equals(sortColumn)) {
					sb.append(" order by c.lastUpdate ");
				} else if ("modifier".equals(sortColumn)) {
					sb.append(" order by c.lastUpdateUser.name ");
				} else if ("name".equals(sortColumn)) {
					sb.append(" order by c.lowercaseTitle ");
				} else if ("type".equals(sortColumn)) {
					sb.append(" order by c.type ");
				} else if ("usedSize".equals(sortColumn)) {
					sb.append(" order by c.mediaCount ");
				} else {
					sb.append(" order by c.lowercaseTitle ");
				}
				sb.append(sortAscending ? "ASC" : "DESC");
			}
			String sqlQuery = sb.toString();
			log.trace("query is " + sqlQuery);
			Query q = em.createQuery(sqlQuery);
			if (!count) {
				if (pageSize > 0) {
					q.setMaxResults(pageSize);
				}
				if (start > 0) {
					q.setFirstResult(start);
				}
			}
			log.trace("leaving getQuery");
			return q;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		} 
	}


	/**
	 * Turns one folder filter set into AND-joined conditions on alias c: name pattern, type,
	 * visibility or sharing intent, member with an optional role, community, and orphan status.
	 * Every set ends with c.trashed = 0. Type and visibility values outside the listed ones add
	 * nothing.
	 */
	private String parseFolderFilterSet(FilterTO filter) {
		List<String> ands = new ArrayList<String>();
		String name = filter.get("name");
		if (name != null && !name.isEmpty()) {
			ands.add("c.lowercaseTitle LIKE '" + SQLHelper.escapeStringAndWildcards(name.toLowerCase()) + "'");
		}
		String type = filter.get("type");
		if (type != null && !type.isEmpty()) {
			if (type.equals("1")) {
				ands.add("c.externalContainerId IS NULL");
			} else if (type.equals("3")) {
				ands.add("c.type<>2");
				ands.add("c.parentId IS NOT NULL");
			} else if (type.equals("4")) {
				ands.add("c.type = 4");
				ands.add("c.parentId IS NOT NULL");
			}
		}
		String visibility = filter.get("visibility");
		if (visibility != null && !visibility.isEmpty()) {
			if (visibility.equals("1")) {
				ands.add("c.visibility = 1");
			} else if (visibility.equals("2")) {
				ands.add("c.visibility = 2");
			} else if (visibility.equals("3")) {
				ands.add("c.visibility = 3");
			} else if (visibility.equals("6")) {
				ands.add("c.sharingIntent = 1");
			} else if (visibility.equals("7")) {
				ands.add("c.sharingIntent = 0");
			}
		}
		String user = filter.get("memberNameEmail");
		if (user != null && !user.isEmpty()) {
			MemberTO m = MemberTO.getMemberTOFromString(user);
			String role = filter.get("role");
			createMemerFilter(m, role, ands);
		}
		String commUuid = filter.get("community");
		if ( commUuid !=null && !commUuid.isEmpty()) {
			String communityShareSql = "SELECT gtc.collectionId FROM GroupToCollection gtc, Group g" +
					" WHERE gtc.groupId = g.id AND g.directoryId='" + SQLHelper.escapeString(commUuid) + "'";
			String communityShare = "c.id IN (" + communityShareSql + ")";
			String commFolder = "(c.parentId IS NOT NULL AND c.externalContainerId='" + SQLHelper.escapeString(commUuid) + "')";
			ands.add("(" + communityShare + " OR " + commFolder + ")");
			ands.add("c.label <> '" + SQLHelper.escapeString(commUuid) + "'"); // excludes the community's top-level folder
		}
		String orphaned = filter.get("orphan");
		// Only the exact text "true" turns on the orphan filter. It keeps folders with no role-4
		// group link, no role-4 link to a user in state 0, and no external container.
		if (orphaned != null && "true".equals(orphaned)) {
			String communityOwnerSql = "SELECT distinct gtc.collectionId FROM GroupToCollection gtc wHERE gtc.role =4";
			String personOwnerSql = "SELECT distinct utc.collectionId FROM UserToCollection utc, User u WHERE utc.userId = u.id AND utc.role=4 AND u.state=0"; // but not library folder (external container Id set)
			ands.add("c.id NOT IN (" + communityOwnerSql + ") AND c.id NOT IN (" + personOwnerSql + ")");
			ands.add("c.externalContainerId IS NULL");
		}
		ands.add("c.trashed = 0");
		StringBuilder ret = new StringBuilder();
		for (String a : ands) {
			ret.append( (ret.length() == 0 ? "" : " AND ") + a);
		} 
		return ret.toString();
	}





	/**
	 * Adds one condition that joins up to three alternatives with OR: a user's folders, a group's
	 * folders, and a community's folders. The user part is used unless the member is a community
	 * or a group. The group and community parts are used when the member is that kind, or when
	 * there is no directory id. Roles 1, 2 and 4 restrict the link role; any other role is
	 * ignored.
	 */
	private void createMemerFilter(MemberTO m, String role, List<String> ands) {
		String guid = m.getMemberId();
		if (guid.isEmpty()) guid = null;
		String userSql = "";
		if (!m.isCommunity() && !m.isGroup()) {
			userSql = "SELECT utc.collectionId FROM UserToCollection utc, User u WHERE utc.userId = u.id AND ";
			if (guid != null) {
				userSql += "u.directoryId='" + SQLHelper.escapeString(guid) + "'";
			} else {
				// Without a directory id, either the name or the email must match. These patterns
				// are not lowercased, unlike the file filters.
				userSql += "(u.name LIKE '" + SQLHelper.escapeStringAndWildcards(m.getName()) + "' OR u.email LIKE '" + SQLHelper.escapeStringAndWildcards(m.getEmail()) + "')";
			}
			if ("2".equals(role) || "1".equals(role) || "4".equals(role)) {
				userSql += " AND utc.role=" + role;
			}
			userSql = "c.id IN (" + userSql + ")";
		}
		String groupSql = "";
		if (m.isGroup() || guid == null) {
			groupSql = "SELECT gtc.collectionId FROM GroupToCollection gtc, Group g WHERE gtc.groupId = g.id AND ";
			groupSql += "g.name LIKE '" + SQLHelper.escapeStringAndWildcards(m.getName()) + "' AND g.type=2";
			if ("2".equals(role) || "1".equals(role) || "4".equals(role)) {
				groupSql += " AND gtc.role=" + role;
			}
			groupSql = "c.id IN (" + groupSql + ")";
		}
		String communitySql = "";
		if (m.isCommunity() || guid == null) {
			communitySql = "SELECT gtc.collectionId FROM GroupToCollection gtc, Group g WHERE gtc.groupId = g.id  AND ";
			communitySql += "g.name LIKE '" + SQLHelper.escapeStringAndWildcards(m.getName()) + "' AND g.type=4";
			if ("2".equals(role) || "1".equals(role) || "4".equals(role)) {
				communitySql += " AND gtc.role=" + role;
			}
			// The second alternative adds folders whose parent collection's title matches the
			// name. The outer parentheses added below keep this OR inside the single condition.
			communitySql = "(c.id IN (" + communitySql + ") AND c.type=1)";
			communitySql += " OR c.id IN (SELECT col1.id FROM Collection col1, Collection col2 WHERE col1.parentId=col2.id AND col2.title LIKE '"
					+ SQLHelper.escapeStringAndWildcards(m.getName()) + "')";
		}
		// Example: a person with a directory id yields only the user part; a person without one
		// yields all three parts joined by OR.
		String ret = userSql;
		ret += (ret.isEmpty() ? groupSql : (groupSql.isEmpty() ? "" : " OR " + groupSql));
		ret += (ret.isEmpty() ? communitySql : (communitySql.isEmpty() ? "" : " OR " + communitySql)); 
		if (!ret.isEmpty()) {
			ands.add("(" + ret + ")");
		}
	}





	/**
	 * Marks every collection of a community as external by setting SHARING_INTENT to 1. It first
	 * lists the affected collections so their ids and names can be written to logWriter, then runs
	 * one update. It succeeds when at least one row changed; the listing is written only in that
	 * case. Database exceptions are not caught here.
	 */
	public @NativeSqlQuery String convertInternalFoldersToExternal(String communityUuid, PrintWriter logWriter) {
		log.trace("entering(" + communityUuid + ")");
		String error = "";
		if (!SystemInfo.isWriteToDatabase()) {
			error = "Converting a community from internal to external requires write access to the Connections FILES database. "
					+ "The CAT administrator has disabled write access to Connections databases. "
					+ "Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		String candidateSql = "select ID, TITLE, LABEL from FILES.\"COLLECTION\" where EXTERNAL_CONTAINER_ID='" + SQLHelper.escapeString(communityUuid) +"'";
		List<Object[]> folders = executeNativeQuery(Object[].class, candidateSql);
		StringBuilder build = new StringBuilder("Convert internal collections to external: SHARING_INTENT 0->1 for following folders:\n");
		for (Object[] folder : folders) {
			// Binary ids are printed in dashed form, and any other id type is printed as it is.
			if (folder[0] instanceof byte[]) {
				build.append("ID: " +convertUuidObjectToUUIDString(folder[0]));
			} else { 
				build.append("unknown ID " + folder[0]);
			}
			build.append(", name: " + folder[1] + " (" + folder[2] + ")\n");
		}
		String conversionSql = "update FILES.\"COLLECTION\" set SHARING_INTENT=1 where EXTERNAL_CONTAINER_ID='" + SQLHelper.escapeString(communityUuid) + "'";
		 logWriter.println("Update community collections of " + communityUuid);
		int rows = em.createNativeQuery(conversionSql).executeUpdate();
		if (rows > 0) {
			logWriter.println("-- " + conversionSql);
			logWriter.println(build.toString());
			log.info("Successfully updated collections of community " + communityUuid);
		} else {
			error += "Could not update community collections of " + communityUuid + ". There were no entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		log.trace("leaving");
		return error;
	}





	/**
	 * Finds a folder's files in two stages. A native query gets the label and id of every file in
	 * the collection. Then the labels are fed in batches of 100 into the regular file select,
	 * sorted by name. Rows whose uid is not among the collected ids are dropped, since a label can
	 * also match other files. For 250 labels the batches are 0-99, 100-199 and 200-249; the result
	 * is sorted within each batch only.
	 */
	@Override
	@NativeSqlQuery
	public List<FileTO> getFilesForFolder(FolderTO folder) {
		log.trace("entering(" + folder + ")");
		List<String> labels = new ArrayList<String>();
		List<String> uuids = new ArrayList<String>();
		String sqlString = "SELECT m.LABEL, m.ID FROM FILES.\"MEDIA\" m JOIN FILES.\"COLLECTION_TO_MEDIA\" c ON c.MEDIA_ID=m.ID WHERE c.COLLECTION_ID=" + SQLHelper.getDatabaseSensitiveByteArray(folder.getUid().replace("-", ""));
		log.trace("sql: " + sqlString);
		List<Object[]> results = em.createNativeQuery(sqlString).getResultList();
		for (Object[] o : results) {
			labels.add((String)o[0]);
			uuids.add(convertUuidObjectToUUIDString(o[1]));
		}
		List<FileTO> ret = new ArrayList<FileTO>();
		if (labels.size() == 0) {
			log.trace("leaving: no files found");
			return ret;
		}
		int batchSize = 100;
		for (int start = 0; start< labels.size(); start+=batchSize) {
			StringBuilder labelz = new StringBuilder("(");
			for (int i = start; i < start+batchSize && i < labels.size(); i++) {
				// A length of 1 means only "(" has been written, so no comma precedes the first
				// label.
				labelz.append((labelz.length() == 1 ? "" : ",") + "'" + SQLHelper.escapeString(labels.get(i)) + "'");
			}
			labelz.append(" )");
			String jpqlString = createBasicFileSelect(false, "name", new ArrayList<FilterTO>());
			jpqlString += " AND m.label IN " + labelz.toString();
			jpqlString = addFilesOrderBy(jpqlString, "name", true);
			log.trace("JPQL: " + jpqlString);
			List<Object[]> result = em.createQuery(jpqlString).getResultList();
			for (Object[] o : result) {
				FileTO f = parseMediaJpqlQueryResult(o);
				if (uuids.contains(f.getUid())) {
					ret.add(f);
				}
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}





	/**
	 * Lists a folder's members: users with their role, then groups from the role table and from
	 * its R_-prefixed counterpart. Group type 2 is a group, and types 3 and 4 are communities.
	 * Communities found in the R_ table are marked deleted.
	 */
	@Override
	@NativeSqlQuery
	public List<MemberTO> getMembersSharedWith(FolderTO folder) {
		log.trace("entering(" + folder +")");
		List<MemberTO> ret = new ArrayList<MemberTO>();
		String sqlString = "select utc.ROLE," + getUserNativeSelect("u");
		sqlString += " from FILES.USER_TO_COLLECTION_ROLE utc join FILES.\"USER\" u on utc.USER_ID=u.ID";
		sqlString += " where utc.COLLECTION_ID=" 
				+ SQLHelper.getDatabaseSensitiveByteArray(folder.getUid().replace("-", ""));
		log.trace("user sql: " + sqlString);
		List<Object[]> uResult = em.createNativeQuery(sqlString).getResultList();
		for (Object[] o : uResult) {
			MemberTO m = parseSelectUserSQLToMemberTO(o, 1);
			m.setRole(o[0] + "");
			ret.add(m);
		}
		for (int i = 0; i < 2 ; i++) {
			sqlString = "select gtc.ROLE, g.TYPE, g.NAME, g.ID, g.DIRECTORY_ID";
			sqlString += " from FILES." + (i == 0 ? "" : "R_") + "GROUP_TO_COLLECTION_ROLE gtc join FILES.\"GROUP\" g on gtc.GROUP_ID=g.ID";
			sqlString += " where gtc.COLLECTION_ID=" 
					+ SQLHelper.getDatabaseSensitiveByteArray(folder.getUid().replace("-", ""));
			log.trace("user sql: " + sqlString);
			List<Object[]> gResult = em.createNativeQuery(sqlString).getResultList();
			for (Object[] o : gResult) {
				MemberTO m = new MemberTO();
				m.setRole(o[0] + "");
				int groupType = Integer.parseInt(o[1]+"", 10);
				m.setGroup(groupType == 2);
				m.setCommunity(groupType == 3 || groupType == 4);
				m.setName((o[2] + ""));
				m.setUuid(convertUuidObjectToUUIDString(o[3]));
				m.setMemberId(o[4] + "");
				m.setDeleted(m.isCommunity() && i != 0);
				ret.add(m);
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}
	
	
	/**
	 * Fills in file details. Description, name and trashed state are loaded only when the name is
	 * missing, and a trashed state of "1" marks the file deleted. The sharing list and the tags
	 * are always reloaded.
	 */
	@Override
	@NativeSqlQuery
	public void loadDetails(FileTO file) {
		log.trace("entering("+file+")");
		String sqlFileId = SQLHelper.getDatabaseSensitiveByteArray(file.getUid().replace("-", ""));
		if (file.getName() == null || file.getName().isEmpty()) {
			String detSql = "SELECT \"SUMMARY\", TITLE, TRASHED_STATE from FILES.MEDIA where ID=" + sqlFileId;
			log.trace("Sql details: " + detSql);
			List<Object[]> result = em.createNativeQuery(detSql).getResultList();
			if (result != null && !result.isEmpty()) {
				Object[] o = result.get(0);
				file.setDescription(o[0] + "");
				file.setName(o[1] + "");
				file.setDeleted(("1".equals(o[2]+ "")));
			}
		}
		List<MemberTO> members = getMembersSharedWith(file);
		file.setSharedWith(members);

		String nativeSql = "SELECT t.TAG, t.ID from FILES.MEDIA_TO_TAG mtt join FILES.TAG t on mtt.TAG_ID=t.ID WHERE mtt.MEDIA_ID=" + sqlFileId;
		List<Object[]> result = em.createNativeQuery(nativeSql).getResultList();
		List<TagTO> tags = new ArrayList<TagTO>();
		for(Object[] o : result) {
			TagTO tag = new TagTO();
			tag.setName((String)o[0]);
			tag.setUid(convertUuidObjectToUUIDString(o[1]));
			tags.add(tag);
		}
		file.setTags(tags);
	}

	/**
	 * Fills in folder fields from one native row, but only when the name is missing. The indices
	 * follow SELECT_FOLDERS_NATIVE, and the type rules match parseSelectFolderSqlToFolderTO. When
	 * no row is found, a debug message is logged and the folder is left unchanged.
	 */
	@Override
	@NativeSqlQuery
	public void loadDetails(FolderTO f) {
		log.trace("entering(" + f + ")");
		String sqlFileId = SQLHelper.getDatabaseSensitiveByteArray(f.getUid().replace("-", ""));
		if (f.getName() == null || f.getName().isEmpty()) {
			String detSql = "SELECT " +SELECT_FOLDERS_NATIVE + " from FILES.\"COLLECTION\" c where ID=" + sqlFileId;
			log.trace("Sql details: " + detSql);
			List<Object[]> result = em.createNativeQuery(detSql).getResultList();
			if (result != null && !result.isEmpty()) {
				Object[] o = result.get(0);
				f.setName(o[9] + "");
				byte type = SQLHelper.parseResultsetByte(o[1]);
				f.setCommunity(type != 1);
				byte[] parentId = (byte[]) o[2];
				if (parentId != null) {
					f.setParentUuid(convertByteArrayToUUIDString(parentId));
				}
				switch(type) {
				case 1: f.setType((byte)1);
					break;
				case 2: f.setType((byte)2);
					break;
				case 3: f.setType((parentId == null ? (byte)2 : (byte) 3) );
					break;
				case 4: f.setType((byte)4);
					break;
				}
				f.setCreationDateLong(SQLHelper.parseResultsetDate(o[3]));
				f.setExternal(SQLHelper.parseResultsetByte(o[4]) == 1);
				f.setLastModifiedLong(SQLHelper.parseResultsetDate(o[5]));
				f.setVisibility((short)SQLHelper.parseResultsetByte(o[6]));
				f.setFileCount(SQLHelper.parseResultsetInt(o[7]));
				f.setDescription(o[8] + "");
			} else {
				log.debug("No folder found with ID '" + sqlFileId + "'");
			}
		}
	}

	/**
	 * Finds the files of a community's rich-text library, which has type 5 and the label
	 * "conn-rte#" followed by the community uuid. Each file gets dashed ids and its storage path.
	 */
	@Override
	public List<CommunityRichContentTO> getCommunityRichtextWidgetFiles(String communityUuid) {
		log.trace("entering(" + communityUuid + ")");
		String select = "SELECT m.id, m.label, m.title, m.fileId";
		select += " FROM Media m, Library l";
		select += " WHERE m.libraryUuid = l.id AND l.type = 5 AND l.label = :label";
		Query q = em.createQuery(select);
		q.setParameter("label", "conn-rte#" + communityUuid);
		List<Object[]> results = q.getResultList();
		List<CommunityRichContentTO> ret = new ArrayList<CommunityRichContentTO>();
		for (Object[] o : results) {
			CommunityRichContentTO f = new CommunityRichContentTO();
			ret.add(f);
			f.setUid(convertUuidObjectToUUIDString(o[0]));
			f.setName(""+o[2]);
			f.setFileId(convertUuidObjectToUUIDString(o[3]));
			f.setFileSystemUrl(Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", f.getFileId()));
		}
		log.trace("leaving " + ret.size());
		return ret;
	}
	
	/**
	 * Lists the additional files attached to the file with the given label, bound as positional
	 * parameter 1, together with each file's storage path.
	 */
	@Override
	@NativeSqlQuery
	public List<FileTO> getCommunityRichtextWidgetContentFiles(String richtextWidgetFileLabel) {
		log.trace("entering(" + richtextWidgetFileLabel + ")");
		String select = "SELECT ma.ID, ma.FILE_ID, ma.TITLE";
		select += " from FILES.MEDIA_ADDITIONAL_FILE ma join FILES.MEDIA m on m.ID = ma.MEDIA_ID";
		select += " where m.LABEL=?1";
		Query q = em.createNativeQuery(select);
		q.setParameter(1, richtextWidgetFileLabel);
		List<Object[]> results = q.getResultList();
		List<FileTO> ret = new ArrayList<FileTO>();
		for (Object[] o : results) {
			FileTO f = new FileTO();
			ret.add(f);
			f.setUid(convertUuidObjectToUUIDString(o[0]));
			f.setFileId(convertUuidObjectToUUIDString(o[1]));
			f.setName(""+o[2]);
			f.setFileSystemUrl(Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", f.getFileId()));
		}
		log.trace("leaving " + ret.size());
		return ret;
	}


	/**
	 * Looks up the type-2 library whose external container is the folder's community and copies
	 * its title and id onto the same FolderTO. With no match, both are set to "-". With several
	 * matches, both are left unchanged.
	 */
	public FolderTO getFolderLibraries(FolderTO parameters) {
		log.trace("entering(" + parameters + ")");
		String select = "SELECT l.title, l.id";
		select += " from Library l";
		select = (select + " where l.externalContainerId = :communityUuid and l.type = " + 2);
		Query q = em.createQuery(select);
		q.setParameter("communityUuid", parameters.getCommunityUuid());
		List<Object[]> result = q.getResultList();
		if (result.isEmpty()) {
		parameters.setLibraryTitle(("-"));
        parameters.setLibraryUuid("-");
        log.trace("leaving " + parameters);
		} else {
	    if (result.size() == 1) {
	        for (final Object[] o : result) {
	            parameters.setLibraryTitle((String)(o[0] + ""));
	            parameters.setLibraryUuid((String)(o[1] + ""));
	        }
	    }
	    }
		return parameters;
	}
	
	/**
	 * Loads a file's comments, oldest first, with each comment's last updater. The comment text is
	 * selected through SQLHelper's CLOB helper first, and a failure there retries with the raw
	 * column. The text is then read from column 9, after the nine fixed columns.
	 */
	@NativeSqlQuery
	public List<FileCommentTO> getCommentsForFile(FileTO detailsFile) {
		log.trace("entering(" + detailsFile + ")");
		String select = "SELECT c.MEDIA_REVISION_NUMBER, c.ID, c.CREATE_DATE, c.LAST_UPDATE, c.TITLE, u.DIRECTORY_ID, u.EMAIL, u.NAME, u.STATE";
		String from = " from \"FILES\".MEDIA_COMMENT c join \"FILES\".USER u on c.LAST_UPDATE_USER_ID = u.ID where c.MEDIA_ID=" + 
				SQLHelper.getDatabaseSensitiveByteArray(detailsFile.getUid().replace("-", ""))
				+ " ORDER BY c.CREATE_DATE ASC";
		List<Object[]> result = new ArrayList<Object[]>(0);
		try {
			String sql = select + ", " + SQLHelper.getDatabaseSensitiveClobColumnSelect("c", "COMMENT") + from;
			log.trace("SQL: " + sql);
			result = em.createNativeQuery(sql, Object[].class).getResultList();
		} catch (Exception e) {
			log.debug("Could not cast clob: " + e.getMessage(), e);
			String sql = select + ", c.COMMENT" + from;
			log.trace("SQL: " + sql);
			result = em.createNativeQuery(sql, Object[].class).getResultList();
		}
		List<FileCommentTO> comments = new ArrayList<FileCommentTO>();
		for (Object[] o : result) {
			FileCommentTO comment = new FileCommentTO();
			comments.add(comment);
			// The revision number is stored as the comment id, and the updater's state 1 marks
			// that updater as deleted.
			comment.setId(Integer.parseInt(o[0]+""));
			comment.setUid(convertUuidObjectToUUIDString(o[1]));
			comment.setCreationDateLong(getLongFromDBDate(o[2]));
			comment.setLastModifiedLong(getLongFromDBDate(o[3]));
			comment.setName(o[4] + "");
			MemberTO u = new MemberTO();
			u.setMemberId(o[5] + "");
			u.setEmail(o[6] + "");
			u.setName(o[7] + "");
			u.setDeleted(Integer.parseInt(o[8] + "") == 1);
			comment.setModifier(u);
			comment.setDescription(o[9] + "");
		}
		log.trace("leaving " + comments.size());
		return comments;
	}
	


	/**
	 * Makes a user internal in two steps: the user type goes from 3 to 1 through
	 * ModelServiceHelper, and then the user's libraries get sharing intent 0. An exception from
	 * the first step is held so that the library update still runs. The first exception is
	 * rethrown at the end; a failure in the second step is rethrown only when the first one
	 * succeeded.
	 */
	public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
		final String featureName = "Files";
		String jpqlString = "Update " + getJPQLUserTable('a') + " set a.type=1 where " + getJPQLUserGuid('a') + "='" + SQLHelper.escapeString(guid) + "'";
		// A readable description of the change, passed to ModelServiceHelper together with the
		// JPQL.
		String sqlString = "FILES.\"USER\" TYPE: 3 -> 1 for DIRECTORY_ID='" + guid +"'";
		Exception firstException = null;
		try {
			ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
		} catch (final Exception e) {
			firstException = e;
		}
		log.info("Files: making user's file library internal...");
		jpqlString = "Update Library l set l.sharingIntent=0 where l.ownerUser.directoryId='" + SQLHelper.escapeString(guid) + "'";
		try {
			final int updatedRows = em.createQuery(jpqlString).executeUpdate();
			if (updatedRows > 0) {
				log.info("Successfully updated internal library.");
				logWriter.println("-- " + jpqlString );
				logWriter.println("-- FILES.LIBRARY set SHARING_INTENT 1 -> 0 ");
			}
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			logWriter.println("Could not update the file library of the user: " + e.getMessage());
			if (firstException == null) {
				throw e;
			}
		}
		if (firstException != null) throw firstException;
		log.trace("leaving");
	}
	
	/**
	 * Lists every stored version of every matching file, with all files sorted by name and no
	 * paging since pageSize is -1. A file with one version yields a single current entry copied
	 * from the file. For other files each MEDIA_REVISION row yields an entry with that revision's
	 * id as the file id, its storage path, and IS_CURRENT_REVISION "1" as the current flag.
	 */
	public List<FileVersionTO> getFilesWithAllVersions(List<FilterTO> filters) throws Exception {
		log.trace("entering(" + filters + ")");
		List<FileVersionTO> ret = new ArrayList<FileVersionTO>();
		List<FileTO> files = getFiles(filters, 0, -1, "name", true);
		for (FileTO f : files) {
			if (f.getNumberVersions() == 1) {
				FileVersionTO fv = new FileVersionTO();
				fv.initializeFromJson(f.getJSONMap(false));
				fv.setVersionNumber(1);
				fv.setCurrentVersion(true);
				ret.add(fv);
			} else {
				String sqlString = "SELECT ID, REVISION_NUMBER, IS_CURRENT_REVISION from FILES.MEDIA_REVISION where MEDIA_ID= " + SQLHelper.getDatabaseSensitiveByteArray(f.getUid().replaceAll("-", ""));
				List<Object[]> result = em.createNativeQuery(sqlString).getResultList();

				for (Object[] o : result) {
					final String fileIdString = convertUuidObjectToUUIDString(o[0]);
					final String fileSystemPath = Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", fileIdString );
					boolean isCurrentRevision = "1".equals(o[2] + "");
					FileVersionTO fv = new FileVersionTO();
					fv.initializeFromJson(f.getJSONMap(false));
					fv.setVersionNumber((Integer)o[1]);
					fv.setFileId(fileIdString);
					fv.setFileSystemUrl(fileSystemPath);
					fv.setCurrentVersion(isCurrentRevision);
					ret.add(fv);
				}
			}
		}
		log.trace("leaving " + ret.size());
		return ret;
	}
}
