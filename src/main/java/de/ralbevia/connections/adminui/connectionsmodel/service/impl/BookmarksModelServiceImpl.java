/*
 * Reads and changes bookmark data through a JPA entity manager bound to the "dogear" persistence
 * unit, under the class-level transaction settings on "dogeartxManager". getBookmarks and
 * countBookmarks share createQuery, which ORs together the per-filterset conditions built by
 * parseFilterSet, adds an exclusion list and, for page queries, ordering and a result range.
 * getBookmarks then loads each returned id as a Link and maps it to transfer objects through
 * parseLinkToBookmarkTO and parsePersonToMemberTO. Other methods serve title and URL lookups,
 * login deletion and turning an external user into an internal one, and return JPQL fragments that
 * name the Person and Personlogin entities for shared query builders.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks.Link;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks.Person;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks.Personlogin;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.bookmarks.PersonloginPK;
import de.ralbevia.connections.adminui.shared.to.BookmarkTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Model service implementation for the "bookmarks" feature. 
 */
@Transactional(value="dogeartxManager", readOnly=true )
@Service("bookmarksModelService")
@Scope("singleton")
public class BookmarksModelServiceImpl implements BookmarksModelService  {
	/** entityManager, injected by container <br>
	 * 	 (assigned to persistence.xml entityManager and persistenceUnit (unitName) "dogear" ) */
	@PersistenceContext(unitName = "dogear")
	protected EntityManager em;

	/**
	 * getClass() names the logger after the runtime class, so a subclass logs under its own name.
	 */
	protected Log log = LogFactory.getLog( getClass() );

