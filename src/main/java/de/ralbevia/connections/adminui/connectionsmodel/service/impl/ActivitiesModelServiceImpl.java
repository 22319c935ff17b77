/*
 * Reads activity data through a JPA entity manager bound to the activities persistence unit and
 * turns entities and projection rows into transfer objects for an admin UI, with a few write
 * operations. Activity listings start from filter sets, or from request parameters converted into
 * one set, and pass through parseFilterSet and getQuery, which build a JPQL string and bind its
 * parameters. getActivities then maps each row with parseSelectActivitiesResultlistSQL and
 * attaches owners from a second query, while getActivitiesCount uses the same query builder in
 * count mode. getActivityChildren loads the undeleted nodes of one activity, converts each with
 * parseOaNodeToAbstractTO and rebuilds the parent-child tree under a temporary root. Other methods
 * serve typeahead lookups, member and tag lists, file-size reports, attachment content read from a
 * configured directory, and JPQL fragments naming the member and login entities for callers that
 * compose their own queries.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaContentref;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaMemberlogin;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaMemberloginPK;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaMemberprofile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaNode;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.AbstractActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEmailTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of the Activities model service
 * 
 */
@Service("activitiesModelService")
@Transactional(value="lctxManager",readOnly=true)
@Scope("singleton")
public class ActivitiesModelServiceImpl implements ActivitiesModelService {

	/**
	 * Entity manager for the activities persistence unit; every query in this class goes through
	 * it, and the SQLHelper and ModelServiceHelper calls receive it as well.
	 */
	@PersistenceContext(unitName = "activities")
	protected EntityManager em;
	
	/**
	 * Used only by getActivities, to resolve the community that owns a community activity so the
	 * activity can be flagged as belonging to a deleted community.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;

	protected static Log log = LogFactory.getLog(ActivitiesModelServiceImpl.class);

	/**
	 * Projection shared by getQuery and parseSelectActivitiesResultlistSQL. The parser reads the
	 * row strictly by position, so adding, removing or reordering a column here must be mirrored
	 * there. getQuery appends an orderBy column after these twelve, and the parser never reads it.
	 */
	private final static String SELECT_ACTIVITIES_RESULTLIST = "n.name, n.nodeuuid, n.createdby, n.created, n.orgId, n.nodetype, n.isdeleted, n.isinternal, n.lastmod, n.lastmodby, n.duedate, n.ispattern";
	
	/**
	 * Maps one projection row to an ActivityTO by advancing the index i through the twelve columns
	 * in order. createdby and lastmodby arrive as member profile entities and go through
	 * parseOaMemberProfileToMemberTO, which gives null for a missing profile. A null name or uuid
	 * becomes an empty string, while nodetype, isdeleted, isinternal and ispattern are
	 * dereferenced directly, so those columns must be non-null.
	 */
	private static ActivityTO parseSelectActivitiesResultlistSQL(Object[] o) {
		ActivityTO act = new ActivityTO();
		int i = 0;
		String name = (String)o[i++];
		String uuid = (String)o[i++];
		MemberTO creator = ActivitiesModelServiceImpl.parseOaMemberProfileToMemberTO((OaMemberprofile)o[i++]);
		Date createDate = (Date)o[i++];
		String orgId = (String)o[i++];
		String nodetype = (String)o[i++];
		Byte isDeleted = (Byte)o[i++];
		Byte isInternal = (Byte)o[i++];
		Date lastMod = (Date)o[i++];
		MemberTO lastModBy = ActivitiesModelServiceImpl.parseOaMemberProfileToMemberTO((OaMemberprofile)o[i++]);
		Date dueDate = (Date)o[i++];
		Byte isPattern = (Byte)o[i++];
					
		act.setName(name == null ? "" : name);
		act.setUid(uuid == null ? "" : uuid);
		act.setCreator(creator);
		if (createDate != null) act.setCreationDateLong(createDate.getTime());
		act.setOrgId(orgId);
		act.setType(nodetype);
		// Both community node types set the community flag; a plain application/activity node
		// leaves it at its default.
		if (nodetype.equals("application/community_activity") || nodetype.equals("application/explicit_membership_community_activity")) act.setCommunity(true);
		act.setDeleted(isDeleted.byteValue() == (byte)0x1);
		// External is the inverse of the stored isinternal flag, e.g. isinternal 0 gives external
		// true and isinternal 1 gives false.
		act.setExternal(isInternal.byteValue() == (byte)0x0);
		// A missing last-modified date is recorded as -1, whereas the creation and due dates are
		// only set when present and otherwise keep their defaults.
		act.setLastModifiedLong(lastMod != null ? lastMod.getTime() : -1);
		act.setModifier(lastModBy);
		act.setTemplate(isPattern.byteValue() == (byte)0x1);
		if (dueDate != null) act.setDueDate(dueDate.getTime());

		return act;
	}
	
