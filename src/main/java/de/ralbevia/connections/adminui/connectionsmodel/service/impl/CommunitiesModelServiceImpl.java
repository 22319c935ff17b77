/*
 * Reads the communities database through the JPA EntityManager of the "communities" unit and turns
 * entities into transfer objects for the admin UI. Searches are built as JPQL text: getQuery joins
 * the conditions that parseFilterSet produces with createMembersFilter and
 * parseFilterSetHelperType, and then getCommunities or getCommunitiesCount runs the query.
 * getCommunities then fills owner, member and follower counts with batched follow-up queries.
 * getDetailsForCommunity adds members, widgets, layout, subcommunities and events to one community
 * and recurses one level into its subcommunities. The few writing methods (deleteLogin,
 * convertInternalCommunityToExternal, setCommunityWidgetItemSet, makeExternalUserToInternal) use
 * the same EntityManager, and the getJPQL* methods give out entity and field names so shared code
 * can build user queries against this schema.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.NativeSqlQuery;
import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Community;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Event;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventComment;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventFollowing;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventInfo;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventInstance;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventRecurrence;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventSubstitution;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.EventTag;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.GroupProfile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.LcExtension;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.LcWidget;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Memberlogin;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.MemberloginPK;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Memberprofile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.communities.Ref;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LDAPGroupTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.TextProcessor;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Service("communitiesModelService")
@Scope("singleton")
@Transactional(value = "communitiestxManager", readOnly = true)
public class CommunitiesModelServiceImpl implements CommunitiesModelService, AbstractDatabaseAccessService {

	/**
	 * Every query, find, remove and persist in this class goes through this EntityManager.
	 */
	@PersistenceContext(unitName="communities")
	protected EntityManager em;
	
	protected static Log log = LogFactory.getLog(CommunitiesModelServiceImpl.class);

	/**
	 * Type-ahead lookup of community names. The lowercased input goes through
	 * SQLHelper.escapeStringAndWildcards and is quoted into the LIKE as it stands, so the caller
	 * supplies any wildcards. The second column exists so that ORDER BY can use the alias orderBy
	 * for case-insensitive sorting next to DISTINCT. At most Constants.TYPEAHEAD_MAX names come
	 * back. Any failure, including a null like, is logged and yields the names collected so far,
	 * usually an empty list.
	 */
	@Override
	public List<String> getCommunitiesDB(String like, String type){
		log.trace("entering(" + like + ", " + type + ")");
		List<String> result = new ArrayList<String>();
		try{	
			String sql = "SELECT DISTINCT c.name, LOWER(c.name) AS orderBy FROM Community c WHERE LOWER(c.name) LIKE '"+SQLHelper.escapeStringAndWildcards(like.toLowerCase())+"'";
			// Type keywords map to stored values: public to 'public', moderated to
			// 'publicInviteOnly', restricted to 'private', sub to having a parent, orphan to
			// having no Member row at all. Null, empty or unknown types add no condition.
			if (type!=null && !type.equals("")){
				if (type.equals("public")){
					sql += " and c.communityType = 'public'";
				} else if (type.equals("moderated")){
					sql += " and c.communityType = 'publicInviteOnly'";
				} else if (type.equals("restricted")){
					sql += " and c.communityType = 'private'";
				} else if (type.equals("sub")){
					sql += " and c.parentUuid IS NOT NULL";
				} else if (type.equals("orphan")){
					sql += " and c.communityUuid not in(select distinct m.community.communityUuid from Member m)";
				}
			}
			sql += " ORDER BY orderBy ASC";
			log.trace(sql);
			Query q = em.createQuery(sql);
			q.setMaxResults(Constants.TYPEAHEAD_MAX);
			List<Object[]> ret = q.getResultList();
			// Each row is {name, lowercased name}; only the first column is kept, and the
			// instanceof test drops null names.
			for (Object[] o : ret) {
				if (o[0] instanceof String)
					result.add((String)o[0]);
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		log.trace("leaving");
		return result;
	}

	
	/**
	 * Builds the listing query or, with count set, the count query from OR-combined filter sets.
	 * Example: sets {type=public} and {type=sub}, excluded ["x"], orderBy null give "select c from
	 * Community c where (( c.communityType = 'public') or ( c.parentUuid IS NOT NULL) ) and
	 * c.communityUuid NOT IN :excluded  order by c.lowerName asc".
	 */
	private Query getQuery(List<FilterTO> filterSets, List<String> excluded, boolean count, int start, int length, String order, String orderBy){
		StringBuffer filterString = new StringBuffer();
		filterString.append("select ");
		if (count)
			filterString.append("count(c)");
		else
			filterString.append("c");
		filterString.append(" from Community c");

		/* evaluate filters and create the query string; filter sets are OR-combined */
		boolean where = true;
		// Keys are startDate0, endDate1 and so on: each filter set uses its index as a suffix, so
		// several sets can carry their own date bounds without clashing named parameters.
		HashMap<String, Timestamp> startEndDates = new HashMap<String, Timestamp>();
		if (!filterSets.isEmpty()){
			for (int i=0; i<filterSets.size(); i++){
				FilterTO filter = filterSets.get(i);
				String parsedFilter = parseFilterSet(filter, i);
				// Dates are read from the exact keys startDate and endDate as epoch milliseconds;
				// a non-numeric value throws NumberFormatException out of getQuery.
				if (parsedFilter.contains(":startDate"))
					startEndDates.put("startDate"+i, new Timestamp(Long.parseLong(filter.get("startDate"))));
				if (parsedFilter.contains(":endDate"))
					startEndDates.put("endDate"+i, new Timestamp(Long.parseLong(filter.get("endDate"))));
				// A set with no usable condition becomes 1=1, which, because sets are OR-combined,
				// makes the whole filter match every community.
				if (parsedFilter.isEmpty())
					parsedFilter = "1=1";

				if (!parsedFilter.isEmpty()){
					// The first set opens " where (" and each later one is prefixed with "or ", so
					// conditions inside a set are ANDed and the sets are ORed.
					if (where) {
						filterString.append(" where (");
						where = false;
					} else {
						filterString.append("or ");
					}

					filterString.append("(");
					filterString.append(parsedFilter);
					filterString.append(") ");
				}
			}
			// The outer bracket is closed only when one was opened above.
			if (!where) 
				filterString.append(")");
		}
		
		// The exclusion is ANDed after the OR group, or starts the where clause when there were no
		// filter sets.
		if (excluded!=null && !excluded.isEmpty()){
			if (where) {
				filterString.append(" where ");
			} else {
				filterString.append(" and ");
			}
			filterString.append("c.communityUuid NOT IN :excluded ");
		}

		// Count queries get no ordering. The order text is appended as it stands, so it must be
		// asc or desc. Keys map to fields: createDate to created, creator to the creator's display
		// name, external to internalOnly, modifiedDate to lastmod; any other key, "name" included,
		// sorts by lowerName.
		if (!count){
			if (orderBy != null && !orderBy.isEmpty()){
				if (orderBy.equals("createDate"))
					filterString.append(" order by c.created "+order);
				else if (orderBy.equals("creator"))
					filterString.append(" order by c.memberprofile1.display "+order);
				else if (orderBy.equals("external"))
					filterString.append(" order by c.internalOnly "+order);
				else if (orderBy.equals("modifiedDate"))
					filterString.append(" order by c.lastmod "+order);
				else 
					filterString.append(" order by c.lowerName "+order);
			} else {
				filterString.append(" order by c.lowerName asc");
			}
		}

		log.trace(" ~*~*~> Query: "+filterString.toString());
		Query query = em.createQuery(filterString.toString());

		// Paging applies only to listings. A start of 0 and a length of 0 or less leave it off;
		// getDetailsForCommunity passes length -1 to fetch all subcommunities.
		if (!count){
			try{
				if (start > 0)
					query.setFirstResult(start);
				if (length > 0)
					query.setMaxResults(length);
			}catch(Exception e){
				log.error(e.getMessage(), e);
			}
		}

		// Binds the numbered date parameters referenced by the clauses from parseFilterSet, as
		// DATE values.
		for (String key : startEndDates.keySet())
			query.setParameter(key, startEndDates.get(key), TemporalType.DATE);

		// Uses the same test that added ":excluded" above, so the parameter is bound exactly when
		// the query text contains it.
		if (excluded!=null && !excluded.isEmpty())
			query.setParameter("excluded", excluded);

		return query;
	}

	/**
	 * Turns one filter set into an AND-joined condition string. Keys are matched by substring in a
	 * fixed order and the first match wins: indexed keys such as name2 are recognised, and a key
	 * like communityUuid takes the uid branch because it contains "uid". Null or empty values are
	 * skipped. An exception is logged and ends the loop, and only the conditions gathered so far
	 * are used.
	 */
	private String parseFilterSet(FilterTO filters, int numberOfFilter){
		log.trace("in parseFilterSet("+filters+")");
		List<String> andList = new ArrayList<String>();

		try {
			for (String filter : filters.keySet()){
				String value = filters.get(filter);

				if (value==null || value.isEmpty())
					continue;

				if (filter.contains("memberNameEmail")){
					String user = value;
					// The role key takes the same suffix as the member key: memberNameEmail3 reads
					// role3, plain memberNameEmail reads role.
					String roleFilterKey = "role" + (filter.equals("memberNameEmail") ? "" : filter.substring("memberNameEmail".length()));
					String roleString = filters.get(roleFilterKey);

					// value may be given as "role|user"
					int newFilterIndex = value.indexOf('|');
					if (newFilterIndex > -1){
						roleString = user.substring(0, newFilterIndex);
						user = user.substring(newFilterIndex+1);
					}

					// Without a role, -1 is used, which createMembersFilter handles like 0. A
					// non-numeric role throws here and ends parsing of the set through the outer
					// catch.
					if (roleString==null) roleString = "-1";
					int role = Integer.parseInt(roleString);

					createMembersFilter(user, role, andList);
				}else if (filter.contains("uid")){
					// Exact match on the community id, with single quotes doubled.
					andList.add(" c.communityUuid='"+value.replace("'", "''")+"'");
				} else if (filter.contains("name")){
					andList.add("LOWER(c.name) like '"+SQLHelper.escapeStringAndWildcards(value).toLowerCase()+"'");
				} else if (filter.contains("tags")){
					// Reads the value stored under tags, splits it on ", " and adds one
					// contains-LIKE per tag, so every listed tag must occur in tagsList.
					String[] tags = filters.get("tags").toString().split(", ");
					for (String tag : tags) {
						if (!tag.isEmpty())
							andList.add(" c.tagsList like '%" + SQLHelper.escapeStringAndWildcards(tag) + "%'");
					}
				} else if (filter.contains("startDate")){
					// Strict bounds on the creation date; the numbered parameter is bound in
					// getQuery.
					andList.add(" c.created > :startDate" + numberOfFilter + " ");
				} else if (filter.contains("endDate")){
					andList.add(" c.created < :endDate" + numberOfFilter + " ");
				} else if (filter.contains("type")){
					String type = parseFilterSetHelperType(value);
					if (!type.isEmpty()) {
						andList.add(type);
					}
				} else if (filter.contains("orphan")){
					// Undeleted communities with no Member row of role 1 whose profile state is 0.
					andList.add("c.deleted = 0 and c.communityUuid not in(select distinct m.communityUuid from Member m where m.memberprofile1.state=0 and m.role=1)");
				} else if (filter.contains("community")){
					// Selects the children of the given parent community, as
					// getDetailsForCommunity uses it.
					String parentCommunityUuid = value;
					if (!parentCommunityUuid.isEmpty())
						andList.add("c.parentUuid='"+parentCommunityUuid.replace("'", "''")+"'");
				}
			}
		}catch (Exception e){
			log.error(e.getMessage(), e);
		}
		StringBuilder filterString = new StringBuilder();

		// With no conditions the set matches all communities.
		if (andList.isEmpty())
			return "1=1";

		for (int i = 0; i < andList.size(); i++) {
			filterString.append((i == 0 ? "" : " AND ") + andList.get(i));
		}

		log.trace("leaving parseFilterSet : "+filterString.toString());
		return filterString.toString();		
	}

	/**
	 * Maps a type keyword to one condition. Empty or unknown keywords give "", which the caller
	 * skips. Unlike getCommunitiesDB, orphan here only looks for role-1 members whose profile
	 * state is 0.
	 */
	private String parseFilterSetHelperType(String type) {
		if (type.equals("")){
			return "";
		} else if (type.equals("public")){
			return " c.communityType = 'public'";
		} else if (type.equals("moderated")){
			return " c.communityType = 'publicInviteOnly'";
		} else if (type.equals("restricted")){
			return " c.communityType = 'private'";
		} else if (type.equals("sub")){
			return " c.parentUuid IS NOT NULL";
		} else if (type.equals("orphan")){
			return " c.communityUuid not in(select distinct m.communityUuid from Member m where m.memberprofile1.state=0 and m.role=1)";
		} else if (type.equals("interanl")){
			return " c.internalOnly = 1";
		} else if (type.equals("extrenal")){
			return " c.internalOnly = 0";
		} else if (type.equals("deleted")){
			return " c.deleted = 1";
		} else if (type.equals("active")){
			return " c.deleted = 0";
		} else {
			return "";
		}
	}



	/**
	 * Adds one bracketed condition for a person or group search. Role -1 or 0 means "member in any
	 * role, or creator". Role 1 means creator only. Roles 2 and 3 require a Member.role of role
	 * minus 2, so 2 becomes 0 and 3 becomes 1.
	 */
	private void createMembersFilter(String user, int role, List<String> andList) {
		if (user == null || user.isEmpty())
			return;

		// The code below calls isEmpty on the email, name and member id parsed from the string, so
		// it relies on these being non-null.
		MemberTO m = MemberTO.getMemberTOFromString(user);
		String email = m.getEmail();
		String name = m.getName();
		String guid = m.getMemberId();

		StringBuilder filterString = new StringBuilder("(");
		boolean or = false;
		// Cases -1 and 0 fall through into case 1 on purpose, ORing the creator test after the
		// membership subquery. Example: role 0 with guid g gives "( c.communityUuid IN (select
		// m.community.communityUuid from Member m where m.memberprofile1.directoryUuid = 'g') OR
		// c.memberprofile1.directoryUuid = 'g')".
		switch (role){
		case -1:
		case 0: filterString.append(" c.communityUuid IN (select m.community.communityUuid from ");
		// Groups match through GroupMember by lowercased group-name prefix.
		if (m.isGroup()){
			/* GROUP! */
			filterString.append("GroupMember m where LOWER(m.group.name) like '"+SQLHelper.escapeStringAndWildcards(name.toLowerCase())+"%')");
		} else {
			// A directory id takes precedence. Otherwise email prefix and display-name prefix are
			// ORed, and with neither present 1=1 matches any member.
			String WHERE = "1=1";
			if (!guid.isEmpty()){
				WHERE = "m.memberprofile1.directoryUuid = '"+guid.replace("'", "''")+"'";
			} else {
				if (!email.isEmpty()){
					WHERE = "LOWER(m.memberprofile1.email) like '"+SQLHelper.escapeStringAndWildcards(email.toLowerCase())+"%'";
				}
				if (!name.isEmpty()){
					WHERE = (WHERE.equals("1=1") ? "" : WHERE+" OR ") +  "LOWER(m.memberprofile1.display) like '"+SQLHelper.escapeStringAndWildcards(name.toLowerCase())+"%'";
				}
			}
			filterString.append("Member m where "+WHERE+")");
		}
		or = true;

		// Creator matching uses the same guid precedence, but here the display name matches
		// anywhere in the name rather than as a prefix.
		case 1: 
			/* communities created by the user */
			if (!m.isGroup()){
				String WHERE = "1=1";
				if (!guid.isEmpty()){
					WHERE = "c.memberprofile1.directoryUuid = '"+guid.replace("'", "''")+"'";
				}else{
					if (!email.isEmpty()){
						WHERE = " LOWER(c.memberprofile1.email) like '"+SQLHelper.escapeStringAndWildcards(email.toLowerCase())+"%'";
					}
					if (!name.isEmpty()){
						WHERE = (WHERE.equals("1=1") ? " " : WHERE +" OR ") + "LOWER(c.memberprofile1.display) like '%"+SQLHelper.escapeStringAndWildcards(name.toLowerCase())+"%'";
					}
				}
				// The leading " OR " is needed only when the membership subquery was written
				// first.
				filterString.append((or ? " OR " : " ")+WHERE);
			}
			break;
		// Groups match by exact name here. Persons match email or display name anywhere in the
		// text, and the role restriction is added after either.
		case 2:
		case 3: 
			filterString.append(" c.communityUuid IN (select m.community.communityUuid from ");
			if (m.isGroup()){
				/* GROUP! */
				filterString.append("GroupMember m where m.group.name='"+name.replace("'", "''")+"' ");
			} else {
				String WHERE = "1=1";
				if (!guid.isEmpty()){
					WHERE = "m.memberprofile1.directoryUuid = '"+guid.replace("'", "''")+"'";
				}else{
					if (!email.isEmpty())
						WHERE = "LOWER(m.memberprofile1.email) like '%"+SQLHelper.escapeStringAndWildcards(email.toLowerCase())+"%'";
					if (!name.isEmpty())
						WHERE = (WHERE.equals("1=1") ? "" : WHERE + " OR ") + "LOWER(m.memberprofile1.display) like '%"+SQLHelper.escapeStringAndWildcards(name.toLowerCase())+"%'";
				}
				filterString.append("Member m where ("+WHERE+") ");
			}
			// Closes the subquery opened above after adding the role test.
			filterString.append(" AND m.role = "+(role-2)+")");
			break;
		}
		// Closes the bracket opened when filterString was created.
		filterString.append(")");

		andList.add(filterString.toString());
	}


	/**
	 * Fills a community with members, widgets, layout, subcommunities and events. Member and
	 * layout failures are logged and skipped. Any other failure, including a lookup that returns
	 * null, is caught by the outer handler, so the community comes back with only the parts set
	 * before it.
	 */
	@Override
	public CommunityTO getDetailsForCommunity(CommunityTO community){
		try{
			if(community == null){
				log.error("Community is null!");
				return null;
			}

			// A missing name marks a transfer object that holds only an id, so the full row is
			// loaded first.
			if (community.getName() == null || community.getName().isEmpty()){
				/* Just load the communities database entry*/
				community = getCommunity("communityUuid", community.getCommunityID());
			}

			try{
				List<MemberTO> memberList = getMembersForCommunity(community.getCommunityID(), null);
				community.setMembers(memberList);
			}catch(Exception e){
				log.error(e.getMessage(), e);
			}

			List<CommunityWidgetTO> widgets = getCommunityWidgets(community.getUid());
			community.setWidgets(widgets);

			try{
				community.setLayout(loadCommunityLayout(community.getUid()));
			}catch(Exception e){
				log.error(e.getMessage(), e);
			}

			// Only top-level communities look for children, using the parent filter, unpaged and
			// sorted by name. Each child passes back through this method, but since it is a
			// subcommunity the recursion stops after one level.
			if(!community.isSubcommunity()){
				List<FilterTO> filters = new ArrayList<FilterTO>();
				FilterTO f = new FilterTO();
				f.put("community", community.getUid());
				filters.add(f);
				List<CommunityTO> subcommunities = getCommunities(filters, null, 0, -1, "ASC", "name");
				for(CommunityTO subcomm : subcommunities){
					community.getSubcommunities().add(getDetailsForCommunity(subcomm));
				}
				log.info("Community "+community+" has "+subcommunities.size()+" subcommunities");
			}

			// Events are loaded again by community uid and handed to setEvents.
			List<CommunityEventTO> events = getCommunityEvents(community.getUid());
			community.setEvents(events);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return community;
	}
	

	/**
	 * Returns the widget XML content of the first overviewLayout extension, decoded with the
	 * platform charset, or "3columnLayout" when the community has none.
	 */
	private String loadCommunityLayout(String communityUuid){
		log.trace("entering("+communityUuid+")");
		String sqlString = "SELECT w FROM LcExtension w WHERE w.communityUuid=:communityUuid AND w.extensionType='overviewLayout'";
		List<LcExtension> extensions = em.createQuery(sqlString).setParameter("communityUuid", communityUuid).getResultList();
		if (extensions != null && !extensions.isEmpty()) {
			LcExtension ext = extensions.get(0);
			String ret = new String(ext.getWidgetXmlContent());
			log.trace("Foudn layout "+ret);
			return ret;
		}
		log.trace("No layout found for "+sqlString);
		return "3columnLayout";
	}
	
	
	/**
	 * The LEFT JOIN keeps events that have no recurrence row. Each event is tagged with its own
	 * community's name as the original community name.
	 */
	@Override
	public List<CommunityEventTO> getCommunityEvents(String uid) {
		log.trace("entering("+uid+")");
		String sqlString = "SELECT e FROM Event e LEFT JOIN e.recurrence r WHERE e.communityUuid=:uid";
		List<CommunityEventTO> ret = new ArrayList<CommunityEventTO>();
		List<Event> events = em.createQuery(sqlString).setParameter("uid", uid).getResultList();
		for (Event e : events) {
			log.trace("Event "+e.getEventUuid());
			ret.add(parseCommunityEvent(e, e.getCommunity().getName()));
		}
		log.trace("leaving "+ret.size());
		return ret;
	}
	
	/**
	 * Copies an event into its transfer object. Name and description come from the event info,
	 * which must be non-null. Instances are sorted by start time, and the uid map lets
	 * instance-only followers be attached to the right instance. A null event gives null.
	 */
	private static CommunityEventTO parseCommunityEvent(Event e, String originalCommunityName) {
		if (e==null)
			return null;
		
		CommunityEventTO ret = new CommunityEventTO();
		CommunityEventInfoTO info = parseCommunityEventInfo(e.getEventInfo(), originalCommunityName);
		ret.setName(info.getName());
		ret.setDescription(info.getDescription());
		ret.setOriginalCommunityName(originalCommunityName);
		ret.setUid(e.getEventUuid());
		ret.setInfo(info);
		ret.setRecurring(e.isRecurrence());
		ret.setCommunityUuid(e.getCommunityUuid());
		ret.setCreator(parseMemberProfileToMemberTO(e.getCreator()));
		ret.setModifier(parseMemberProfileToMemberTO(e.getModifier()));
		if (e.getCreateDate() != null)
			ret.setCreationDateLong(e.getCreateDate().getTime());
		if (e.getModifiedDate() != null)
			ret.setLastModifiedLong(e.getModifiedDate().getTime());
		
		if (e.getTags()!=null) {
			for (EventTag t : e.getTags()) {
				TagTO tag = new TagTO();
				tag.setName(t.getName());
				tag.setUid(t.getId());
				ret.getTags().add(tag);
			}
		}
		
		// Maps instance uid to transfer object so followers of a single instance can be found
		// below.
		HashMap<String, CommunityEventInstanceTO> instanceMap = new HashMap<String, CommunityEventInstanceTO>();
		if (e.getInstances()!=null) {
			for (EventInstance i : e.getInstances()) {
				CommunityEventInstanceTO inst = parseCommunityEventInstance(i, originalCommunityName);
				inst.setName(ret.getName());
				ret.getInstances().add(inst);
				instanceMap.put(inst.getUid(), inst);
			}
			Collections.sort(ret.getInstances(), new Comparator<CommunityEventInstanceTO>() {
				@Override
				public int compare(CommunityEventInstanceTO o1,
						CommunityEventInstanceTO o2) {
					return Long.compare(o1.getStartTime(), o2.getStartTime());
				}});
		}
		
		// Profiles that convert to null are skipped. Followers of one instance go to that
		// instance, and a missing instance is only logged.
		if (e.getFollowers()!=null) {
			for (EventFollowing f : e.getFollowers()) {
				MemberTO follower = parseMemberProfileToMemberTO(f.getUser());
				if (follower==null) continue;
				
				if (f.isInstanceOnly()) {
					CommunityEventInstanceTO inst = instanceMap.get(f.getEventItemUuid());
					if (inst==null)
						log.error("Could not find event instance "+f.getEventItemUuid()+". Map keys: "+instanceMap.keySet());
					else
						inst.getFollowing().add(follower);
				} else
					ret.getFollowing().add(follower);
				// Follow types above 16 are kept, others are shifted by 16: 1 becomes "17", 20
				// stays "20". The role is set after the follower is added, which still takes
				// effect because the list holds the same MemberTO object.
				if (f.getFollowType()>16) {
					follower.setRole(f.getFollowType()+"");
				} else {
					follower.setRole((f.getFollowType()+16)+"");
				}
			}
		}
		
		// Recurrence fields are copied only when the event is flagged recurring and a recurrence
		// row exists.
		if (ret.isRecurring() && e.getRecurrence()!=null) {
			EventRecurrence r = e.getRecurrence();
			ret.setRecurrenceInterval(r.getInterval());
			ret.setRecurrenceSettings(r.getByDay());
			ret.setRecurrenceType(r.getFrequency());
			if (r.getUntilRule()!=null)
				ret.setRecurrenceUntil(r.getUntilRule().getTime());
			if (r.getStartDate()!=null)
				ret.setRecurrenceStart(r.getStartDate().getTime());
			if (r.getEndDate()!=null)
				ret.setRecurrenceEnd(r.getEndDate().getTime());
			// Uses the recurrence start stored just above, so the day bits are counted from that
			// date.
			ret.setRecurrenceSettingsString(parseByDayToString(r.getByDay(), ret.getRecurrenceStart()));
		}
		return ret;
	}
	/**
	 * byDay is a mask counted from startDate, not from fixed weekdays: bit i means the day i days
	 * after the start, in GMT. Names come from CommunityEventTO.WEEKDAYS at DAY_OF_WEEK minus 1.
	 * Example: a Monday start and byDay 5 (bits 0 and 2) give WEEKDAYS[1] and WEEKDAYS[3], joined
	 * by a comma. Bits above 6 are ignored.
	 */
	public static String parseByDayToString(int byDay, long startDate){
		String ret = "";
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		localCalendar.setTimeInMillis(startDate);
		for(int i = 0; i < 7; i++){
			if(((byDay>>i)&1)==1){
				String dayOfWeek=CommunityEventTO.WEEKDAYS[localCalendar.get(Calendar.DAY_OF_WEEK)-1];
				ret+=dayOfWeek+",";
			}
			// GMT has no daylight-saving shifts, so adding 24 hours always moves exactly one
			// calendar day.
			localCalendar.add(Calendar.HOUR_OF_DAY, 24);
		}
		// Drops the trailing comma; an empty mask gives "".
		if(ret.length()>0)
		ret=ret.substring(0,ret.length()-1);
		return ret;
	}
	/**
	 * Converts one event occurrence. Its start and end dates must be non-null. A cancelled
	 * substitution marks the instance deleted, and comment texts have their mentions turned into
	 * HTML.
	 */
	private static CommunityEventInstanceTO parseCommunityEventInstance(EventInstance instance, String originalCommunityName) {
		CommunityEventInstanceTO ret = new CommunityEventInstanceTO();
		ret.setUid(instance.getId());
		
		EventInfo info = instance.getEventInfo();
		if (info!=null) {
			ret.setInfo(parseCommunityEventInfo(info, originalCommunityName));
			ret.setName(info.getName());
		}
		
		Date endTime = instance.getEndDate();
		Date startTime = instance.getStartDate();
		if (instance.getSubstitution()!=null) {
			EventSubstitution sub = instance.getSubstitution();
			ret.setDeleted(sub.isCancelled());
		}
		ret.setEndTime(endTime.getTime());
		// The readable start and end texts are derived from the millisecond values stored just
		// before them.
		ret.setEndText(DateParser.longTimeToTimestamp(ret.getEndTime()));
		ret.setStartTime(startTime.getTime());
		ret.setStartText(DateParser.longTimeToTimestamp(ret.getStartTime()));
		ret.setOriginalCommunityName(originalCommunityName);
		ret.setModifier(parseMemberProfileToMemberTO(instance.getModifier()));
		if (instance.getModifiedDate()!=null)
			ret.setLastModifiedLong(instance.getModifiedDate().getTime());
		
		if (instance.getComments()!=null) {
			// One helper is reused, with parse called again for each comment before its text is
			// read.
			MentionHelper.Content helper = new MentionHelper.Content();
			for (EventComment c : instance.getComments()) {
				CommunityEventCommentTO comment = new CommunityEventCommentTO();
				comment.setCreator(parseMemberProfileToMemberTO(c.getCreator()));
				if (c.getCreateDate()!=null)
					comment.setCreationDateLong(c.getCreateDate().getTime());

				String content = c.getContent();
				helper.parse(content);
				content = helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);
				comment.setDescription(content);
				ret.getComments().add(comment);
			}
		}
		return ret;
	}
	/**
	 * Copies event info. A non-null description is parsed for mentions and rendered as HTML; a
	 * null description stays null.
	 */
	private static CommunityEventInfoTO parseCommunityEventInfo(EventInfo eventInfo, String originalCommunityName) {
		CommunityEventInfoTO ret = new CommunityEventInfoTO();
		ret.setUid(eventInfo.getId());
		ret.setName(eventInfo.getName());
		String description = eventInfo.getDescription();
		if (description!=null) {
			MentionHelper.Content helper = new MentionHelper.Content();
			helper.parse(description);
			description = helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);
		}
		ret.setDescription(description);
		ret.setLocation(eventInfo.getLocation());
		ret.setImageUrl(eventInfo.getImageUrl());
		ret.setAllDay(eventInfo.isAlldayEvent());
		ret.setOriginalCommunityName(originalCommunityName);
		return ret;
	}


	/**
	 * Loads the first non-null community whose attribute equals value, without duplicate-name
	 * marking, or returns null. param is a Community attribute path and is rejected unless it has
	 * only Java identifier characters and dots: "memberprofile1.directoryUuid" passes, "name or
	 * 1=1" fails because of the spaces. Exceptions are logged and rethrown.
	 */
	@Override
	public CommunityTO getCommunity(String param, String value) throws Exception{
		try{
			if (param == null || param.isEmpty())
				throw new IllegalArgumentException("Invalid attribute name: "+param);
			for (char ch : param.toCharArray()) {
				if (!Character.isJavaIdentifierPart(ch) && ch != '.')
					throw new IllegalArgumentException("Invalid attribute name: "+param);
			}
			StringBuffer queryString = new StringBuffer();
			queryString.append("select c from Community c where c."+param+"='"+SQLHelper.escapeString(value)+"'");

			List<Community> communities = new ArrayList<Community>();
			Query query = em.createQuery(queryString.toString());
			communities = query.getResultList();

			for(Object o : communities) {
				if (o != null){
					return parseCommunitiesFilter((Community) o, null);
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw e;
		}
		log.trace("Leaving null");
		return null;
	}
	
	
	/**
	 * Lists person members first, then groups. Role "1" becomes owner, any other value member, and
	 * null an empty role. The optional query is escaped, lowercased and used as a LIKE on display
	 * name or email, so the caller supplies wildcards. Persons with a null profile are skipped.
	 */
	@Override
	public List<MemberTO> getMembersForCommunity(String communityUuid, String query){
		String sqlMembers = "select m.memberprofile1, m.role from Member m where m.community.communityUuid = :communityUuid";
		if (query != null && !query.isEmpty()){
			query = SQLHelper.escapeStringAndWildcards(query).toLowerCase();
			sqlMembers+=" and (lower(m.memberprofile1.display) like '"+query+"' or lower(m.memberprofile1.email) like '"+query+"')";
		}
		List<Object[]> members = em.createQuery(sqlMembers).setParameter("communityUuid", communityUuid).getResultList();
		List<MemberTO> memberList = new ArrayList<MemberTO>();
		for(Object[] o : members){
			Memberprofile m = (Memberprofile) o[0];
			String role = "";
			if (o[1] != null)
				role = o[1].toString().equals("1") ? "owner" : "member";
			MemberTO to = parseMemberProfileToMemberTO(m);
			if (to==null) continue;
			
			to.setRole(role);
			memberList.add(to);
		}

		/*groups that are members of the community */
		String sqlGroups = "SELECT g.group, g.role from GroupMember g where g.community.communityUuid=:communityUuid";
		List<Object[]> groups = em.createQuery(sqlGroups).setParameter("communityUuid", communityUuid).getResultList();
		for(Object[] o : groups){
			GroupProfile m = (GroupProfile) o[0];
			String role = "";
			if (o[1] != null)
				role = o[1].toString().equals("1") ? "owner" : "member";
			// Groups are marked as groups with an empty email. A null group profile still adds an
			// entry that carries only the role.
			MemberTO to = new MemberTO();
			if (m!=null){
				to.setMemberId(m.getDirectoryUuid());
				to.setUuid(m.getGroupUuid());
				to.setName(m.getName());
				to.setEmail("");
				to.setGroup(true);
			}
			to.setRole(role);
			memberList.add(to);
		}
		return memberList;		
	}

	/**
	 * Runs arbitrary query text through SQLHelper against this unit's EntityManager.
	 */
	@Override
	public List executeQuery(String query){
		log.trace("query: "+query);
		return SQLHelper.executeQueryHelper(em, query);
	}

	/**
	 * Tag type-ahead: matches anywhere in the name, distinct, sorted case-insensitively through
	 * the orderBy alias and limited to Constants.TYPEAHEAD_MAX. Failures are logged and yield what
	 * was collected so far.
	 */
	@Override
	public List<String> getCommunityTags(String like){
		List<String> result = new ArrayList<String>();
		try{
			String sql = "SELECT DISTINCT t.name, lower(t.name) AS orderBy FROM Tag t WHERE LOWER(t.name) LIKE '%"+SQLHelper.escapeStringAndWildcards(like.toLowerCase())+"%' ORDER BY orderBy ASC";			
			Query q = em.createQuery(sql);
			q.setMaxResults(Constants.TYPEAHEAD_MAX);
			List<Object[]> ret = q.getResultList();
			for (Object[] o : ret) {
				if (o[0] instanceof String)
					result.add((String)o[0]);
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Resolves the directory id to a member uuid, then looks up the login by composite key, first
	 * as given and then lowercased. Remove plus flush sends the delete at once, so database errors
	 * show up inside this try. Returns "" on success or a message for an unknown guid; a missing
	 * login throws, and all exceptions are logged and rethrown.
	 */
	@Override
	public String deleteLogin(String guid, String login) throws Exception{
		try{
			Query q = em.createQuery("SELECT m.memberUuid FROM Memberprofile m WHERE m.directoryUuid = :guid");
			q.setParameter("guid", guid);
			List result = q.getResultList();
			if(result.size()>0){
				String id = result.get(0).toString();
				Memberlogin p = em.find(Memberlogin.class, new MemberloginPK(id,login));
				if(p == null){
					p = em.find(Memberlogin.class, new MemberloginPK(id, login.toLowerCase()));
				}
				if(p == null){
					throw new Exception("Could not find a Memberlogin for "+id+", "+login);
				}
				em.remove(p);
				em.flush();
				return "";
			}else{
				return "Could not find guid '"+guid+"'.";
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Loads one page of communities, then enriches it in batches of 100 ids with two queries each,
	 * one for owners and members and one for followers. Example: 250 results give batches 0–99,
	 * 100–199 and 200–249. Errors inside a batch query are logged and leave those counts at their
	 * defaults.
	 */
	@Override
	public List<CommunityTO> getCommunities(List<FilterTO> filterSets, List<String> excluded, int start, int length, String order, String orderBy) throws Exception{
		log.trace("in getCommunities("+filterSets+", "+excluded+", "+start+", "+length+", "+order+", "+orderBy+")");
		List<CommunityTO> communityTOs = new ArrayList<CommunityTO>();
		try{
			List<Community> communities = new ArrayList<Community>();
			Query query = getQuery(filterSets, excluded, false, start, length, order, orderBy);
			communities = query.getResultList();
			// Names shared by several communities are loaded once and passed to each conversion to
			// set the duplicate flag.
			List<String> duplicates = getDuplicateNames();
			// Lets the batch results, keyed by community id, find their transfer objects.
			HashMap<String, CommunityTO> communitiesMap = new HashMap<String, CommunityTO>();
			for(Community o : communities) {
				if (o != null){
					CommunityTO to = parseCommunitiesFilter(o, duplicates);
					communityTOs.add(to);
					communitiesMap.put(to.getCommunityID(), to);
				}
			}

			log.trace("Found "+communityTOs.size()+" communities.");

			int batch = 100;

			for (int b_start=0; b_start<communityTOs.size(); b_start+=batch){
				//get owners and numberOfMembers
				StringBuffer ids = new StringBuffer();
				boolean first = true;
				for (int i=b_start; i<communityTOs.size() && i<b_start+batch; i++){
					CommunityTO c = communityTOs.get(i);
					// Ids are joined with "', '" so that the quotes around the in-list make a
					// valid list: ids a and b give in ('a', 'b').
					ids.append((first ? "" : "', '") + c.getCommunityID());
					first = false;
				}
				if (!ids.toString().isEmpty()){

					try{
						String jpqlOwners = "select m.community.communityUuid, m.memberprofile1.display, m.role from Member m where m.community.communityUuid in ('"+ids.toString()+"') order by m.community.communityUuid";
						log.trace("owners sql: "+jpqlOwners);
						List<Object[]> owners = em.createQuery(jpqlOwners.toString()).getResultList();
						for(Object[] o : owners){
							String id = o[0] == null ? "" : o[0].toString();
							String name = o[1] == null ? "" : o[1].toString();
							// A null role counts as 0. Role 1 appends the display name to the
							// comma-separated owner list and raises the owner count; every other
							// role raises the member count.
							Short role = o[2] == null ? (short) 0 : Short.parseShort(o[2]+"", 10);
							CommunityTO c = communitiesMap.get(id);
							if (c != null){
								if (role == 1){
									if (c.getOwners().equals("")) c.setOwners(name);
									else c.setOwners(c.getOwners()+", "+name);
									c.setNumberOwners(c.getNumberOwners()+1);
								}else{
									c.setNumberMembers(c.getNumberMembers()+1);
								}
							}
						}
					}catch(Exception e){
						log.error(e.getMessage(), e);
					}
					//now get the number of followers
					try{
						// Counts follower rows per community; JPA returns the count as a Long in
						// the first column.
						String sqlNumberFollowers = "select count(m.memberUuid), m.communityUuid from Following m where m.communityUuid in ('"+ids.toString()+"') group by m.communityUuid";
						log.trace("followers sql: "+sqlNumberFollowers);

						List<Object[]> result = em.createQuery(sqlNumberFollowers).getResultList();
						for(Object[] o : result){
							String id = o[1] == null ? "" : o[1].toString();
							Long numFollowers = (Long) o[0];
							CommunityTO c = communitiesMap.get(id);
							// Rows for ids missing from this page are only traced.
							if (c != null && numFollowers != null){
								c.setNumberFollowers(numFollowers.intValue());
							}else{
								log.trace("Could not find the community '"+id+"' with "+numFollowers+" followers.");
							}
						}
					}catch(Exception e){
						log.error(e.getMessage(), e);
					}
				}
			}
			
		}

		catch(Exception e){
			log.error(e.getMessage(), e);
			throw e;
		}

		log.trace("leaving getCommunities : "+communityTOs.size()+" communities");
		// Returns a new list holding the same transfer objects.
		return new ArrayList<CommunityTO>(communityTOs);
	}

	/**
	 * Converts a community row. duplicates may be null, which means not a duplicate. The expanded
	 * description is preferred when non-empty. Missing dates become -1, and an internalOnly of 0
	 * marks the community external. Tags split on "," with their position as uid, untrimmed: "a,b"
	 * gives ("0","a") and ("1","b").
	 */
	private static CommunityTO parseCommunitiesFilter(Community o, Collection<String> duplicates) {
		CommunityTO to = new CommunityTO();
		to.setCommunityID(o.getCommunityUuid());
		to.setName(o.getName());
		to.setDuplicateName(duplicates==null?false:duplicates.contains(to.getName()));

		Date created = o.getCreated();
		to.setCreationDateLong(created==null?-1:created.getTime());
		to.setCreator(parseMemberProfileToMemberTO(o.getMemberprofile1()));
		if (o.getDescriptionExpanded()!=null&&!o.getDescriptionExpanded().isEmpty())
			to.setDescription(o.getDescriptionExpanded());
		else
			to.setDescription(o.getDescription());
		to.setType(o.getCommunityType());
		Date lastMod = o.getLastmod();
		to.setLastModifiedLong(lastMod==null?-1:lastMod.getTime());
		to.setModifier(parseMemberProfileToMemberTO(o.getMemberprofile2()));
		to.setSubcommunity(o.getParentUuid()!=null);
		to.setParentUUID(o.getParentUuid());

		// Owners must start as "" because getCommunities compares with "" before appending names.
		to.setOwners("");

		List<TagTO> tagList = new ArrayList<TagTO>();
		if (o.getTagsList()!=null){
			String tagString = o.getTagsList().toString();
			if (!tagString.isEmpty()){
				String[] tags = tagString.split(",");
				int i=0;
				for(String tag : tags){
					tagList.add(new TagTO(""+i++, tag));
				}
			}
		}
		to.setTags(tagList);
		to.setOrgId(o.getOrgId());
		// The short flags are stored as 0 or 1 and turned into booleans by comparison.
		to.setExternal(o.getInternalOnly()==(short) 0 ? true : false);
		to.setDeleted(o.isDeleted()==(short)1);
		to.setPostModeration(o.getPostModeration()==(short)1);
		to.setPreModeration(o.getPreModeration()==(short)1);
		to.setCommunityStartPage(o.getStartPage());
		to.setCommunityTheme(o.getCommunityTheme());
		to.setListWhenPrivate(o.isListWhenPrivate());
		
		Set<Ref> refs = o.getRefs();
		if (refs!=null) {
			for (Ref ref : refs) {
				to.getReferences().add(convertRefToCommunityBookmarkTO(ref));
			}
		}
		
		Set<Event> events = o.getEvents();
		if (events!=null) {
			for (Event e : events)
				to.getEvents().add(parseCommunityEvent(e, to.getName()));
		}
		
		return to;
	}


	/**
	 * Returns null for a null profile, and callers skip or keep that null. A null email becomes
	 * "-", and state 1 marks the member deleted.
	 */
	private static MemberTO parseMemberProfileToMemberTO(Memberprofile m) {
		if (m==null) return null;
		
		MemberTO ret = new MemberTO();
		ret.setName(m.getDisplay());
		ret.setMemberId(m.getDirectoryUuid());
		ret.setEmail(m.getEmail()==null ? "-" : m.getEmail());
		ret.setUid(m.getMemberUuid());
		ret.setDeleted(m.getState()==1);
		ret.setExternal(m.isExternal());
		ret.setOrgId(m.getOrgId());
		return ret;
	}


	private static CommunityBookmarkTO convertRefToCommunityBookmarkTO(Ref ref) {
		CommunityBookmarkTO ret = new CommunityBookmarkTO();
		ret.setUid(ref.getRefUuid());
		ret.setUrl(ref.getUri());
		ret.setName(ref.getName());
		ret.setDescription(ref.getDescription());
		ret.setTagsList(ref.getTagsList());
		ret.setType(ref.getRefType());
		return ret;
	}


	/**
	 * Runs the count query for the same filters with no paging or order and reads the single Long
	 * row. Any failure is logged and gives 0.
	 */
	@Override
	public int getCommunitiesCount(List<FilterTO> filterSets, List<String> excluded){
		log.trace("in getCommunitiesCount("+filterSets.toString()+")");
		int result = 0;
		try{
			Query q = getQuery(filterSets, excluded, true, 0, 0, "", "");
			Long temp = (Long) q.getResultList().get(0);
			result = temp.intValue();
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		log.trace("leaving getCommunitiesCount : "+result);
		return result;
	}


	
	/**
	 * Names that occur on more than one community row.
	 */
	private List<String> getDuplicateNames() {
		String query = "select c.name from Community c group by c.name having count(c.communityUuid) > 1";
		return new ArrayList<String>(em.createQuery(query).getResultList());
	}


	
	
	/**
	 * Finds a group by case-insensitive exact name, with quotes doubled, and returns the first
	 * match or null when none exists. Exceptions are logged and rethrown.
	 */
	@Override
	public LDAPGroupTO getGroupFromDB(String groupNameExact) throws Exception { 
		log.trace("entering("+groupNameExact+")");
		try {
			String sqlQuery = "SELECT g FROM GroupProfile g WHERE LOWER(g.name) = '"+groupNameExact.toLowerCase().replace("'", "''")+"'";
			List<GroupProfile> ret = em.createQuery(sqlQuery).getResultList();
			if (ret==null) {
				log.error("Query "+sqlQuery+" returned null");
				return null;
			}
			if (ret.size()==0) {
				log.info("No match found for "+groupNameExact);
				return null;
			}
			
			LDAPGroupTO result = new LDAPGroupTO();
			GroupProfile p = ret.get(0);
			result.setName(p.getName());
			result.setUid(p.getDirectoryUuid());
			result.setRepositoryId(p.getGroupUuid());
			log.trace("leaving ("+result+")");
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw e;
		}
	}


	/**
	 * Table fragment for shared user queries with a caller-chosen alias: 'u' gives "Memberprofile
	 * u".
	 */
	@Override
	public String getJPQLUserTable(char letter) {
		return "Memberprofile "+letter;
	}


	/**
	 * These field paths hard-code the alias m, so queries combining them must name the
	 * Memberprofile entity m; the login fragments below likewise assume alias l.
	 */
	@Override
	public String getJPQLUserDetailsSelect() {
		return "m.state, m.email, m.memberUuid, m.directoryUuid, m.display, m.isExternal";
	}


	@Override
	public String getJPQLLoginTable() {
		return "Memberlogin l";
	}


	@Override
	public String getJPQLLoginUuid() {
		return "l.memberUuid";
	}


	@Override
	public String getJPQLLoginName() {
		return "l.loginname";
	}


	/**
	 * The alias-taking getters let one query refer to several user tables: 'a' gives
	 * "a.memberUuid".
	 */
	@Override 
	public String getJPQLUserUuid(char letter) {
		return letter+".memberUuid";
	}


	@Override
	public String getJPQLUserMail() {
		return "m.email";
	}


	@Override
	public String getJPQLUserGuid(char letter) {
		return letter+".directoryUuid";
	}


	/**
	 * Delegates to SQLHelper with this unit's EntityManager.
	 */
	public void clearEntityManager() {
		SQLHelper.clearEntityManager(em);
	}


	/**
	 * Runs plain SQL through SQLHelper, mapped to resultClass.
	 */
	@Override
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		log.trace("SQL: "+sqlString);
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}


	/**
	 * Returns null, so callers must handle a null report.
	 */
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles){
		return null;
	}


	@Override
	public String getJPQLUserState() {
		return "m.state";
	}

	/**
	 * Requires exactly one widgetsInfo extension for the community and throws otherwise, or when
	 * its content is null. Returns a two-element array: the parsed Document and a map from widget
	 * instance id to title. On a parse error the raw content is logged with the platform charset
	 * and the error is rethrown.
	 */
	private Object[] getCommunityWidgetXml(String communityUuid) throws Exception{
		log.trace("entering("+communityUuid+")");
		String sqlString = "SELECT w FROM LcExtension w WHERE w.communityUuid=:communityUuid AND w.extensionType='widgetsInfo'";
		List<LcExtension> extensions = em.createQuery(sqlString).setParameter("communityUuid", communityUuid).getResultList();
		if (extensions.size()>1){
			throw new Exception("There are more than 1 widget.xml for community "+communityUuid);
		}
		if (extensions.size()==0){
			throw new Exception("There is no widget.xml for community "+communityUuid);
		}
		LcExtension ext = extensions.get(0);
		byte[] byteContent = ext.getWidgetXmlContent();

		if (byteContent==null)
			throw new Exception("Byte content of widget-xml of community "+communityUuid+" is null!");
		
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(byteContent);
			Document doc = XMLParsingClass.parseXMLFeed(in);
			log.trace("Document: "+XMLParsingClass.nodeToString(doc));
			HashMap<String, String> widgetIdToNameMap = new HashMap<String, String>();
			for (LcWidget w : ext.getWidgetNames()) {
				widgetIdToNameMap.put(w.getWidgetInstanceId(), w.getTitle());
			}
			return new Object[]{doc, widgetIdToNameMap};
		} catch (Exception e) {
			String stuff = new String(byteContent);
			log.error("Content: '"+stuff+"'");
			throw e;
		}
	}
	
	
	/**
	 * Builds one widget object per /widgetsInfo/widgetInstance, with id, location and definition
	 * id taken from attributes and the name from the title map. The type is the definition id's
	 * index in SystemInfo.COMMUNITY_WIDGET_LIST cast to byte, so an unknown id gives -1. Each
	 * widget is added before its fields are filled, so an error part-way returns the widgets built
	 * so far, the last one perhaps incomplete, and only logs the error.
	 */
	@Override
	public List<CommunityWidgetTO> getCommunityWidgets(String communityUuid) {
		log.trace("entering("+communityUuid+")");
		List<CommunityWidgetTO> ret = new ArrayList<CommunityWidgetTO>();
		try {
			Object[] widgetInfo = getCommunityWidgetXml(communityUuid);
			Document doc = (Document)widgetInfo[0];
			HashMap<String, String> widgetIdToNameMap = (HashMap<String, String>)widgetInfo[1];
			
			NodeList widgets = XPathAPI.selectNodeList(doc, "/widgetsInfo/widgetInstance");
			for(int i=0; i<widgets.getLength(); i++){
				Element instance = (Element)widgets.item(i);
				CommunityWidgetTO widget = new CommunityWidgetTO();
				ret.add(widget);
				String id = instance.getAttribute("instanceId");
				widget.setUid(id);
				widget.setName(widgetIdToNameMap.get(id));
				String uiLocation = instance.getAttribute("uiLocation");
				widget.setLocation(uiLocation);
				String defId = instance.getAttribute("defIdRef");
				widget.setDefId(defId);
				widget.setCommunityUuidWithoutZipfile(communityUuid);
				widget.setType((byte)SystemInfo.COMMUNITY_WIDGET_LIST.indexOf(defId));
				log.trace("Type of "+widget+": "+widget.getType());
				
				// Copies each itemSet/item name and value pair into the widget's item set.
				NodeList items = XPathAPI.selectNodeList(instance, "itemSet/item");
				if (items != null){
					for(int j=0; j<items.getLength(); j++){
						Element item = (Element)items.item(j);
						String itemName = item.getAttribute("name");
						String itemValue = item.getAttribute("value");
						widget.getItemSet().put(itemName, itemValue);
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not parse widget-xml: "+e.getMessage(), e);
		}
		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Sets internalOnly to 0 for one community. Without database write access it only reports and
	 * returns the message. Success needs exactly one updated row. Messages go to both logWriter
	 * and the log, and the return value is "" on success or the error text.
	 */
	public String convertInternalCommunityToExternal(String uid, PrintWriter logWriter) {
		log.trace("entering("+uid+")");
		String error = "";
		if(!SystemInfo.isWriteToDatabase()){
			error = "Converting a community from internal to external requires write access to the Connections SNCOMM / COMMUNITIES database. "
					+ "The CAT administrator has disabled write access to Connections databases. Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		
		String conversionSql = "update Community c set c.internalOnly="+(short)0+" where c.communityUuid=:uid";
		logWriter.println("Update Community "+uid);
		int rows = -1;
		rows = em.createQuery(conversionSql).setParameter("uid", uid).executeUpdate();
		if (rows==1) {
			logWriter.println("-- "+conversionSql);
			logWriter.println("-- INTERNAL_ONLY 1 -> 0 where COMMUNITY_UUID="+uid);
			log.info("Successfully updated community "+uid);
		} else {
			error += "Could not update community "+uid+". There were "+rows+" entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		log.trace("leaving");
		return error;
	}

	
	/**
	 * Loads the event by primary key; an unknown uid gives null, which parseCommunityEvent passes
	 * through.
	 */
	@Override
	public CommunityEventTO loadCommunityEventDetails(String uid) {
		log.trace("entering("+uid+")");
		Event ret = (Event)em.find(Event.class, uid);
		CommunityEventTO event = parseCommunityEvent(ret, ret==null ? null : ret.getCommunity().getName());
		log.trace("leaving");
		return event;
	}
	
	/**
	 * Writes a widget's item set back into the community's widget XML. It throws without write
	 * access, or unless the instance id matches exactly one widget. The itemSet element is reused
	 * or created, each key's item is found or created, and its value is overwritten. The
	 * serialized document is then stored as bytes in the platform charset on the re-fetched
	 * extension entity.
	 */
	@NativeSqlQuery
	public void setCommunityWidgetItemSet(String communityUuid, CommunityWidgetTO widget) throws Exception {
		if(!SystemInfo.isWriteToDatabase())
			throw new Exception("Administrator allows no database write access!");
		log.trace("entering("+communityUuid+","+widget+")");
		Object[] widgetInfo = getCommunityWidgetXml(communityUuid);
		Document doc = (Document)widgetInfo[0]; 
		NodeList selectedNodes = XPathAPI.selectNodeList(doc, "/widgetsInfo/widgetInstance[@instanceId='"+widget.getUid()+"']");
		if (selectedNodes.getLength()==0) {
			throw new Exception("No widget with "+widget+" found in widget.xml of community "+communityUuid);
		}
		if (selectedNodes.getLength()>1) {
			throw new Exception("Multiple matches found for "+widget+" in widget.xml of community "+communityUuid);
		}
		Element widgetNode = (Element)selectedNodes.item(0);
		// getElementsByTagName searches all descendants, and the first itemSet found is the one
		// used.
		NodeList itemsetNodes = widgetNode.getElementsByTagName("itemSet");
		Element itemsetNode = null;
		if (itemsetNodes.getLength()==0) {
			itemsetNode = XMLParsingClass.createElement(widgetNode, "itemSet", doc);						
		} else {
			itemsetNode = (Element)itemsetNodes.item(0);
		}
		for (String key : widget.getItemSet().keySet()) {
			NodeList itemNodes = XPathAPI.selectNodeList(itemsetNode, "item[@name='"+key+"']");
			Element item = null;
			if (itemNodes.getLength()==0) {
				item = XMLParsingClass.createElement(itemsetNode, "item", doc);						
				item.setAttribute("name", key);
			} else {
				item = (Element)itemNodes.item(0);
			}	
			item.setAttribute("value", widget.getItemSet().get(key));
		}
		
		String newWidgetXml = XMLParsingClass.nodeToString(doc);

		// The entity is looked up again because getCommunityWidgetXml returns only the parsed
		// document, not the entity to update.
		String jpql = "select s from LcExtension s where s.communityUuid=:communityUuid and s.extensionType='widgetsInfo'";
		List<Object> ret = em.createQuery(jpql).setParameter("communityUuid", communityUuid).getResultList();
		if(ret.isEmpty()){
			throw new Exception("Cannot update: did not find the LcExtension entry for updating...");
		}

		LcExtension e = (LcExtension) ret.get(0);
		e.setWidgetXmlContent(newWidgetXml.getBytes());
		em.persist(e);
		log.info("Successfully updated widgetXml for "+widget+" with "+newWidgetXml);
	}

	/**
	 * The JPQL reads "Update Memberprofile a set a.isExternal=0 where a.directoryUuid='...'",
	 * built from the alias getters. The second string is only a readable description for the log,
	 * and ModelServiceHelper runs and reports the change.
	 */
	@Override
	public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
		String featureName = "Communities";
		String jpqlString = "Update "+getJPQLUserTable('a')+" set a.isExternal=0 where "+getJPQLUserGuid('a')+"='"+guid.replace("'", "''")+"'";
		String sqlString = "SNCOMM.MEMBERPROFILE ISEXTERNAL: 1 -> 0 for DIRECTORY_UUID='"+guid+"'";
		ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
	}
}