	@Override
	public List<String> getBookmarksDB(String like) {
		// Starts as an empty list, so a failing query returns an empty list rather than null.
		List<String> ret = new ArrayList<String>();
		try {
			// Both the title and the input are lowercased, so the match ignores case, and DISTINCT
			// collapses titles shared by several links.
			String sql = "SELECT DISTINCT l.title FROM Link l WHERE LOWER(l.title) LIKE '"
					+ SQLHelper.escapeStringAndWildcards(like.toLowerCase()) + "' ORDER BY l.title ASC";  
			log.trace("SQL query: " + sql);
			Query q = this.em.createQuery(sql);
			// Caps the lookup results at Constants.TYPEAHEAD_MAX.
			q.setMaxResults(Constants.TYPEAHEAD_MAX);
			ret = q.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public List executeQuery(String query) {
		log.trace("query: " + query);
		return SQLHelper.executeQueryHelper(em, query);
	}
	
	@Override
	public String deleteLogin(String guid, String login) throws Exception {
		try{
			// get the person id for the member guid
			String sql = "SELECT m.personId FROM Person m WHERE m.memberId = :guid";
			Query q = this.em.createQuery(sql);
			q.setParameter("guid", guid);
			// A guid could match several persons, but only the first personId is used.
			List result = q.getResultList();
			if (result.size() > 0) {
				String id = result.get(0).toString();
		
				// Looks up the login exactly as given first, then retries in lowercase. Returns an
				// empty string on success and a message if the guid is unknown, but throws if
				// neither login form exists.
				Personlogin p = em.find(Personlogin.class, new PersonloginPK(id,
						login));
				if (p == null)
					// try again with lowercase login
					p = em.find(Personlogin.class, new PersonloginPK(id, login
							.toLowerCase()));
				if (p == null)
					throw new Exception("There is no PersonLogin for " + id
							+ "," + login);
				em.remove(p);
				// Flushing sends the delete to the database now, so a database error surfaces
				// inside this call.
				em.flush();
				return "";
			}
			else{
				return "Could not find guid '" + guid + "'.";
			}
		}
		catch(Exception e){
			throw e;
		}
	}

	@Override
	public List<BookmarkTO> getBookmarks(List<FilterTO> filtersets,
			List<String> excludeIDs, int start, int pageSize,
			boolean sortAscending, String sortOrder) throws Exception {
		log.trace("Entering");
		List<BookmarkTO> ret = new ArrayList<BookmarkTO>();
		try{
			// Each page row is [linkId, lowercased title]; only the id is used here.
			Query query = createQuery(filtersets, excludeIDs, start, pageSize, sortAscending, sortOrder, false); 
			List<Object[]> result = query.getResultList();
			for(Object[] l: result){
				try{
					String uid = (String)l[0];
					if (uid==null)
						throw new Exception("No UID found!");
					String uidSql = "SELECT l FROM Link l WHERE l.linkId = :uid";
					// Each link is loaded by its own query. getSingleResult throws if the id no
					// longer matches exactly one link, and the catch below handles that.
					Link link = (Link)em.createQuery(uidSql).setParameter("uid", uid).getSingleResult();
					ret.add(parseLinkToBookmarkTO(link));		
				}
				catch(Exception ex){
					// A row that fails is logged and skipped, so the list can be shorter than
					// pageSize.
					log.error("Could not parse returned link no. " + result.indexOf(l),ex);
				}
			}
			log.trace("Returning " + ret.size() + " bookmarks");
			return ret;
		}
		catch(Exception e){
			log.trace("Could not load bookmarks. Cause: " + e.getMessage(),e);
			throw e;
		}
	}	
	
	/**
	 * Creates a BookmarkTO from the retrieved Link object
	 * @param l Link
	 * @return the generated TO
	 */
	private static BookmarkTO parseLinkToBookmarkTO(Link l){
		BookmarkTO b = new BookmarkTO();
		b.setName(l.getTitle());
		b.setUid(l.getLinkId());
		b.setHref(l.getUrl().getHref());
		List<TagTO> tags = new ArrayList<TagTO>();
		String tagText = l.getTagtext();
		if (tagText!=null){
			// Tags are separated by single spaces, so repeated spaces give empty pieces, which are
			// skipped. For example, "java  web" splits into "java", "" and "web" and yields two
			// tags.
			String[] split = tagText.split(" ");
			for(String t: split){
				if (!t.trim().isEmpty()){
					TagTO tag = new TagTO();
					tag.setName(t);
					tags.add(tag);
				}
			}
		}
		b.setTags(tags);
		// Dates are optional and stay unset when the entity has none.
		if (l.getCreatedDate()!=null)
		b.setCreationDateLong(l.getCreatedDate().getTime());
		if (l.getModifiedDate()!=null)
		b.setLastModifiedLong(l.getModifiedDate().getTime());
		// A link is private only when privateLink is exactly 1, but counts as deleted for any
		// non-zero value.
		b.setPrivate(l.getPrivateLink().shortValue()==1);
		b.setDeleted(l.getDeleted() !=0);
		b.setDescription(l.getDescription());
		b.setCreator(parsePersonToMemberTO(l.getOwner()));
		b.setOrgId(l.getOrgId());
		return b;
	}
	/**
	 * Parses a MemberTO from the retrieved Person object
	 * @param p Person
	 * @return the generated MemberTO
	 */
	private static MemberTO parsePersonToMemberTO(Person p){
		MemberTO m = new MemberTO();
		m.setEmail(p.getEmail());
		m.setName(p.getDisplayname());
		// The member's uuid is taken from the personId.
		m.setUuid((p.getPersonId()));
		m.setMemberId(p.getMemberId());
		m.setOrgId(p.getOrgId());
		m.setExternal(p.isExternal());
		return m;
	}
	
	/**
	 * With count true it selects count(l) and skips ordering and paging. For example, filtersets
	 * giving (A) and (B) plus excludeIDs ["x"] produce "SELECT l.linkId, LOWER(l.title) AS orderBy
	 * FROM Link l WHERE ((A) OR (B)) AND l.linkId NOT IN ('x') ORDER BY orderBy ASC". filtersets
	 * must not be null, or the loop throws.
	 */
	private Query createQuery(List<FilterTO> filtersets, List<String> excludeIDs, int start, int pageSize, boolean sortAscending, String sortOrder, boolean count) {
		log.trace("entering(" + excludeIDs + ", " + start + ", " + pageSize + ", " + sortAscending +", " + sortOrder + ", count:" + count);
		try{
			StringBuilder query = new StringBuilder("SELECT " + (count?"count(l)":"l.linkId, LOWER(l.title) AS orderBy") + " FROM Link l ");
			boolean where = false;
			for(FilterTO f: filtersets){
				String parsedFilter = parseFilterSet(f);
				if (!parsedFilter.isEmpty()){
					if (!where){
						query.append("WHERE (" + parsedFilter);
						where = true;
					}
					else{
						query.append(" OR " + parsedFilter);
					}
				}
			}
			// Closes the parenthesis opened with WHERE, and only when at least one filter produced
			// a condition.
			if (where)
				query.append(")");
			if (excludeIDs!=null && !excludeIDs.isEmpty()){
				query.append((where?" AND ":" WHERE ") );
				query.append("l.linkId NOT IN (");
				for(String s: excludeIDs){
					// Single quotes are doubled. The trailing comma is then replaced by the
					// closing parenthesis.
					query.append("'" + (s == null ? null : s.replace("'", "''")) + "',");
				}
				query.replace(query.length()-1,query.length(), ")");
			}
			String ASC = " ASC";
			String DESC = " DESC";
			// An empty or missing sort order means name ascending and overrides sortAscending.
			if (sortOrder==null || sortOrder.isEmpty()){
				sortOrder = "name";
				sortAscending = true;
			}
			if (!count){
				query.append(" ORDER BY ");
				// "orderBy" is the alias of LOWER(l.title), so sorting by name ignores case.
				if (sortOrder.equals("name"))
					query.append("orderBy");
				else if (sortOrder.equals("createDate"))
					query.append("l.createdDate");
				else if (sortOrder.equals("modifiedDate"))
					query.append("l.modifiedDate");
				else if (sortOrder.equals("uid"))
					query.append("l.linkId");
				query.append(sortAscending?ASC:DESC);
			}
				 
			Query ret = this.em.createQuery(query.toString());
			if (!count){
				// A start or pageSize of zero or less leaves that bound unset, which is why
				// countBookmarks can pass -1.
				if (start>0)
					ret.setFirstResult(start);
				if (pageSize>0)
					ret.setMaxResults(pageSize);
			}
			log.trace("leaving");
			return ret;
		}
		catch (Exception e) {
			log.error(e.getMessage(),e);
			// Any failure is logged and rethrown unchecked, keeping the original as the cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	/**
	 * Builds one parenthesised AND of the criteria in a filterset, or returns an empty string when
	 * none are set.
	 */
	private String parseFilterSet(FilterTO filterset) {
		log.trace("entering(" + filterset + ")");
		final String OR = " OR ";
		final String AND = " AND ";
		List<String> whereParams = new ArrayList<String>();

		String name = (String)filterset.getParameters().get("name");
		if(name!=null && !name.isEmpty()){
			whereParams.add("LOWER(l.title) like '" + SQLHelper.escapeStringAndWildcards(name).toLowerCase() + "'");  
		}
		String user = (String)filterset.getParameters().get("memberNameEmail");
		if (user != null && !user.isEmpty()) {
			// When the parsed member has a memberId, matching is by exact owner memberId.
			// Otherwise it matches on the display name, or on the display name OR the email when
			// an email is given.
			MemberTO m = MemberTO.getMemberTOFromString(user);
			String ownername = SQLHelper.escapeStringAndWildcards(m.getName().toLowerCase());
			String mail = SQLHelper.escapeStringAndWildcards(m.getEmail().toLowerCase());
			String guid = m.getMemberId();
			if (!guid.isEmpty()){
				whereParams.add("l.owner.memberId='" + guid.replace("'", "''") + "'");
			}
			else{
				String ownerMailQuery = "";
				if (!mail.isEmpty())
					ownerMailQuery = "LOWER(l.owner.email) like '" + mail + "'";
				String ownerNameQuery = "LOWER(l.owner.displayname) like '"	+ ownername + "'";
				// For example, name "anna" with no email gives "(LOWER(l.owner.displayname) like
				// 'anna')".
				whereParams.add("(" + ownerNameQuery + (mail.isEmpty()?"":OR) + ownerMailQuery + ")");
			}
		}

		String href = (String)filterset.getParameters().get("url");
		if (href!=null && !href.isEmpty())
			whereParams.add("LOWER(l.url.href) like '" + SQLHelper.escapeStringAndWildcards(href.toLowerCase()) + "'");

		try{
			String status = (String)filterset.getParameters().get("state");
			// A missing state means 2, which adds no restriction; any other number must equal the
			// deleted flag. A non-numeric state throws inside the try, is printed, and adds no
			// condition.
			short stat = (status==null?(short)2:Short.parseShort(status.toString()));
			// 2 means all bookmarks, so no restriction on the deleted flag
			if (stat != (short) 2) {
				whereParams.add("l.deleted=" + stat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only "private" and "public" restrict privateLink; other values are ignored.
		String type = filterset.get("type");
		if (type != null && !type.isEmpty()) {
			if (type.equals("private")) {
				whereParams.add("l.privateLink=1");
			} else if (type.equals("public")) {
				whereParams.add("l.privateLink=0");
			}
		}
		// Only the presence of "orphan" matters, not its value; it keeps links whose owner has a
		// non-zero state.
		if(filterset.get("orphan")!=null){
			whereParams.add("l.owner.state<>0");
		}
			
		if (whereParams.size() == 0)
			return "";
		StringBuilder ret = new StringBuilder("(");
		for (String s : whereParams) {
			ret.append(s + AND);
		}
		// Swaps the trailing " AND " for ")", so conditions p and q become "(p AND q)".
		ret.replace(ret.length() - AND.length(), ret.length(), ")");
		return ret.toString();
	}

	@Override
	public List<String> getBookmarkUrls(String like) {
		String sqlQuery = "SELECT u.href FROM URL u WHERE u.href like :like";
		log.trace("SQL-query: " + sqlQuery + " (like: " + like + ")");
		try{
			// The input is wrapped in % on both sides and bound as a parameter. Returns null on
			// failure.
			return this.em.createQuery(sqlQuery).setParameter("like", "%" + like + "%").getResultList();
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public int countBookmarks(List<FilterTO> filtersets, List<String> excludeIDs) {
		log.trace("entering(" + filtersets + ")");
		try{
			// Count mode ignores the -1 range and the empty sort order.
			Query q = createQuery(filtersets, excludeIDs, -1, -1, true, "", true);
			Long ret = (Long)q.getSingleResult();
			log.trace("leaving " + ret);
			return ret.intValue();
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
			// -1 marks a failure, so callers can tell it apart from zero matches.
			return -1;
		}
			
	}

	// REGION JPQL specific functions: this is used for generic SQL functions
	public String getJPQLUserTable(char letter) {
		// The letter becomes the entity alias, so 'a' gives "Person a". Several fragments below
		// use fixed aliases m and l, so callers must use those aliases.
		return "Person " + letter;
	}

	public String getJPQLUserDetailsSelect() {
		return "m.state, m.email, m.personId, m.memberId, m.displayname, m.isExternal";
	}

	public String getJPQLLoginTable() {
		return "Personlogin l";
	}

	public String getJPQLLoginUuid() {
		return "l.personId";
	}

	public String getJPQLLoginName() {
		return "l.loginname";
	}

	public String getJPQLUserUuid(char letter) {
		return letter + ".personId";
	}

	public String getJPQLUserMail() {
		return "m.email";
	}

	public String getJPQLUserGuid(char letter) {
		return letter + ".memberId";
	}
	// END JPQL specific functions

	/**
	 * To force JPQL EntityManager to use the database for query, this should be called from the ModelService every time before executing a query.
	 */
	public void clearEntityManager() {
		// Delegates to SQLHelper with this service's entity manager.
		SQLHelper.clearEntityManager(em);
	}

	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		log.trace("SQL: " + sqlString);
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize,
			boolean reportNumberFiles) {
		return null;
	}

	public String getJPQLUserState() {
		return "m.state";
	}

	public void makeExternalUserToInternal(String guid, PrintWriter logWriter)
			throws Exception {
		
		String featureName = "Bookmarks";
		// Sets isExternal to 0 for the member's guid, with quotes doubled, so "ab'c" becomes
		// a.memberId='ab''c'. sqlString is a plain-text description of that change, passed to
		// ModelServiceHelper together with the JPQL.
		String jpqlString = "Update " + this.getJPQLUserTable('a') + " set a.isExternal=0 where " + this.getJPQLUserGuid('a') + "='" + (guid == null ? null : guid.replace("'", "''")) + "'";
		String sqlString = "DOGEAR.PERSON ISEXTERNAL: 1 -> 0 for MEMBER_ID='" + guid + "'";
		
		ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, this.em, logWriter);

	}
	
}