	/**
	 * Typeahead lookup returning at most Constants.TYPEAHEAD_MAX distinct names of nodes of the
	 * three activity types. The query text is lowercased, passed through
	 * SQLHelper.escapeStringAndWildcards and compared with like against the lowercase name. The
	 * lowerName column exists only so the result can be ordered case-insensitively; only column 0
	 * is returned, and a null name is dropped.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getActivitiesDB(String query) {
		Query q = em.createQuery("select distinct p.name, lower(p.name) AS lowerName from OaNode p where lower(p.name) like '"+SQLHelper.escapeStringAndWildcards(query.toLowerCase())+"' and " + 
				" ( p.nodetype = :type1 or p.nodetype = :type2 or p.nodetype = :type3 ) order by lowerName asc");
		
		q.setParameter("type1", "application/activity");
		q.setParameter("type2", "application/community_activity");
		q.setParameter("type3", "application/explicit_membership_community_activity");
		q.setMaxResults(Constants.TYPEAHEAD_MAX);

		List<Object[]> resultList = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for (Object[] o : resultList) {
			if (o[0] != null && o[0] instanceof String) ret.add((String)o[0]);
		}
		return ret;
	}

	/**
	 * Quotes a value as a JPQL string literal by doubling each single quote, e.g. O'Neil becomes
	 * 'O''Neil'. String.valueOf turns null into the text null, so a null input yields 'null'.
	 */
	private static String toJPQLLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Chooses the order clause for getActivities. name and creator both sort by the orderBy alias,
	 * which getQuery sets to lower(n.name) or lower(n.createdby.memberdisp) from the same column
	 * name; type, createDate and modifiedDate sort by node columns. Unknown names fall back to
	 * ascending orderBy. order is appended verbatim, so it must be a direction such as ASC or
	 * DESC; a null column name throws inside the try, is logged and reaches the same default.
	 */
	private String parseColumnNameToSQL(String sortingColumnName, String order) {
		log.trace("order: " + sortingColumnName + ", " + order);
		try {
			if (sortingColumnName.equalsIgnoreCase("name") || sortingColumnName.equalsIgnoreCase("creator"))
				return " order by orderBy " + order;
			else if (sortingColumnName.equalsIgnoreCase("type"))
				return " order by n.nodetype " + order;
			else if (sortingColumnName.equalsIgnoreCase("createDate"))
				return " order by n.created " + order;
			else if ("modifiedDate".equalsIgnoreCase(sortingColumnName))
				return " order by n.lastmod " + order;

			// default sorting
			return " order by orderBy asc ";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// default
		return " order by orderBy asc ";
	}
	
	/**
	 * Copies the supported request parameters into a FilterTO under the keys parseFilterSet reads:
	 * userRole becomes role, userName becomes memberNameEmail and status becomes state, while uid,
	 * name, startDate, endDate and tags keep their names. An absent parameter adds no key, which
	 * parseFilterSet treats as no restriction on that field.
	 */
	private FilterTO parseRequestParametersForActivity(HttpServletRequest request) {
		FilterTO ret = new FilterTO();
		
		String uuid = request.getParameter("uid");
		String name = request.getParameter("name");
		String role = request.getParameter("userRole");
		String username = request.getParameter("userName");
		String status = request.getParameter("status");
		String start = request.getParameter("startDate");
		String end = request.getParameter("endDate");
		String tags = request.getParameter("tags");
		
		if (uuid != null) ret.put("uid", uuid);
		if (name != null) ret.put("name", name);
		if (role != null) ret.put("role", role);
		if (username != null) ret.put("memberNameEmail", username);
		if (status != null) ret.put("state", status);
		if (start != null) ret.put("startDate", start);
		if (end != null) ret.put("endDate", end);
		if(tags != null) ret.put("tags",tags);
		
		return ret;
	}
	
	/**
	 * Lists every member with an ACL entry on the given node, with role, type and profile fields.
	 * Rows are converted in one pass that also collects community temporary ids; afterwards a
	 * second query replaces the member id of each community member with the exid of the profile
	 * whose memberid equals that temporary id.
	 */
	@SuppressWarnings("unchecked")
	public List<MemberTO> getMembersForActivity(String activityId) {
		ArrayList<MemberTO> convertedList = new ArrayList<MemberTO>();
		
		String ejbqlString = 
			"select distinct mp.memberid, mp.memberdisp, mp.email, acl.roleid, mp.membertype, mp.exid, mp.orgId, mp.isExternal, mp.state " +
			"from OaMemberprofile mp, OaAclentry acl, OaNode node " +
			" where acl.memberid = mp.memberid and acl.objectuuid = node.nodeuuid and node.nodeuuid = :uuid";

		Query q = em.createQuery(ejbqlString);
		q.setParameter("uuid", activityId);
		
		List<Object[]> members = q.getResultList();

		if(!members.isEmpty()){
			
			Set<String> communityTempIds = new HashSet<String>();
			for(Object[] object: members){
				
				MemberTO memberTO = new MemberTO();
				
				// Null text columns become empty strings so the string handling below needs no
				// null checks.
				String memberid = object[0] != null ? (String) object[0] : "";
				String memberdisp = object[1] != null ? (String) object[1] : "";
				String email = object[2] !=null ? (String) object[2] : "";
				String role = object[3] != null ? (String) object[3] : "";
				// A null membertype defaults to 4 when the email is empty and to 0 otherwise; only
				// types 1 and 3 set the group or community flag in the switch below.
				short memberType = object[4] == null ? email.isEmpty() ? (short) 4 : (short) 0 : (Short) object[4];
				String extId = object[5] == null ? "" : (String) object[5];
				// An exid containing a plus sign is cut before the first plus, e.g. abc+xyz
				// becomes abc, and the prefix is remembered for the lookup that follows the loop.
				if(extId.contains("+")){
					//We have a temp. guid of a community
					extId = extId.substring(0, extId.indexOf('+'));
					communityTempIds.add(extId);
				}
				String orgId = object[6] == null ? "" : (String) object[6];
				// isExternal and state are unboxed and compared without null checks, so those
				// columns must be populated for every row.
				boolean isExternal = (Boolean) object[7];
				Short state = (Short) object[8];
				memberTO.setMemberId(extId);
				memberTO.setUuid(memberid);
				memberTO.setName(memberdisp);
				// The stored role member is shown as author; parseFilterSet maps author back to
				// member when filtering by role.
				memberTO.setRole(role.equals("member") ? "author" : role);
				memberTO.setEmail(email);
				memberTO.setOrgId(orgId);
				memberTO.setExternal(isExternal);
				memberTO.setDeleted(state.shortValue() == 1);
				
				switch(memberType){
					case 1 :
						memberTO.setGroup(true);
						break;
					case 3 :	
						memberTO.setCommunity(true);
						break;
				}
				
				convertedList.add(memberTO);
			}
			
			//Replace the community temp ids by the real community ids
			if(!communityTempIds.isEmpty()){
				log.trace("Load communityTempIds "+ communityTempIds);
				// The temporary ids are joined into quoted, comma-separated literals for an in
				// list, e.g. the set {a, b} gives 'a','b' in HashSet iteration order.
				String tempIdString = "";
				for(String s: communityTempIds){
					tempIdString += (tempIdString.isEmpty() ? "" : ",")+"'"+s+"'";
				}
				
				String query = "SELECT m.exid, m.memberid FROM OaMemberprofile m WHERE m.memberid in ("+tempIdString+")";
				List<Object[]> ret = em.createQuery(query).getResultList();
				// When no profile matches, the list is returned with community members still
				// carrying the truncated temporary id.
				if(ret == null || ret.size() == 0){
					log.error("Could not load the tempIds "+ communityTempIds);
					return convertedList;
				}
				
				HashMap<String,String> communityTempToTrueExid = new HashMap<String,String>();
				for(Object[] o: ret){
					communityTempToTrueExid.put((String) o[1], (String) o[0]);
				}
				
				// Only members flagged as community, that is type 3, are rewritten; a
				// non-community member whose exid contained a plus keeps the truncated value.
				for(MemberTO m: convertedList){
					
					// A community whose temporary id is not among the loaded profiles gets a null
					// member id, because HashMap.get returns null for an absent key.
					if(m.isCommunity()) m.setMemberId(communityTempToTrueExid.get(m.getMemberId()));
					
				}
			}
		}
		return convertedList;
	}

	/**
	 * Similar to getMembersForActivity, but capped at Constants.TYPEAHEAD_MAX rows and returning
	 * each member as the string produced by MemberTO.toString. Here both type 2 and type 3 mark a
	 * community, whereas getMembersForActivity treats only type 3 as one.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getMemberNamesForActivity(String activityId) {
		ArrayList<String> resultList = new ArrayList<String>();
		
		String ejbqlString = 
			"select distinct mp.memberid, mp.memberdisp, mp.email, acl.roleid,  mp.membertype, mp.state, mp.isExternal from OaMemberprofile mp, OaAclentry acl, OaNode node " +
			" where acl.memberid = mp.memberid and acl.objectuuid = node.nodeuuid and node.nodeuuid = :uuid";
			
		Query q = em.createQuery(ejbqlString);
		q.setParameter("uuid", activityId);
		q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> members = q.getResultList();

		if(!members.isEmpty()){
			for(Object[] object: members){
				String guid = object[0] == null ? "" : (String) object[0];
				String memberdisp = object[1] != null ? (String) object[1] : "";
				String email = object[2] != null ? (String) object[2] : "";
				// A null membertype becomes -1, which matches neither the group branch nor the
				// community branch below.
				short type = object[4] != null ? (short) object[4] : -1;
				Short  state = (Short) object[5];
				Boolean isExternal = (Boolean) object[6];

				MemberTO user = new MemberTO();
				user.setName(memberdisp);
				user.setEmail(email);	
				user.setDeleted(state.shortValue() == 1);
				user.setMemberId(guid);
				
				if(type == 1){
					user.setGroup(true);
				}else if(type == 2 || type == 3){
					user.setCommunity(true);
				}
				
				user.setExternal(isExternal);
				
				resultList.add(user.toString());
			}
		}      
		return resultList;
	}

	/**
	 * Returns at most Constants.TYPEAHEAD_MAX distinct tag names attached to nodes of the three
	 * activity types. The input is wrapped in % on both sides and bound as a parameter, so it
	 * matches anywhere inside the lowercase tag name; results are ordered by the lowercase name.
	 */
	@SuppressWarnings("unchecked")
	public List<String> getActivityTags(String like) {
		String sql = "select distinct x.name, lower(x.name) AS orderBy from OaTag x where lower(x.name) like :pattern " +
				"and (x.oaNode.nodetype=:t1 or x.oaNode.nodetype= :t2 or x.oaNode.nodetype=:t3) order by orderBy asc";
		
		Query query = em.createQuery(sql);
		query.setParameter("pattern", "%"+like.toString()+"%");
		query.setParameter("t1", "application/activity");
		query.setParameter("t2", "application/community_activity");
		query.setParameter("t3", "application/explicit_membership_community_activity");
		query.setMaxResults(Constants.TYPEAHEAD_MAX);
		
		List<Object[]> ret = query.getResultList();
		List<String> list = new ArrayList<String>();
		for (Object[] o : ret) {
			if (o[0] != null && o[0] instanceof String) list.add((String)o[0]);
		}
		return list;
	}

	/**
	 * Runs an arbitrary query string through SQLHelper with this unit's entity manager.
	 */
	public List executeQuery(String query) {
		return SQLHelper.executeQueryHelper(em, query);
	}
	
	/**
	 * Returns whether the injected entity manager is open; no query is sent to the database.
	 */
	public boolean checkBootstrapPorts() {
		return em.isOpen();
	}

	/**
	 * Loads the tags of every node whose uuid contains activityId as a substring, because the id
	 * is wrapped in % for the like match, ordered by lowercase name. Each TagTO is built with the
	 * tag uuid first and the name second.
	 */
	public List<TagTO> getTagsForActivity(String activityId) {
		String sql = "select distinct x.name, x.taguuid, lower(x.name) AS orderBy from OaTag x " +
					 "where x.oaNode.nodeuuid like :uuid order by orderBy asc";
	
		List<TagTO> oatags = new ArrayList<TagTO>();
		
		List<Object[]> list = em.createQuery(sql).setParameter("uuid", "%"+activityId+"%").getResultList();
		for(Object[] object: list){
			oatags.add(new TagTO((String)object[1], (String)object[0]));
		}
		
		return oatags;
	}

	/**
	 * Removes one login name of the member whose exid equals guid. The member's internal memberid
	 * is looked up first, then the login entity is found by its composite key of memberid and
	 * lowercased login, removed and flushed so the delete reaches the database within this call.
	 * Returns an empty string on success or a message when no member has that exid; exceptions are
	 * printed and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public String deleteLogin(String guid, String login) throws Exception {
		try {
			Query q = em.createQuery("SELECT m.memberid FROM OaMemberprofile m WHERE m.exid = :guid");
			q.setParameter("guid", guid);
			List<String> ret = (List<String>) q.getResultList();

			// When several profiles share the exid, the first returned row supplies the memberid.
			if (ret.size() > 0) {
				String id = q.getResultList().get(0).toString();
				log.trace("found duplicate id: " + id);

				// If no login exists for that key, find returns null and remove throws, and the
				// catch below rethrows the exception to the caller.
				OaMemberlogin p = em.find(OaMemberlogin.class, new OaMemberloginPK(id, login.toLowerCase()));
				log.trace("found duplicate: " + p);
				em.remove(p);
				em.flush();
				return "";
			}
			return "Could not find member "+guid+".";
	
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	

	/**
	 * Turns a list into a parenthesized list of quoted items by rewriting the text of
	 * List.toString, e.g. [a, b] becomes ( 'a', 'b' ). The brackets and the comma-space separator
	 * are replaced wherever they occur, so items containing those characters are rewritten too.
	 * Null or empty input yields an empty string.
	 */
	public String parseSQLResultListToSQLSubString(List<String> input) {
		if(input != null && !input.isEmpty()){
			String string = new ArrayList<String>(input).toString();
			string = string.replace("[", "( '");
			string = string.replace("]", "' )");
			String replacedString = string.toString().replace(", ", "', '");
			log.trace("parsing " +input.toString() + " to " + replacedString);
			log.trace(" result size: "+input.size());
			return replacedString;
		}
		return "";
	}

	/**
	 * Builds a single filter set from the request and returns every matching activity unpaged,
	 * since start and page are 0, sorted by name ascending with no exclusions.
	 */
	public List getActivitiesForRequestParameters(HttpServletRequest request) throws Exception {
		FilterTO filter = parseRequestParametersForActivity(request);
		List<FilterTO> filtersets = new ArrayList<FilterTO>();
		filtersets.add(filter);
		
		return getActivities(filtersets, new ArrayList<String>(), 0, 0, "ASC", "name");
	}
	
	/**
	 * Returns one page of activities matching any of the filter sets, minus the excluded uuids,
	 * sorted by the given column. The main query yields one row per activity; a second query then
	 * loads every member holding the owner role on those activities and adds each to its
	 * activity's assigned members. For a community activity owned by a community, the community is
	 * resolved so the activity can be marked as belonging to a deleted community. Exceptions are
	 * logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	public List<ActivityTO> getActivities(List<FilterTO> filterSets, List<String> exceptions, int start, int page, String order, String sortingColumnName) throws Exception {
		List<ActivityTO> result = new ArrayList<ActivityTO>();
		log.trace("entering getActivities");
		try {
			// The sort column goes to both builders: parseColumnNameToSQL picks the order clause
			// and getQuery picks what the orderBy alias stands for, so both must see the same
			// name; null is turned into an empty string for each.
			String tableSorting = parseColumnNameToSQL(sortingColumnName == null ? "" : sortingColumnName, order);
			Query q = getQuery(filterSets, exceptions, start, page, sortingColumnName == null ? "" : sortingColumnName, tableSorting, false);
	
			List<Object[]> allActivities = q.getResultList();
			log.trace(allActivities.size()+" activities");

			
			// The uuids are gathered as a quoted, comma-separated list for the owner query's in
			// clause, and ownersmap indexes the activities by uuid so owner rows can be attached
			// to them.
			StringBuffer stringBuffer = new StringBuffer();
			HashMap<String, ActivityTO> ownersmap = new HashMap<String, ActivityTO>();

			for(Object[] o: allActivities){
				ActivityTO act = parseSelectActivitiesResultlistSQL(o);
				result.add(act);
				if(!stringBuffer.toString().isEmpty()) stringBuffer.append(", ");
				stringBuffer.append("'"+act.getUid()+"'");
				ownersmap.put(act.getUid(), act);
			}
			
			// Returning here keeps the owner query from being built with nothing inside its in
			// list.
			if(result.isEmpty()) {
				log.trace("leaving with empty result-set");
				return result;
			}

			// Get owners
			String getOwnersSQL = "select distinct m.memberdisp, aclnode.objectuuid, m.membertype, m.exid, m.isExternal " +
					"from OaMemberprofile m, OaAclentry aclnode " +
					"where m.memberid = aclnode.memberid " +
					" and aclnode.roleid = 'owner' and aclnode.objectuuid in ( "+stringBuffer.toString()+" ) ";
			Query q1 = em.createQuery(getOwnersSQL);
			List<Object[]> ownersActivitiesMap = q1.getResultList();

			// Caches resolved communities by the 36-character id prefix so each owning community
			// is loaded at most once per call. Only successful lookups are cached, so a failed one
			// is attempted again for the next activity that has the same owner.
			HashMap<String,CommunityTO> communitiesMap = new HashMap<String, CommunityTO>();
			
			for(Object[] objects: ownersActivitiesMap){
				String ownerName = (String)objects[0];
				String nodeuuid = (String)objects[1];
				// membertype is unboxed without a null check; in this method only type 3 marks the
				// owner as a community.
				short membertype = (Short)objects[2];
				String extId = (String)objects[3];
				Boolean external = (Boolean)objects[4];
				
				MemberTO memberTO = new MemberTO();
				memberTO.setName(ownerName);
				memberTO.setRole("owner");
				if (membertype == 3)
					memberTO.setCommunity(true);
				memberTO.setMemberId(extId);	
				memberTO.setExternal(external);
				
				if(ownersmap.containsKey(nodeuuid)){
					ActivityTO act = ownersmap.get(nodeuuid);
					
					//Load the community temp guid and then the community!
					if(act.isCommunity() && memberTO.isCommunity()){
						//Only community activities can be assigned to a community
						extId = extId.substring(0, 36);
						// The owner exid was cut to its first 36 characters just above; an exid
						// shorter than 36 throws there and ends the whole call through the outer
						// catch.
						log.trace("Load owner community "+ extId +" for activity "+ act +"...");
						if(communitiesMap.containsKey(extId)){
							act.setBelongsToDeletedCommunity(communitiesMap.get(extId).isDeleted());
						}else{
							// The prefix is looked up as a memberid, and that profile's exid is
							// passed to the communities service as the communityUuid.
							// getSingleResult throws when no row or several rows match; this catch
							// only logs, leaving the deleted-community flag unset and the owner
							// still added below.
							String realNodeUuidSQL = "SELECT distinct m.exid from OaMemberprofile m WHERE m.memberid='"+extId+"'";
							String realNodeUuid = "";
							try {
								realNodeUuid = (String)em.createQuery(realNodeUuidSQL).getSingleResult();
								log.trace("Real community uuid: "+ realNodeUuid);
								CommunityTO c = communitiesModelService.getCommunity("communityUuid", realNodeUuid);
								if (c!=null) {
									communitiesMap.put(extId, c);
									act.setBelongsToDeletedCommunity(c.isDeleted());
									log.trace("Deleted?"+c.isDeleted());
								}
								log.trace("Community: "+c);
								
							} catch (Exception e) {
								log.error("Could not load the community uuid of community '"+ memberTO + "'.");
							}
						}

					}else{
						log.trace("Activity "+act+" is a community activity?"+ act.isCommunity()+", "+ memberTO + " is a community?"+memberTO.isCommunity());
					}
		
					// Every owner row whose node is among the results is added, whether or not the
					// community lookup succeeded.
					act.getAssignedMembers().add(memberTO);
				}else log.trace("Could not find node uuid "+nodeuuid);
			}
			
			log.trace(result.size()+" results");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		
		log.trace("leaving getActivities : "+result.size());
		return result;
	}
	

	/**
	 * Counts distinct activity uuids matching the same filters and exclusions as getActivities, by
	 * asking getQuery for its count form with no ordering and no paging; the sort column passed
	 * has no effect in count mode. The single Long result is narrowed to int, and failures are
	 * logged and rethrown as IllegalStateException.
	 */
	public int getActivitiesCount(List<FilterTO> filterSets, List<String> exceptions) {
		log.trace("entering getActivitiesCount");
		int result = 0;
		try {
			Query q = getQuery(filterSets, exceptions, 0, 0, "created", "", true);
			Long temp = (Long) q.getResultList().get(0);
			result = temp.intValue();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}
		log.trace("leaving getActivitiesCount : " + result);
		return result;
	}
	

	/**
	 * Assembles the activities JPQL and binds its parameters. The statement always restricts to
	 * the three activity node types, then wraps one parenthesized clause per filter set, joined
	 * with or, inside a single and (...) group, so a row matches if it satisfies any set;
	 * exclusions are added with and, and the order clause comes last. Parameters are bound by
	 * checking which placeholder names appear in the final string, since parseFilterSet returns
	 * only text. Paging applies only to the non-count form.
	 */
	private Query getQuery(List<FilterTO> filterSets, List<String> excluded, int start, int page, String sortColumnName, String order, boolean count) {
		log.trace("in getQuery");
		try {
			StringBuffer ejbqlString = new StringBuffer();
		
			if (count) {
				ejbqlString.append("SELECT count(distinct n.nodeuuid)");
			} else {
				ejbqlString.append("SELECT "+SELECT_ACTIVITIES_RESULTLIST);
				// When sorting by creator the orderBy alias is the lowercase creator display name,
				// otherwise the lowercase activity name.
				if(sortColumnName.equalsIgnoreCase("creator")) ejbqlString.append(", lower(n.createdby.memberdisp) AS orderBy");
				else ejbqlString.append(", lower(n.name) AS orderBy");
			}
			ejbqlString.append(" from OaNode n "); 
			
			//Only the activities themselves
			ejbqlString.append("where (  n.nodetype=:type1 or n.nodetype= :type2 or n.nodetype=:type3  )");
			
			//Append all the filters
			boolean first = true;
			HashMap<String, Date> startEndDates = new HashMap<String,Date>();
			
			// Example: sets {name: foo} and {state: open} give where (types) and (( lower(n.name)
			// like 'foo') or ( n.isdeleted = :shoulNotBedeleted ) ), assuming the escaping leaves
			// foo unchanged. An empty list of sets adds no filter group at all.
			if (!filterSets.isEmpty()) {
				for(int i=0; i<filterSets.size(); i++) {
					FilterTO filter = filterSets.get(i);
					
					// The set index numbers the date placeholders, e.g. startDate0 and startDate1,
					// so each set binds its own dates.
					String parsedFilter = parseFilterSet(filter, i);
					// Date values are read from the filter as strings of epoch milliseconds; a
					// non-numeric value makes Long.parseLong throw, which is rethrown as
					// IllegalStateException.
					if (parsedFilter.contains(":startDate"+i))
						startEndDates.put("startDate"+i, new Date(Long.parseLong((String)filter.get("startDate"))));
					if (parsedFilter.contains(":endDate"))
						startEndDates.put("endDate"+i,new Date(Long.parseLong((String)filter.get("endDate"))));
					
					// A set whose keys produce no clause becomes 1=1, so under the or that set
					// matches every activity.
					if (parsedFilter.isEmpty()) parsedFilter = " 1=1 ";
					if (!parsedFilter.isEmpty()) {
						if (first) { ejbqlString.append("and ("); first = false; }
						else ejbqlString.append("or ");
						
						ejbqlString.append("(");
						ejbqlString.append(parsedFilter);
						ejbqlString.append(") ");
					}
				}
				if (!first) ejbqlString.append(")"); 
			}
			
			// Excluded uuids are quoted with toJPQLLiteral and joined with commas, e.g. [x, y]
			// gives n.nodeuuid NOT IN ('x','y').
			if(excluded!= null && !excluded.isEmpty()){
				StringBuilder idString = new StringBuilder();
				for (String id : excluded) {
					if (idString.length() > 0) idString.append(",");
					idString.append(toJPQLLiteral(id));
				}
				ejbqlString.append(" and n.nodeuuid NOT IN ("+idString+") ");
			}
			
			ejbqlString.append(order);
			log.trace("find activities sql: " + ejbqlString.toString());
			
			Query q = em.createQuery(ejbqlString.toString());
			// These three types are bound on every query because the type restriction above always
			// uses them; the communityActivity state filter reuses type2 and type3.
			q.setParameter("type1", "application/activity");
			q.setParameter("type2", "application/community_activity");
			q.setParameter("type3", "application/explicit_membership_community_activity");
			
			if (!count) {
				// A page or start of 0 or less leaves the limit or offset unset, which is how
				// getActivitiesForRequestParameters gets every row.
				if (page>0) q.setMaxResults(page);
				if (start>0) q.setFirstResult(start);
			}

			if (ejbqlString.toString().contains(":notdeleted")){
				byte notdeleted = 0;
				q.setParameter("notdeleted", notdeleted);
			}

			// The open state filter uses this placeholder bound to byte 0, so open means isdeleted
			// equals 0; completestat is also bound to 0, but only when that placeholder appears
			// together with this one.
			if (ejbqlString.toString().contains(":shoulNotBedeleted")){
				byte shoulNotBedeleted = 0;
				q.setParameter("shoulNotBedeleted", shoulNotBedeleted);
				if (ejbqlString.toString().contains(":completestat")) q.setParameter("completestat", shoulNotBedeleted);
			}
			// The complete, template and deleted state filters share this placeholder bound to
			// byte 1, e.g. state deleted yields n.isdeleted = 1.
			if (ejbqlString.toString().contains(":status")){
				byte status = 1;
				q.setParameter("status", status);
			}
			// Every collected date is bound with TemporalType.DATE under its numbered name.
			for (String key : startEndDates.keySet()) 
				q.setParameter(key, (Date)startEndDates.get(key), TemporalType.DATE);
			
			log.trace("leaving getQuery");
			return q;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}

	}
	
	
	/**
	 * Translates one filter set into a JPQL condition on the node alias n, joining each recognized
	 * key's clause with and. Recognized keys are uid, name, state, startDate, endDate, tags,
	 * memberNameEmail with role, orphan and community. Only the state and date values are left as
	 * placeholders for getQuery to bind; the rest are written into the text as literals. An empty
	 * set returns 1=1, and any exception is logged and rethrown as IllegalStateException.
	 */
	private String parseFilterSet(FilterTO filterSet, int numberOfFilter) {
		log.trace("in parseFilterSet(" + filterSet.toString() + ")");

		StringBuffer lastPart = new StringBuffer();
		try {
			if (filterSet.isEmpty())
				return "1=1";

			
			String role = filterSet.get("role") == null ? "" : filterSet.get("role").toString();
			String memberName = filterSet.get("memberNameEmail");
			if (memberName == null) memberName = "";

			//Strip the role from the guid/email/...
			int index = memberName.indexOf('|');
			// The role can also arrive inside the member text as role|member, e.g. owner|abc gives
			// role owner and member text abc, but only when no explicit role was supplied.
			if (role.isEmpty() && index > -1) {
				role = memberName.substring(0,index);
				memberName = memberName.substring(index+1);
			}
			
			//Map the old role name
			role = (role.equals("author") ? "member" : role);
			
			// The role name author was mapped to the stored name member just above. The member
			// text is parsed even when empty; its email, name and member id drive the member
			// clauses below.
			MemberTO user = MemberTO.getMemberTOFromString(memberName);
				
		
			// uid matches as a substring of the node uuid, e.g. abc gives n.nodeuuid like '%abc%'.
			if (filterSet.get("uid") != null && !filterSet.get("uid").equals("")) 
				lastPart.append("n.nodeuuid " + " like " + toJPQLLiteral("%"+ filterSet.get("uid") +"%") + " ");
			
			String name = (String)filterSet.get("name");
			if (name != null && !name.isEmpty()) {
				if (!lastPart.toString().isEmpty()) lastPart.append(" and");
				// The name is escaped by SQLHelper and lowercased before the like comparison with
				// the lowercase node name; no % is added here.
				lastPart.append(" lower(n.name)" + " like " +"'"+SQLHelper.escapeStringAndWildcards(name).toLowerCase()+"'");
			}
			
			// State values: open means not deleted; complete, template and deleted require the
			// column chosen above to equal 1; communityActivity limits to the two community node
			// types; orphan requires that no ACL entry with the owner role exists. Any other value
			// adds no clause.
			if (filterSet.containsKey("state")) {
				String status = filterSet.get("state").toString();
				String value = "";

				if (status.equalsIgnoreCase("deleted"))
					value = "isdeleted";
				else if (status.equalsIgnoreCase("complete"))
					value = "completestat";
				else if (status.equalsIgnoreCase("template"))
					value = "ispattern";	
				
				if (status.equalsIgnoreCase("open")) {
					if (!lastPart.toString().isEmpty()) lastPart.append(" and");
					lastPart.append(" n.isdeleted = :shoulNotBedeleted ");
				}else if (status.equals("complete") || status.equals("template") 
						|| status.equals("deleted")){
					
					if (!lastPart.toString().isEmpty()) lastPart.append(" and");
					lastPart.append(" n."+value+" = :status");
					
				}else if(status.equals("communityActivity")){
					if (!lastPart.toString().isEmpty()) lastPart.append(" and");
					lastPart.append(" (n.nodetype = :type2 OR n.nodetype= :type3)");
					
				}else if(status.equals("orphan")){
					if (!lastPart.toString().isEmpty()) lastPart.append(" and"); 
					// The separate orphan key handled further down is narrower: it also requires
					// the node to be undeleted and only counts owners whose profile state is 0.
					lastPart.append(" n.nodeuuid NOT IN (SELECT DISTINCT a.objectuuid FROM OaAclentry a WHERE a.roleid = 'owner')");
				}
			}
			
			if (filterSet.get("startDate") != null && !filterSet.get("startDate").equals(""))  {
				if (!lastPart.toString().isEmpty()) lastPart.append(" and");
				// Both bounds are strict, so created must be after startDate and before endDate,
				// each with this set's index appended to the placeholder name.
				lastPart.append(" n.created > :startDate"+numberOfFilter+" ");
			}
			if (filterSet.get("endDate") != null && !filterSet.get("endDate").equals(""))  {
				if (!lastPart.toString().isEmpty()) lastPart.append(" and");
				lastPart.append(" n.created < :endDate"+numberOfFilter+" ");
			}
			
			// tags
			if (filterSet.get("tags") != null && !filterSet.get("tags").equals("")) {
				// if multiple tags, split them
				String[] tags = filterSet.get("tags").toString().split(", ");
				
				// Tags are split on comma-space and the node must carry all of them: the subquery
				// groups matching tag rows by node and keeps the nodes whose count equals the
				// number of tags, e.g. the text a, b requires two matching rows.
				if (!lastPart.toString().isEmpty()) lastPart.append(" and");
				lastPart.append(" n.nodeuuid in ( select t.oaNode.nodeuuid from OaTag t where t.name in ( ");
				
				lastPart.append(toJPQLLiteral(tags[0]));
				for (int i = 1; i < tags.length; i++) {
					lastPart.append(", "+toJPQLLiteral(tags[i]));
				}
			
				lastPart.append(") "
						+ "GROUP BY t.oaNode.nodeuuid "
						+ "having COUNT(t.oaNode.nodeuuid) = " +tags.length+ " )");
			}
			 
			
			// With role creator only the creator subquery is built; with any other non-empty role
			// only the ACL subquery limited to that role; with no role both are built and joined
			// by OR, so the member may be the creator or hold any ACL role.
			if(!memberName.isEmpty()){
				/* ========================================================== 
				 *   - If a user wants to filter by a community he selects a community.
				 *   - If a user wants to filter by a specific group member he selects a role OR author.
				 * ========================================================== */
				
				String email = user.getEmail();
				String username = user.getName();
				String guid = user.getMemberId();
				log.trace(user.toString()+", "+role);
				
				//Only use the memberId when it is a community!
				if(user.isCommunity()) guid="";
				
				// For a community the member id is cleared and matching uses name and email;
				// otherwise a non-empty member id takes precedence. Name and email are compared
				// with like on lowercased, escaped values.
				String usernameSQL = username.isEmpty() ? "" : "lower(mpr.memberdisp) like '"+ SQLHelper.escapeStringAndWildcards(username.toLowerCase()) +"' ";
				String emailSQL = (email.isEmpty() || email == null) ? "" : "lower(mpr.email) like '"+ SQLHelper.escapeStringAndWildcards(email.toLowerCase()) +"' ";
				String guidSQL = guid.isEmpty() ? "" : "mpr.exid="+toJPQLLiteral(guid)+" ";
				
				StringBuilder roleSQL = null;
				StringBuilder creatorSQL = null;
				
				//If roleSQL == null then we need to search for the creator in the node table.
				if(role == null || !role.equals("creator")){
					roleSQL = new StringBuilder(" n.nodeuuid in ( select node.objectuuid from OaAclentry node, OaMemberprofile mpr where node.memberid = mpr.memberid");
					roleSQL.append(" and ");
					// The member condition uses the member id when present, otherwise email and
					// name joined with OR when both exist, otherwise whichever of the two is
					// non-empty.
					if(!guidSQL.isEmpty()) roleSQL.append(guidSQL);
					else if(!email.isEmpty() && !username.isEmpty()) roleSQL.append("("+emailSQL+" OR "+usernameSQL +") ");
					else roleSQL.append(emailSQL+usernameSQL+" ");
					
					// Add access role if a role was selected
					if(role!= null && !role.isEmpty()) roleSQL.append("and node.roleid = "+toJPQLLiteral(role.toLowerCase())+" ");
					
					roleSQL.append(")");
				}
				
				if(role!= null && (role.isEmpty() || role.equals("creator"))){
					//First : inner select , outer select for the nodeuuid
					creatorSQL = new StringBuilder(" n.nodeuuid in ( select node.nodeuuid from OaNode node, OaMemberprofile mpr where node.createdby = mpr.memberid");															
					creatorSQL.append(" and ");
					if(!guidSQL.isEmpty()) creatorSQL.append(guidSQL);
					else if(!email.isEmpty() && !username.isEmpty()) creatorSQL.append("("+emailSQL+" OR "+usernameSQL +") ");
					else creatorSQL.append(emailSQL+usernameSQL+" ");
											
					creatorSQL.append(")");
				}

				//Finally add all sub-selects to last part
				if(!lastPart.toString().isEmpty()) lastPart.append(" and ");
				
				if(roleSQL != null && creatorSQL != null) lastPart.append("("+roleSQL+ " OR " +creatorSQL +")");
				else if(roleSQL != null || creatorSQL != null) lastPart.append((roleSQL != null ? roleSQL : creatorSQL));
				
			}
			
			if(filterSet.get("orphan")!= null){
				if(!lastPart.toString().isEmpty()) lastPart.append( " and ");
				lastPart.append(" n.isdeleted=0 and n.nodeuuid NOT IN (SELECT DISTINCT a.objectuuid FROM OaAclentry a, OaMemberprofile p WHERE a.memberid=p.memberid AND p.state=0 AND a.roleid='owner')");
			}
			
			// community holds an exid. It is first resolved to the internal memberid, then the set
			// keeps nodes with an ACL entry from any member whose exid starts with that memberid.
			// If no profile has the exid, the uuid is compared with the fixed text _INVALID_, so
			// the set matches no activity with a regular uuid.
			String communityUuid = filterSet.get("community");
			if(communityUuid != null && !communityUuid.isEmpty()){
				if(lastPart.length() > 0) lastPart.append(" and ");

				String internalIdSql = "SELECT m.memberid FROM OaMemberprofile m WHERE m.exid=:exid";
				List<?> ids = em.createQuery(internalIdSql).setParameter("exid", communityUuid).getResultList();
				if(ids != null && ids.size()>0){
					String selectCommunitySql = "SELECT distinct a.objectuuid from OaMemberprofile m, OaAclentry a WHERE a.memberid = m.memberid AND  m.exid LIKE "+ toJPQLLiteral(ids.get(0)+"%");
					lastPart.append("n.nodeuuid IN ("+selectCommunitySql+")");
				}else{
					lastPart.append("n.nodeuuid='_INVALID_'");
				}
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}

		log.trace("leaving parseParameters : " + lastPart.toString());
		return lastPart.toString();

	}

	/**
	 * Builds the node tree of one activity. All undeleted nodes carrying the activity's uuid are
	 * loaded in one query and converted; the root node without a parent uuid and the nodes the
	 * converter returns null for are skipped. Each node's placeholder parent is then replaced by
	 * the loaded node with that uid, or by a temporary ActivityTO for top-level nodes, and the
	 * temporary root's children are returned. Returns null if anything throws.
	 */
	public List<ActivityNodeTO> getActivityChildren(ActivityTO act) {
		log.trace("entering(" + act + ")");
		
		try{
			String sqlString = "SELECT a FROM OaNode a WHERE a.activityUuid=:activityUuid AND a.isdeleted=0";
			List<OaNode> nodes = em.createQuery(sqlString).setParameter("activityUuid", act.getUid()).getResultList();
			
			HashMap<String, ActivityNodeTO> loadedNodes = new HashMap<String, ActivityNodeTO>();
			
			for(OaNode node : nodes){
				if(node.getParentUuid() == null){
					/* ======================================
					 * Skip the activity node itself
					 * ====================================== */
					continue;
				}
				
				ActivityNodeTO anode = (ActivityNodeTO)parseOaNodeToAbstractTO(node);
				if(anode == null) continue;
				
				// A to-do whose assignee list starts with the null marker set by the converter has
				// its assignees loaded from the assignee table; if that fails the error is logged
				// and the marker stays in the list.
				if(anode instanceof ActivityToDoTO){
					List<MemberTO> assigned = ((ActivityToDoTO)anode).getAssignedTo();
					log.trace("TODO: assigned: "+assigned);
					if(!assigned.isEmpty() && assigned.get(0) == null){
						try{
							((ActivityToDoTO)anode).setAssignedTo(loadActivityToDoAssignedTo((ActivityToDoTO)anode, act.getUid()));
						}catch(Exception e){
							log.error(e.getMessage(), e);
						}
					}
				}
				
				anode.setOriginalActivityUuid(act.getUid());
				loadedNodes.put(anode.getUid(), anode);
				// The original fields record the node's source activity, creator and creation
				// time; getCreator is dereferenced, so a node without a creator profile throws and
				// the whole method returns null.
				anode.setOriginalOwner(anode.getCreator().toOriginallyPostedByString());
				anode.setOriginalCreateDate(DateParser.longTimeToTimestamp(anode.getCreationDateLong()));
				anode.setOriginalActivityName(act.getName());
			}
		
			/* ======================================
			 * Rebuild the tree. 
			 * ====================================== */
			ActivityTO tempAct = new ActivityTO();
			// HashMap iteration order is arbitrary, so children are appended in no particular
			// order; each node still carries its stored position.
			for(ActivityNodeTO node : loadedNodes.values()){
				log.trace("Find place for "+node);
				ActivityNodeTO parent = null;
				// A missing parent or the activity itself maps to the temporary root; a parent uid
				// not among the loaded nodes, such as a deleted one, leaves this node out of the
				// returned tree.
				if(node.getParent()== null || node.getParent().getUid().equals(act.getUid())){
					parent = tempAct;
				}else parent = loadedNodes.get(node.getParent().getUid());
				
				if(parent == null){
					log.trace("no parent found for this node!");
					continue;
				}
				
				node.setParent(parent);
			
				// Attachments go into the parent's attachment list. A top-level attachment is
				// instead wrapped in a new entry that has the attachment's position and a uid made
				// from Math.random, so it appears among the top-level children.
				if(node instanceof ActivityAttachmentTO){
					if(parent instanceof ActivityTO){
						//Wrap the top level attachment into an artificial entry at the same position
						ActivityEntryTO entry = new ActivityEntryTO();
						entry.setUid(Math.random()+"");
						entry.setPosition(node.getPosition());
						
						entry.addAttachment(((ActivityAttachmentTO)node));
						entry.setName("Mail Attachment "+node.getName());
						entry.setContent("Wrapper for the attachment node");
						parent.addChild(entry);
					}
					else parent.addAttachment(((ActivityAttachmentTO)node));
				}else if(node instanceof ActivitySectionTO && node.isCommunity()){
					// A community-flagged section comes from a boards/meta node; its description
					// becomes the parent's board payload and the node itself is not added to the
					// tree.
					log.trace("Board meta");
					parent.setKudosBoardPayload(node.getDescription());
					/* ===========================================
					 * Do not add board meta as node....
					 * ============================================= */
				} else parent.addChild(node);

			}
			
			log.trace("leaving (" + loadedNodes.size() + ")");
			log.trace("Hierarchy: "+tempAct.toHtmlStringIncludingChildren());
			return tempAct.getChildren();
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}

		return null;
	}


	
	/**
	 * Loads the member profiles stored in the assignee entity for one to-do node of the activity
	 * and converts each; no stored assignees give an empty list.
	 */
	private List<MemberTO> loadActivityToDoAssignedTo(ActivityToDoTO todo, String activityUuid){
		log.trace("entering("+todo +", "+ activityUuid+")");
		List<MemberTO> ret = new ArrayList<MemberTO>();
		
		String sqlString = "SELECT a.member FROM OaAssignee a WHERE a.activityUuid=:activityUuid AND a.nodeUuid=:nodeUuid";
		log.trace(sqlString);
		
		@SuppressWarnings("unchecked")
		List<OaMemberprofile> result = em.createQuery(sqlString).setParameter("activityUuid", activityUuid).setParameter("nodeUuid", todo.getUid()).getResultList();
		for(OaMemberprofile prof : result){
			ret.add(parseOaMemberProfileToMemberTO(prof));
		}
		
		log.trace("leaving");
		
		return ret;
	}

	/**
	 * Maps an OaNode to a transfer type: node family 0 becomes an ActivityTO, family 2 an
	 * attachment, and otherwise the nodetype text picks an entry, section, to-do, reply, file
	 * attachment, email or board meta section. Templates return null and unknown types become an
	 * entry marked unknown. Common fields are then copied to every result; position and content
	 * reference are set only for non-activity nodes, and a placeholder parent whenever a parent
	 * uuid exists.
	 */
	private static AbstractActivityTO parseOaNodeToAbstractTO(OaNode node){
		Object o = null;
		AbstractActivityTO ret = null;
		
				
		if(node.getNodefamily() == 0){ //Activity
			o = new ActivityTO();
			String nodetype = node.getNodetype();
			((ActivityTO)o).setType(nodetype);
			if (nodetype.equals("application/community_activity") || nodetype.equals("application/explicit_membership_community_activity"))
				((ActivityTO)o).setCommunity(true);
			((ActivityTO)o).setExternal(node.getIsinternal() == 0);
		}else if(node.getNodefamily() == 2){ //Attachment				
			// For family-2 attachments the completion status doubles as the attachment type, and
			// types 4 and 6 also take the node's URI as bookmark URL.
			o = new ActivityAttachmentTO();
			((ActivityAttachmentTO)o).setNodeAlias(node.getNodealias());
			((ActivityAttachmentTO)o).setType(node.getCompletestat());
			((ActivityAttachmentTO)o).setAssignedTo(parseOaMemberProfileToMemberTO(node.getAssignedto()));
		
			if(node.getCompletestat() == 4 || node.getCompletestat() == 6){
				((ActivityAttachmentTO)o).setBookmarkUrl(node.getCuri());
			}
		}else if(node.getNodetype().equals("activities/entry")){
			o = new ActivityEntryTO();
		}else if(node.getNodetype().equals("activities/section")){
			o = new ActivitySectionTO();
		} else if(node.getNodetype().equals("activities/task")){
			// A single assignee is stored on the node itself. A multi-assignee task instead has
			// assigned-to text containing multipeople and gets a null entry, which
			// getActivityChildren replaces with rows from the assignee table.
			o = new ActivityToDoTO();

			if(node.getAssignedto() != null) { //Only one assignee
				log.trace("string: "+node.getAssignedToString());
				((ActivityToDoTO)o).getAssignedTo().add(parseOaMemberProfileToMemberTO(node.getAssignedto()));

			}else if (node.getAssignedToString()!= null && node.getAssignedToString().contains("multipeople")){
					//Marker: the assignees are loaded from the assignee table later
					log.trace("Found MULTIPEOPLE TODO!!!");
					((ActivityToDoTO)o).getAssignedTo().add(null);
			}
			
			log.trace("TODO "+node.getName()+", assignedToString: '"+node.getAssignedToString()+"'");
		} else if(node.getNodetype().equals("activities/reply")){
			o = new ActivityReplyTO();
		} else if(node.getNodetype().equals("activities/files") 
				|| node.getNodetype().equals("activities/file")){
			// File and files nodes become attachments with the fixed type 6, the same type that
			// gives family-2 attachments a bookmark URL.
			o = new ActivityAttachmentTO();
			((ActivityAttachmentTO)o).setNodeAlias(node.getNodealias());
			((ActivityAttachmentTO)o).setType((byte) 6);
			((ActivityAttachmentTO)o).setBookmarkUrl(node.getCuri());
		}else if(node.getNodetype().equals("activities/email")){
			log.trace("Email "+node.getName());
			o = new ActivityEmailTO();
		}else if(node.getNodetype().equals("application/activitynode+template")){
			/* ============================================================
			 * Templates are skipped
			 * ============================================================ */
			return null;
		}else if("boards/meta".equals(node.getNodetype())){
			// The community flag on this section is what getActivityChildren checks to fold the
			// node into its parent's board payload.
			o = new ActivitySectionTO();
			((AbstractActivityTO)o).setCommunity(true);
		}else{
			log.error("Unknown node type: "+node.getNodeuuid()+" - "+node.getNodetype());
			o = new ActivityEntryTO();
			((ActivityEntryTO)o).setUnknown("Unknown nodetype "+node.getNodetype());
		}

		((AbstractActivityTO)o).setName(node.getName());
		((AbstractActivityTO)o).setMoreDescriptionUuid(node.getDescCrefUuid());
		((AbstractActivityTO)o).setUid(node.getNodeuuid());
		((AbstractActivityTO)o).setContent(node.getDescription() == null ? "" : node.getDescription());
		
		if(!(o instanceof ActivityTO)){ //Activities do not contain additional attributes
			((ActivityNodeTO)o).setPosition(node.getNposition());
			// Content comes from the node's own content reference or, failing that, from its
			// description reference; with neither, file URL and MIME type stay unset.
			OaContentref c = node.getOaContent();
			if(c == null) c = node.getDescCref();
			if(c != null){
				((ActivityNodeTO)o).setFileUrl(c.getStoreUri());
				((ActivityNodeTO)o).setMimeType(c.getMimeType());
			}
		}
		if(node.getDuedate() != null) ((AbstractActivityTO)o).setDueDate(node.getDuedate().getTime());
		((AbstractActivityTO)o).setPrivate(node.getIsprivate() == 1);
		((AbstractActivityTO)o).setTemplate(node.getIspattern() == 1);
		((AbstractActivityTO)o).setDeleted(node.getIsdeleted() == 1);
		((AbstractActivityTO)o).setOrgId(node.getOrgId());

		if(node.getParentUuid() != null){
			// Only the uid of this placeholder is used; getActivityChildren swaps it for the real
			// loaded node.
			ActivityNodeTO parent = new ActivitySectionTO(); //Placeholder, only the uid is set
			parent.setUid(node.getParentUuid());
			((ActivityNodeTO)o).setParent(parent);
		}
		
		((AbstractActivityTO)o).setCreator(parseOaMemberProfileToMemberTO(node.getCreatedby()));
		// Completed is set only for completion status 1; the same column also gives family-2
		// attachments their type above.
		if(node.getCreated() != null)((AbstractActivityTO)o).setCreationDateLong(node.getCreated().getTime());
		
		((AbstractActivityTO)o).setCompleted(node.getCompletestat() == 1); //1==TRUE
		if(node.getLastmod() != null)((AbstractActivityTO)o).setLastModifiedLong(node.getLastmod().getTime());
		((AbstractActivityTO)o).setModifier(parseOaMemberProfileToMemberTO(node.getLastmodby()));
		
		ret = (AbstractActivityTO)o;

		return ret;
	}

	
	/**
	 * Copies a member profile into a MemberTO, or returns null for a null profile. The status
	 * becomes technicalUser when the dynamic flag is 0 or the exid is shorter than 32 characters,
	 * e.g. a 36-character exid with dynamic 1 keeps the default status. The exid must be non-null
	 * for the length check.
	 */
	private static MemberTO parseOaMemberProfileToMemberTO(OaMemberprofile member) {
		if (member == null) return null;
		
		MemberTO ret = new MemberTO();
		ret.setName(member.getMemberdisp());
		ret.setMemberId(member.getExid());
		ret.setEmail(member.getEmail());
		ret.setUuid(member.getMemberid());
		ret.setOrgId(member.getOrgId());
		ret.setExternal(member.isExternal());
		ret.setDeleted(member.getState() == 1);
		if (member.getDynamic() == 0) ret.setStatus("technicalUser");
		if(ret.getMemberId().length() < 32) ret.setStatus("technicalUser");
	
		return ret;
	}
	
	/**
	 * These getJPQL methods return fragments naming this unit's member and login entities and
	 * columns. The letter passed in becomes the alias; the methods without a letter assume alias m
	 * for members and l for logins.
	 */
	public String getJPQLUserTable(char letter) {
		return "OaMemberprofile "+letter;
	}
	
	public String getJPQLUserDetailsSelect() {
		// Rows selected with this fragment come back in this column order: state, email, memberid,
		// exid, display name, isExternal.
		return "m.state, m.email, m.memberid, m.exid, m.memberdisp, m.isExternal";
	}

	public String getJPQLLoginTable() {
		return "OaMemberlogin l";
	}
	
	public String getJPQLUserUuid(char letter) {
		return letter+".memberid";
	}
	
	public String getJPQLUserMail() {
		return "m.email";
	}

	public String getJPQLUserGuid(char letter) {
		return letter+".exid";
	}
	
	public String getJPQLLoginUuid() {
		return "l.memberid";
	}
	
	public String getJPQLLoginName() {
		return "l.loginname";
	}
	
	/**
	 * Delegates to SQLHelper with this unit's entity manager.
	 */
	public void clearEntityManager() {
		SQLHelper.clearEntityManager(em);
	}
	/**
	 * Logs the SQL at trace level and runs it through SQLHelper as a native query mapped to
	 * resultClass.
	 */
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		log.trace("SQL: "+sqlString);
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}

	
	
	/**
	 * Finds the node by primary key and returns it only when it converts to an ActivityTO, that is
	 * node family 0; any other node, or no node, gives null. Owners and assigned members are not
	 * loaded here.
	 */
	public ActivityTO getActivityDetails(String uid) {
		log.trace("entering("+uid+")");
		
		OaNode p = em.find(OaNode.class, uid);
		
		if(p == null) {
			log.info("Did not find activity "+uid);
			return null;
		}
		
		AbstractActivityTO ret = parseOaNodeToAbstractTO(p);
		if(ret instanceof ActivityTO) return (ActivityTO)ret;
		else log.info("Did not find activity "+uid);
		
		return null;
	}
	
	
	/**
	 * Groups the content references of nodes with completion status 6 by last modifier and by the
	 * node's deleted flag, so one member can yield two rows, one for undeleted and one for deleted
	 * nodes. Counts and summed sizes are copied only when requested, and rows without a modifier
	 * profile are skipped.
	 */
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles){
		log.trace("entering(totalsize?"+reportTotalSize+", # files: "+reportNumberFiles);
		
		String sqlString = "SELECT count(c.id), sum(c.size), c.lastModBy, c.node.isdeleted " +
		"FROM OaContentref c WHERE c.node.completestat=6 " +
		"GROUP BY c.lastModBy, c.node.isdeleted";
		
		log.trace("Query: "+sqlString);
		
		List<Object[]> results = em.createQuery(sqlString).getResultList();
	
		List<FileReportTO> ret = new ArrayList<FileReportTO>();
		
		for(Object[] o: results){
			FileReportTO f = new FileReportTO();
			f.setFeature("activities");
			
			if (reportNumberFiles) f.setNumberFiles((Long)o[0]);
			
			OaMemberprofile prof = (OaMemberprofile)o[2]; //last mod by = last member who touched the attachment
			if(prof == null) {
				log.error("Member profile is null!");
				continue;
			}
			
			f.setGuid(prof.getExid());
			f.setName(prof.getMemberdisp());
			f.setEmail(prof.getEmail() == null ? "" : prof.getEmail().toLowerCase());
			// Type is 1 for a member whose profile state is 0 and 0 otherwise; the report state
			// below is 1 for rows grouped under deleted nodes.
			f.setType(prof.getState() == 0 ? (byte) 1 : (byte) 0);
			
			Byte isDeleted = (Byte)o[3];
			if(isDeleted != null && isDeleted == 0x1){
				f.setState((byte) 1);
			}else f.setState((byte) 0);
			
			if (reportTotalSize) f.setTotalFileSize((Long)o[1]);
			ret.add(f);
		}
		
		log.trace("leaving("+ret.size()+")");
		return ret;
	}
	
	/**
	 * Reads an attachment's stored file fully into memory, resolving the node's file URL against
	 * the directory SystemInfo reports for ACTIVITIES_CONTENT_DIR. Returns null when the node has
	 * no file URL; an unset directory setting, a missing directory or a missing file each throw
	 * FileNotFoundException with a message meant for the user.
	 */
	public byte[] loadActivityNodeContent(ActivityNodeTO att) throws IOException{
		log.trace("entering("+att+")");
		
		if(att.getFileUrl() != null && !att.getFileUrl().isEmpty()){
			String actDir = SystemInfo.getContentDirectory("ACTIVITIES_CONTENT_DIR");
			if(actDir != null){
				File activitiesContentDir = new File(actDir);
				if(activitiesContentDir.exists()){
					File activity = new File(activitiesContentDir, att.getFileUrl());
					
					if(!activity.exists())
						throw new FileNotFoundException("Activity attachment file '"+ activity.getAbsolutePath() + "' does not exist.");
					
				 	FileInputStream fis = new FileInputStream(activity);
				 	
				 	ByteArrayOutputStream bout = new ByteArrayOutputStream();
				 	// The input stream is closed in finally so it is released even when copying
				 	// fails.
				 	try {
				 		StreamUtils.writeInputStreamToOutputStream(fis, bout);
				 	} finally {
				 		fis.close();
				 	}
				 	byte [] temp = bout.toByteArray();
				 	
				 	bout.close();
				 	
					log.trace("leaving ("+temp.length+")");
					return temp;
				}else throw new FileNotFoundException("Activities content directory '"+actDir+"' not found. Please make sure that the websphere variable ACTIVITIES_CONTENT_DIR is set. If the websphere variable has been set correctly, please reload it into CAT by visiting 'Help - Connections Version' and hit the 'Refresh' button!");
			}else throw new FileNotFoundException("The Activities content directory path has not been loaded yet. Please load it by visiting 'Help - Connections Version' and hit the 'Refresh' button!");
		}else log.trace("No file URL set.");
	
		return null;
	}
	
	/**
	 * Uses the same fixed alias m as the other member fragments.
	 */
	public String getJPQLUserState(){
		return "m.state";
	}
	
	
	/**
	 * Sets isinternal to 0 on the activity node so it becomes external, logging each step to both
	 * the logger and logWriter. Returns an empty string on success or when the activity is already
	 * external, and a message when database writes are disabled in SystemInfo or the update does
	 * not change exactly one row. The already-external check uses the passed ActivityTO, not a
	 * fresh read of the node.
	 */
	public String convertInternalActivityToExternal(ActivityTO act, PrintWriter logWriter) {
		log.trace("entering("+ act +")");
		
		if(!SystemInfo.isWriteToDatabase()) return "The CAT administrator has not allowed any database write actions. Database write actions can be configured in Settings.";

		if(act.isExternal()){
			log.info("Activity "+ act +" is already external.");
			logWriter.println("Activity "+ act +" is already external.");
			return "";
		}
		
		log.info("Convert Activity "+ act+" to external...");
		logWriter.println("Convert Activity "+ act+" to external...");
		
		String sqlString = "Update OaNode a set a.isinternal=0 where a.nodeuuid="+toJPQLLiteral(act.getUid());
		
		int updatedRows = em.createQuery(sqlString).executeUpdate();
		
		// Exactly one changed row counts as success; the statement and a description of the change
		// are written to logWriter as lines starting with --.
		if(updatedRows == 1){
			logWriter.println("-- "+sqlString);
			logWriter.println("-- ACTIVITIES.OA_NODE ISINTERNAL: 1 -> 0 for NODEUUID='"+act.getUid()+"'");
			
			log.info("Successfully converted Activity.");
			logWriter.println("Convert Activity "+ act+" complete.");
		}else{
			logWriter.println("ERROR: Could not update Activity.");
			return "Could not update Activity "+act+" - "+ updatedRows +" were updated.";
		}
		return "";
	}

	/**
	 * Looks up a member profile by internal memberid and converts the first match; no match is
	 * logged as an error and gives null.
	 */
	public MemberTO getUserFromUUID(String uuid){
		log.trace("entering("+uuid+")");
		
		String sqlString = "SELECT m FROM OaMemberprofile m WHERE m.memberid=:uuid";
		List<OaMemberprofile> result = em.createQuery(sqlString).setParameter("uuid", uuid).getResultList();
		
		if(result == null || result.isEmpty()){
			log.error("No member found for uuid "+uuid+"!");
			return null;
		}
		
		MemberTO ret = parseOaMemberProfileToMemberTO(result.get(0));
		log.trace("leaving "+ret);
		return ret;
	}
	
	/**
	 * Builds a JPQL update with alias a that sets isExternal to 0 for the profile with this exid,
	 * plus a readable description of the change; ModelServiceHelper runs the update and logging
	 * with this unit's entity manager.
	 */
	public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception{
		String featureName="Activities";
		String jpqlString = "Update "+getJPQLUserTable('a')+" set a.isExternal=0 where "+getJPQLUserGuid('a')+"="+toJPQLLiteral(guid);
		String sqlString = "ACTIVITIES.OA_MEMBERPROFILE ISEXTERNAL: 1 -> 0 for EXID='"+guid+"'";
		
		ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString , sqlString, em, logWriter);
	}
}
