/*
 * Reads wiki, page, member, tag, attachment, comment and policy data from the "wikis" persistence
 * unit. It builds JPQL strings, runs them on the shared EntityManager and maps the Object[] rows
 * or Library entities into transfer objects. Wiki listing goes through createQuery, which getWikis
 * and countWikis both use: each FilterTO becomes an AND-joined set of conditions, and the sets are
 * OR-joined. Page trees come from loadPagesAndTheirContentOfWiki, which links pages to their
 * parents and then fills in tags, attachment counts and comment counts through
 * loadWikiPageDetails, in batches of at most 100 page labels. A few methods write data:
 * deleteLogin, makeExternalUserToInternal, and two native SHARING_INTENT updates gated by
 * SystemInfo.isWriteToDatabase. Column positions in the SELECT constants must stay in step with
 * the converters that read them by index.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.NativeSqlQuery;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis.Library;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis.User;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.wikis.UserToLogin;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class provides operations for retrieving the wiki data from the Wikis database.
 */
@Transactional(readOnly = true, value = "wikistxManager")
@Service("wikisModelService")
@Scope("singleton")
public class WikisModelServiceImpl implements WikisModelService {

	/**
	 * Column order id, maximumSize, title is what mapObjectsToPolicy reads as indexes 0, 1 and 2;
	 * getPolicies appends an optional WHERE on alias t0.
	 */
	private static final String SELECT_POLICY = "SELECT t0.id, t0.maximumSize, t0.title FROM Policy t0";
	/**
	 * Sixteen columns over aliases a (Navigation), u (User), y (Media) and z (Library), read by
	 * position in convertSelectWikiPageSql, so reordering or inserting a column shifts every index
	 * there. Callers append one of the FROM fragments below plus their own join conditions;
	 * getWikiPages appends one more column at the end.
	 */
	private static final String SELECT_WIKI_PAGE = "SELECT a.pageId, a.parentId, a.childCount, a.displayOrder, y.title, y.summary, z.label, u.name, u.email, y.label, u.directoryId, u.state, y.fileId, y.sharingIntent, y.deleted, y.createDate";
	private static final String FROM_WIKI_PAGE = " FROM Navigation a, User u, Media y, Library z";
	/**
	 * Adds a second Media alias p so getWikiPageImmediateChildren can match the parent page by its
	 * label through a.parentId=p.id.
	 */
	private static final String FROM_WIKI_PAGE_BY_PARENT = " FROM Navigation a, User u, Media y, Library z, Media p";
	/**
	 * Six columns read by convertWikiPageAttachmentSelect. Callers must supply a FROM clause that
	 * binds alias a to MediaAttachments; getWikiPageAttachments(int,int) appends two label columns
	 * after these.
	 */
	private static final String SELECT_WIKI_ATTACHMENT = "SELECT a.uuid, a.wikiPageUuid, a.wikiUuid, a.summary, a.label, a.fileId";

	/**
	 * Orders wiki pages by descending position.
	 */
	private static final Comparator<? super WikiPageTO> wikiPageOrder = new Comparator<WikiPageTO>() {
		@Override
		public int compare(WikiPageTO o1, WikiPageTO o2) {
			if (o1 == null){
				if (o2 == null)
					return 0;
				return o2.getPosition();
			}
			if (o2 == null)
				return -1 * o1.getPosition();
			// Subtracting o1's position from o2's gives descending order: for positions 2 and 5,
			// compare(p2, p5) returns 5-2=3, so the page at position 5 sorts first.
			return o2.getPosition() - o1.getPosition();
		}
	};

	/**
	 * The container injects this manager for the "wikis" unit. Every query in this singleton runs
	 * through it, and it is the only state the methods share apart from the logger.
	 */
	@PersistenceContext(unitName = "wikis")
	protected EntityManager em;
	
	protected static Log log = LogFactory.getLog(WikisModelServiceImpl.class);
	
	/**
	 * Creates a new WikiPageTO object from the passed object array and fills it with the values of the object array. 
	 * The definition of the object[] is equal to the SELECT_WIKI_PAGE SQL-fragment.
	 * @param obj The object array containing the database values of one Wikipage.
	 * @return A new Created WikiPageTO with uuid, name, summary and wiki set.
	 */
	private static WikiPageTO convertSelectWikiPageSql(Object[] obj, WikiTO wiki) {
		// Maps one SELECT_WIKI_PAGE row into a page. Most string columns turn null into "", and
		// each id column is passed through formatUuidToMinusString so it matches the map keys used
		// by the detail loaders.
		WikiPageTO page = new WikiPageTO();
		/* Index 0 */
		String uuid = (obj[0]==null)?"":new String((String) obj[0]);
		uuid = formatUuidToMinusString(uuid);
		page.setUid(uuid);
		/* Index 1 */
		String parentUuid;
		// The parent is a placeholder WikiPageTO that carries only the formatted uid;
		// loadPagesAndTheirContentOfWiki later looks that uid up to find the real parent object. A
		// null parentId marks a top-level page.
		if (obj[1]!=null){
			parentUuid = new String((String) obj[1]);
			parentUuid = formatUuidToMinusString(parentUuid);
			WikiPageTO parent = new WikiPageTO();
			parent.setUid(parentUuid);
			page.setParent(parent);
		}else{
			page.setParent(null);
		}
		/* Index 2 */
		page.setNumberChildren((obj[2]==null)?0:(Integer)obj[2]);
		/* Index 3 */
		page.setPosition((obj[3]==null)?0:(Integer)obj[3]);
		/* Index 4 */
		String name = (obj[4]==null)?"":(String) obj[4];
		page.setName(name);
		// The same title is stored both as the current name and as the original name, so the two
		// start out equal.
		page.setOriginalPageName(name);
		/* Index 5 */
		page.setSummary((obj[5]==null)?"":(String) obj[5]);
		/* Index 6 */
		if (obj[6]!=null && wiki!=null){
			String wikiLabel = (String) obj[6];
			log.trace("wiki of page " + page.getName() + " is " + wikiLabel);
			page.setWiki(wiki);
			page.setOriginalWikiName(wiki.getName());
			page.setOriginalWikiLabel(wiki.getLabel());
			page.setOriginalWikiUuid(wiki.getUid());
		}else{
			page.setWiki(new WikiTO());
		}
		/* Index 7 */
		String ownerName = (obj[7]==null)?"":(String) obj[7];
		/* Index 8 */
		String ownerEmail = (obj[8]==null)?"":(String) obj[8];
		/* Index 10 */
		String ownerGUID = (obj[10]==null)?"":(String) obj[10];
		/* Index 11 */
		MemberTO creator = new MemberTO();
		// The creator is built from the name, email and directoryId columns. Column 11, the user
		// state, is unboxed as a Short with no null check, and state 1 marks the creator as
		// deleted.
		creator.setName(ownerName);
		creator.setEmail(ownerEmail);
		creator.setMemberId(ownerGUID);
		creator.setDeleted((Short)obj[11] == 1);
		page.setCreator(creator);
		/* Index 9*/
		String label = (obj[9]==null)?"":(String) obj[9];
		page.setLabel(label);
		/* Index 12*/
		String fileId = (String) obj[12];
		// Only a non-null file id gets a path. The id is first hyphenated and then turned into a
		// file-system location under the WIKIS_CONTENT_DIR setting by Convertor.
		if (fileId!=null){
			fileId = formatUuidToMinusString(fileId);
			String fileSystemUrl = Convertor.convertFileIdToFilePath("WIKIS_CONTENT_DIR", fileId);
			page.setFileSystemUrl(fileSystemUrl);
		}
		/* Index 13*/
		Short sharingIntent = (Short) obj[13];
		// A page counts as external when SHARING_INTENT is 1, which is the value
		// convertInternalPageToExternal writes. Columns 13 and 14 are unboxed without null checks,
		// so rows must carry values in them.
		page.setExternal(sharingIntent==1);
		/* Index 14*/
		page.setDeleted(((Byte)obj[14]).byteValue() == 1);
		
		/* Index 15 */
		page.setCreationDateLong((obj[15] instanceof Date)?((Date)obj[15]).getTime():-1);
		return page;
	}
	
	@Override
	public List<String> getWikiesPoliciesDB(String query) {
        // Typeahead lookup of policy titles. The lowercased input is escaped with SQLHelper and
        // used as a LIKE pattern. The second column LOWER(title) exists only to give
        // case-insensitive ordering; only column 0 is returned.
        Query q = em.createQuery("select x.title, LOWER(x.title) AS orderBy from Policy x where lower(x.title) like '" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' order by orderBy asc");
        // Caps the typeahead list at Constants.TYPEAHEAD_MAX rows.
        q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> res = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for (Object[] o : res){
			// Rows whose title is not a String, including null titles, are dropped rather than
			// added as null.
			if (o[0] instanceof String)
				ret.add((String)o[0]);
		}
		return ret;
	}

	@Override
	public List<PolicyTO> getPolicies(String param, String value) {
		List<PolicyTO> policies = new ArrayList<PolicyTO>();
		
		try {
			StringBuffer query = new StringBuffer();
			// Filter
			if (param != null && !param.equals("") && value != null) {
				// The field name is concatenated into the JPQL as a column, so it is first limited
				// to identifier characters by isFieldName. For example, param "title" with value
				// "Default" produces " where lower(t0.title)='default'". An empty or null param
				// returns every policy.
				if (!isFieldName(param)) {
					throw new IllegalArgumentException("Invalid policy field: " + param);
				}
				query.append(" where lower(t0." + param + ")='"
						+ SQLHelper.escapeString(value.toLowerCase()) + "'");
			}

			List<Object[]> objectList = getObjectList(SELECT_POLICY
					+ query.toString());
			for (Object[] objects : objectList) {
				policies.add(mapObjectsToPolicy(objects));
			}

		} catch (RuntimeException e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		
		return policies;
	}
	
	@Override
	public List<String> getWikiesDB(String query) {
        Query q = em.createQuery("select x.title, LOWER(x.title) AS orderBy from Library x where lower(x.title) like '" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' order by orderBy asc");
        q.setMaxResults(Constants.TYPEAHEAD_MAX);
		List<Object[]> res = q.getResultList();
		List<String> ret = new ArrayList<String>();
		for (Object[] o : res){
			if (o[0] instanceof String)
				ret.add((String)o[0]);
		}
		return ret;
	}

	@Override
	public List executeQuery(String query) {
		return SQLHelper.executeQueryHelper(em, query);
	}

	/**
	 * Simple utility method that returns a list of object lists
	 * 
	 * @param query
	 *            The parametrized SQL query filtered with user inputs
	 * @return the list object list of results
	 */
	private List<Object[]> getObjectList(String query) {

		// Returns the provider's list when it has rows and a fresh empty list otherwise, so
		// callers can iterate without a null check.
		List<Object[]> objects = em.createQuery(query).getResultList();
		if (objects != null && !objects.isEmpty()) {
			return objects;
		}
		return new ArrayList<Object[]>();
	}

	private static boolean isFieldName(String name) {
		// Accepts names that start with a non-digit and contain only letters, digits and
		// underscores. For example, "maximumSize" passes, while "2size" and "title;drop" fail.
		if (name.isEmpty() || Character.isDigit(name.charAt(0)))
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	private static PolicyTO mapObjectsToPolicy(Object[] policyObject) {
		// Null columns become "". The id is hyphenated. The PolicyTO constructor takes id, title,
		// size, which is a different order from the SELECT columns.
		String id = "" + ((policyObject[0] == null) ? "" : policyObject[0].toString());
		String size = ((policyObject[1] == null) ? "" : policyObject[1].toString());
		String title = ((policyObject[2] == null) ? "" : policyObject[2].toString());
		
		return new PolicyTO(formatUuidToMinusString(id), title, size);
	}
	
	/**
	 * Formats a return value from the database with missing minus characters in the uuid to a valid uuid with minus characters, e.g.
	 * abcdef0123456789abcdef0123456789
	 * to
	 * abcdef01-2345-6789-abcd-ef0123456789  
	 * @param uuidWithoutMinus the uuid without minus characters
	 * @return the  uuid with minus characters
	 */
	private static String formatUuidToMinusString(String uuidWithoutMinus){
		// Input must not be null, because toLowerCase is called first; callers check for null
		// before calling. The result is always lowercase.
		uuidWithoutMinus = uuidWithoutMinus.toLowerCase();
		if (uuidWithoutMinus.contains("-"))
			return uuidWithoutMinus;
		// Anything already hyphenated, or not exactly 32 characters long, comes back lowercased
		// but otherwise unchanged. For example, "" stays "" and a 36-character hyphenated id
		// passes through.
		if (uuidWithoutMinus.length()!=32)
			return uuidWithoutMinus;
	    return uuidWithoutMinus.substring(0, 8)
	          + "-" + uuidWithoutMinus.substring(8, 12)
	          + "-" + uuidWithoutMinus.substring(12, 16)
	          + "-" + uuidWithoutMinus.substring(16, 20)
	          + "-" + uuidWithoutMinus.substring(20);
	}

	private static String cleanCommentAtMentions(String commentText){
		// A null comment becomes "". Otherwise each vcard mention found by
		// MentionHelper.VCARD_PATTERN is replaced by a span holding "@" plus the member name and
		// the member id.
		if (commentText == null){
			return ""; 
		}
		Matcher match = MentionHelper.VCARD_PATTERN.matcher(commentText);
		// The matcher keeps scanning the original text, not the rewritten commentText.
		// String.replace swaps every occurrence of the matched text, so a mention that repeats is
		// rewritten on its first match.
		while(match.find()){
			log.trace("Found vcard " + match.group());
			MemberTO newUser = MentionHelper.getMemberFromVcardAtMention(match.group());
			String newAtMention = "<span class=\"vcard\"><span class=\"fn\">{0}</span><span class=\"x-lconn-userid\">{1}</span></span>";
			newAtMention = newAtMention.replace("{0}", "@" + newUser.getName()).replace("{1}", newUser.getMemberId());
			/* Add the new vcard item */
			newAtMention = newAtMention.replace("{2}", "");
			newAtMention = newAtMention.replace("{3}", (CharSequence) UrlGetter.CONTEXT_ROOTS.get(7));
			commentText = commentText.replace(match.group(), newAtMention);
		}
		return commentText;
	}
	
	/**
	 * Loads all tags for all wiki pages of the passed wiki and links them together.
	 * @param pageLabelOrString The sql where clause filtering for wikipages with their labels.
	 * @param wikiLabel The wiki label.
	 * @param wikiPages The wiki pages mapped by their uuid.
	 * @return An empty string; errors are thrown.
	 */
	private String loadAllWikiPageTags(String pageLabelOrString, String wikiLabel, HashMap<String, WikiPageTO> wikiPages) throws Exception{
		// Loads tags for a batch of pages. pageLabelOrString must already be a comma-separated
		// list of quoted, escaped labels, as built by the callers, because it is placed into the
		// IN clause as is.
		String select = "SELECT t.uuid, t.tag, m.id";
		String from = " FROM Media m, Library l, MediaTags mt, Tag t";
		String where = " WHERE m.id=mt.wikiPageUuid AND mt.tagUuid=t.uuid AND m.libraryId=l.id AND m.label IN (" + pageLabelOrString + ") AND l.label='"+ SQLHelper.escapeString(wikiLabel) +"'";
		
		List<Object[]> res;
		try {
			res = em.createQuery(select + from + where).getResultList();
			for (Object[] r : res){
				TagTO tag = new TagTO();
				tag.setUid(r[0]==null?"":formatUuidToMinusString((String) r[0]));
				tag.setName(r[1]==null?"":(String) r[1]);
				// The media id is hyphenated so it matches the uid keys in wikiPages. Tags for
				// pages that are not in this batch's map are ignored.
				String wikiPageUuid=r[2]==null?null:formatUuidToMinusString((String) r[2]);
				if (wikiPageUuid!=null){
					WikiPageTO page = wikiPages.get(wikiPageUuid);
					if (page!=null){
						page.addTag(tag);
					}
				}
			}
			return "";
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	}
	/**
	 * Loads all members of a wiki and saves the result to the passed WikiTO object.
	 * @param wiki
	 * @return An empty string; errors are thrown.
	 */
	private String loadAllWikiMembers(WikiTO wiki)throws Exception{
		// Members, the community flag and both special-group roles are reset first, so calling
		// this again replaces the earlier result instead of adding to it.
		wiki.setMembers(new ArrayList<MemberTO>());
		wiki.setCommunity(false);
		wiki.setRoleAllAuthenticated("");
		wiki.setRoleAnonymous("");
		
		// Direct user grants: one row per user with a role on the library whose label matches the
		// wiki.
		String select = "SELECT u.directoryId, u.email, utr.role, l.id, u.name, u.orgId, u.state, u.type";
		String from = " FROM Library l, UserToLibraryRole utr, User u";
		String where = " WHERE l.id=utr.libraryId AND u.id=utr.userId AND " +
		  "l.label='" + SQLHelper.escapeString(wiki.getLabel()) + "'";
		try{
			List<Object[]> users = em.createQuery(select + from + where).getResultList();
			for (Object[] u: users){
				String userId = (u[0]==null)?"":(String) u[0];
				String email = (u[1]==null)?"":(String) u[1];
				int role = (u[2]==null)?0:(Integer) u[2];
				String libraryId =(u[3]==null)?"":formatUuidToMinusString((String) u[3]);
				String name = (u[4]==null)?"":(String) u[4];
				String orgId = (String) u[5];
				// State and type are unboxed without null checks. State 2 marks the wiki as a
				// community wiki and the row is not added as a member; state 1 marks the member as
				// deleted.
				short state = (Short)u[6];
				short type = (Short)u[7];
				WikiTO w = wiki;
				try{
					if (state == 2)
						w.setCommunity(true);
					else{
						MemberTO m = new MemberTO();
						m.setEmail(email);
						m.setMemberId(userId);
						m.setRole(getWikiMemberRoleString(role));
						m.setName(name);
						m.setOrgId(orgId);
						// Type 0 is treated as an external user, the same rule
						// convertUserToMemberTO applies.
						m.setExternal(type==0);
						m.setDeleted(state==1);
						w.addMember(m);
					}
				}catch(NullPointerException e){
					log.trace("Nullpointer exception! Wiki " + w + " is null!");
					log.trace("Wiki-Uuid: " + libraryId);
				}
			}
			// Second pass over group grants on the same library. Column 3 (l.id) is selected but
			// not read.
			select = "SELECT g.directoryId, g.name, gtr.role, l.id, g.type";
			from = " FROM Library l, GroupToLibraryRole gtr, Group g";
			where = " WHERE l.id=gtr.libraryId AND g.id=gtr.groupId AND " +
			  "l.label='" + SQLHelper.escapeString(wiki.getLabel()) + "'";
			List<Object[]> groups = em.createQuery(select + from + where).getResultList();
			for (Object[] g: groups){
				String groupId = (g[0]==null)?"":(String) g[0];
				String name = (g[1]==null)?"":(String) g[1];
				int role = (g[2]==null)?0:(Integer) g[2];
				short type = (g[4]==null)?0:(Short) g[4];
				
				WikiTO w = wiki;
				// The two built-in group names are matched case-insensitively and stored as
				// wiki-wide role strings instead of members.
				if (name.equalsIgnoreCase("anonymous user"))
					w.setRoleAnonymous(getWikiMemberRoleString(role));
				else if (name.equalsIgnoreCase("all authenticated users"))
					w.setRoleAllAuthenticated(getWikiMemberRoleString(role));
				else{
					MemberTO m = new MemberTO();
					m.setUuid(groupId);
					m.setMemberId(groupId);
					m.setRole(getWikiMemberRoleString(role));
					m.setName(name);
					// Group type 2 marks a plain group, and types 3 and 4 mark a community. Any
					// other type adds a member with neither flag set.
					if (type == 2)
						m.setGroup(true);
					if (type==3 || type==4)
						m.setCommunity(true);
					w.addMember(m);
				}
			}
			return "";
		}catch(Exception e) {
			throw e;
		}
	}
	
	/**
	 * Maps stored role numbers to names: 1 reader, 3 editor, 4 manager. Any other value, including
	 * 2, gives "". createWikiMemberRoleSQL filters with the same numbers.
	 */
	private String getWikiMemberRoleString(int dbRole){
		switch(dbRole){
			case 1: return "reader";
			case 3: return "editor";
			case 4: return "manager";
			default: return "";
		}
	}
	
	@Override
	public List<WikiTO> getWikis(List<FilterTO> filters, int start, int page, boolean sortAsc, String orderBy) throws Exception{
		try{
			// count=false makes createQuery select whole Library entities, with ordering and
			// paging applied.
			Query q = createQuery(filters, start, page, sortAsc, orderBy, false);
			List<Library> result = new ArrayList<Library>();
			result = (List<Library>) q.getResultList();
			
			log.trace("Found " + result.size() + " wikis");
			
			return convertLibraryToWikiTO(result);
		}catch (Exception e){
			log.error(e.getMessage(), e);
			throw(e);
		}
	}
	
	private Query createQuery(List<FilterTO> filters, int start, int pageSize, boolean sortAsc, String orderBy, boolean count) throws Exception{
		//entering
		log.trace("entering (" + filters + ", " + start + ", " + pageSize + ", "+ sortAsc + ", " + orderBy + ", " + count + ")");
		//build sql
		StringBuilder sqlQuery= new StringBuilder();
		// One builder serves both listing and counting. The count variant gets no ORDER BY and no
		// paging, so getSingleResult sees a single Long.
		if (!count)
			sqlQuery.append("SELECT w ");
		else
			sqlQuery.append("SELECT count(w) ");
		sqlQuery.append("FROM Library w ");
		
		boolean WHERE = false;
		// Each FilterTO becomes one parenthesised AND-group, and the groups are OR-joined inside
		// one outer pair of parentheses. For example, a name filter "a%" and a type filter "c"
		// give WHERE ((w.lowercaseTitle LIKE 'a%') OR (w.externalInstanceId IS NOT NULL)). Filters
		// that parse to "" are skipped, and if none remain no WHERE is written.
		if (filters!=null && !filters.isEmpty()){
			for (FilterTO f : filters){
				String parsedFilter = parseWikisFilterTO(f);
				if (!parsedFilter.isEmpty()){
					if (!WHERE){
						sqlQuery.append("WHERE (");
						WHERE = true;
					}else
						sqlQuery.append(" OR ");
					sqlQuery.append("(" + parsedFilter + ")");
				}
			}
			if (WHERE)
				sqlQuery.append(")");
		}
		if (!count){
			// UI column names map to entity paths; an unknown name falls back to the lowercase
			// title. With no orderBy at all, the order is ascending by lowercase title.
			if (orderBy!=null && !orderBy.isEmpty()){
				sqlQuery.append(" ORDER BY ");
				if (orderBy.equals("uid"))
					sqlQuery.append("w.id ");
				else if (orderBy.equals("usedSize"))
					sqlQuery.append("w.size ");
				else if (orderBy.equals("maxSize")) 
					sqlQuery.append("w.policy.maximumSize ");
				else if (orderBy.equals("name"))
					sqlQuery.append("w.lowercaseTitle ");
				else if  (orderBy.equals("createDate"))
					sqlQuery.append("w.createDate ");
				else if (orderBy.equals("modifiedDate"))
					sqlQuery.append("w.sysLastUpdate ");
				else
					sqlQuery.append("w.lowercaseTitle ");
				sqlQuery.append(sortAsc?" ASC":"DESC");
			}else
				sqlQuery.append(" ORDER BY w.lowercaseTitle ASC");
		}
		log.trace("sqlString: " + sqlQuery.toString());
		Query q = em.createQuery(sqlQuery.toString());
		if (!count){
			// A start of 0 and a pageSize of 0 or less leave the provider defaults unchanged, so
			// countWikis can pass -1 and get no limit.
			if (start > 0)
				q.setFirstResult(start);
			if (pageSize > 0)
				q.setMaxResults(pageSize);
		}
		//leaving
		log.trace("leaving");
		return q;
	}

	private static List<WikiTO> convertLibraryToWikiTO(List<Library> result) {
		List<WikiTO> ret = new ArrayList<WikiTO>();
		try{
			//check empty
			if (result==null)
				return ret;
			
			for (Library l : result){
				WikiTO w = new WikiTO();
				w.setName(l.getTitle());
				// Library ids and policy ids are hyphenated so they match the uid format used
				// elsewhere.
				w.setUid(formatUuidToMinusString(l.getId()));
				w.setPolicyId(formatUuidToMinusString(l.getPolicyId()));
				w.setCreator(convertUserToMemberTO(l.getOwnerUser()));
				if (l.getCreateDate()!=null)
					w.setCreationDateLong(l.getCreateDate().getTime());
				w.setSize(l.getSize() + "");
				w.setSummary(l.getSummary());
				w.setLabel(l.getLabel());
				// Policy and owner user are dereferenced without null checks. An exception
				// anywhere in the loop is logged by the catch below, and the wikis converted so
				// far are still returned.
				w.setMaximumSize(l.getPolicy().getMaximumSize() + "");
				w.setThemeName(l.getThemeName());
				// A wiki is flagged as a community wiki when it has an external container id. It
				// is flagged as belonging to a deleted community only when that flag is set and
				// its state is 1.
				w.setCommunity(l.getExternalContainerId()!=null);
				w.setExternalContainerId(l.getExternalContainerId());
				w.setExternalInstanceId(l.getExternalInstanceId());
				if (l.getSysLastUpdate()!=null)
					w.setLastModifiedLong(l.getSysLastUpdate().getTime());
				w.setModifier(convertUserToMemberTO(l.getLastUpdateUser()));
				w.setOwnerUserId(l.getOwnerUser().getId());
				w.setDeleted(l.getState()==1);
				w.setBelongsToDeletedCommunity(w.isCommunity() && l.getState()==1);
				ret.add(w);
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return ret;
	}

	private static MemberTO convertUserToMemberTO(User ownerUser) {
		MemberTO m = new MemberTO();
		// User state 1 maps to deleted and type 0 to external. A null user throws, which
		// convertLibraryToWikiTO's catch absorbs.
		m.setName(ownerUser.getName());
		m.setDeleted(ownerUser.getState()==1);
		m.setEmail(ownerUser.getEmail());
		m.setMemberId(ownerUser.getDirectoryId());
		m.setExternal(ownerUser.getType()==0);
		return m;
	}

	/**
	 * Parses the passed string in the FilterTO and returns an SQL fragment. 
	 */
	private String parseWikisFilterTO(FilterTO f) {
		//entering
		log.trace("entering " + f);
		//process params
		StringBuilder ret = new StringBuilder();
		
		// Reads six optional parameter keys. Each one that is present adds a condition, and the
		// conditions are AND-joined at the end.
		String wikiName = (String) f.getParameters().get("name");
		String wikilabel = (String) f.getParameters().get("uid");
		String wikiMember = (String) f.getParameters().get("memberNameEmail");
		String wikiRole = (String) f.getParameters().get("role");
		String wikiType = (String) f.getParameters().get("type");
		String communityUuid = (String) f.getParameters().get("community");
		List<String> filterSets = new ArrayList<String>();
		
		if (wikiName != null && !wikiName.isEmpty())
			filterSets.add("w.lowercaseTitle LIKE '" + SQLHelper.escapeStringAndWildcards(wikiName.toLowerCase()) + "'");
		
		if (wikilabel != null && !wikilabel.isEmpty())
			filterSets.add("LOWER(w.label) LIKE '" + SQLHelper.escapeStringAndWildcards(wikilabel.toLowerCase()) + "'");
		
		if (wikiMember != null && !wikiMember.isEmpty()){
			//the member may be prefixed with a role, separated by '|'
			int separatorIndex = wikiMember.indexOf('|');
			if (separatorIndex>0){
				//get role
				wikiRole = wikiMember.substring(0, separatorIndex);
				//get user 
				wikiMember = wikiMember.substring(separatorIndex + 1);
			}
			MemberTO m = MemberTO.getMemberTOFromString(wikiMember);
			// Name and email are escaped for LIKE here, before createWikiMemberRoleSQL places them
			// into the query as they are. The group pattern reuses the name only when the parsed
			// member is a group; the guid is escaped later.
			String name = SQLHelper.escapeStringAndWildcards(m.getName().toLowerCase());
			String email = SQLHelper.escapeStringAndWildcards(m.getEmail().toLowerCase());
			String group = m.isGroup() ? name : "";
			String guid = m.getMemberId();
			if (wikiRole==null)
				wikiRole="";
			filterSets.add("(" + createWikiMemberRoleSQL(guid, name, email, group, wikiRole) + ")");
		}
		if (wikiType!=null && !wikiType.isEmpty()){
			// "c" keeps wikis with an external instance id and "w" keeps those without one. Any
			// other value adds no condition.
			if (wikiType.equals("c"))
				filterSets.add("w.externalInstanceId IS NOT NULL");
			if (wikiType.equals("w"))
				filterSets.add("w.externalInstanceId IS NULL");
		}
		// The presence of the "orphan" key alone triggers this: stand-alone wikis, other than the
		// one labelled typedefaultdata, that have no active (state 0) user holding role 4.
		if (f.containsKey("orphan")){
			filterSets.add("w.externalInstanceId IS NULL");
			filterSets.add("w.label <> 'typedefaultdata'");
			filterSets.add("w.id NOT IN (SELECT DISTINCT utl.libraryId FROM UserToLibraryRole utl, User u WHERE u.id=utl.userId AND u.state=0 AND utl.role=4)");
		}
		if (communityUuid!=null && !communityUuid.isEmpty()){
			// COMMUNITY Search
			filterSets.add("w.externalInstanceId IS NOT NULL");
			// A community search keeps wikis on which the group whose directoryId equals the given
			// uuid holds role 4.
			filterSets.add("w.id IN (SELECT DISTINCT l.id FROM Library l, GroupToLibraryRole gtr, Group g WHERE l.id=gtr.libraryId AND g.id=gtr.groupId AND gtr.role=4 AND g.directoryId='" + SQLHelper.escapeString(communityUuid) + "')");
		}

		// Example: a name filter plus type "w" yields "w.lowercaseTitle LIKE '…' AND
		// w.externalInstanceId IS NULL".
		boolean and = false;
		for (String s : filterSets){
			//parse set of filters and connect them with AND
			ret.append((and?" AND ":"") + s);
			and = true;
		}
		//leaving
		log.trace("leaving");
		return ret.toString();
	}
	
	private String createWikiMemberRoleSQL(String guid, String name, String email,
			String group, String wikiRole){
		StringBuilder ret = new StringBuilder();

		// The owner clause is added only for an empty role, "creator" or "manager". A guid match
		// takes priority. Otherwise name and email are compared with LIKE, joined by OR when both
		// strings are identical and by AND when they differ.
		if (wikiRole.equals("") || wikiRole.equals("creator") || wikiRole.equals("manager")){
			//search for wiki creator
			if (guid !=null && !guid.isEmpty()){
				ret.append(" w.ownerUser.directoryId='" + SQLHelper.escapeString(guid) + "'");
			}else if (!name.isEmpty() || !email.isEmpty()){
				ret.append("( LOWER(w.ownerUser.name) LIKE '" + name + "' " + ((!name.equals(email))? "AND " : "OR ") + "LOWER(w.ownerUser.email) LIKE '" + email + "')");
			}
		}
		// Every role except "creator" adds membership subqueries: direct user grants, grants
		// through groups the user belongs to, and, for group members, grants to groups matched by
		// name. An empty role adds no role number condition.
		if (!wikiRole.equals("creator")){
			//members
			String nestedSelect = "SELECT utr.libraryId FROM UserToLibraryRole utr, User u WHERE u.id = utr.userId AND ";
			if (guid !=null && !guid.isEmpty()){
				nestedSelect+="u.directoryId='" + SQLHelper.escapeString(guid) + "'";
			}else{
				nestedSelect += "(LOWER(u.name) LIKE '" + name + "' ";
				if (!email.isEmpty()){
					nestedSelect += (!name.equals(email))? "AND " : "OR ";
					nestedSelect+="LOWER(u.email) LIKE '" + email + "'";
				}
				nestedSelect += ")";
			}
			if (wikiRole.equals("editor"))
				nestedSelect +=" AND utr.role=3";
			if (wikiRole.equals("manager"))
				nestedSelect +=" AND utr.role=4";
			if (wikiRole.equals("reader"))
				nestedSelect +=" AND utr.role=1";

			// " OR " goes in only when an earlier alternative exists. For example, role "editor"
			// with guid G gives "(w.id IN (… u.directoryId='G' AND utr.role=3)) OR (w.id IN (…
			// gtr.role=3))", with no owner clause.
			if (ret.length()!=0)
				ret.append(" OR ");
			ret.append("(w.id IN (" + nestedSelect + "))");

			//groups
			nestedSelect = "SELECT gtr.libraryId FROM GroupToLibraryRole gtr, User u , UserToGroup utg WHERE " +
					"u.id = utg.userId AND utg.groupId = gtr.groupId AND ";
			if (guid !=null && !guid.isEmpty()){
				nestedSelect+="u.directoryId='" + SQLHelper.escapeString(guid) + "'";
			}else{
				nestedSelect += "(LOWER(u.name) LIKE '" + name + "' ";
				if (!email.isEmpty()){
					nestedSelect += (!name.equals(email))? "AND " : "OR ";
					nestedSelect+="LOWER(u.email) LIKE '" + email + "'";
				}
				nestedSelect += ")";
			}
			if (wikiRole.equals("editor"))
				nestedSelect +=" AND gtr.role=3";
			if (wikiRole.equals("manager"))
				nestedSelect +=" AND gtr.role=4";
			if (wikiRole.equals("reader"))
				nestedSelect +=" AND gtr.role=1";

			if (ret.length()!=0)
				ret.append(" OR ");
			ret.append("(w.id IN (" + nestedSelect + "))");


			// Used only when the parsed member is a group: its name is matched against group names
			// directly.
			if (!group.isEmpty()){
				//groups by name
				nestedSelect = "SELECT gtr.libraryId FROM GroupToLibraryRole gtr, Group g WHERE " +
						"g.id=gtr.groupId AND LOWER(g.name) LIKE '" + group + "' "; 
				if (wikiRole.equals("editor"))
					nestedSelect +=" AND gtr.role=3";
				if (wikiRole.equals("manager"))
					nestedSelect +=" AND gtr.role=4";
				if (wikiRole.equals("reader"))
					nestedSelect +=" AND gtr.role=1";

				if (ret.length()!=0)
					ret.append(" OR ");
				ret.append("(w.id IN (" + nestedSelect + "))");
			}
		}
		
		return ret.toString();
	}
	
	@Override
	public int countWikis(List<FilterTO> filters) {
		log.trace("entering");
		try{
			// count=true makes createQuery ignore the sort and paging arguments. Any failure is
			// logged and returned as -1 instead of thrown.
			Query q = createQuery(filters, 0, -1, true, "name", true);
			Long o = (Long) q.getSingleResult();
			return o.intValue();
		}catch (Exception e){
			log.error(e.getMessage(), e);
			return -1;
		}
	}

	@Override
	public String deleteLogin(String guid, String login) throws Exception {
		try {
			// String.valueOf turns a null guid or login into the text "null" before escaping. Only
			// the first matching login row is removed and flushed. The return is "" on success and
			// a message when nothing matched.
			String sqlQuery = "SELECT x FROM UserToLogin x, User m WHERE m.directoryId = '" + SQLHelper.escapeString(String.valueOf(guid)) + "' AND m.id=x.userId AND x.loginId='" + SQLHelper.escapeString(String.valueOf(login)) + "'";
			Query q = em.createQuery(sqlQuery);
			List<UserToLogin> result = q.getResultList();
			if (result.size() > 0) {
				UserToLogin p = result.get(0);
				em.remove(p);
				em.flush();
				return "";
			}
			return "Could not find guid '" + guid + "'.";
		}

		catch (Exception e) {
			throw e;
		}
	}

	/**
	 * These helpers return JPQL fragments with fixed aliases: m for user details and state, l for
	 * login rows, and a caller-chosen letter for the user table, id and guid. Queries that use
	 * them must declare those same aliases.
	 */
	public String getJPQLUserTable(char letter) {
		return "User " + letter;
	}

	public String getJPQLUserDetailsSelect() {
		return "m.state, m.email, m.id, m.directoryId, m.name, m.type";
	}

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

	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		log.trace("SQL: " + sqlString);
		// Runs native SQL through SQLHelper on this unit's EntityManager. The statement is logged
		// at trace level first.
		return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
	}

	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
		//entering
		log.trace("entering(totalsize?" + reportTotalSize + ", # files: " + reportNumberFiles);
		
		List<FileReportTO> ret = new ArrayList<FileReportTO>();
		// Groups attachment counts and sizes by the user who last updated them. The same text is
		// run against MediaAttachments with state 0, and then, by swapping the entity name,
		// against RMediaAttachments with state 1.
		String sqlString = "SELECT count(m.uuid), sum(m.size), m.lastUpdateUser FROM MediaAttachments m GROUP BY m.lastUpdateUser";
		//first query: MediaAttachments
		ret = sendFileReportQuery((byte)0, sqlString, reportNumberFiles, reportTotalSize);
		//second query: RMediaAttachments
		sqlString = sqlString.replace("MediaAttachments m", "RMediaAttachments m");
		ret.addAll(sendFileReportQuery((byte)1, sqlString, reportNumberFiles, reportTotalSize));
		
		//leaving
		log.trace("leaving: " + ret.size());
		return ret;
	}

	private List<FileReportTO> sendFileReportQuery(byte featureState, String sqlString, boolean reportNumberFiles, boolean reportTotalSize) {
		log.trace("Query: " + sqlString);
		//execute
		List<Object[]> results = em.createQuery(sqlString).getResultList();
		//parse
		List<FileReportTO> ret = new ArrayList<FileReportTO>();
		for (Object[] o : results){
			FileReportTO f = new FileReportTO();
			f.setState(featureState);
			f.setFeature("wikis");
			if (reportNumberFiles)
				f.setNumberFiles((Long)o[0]);
			// Column 2 is the User entity itself. Rows without a user are logged and skipped.
			User prof = (User)o[2];
			if (prof==null){
				log.error("Member profile is null!");
				continue;
			}
			f.setGuid(prof.getDirectoryId());
			f.setName(prof.getName());
			f.setEmail(prof.getEmail()==null?"":prof.getEmail().toLowerCase());
			// Type is 1 for an active user (state 0) and 0 otherwise. Email is lowercased, and
			// null becomes "". Count and size are set only when the caller asked for them.
			f.setType(prof.getState()==0?(byte)1:(byte)0);
			if (reportTotalSize)
				f.setTotalFileSize((Long)o[1]);
			ret.add(f);
		}
		log.trace("leaving(" + ret.size() + ")");
		return ret;
	}

	public String getJPQLUserState(){
		return "m.state";
	}

	@Override
	public String loadAllPagesOfWiki(WikiTO wiki, boolean loadDeleted) throws Exception {
		// The callee catches its own exceptions and reports them in the returned string.
		return loadPagesAndTheirContentOfWiki(wiki, loadDeleted);
	}

	/**
	 * Loads all wiki pages of the passed wiki and puts them as a tree into the wiki tree. 
	 * @param wiki
	 * @param loadDeleted if false, deleted pages are skipped
	 * @return An empty string if everything is OK, otherwise the error message.
	 */
	private String loadPagesAndTheirContentOfWiki(WikiTO wiki, boolean loadDeleted){
		// Selects every page of the wiki by label. Unless loadDeleted is set, deleted pages are
		// excluded both in SQL and again after conversion.
		String select = SELECT_WIKI_PAGE + FROM_WIKI_PAGE; 
		String where = " WHERE a.pageId=y.id AND a.wikiId=z.id AND y.ownerUserId=u.id AND " +
		  "z.label='" + SQLHelper.escapeString(wiki.getLabel()) + "'";
		if (!loadDeleted)
			where += " AND y.deleted=0";
		
		String queryString = select + where;
		log.trace("Query: " + queryString);
		String error = "";
		try{
			Query q = em.createQuery(queryString);
			List<Object[]> result = q.getResultList();
			if (result == null){
				log.trace("SQL-return for query: " + null);
				return "Result of loading all wikiPages: " + null;
			}
			HashMap<String, WikiPageTO> ret = new HashMap<String, WikiPageTO>();
			log.trace("Returned " + result.size() + " Wikipages.");
			for (Object[] obj : result){
				WikiPageTO page = convertSelectWikiPageSql(obj, wiki);
				if (!loadDeleted && page.isDeleted())
					continue;
				// Keyed by hyphenated uid, which is the same key the parent placeholders and the
				// detail loaders use.
				ret.put(page.getUid(), page);
			}
			
			StringBuilder wikiPageLabelBuilder = new StringBuilder(); 
			int count=0;
			HashMap<String, WikiPageTO> pages = new HashMap<String, WikiPageTO>(); 
			// Top-level pages are attached to the wiki and the others to their resolved parent. A
			// page whose parent is missing from the map is logged and left out of the tree, but it
			// still goes into the detail batch.
			for (WikiPageTO page : ret.values()){
				//set parent
				if (page.getParent()==null){
					wiki.addChild(page);
				}else{
					WikiPageTO tempParent = page.getParent();
					WikiPageTO parent = ret.get(tempParent.getUid());
					if (parent != null){
						parent.addChild(page);
					}else{ 
						log.trace("ERROR: Could not find the parent page " + tempParent.getUid() + " of wikipage " + page);
					}
				}

				//build the sql where condition for getting all details
				if (count<100){
					wikiPageLabelBuilder.append((count==0 ? "" : ",") + "'" + SQLHelper.escapeString(page.getLabel()) + "'");
					count++;
					pages.put(page.getUid(), page);
				}
				// Runs the batch and starts a fresh label list and map, so each detail query sees
				// only its own pages.
				if (count==100){
					//run query
					String labelOrString = wikiPageLabelBuilder.toString();
					error += loadWikiPageDetails(labelOrString, wiki.getLabel(), pages);
					count = 0;
					wikiPageLabelBuilder = new StringBuilder();
					pages = new HashMap<String, WikiPageTO>(); 
				}
			}
			//last runs
			if (pages.size()>0){
				//run query
				error += loadWikiPageDetails(wikiPageLabelBuilder.toString(), wiki.getLabel(), pages);
			}

			//sort
			wiki.sortChildrenByPosition();
			
			//return
			log.trace("leaving");
			return error;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Failures come back as a message string, not an exception.
			return "Could not load the page hierarchy of Wiki " + wiki + ": " + e.getMessage();
		}
	}
	
	/**
	 * The three loaders run in separate try blocks, so a failure in one still lets the others fill
	 * their values. Messages start with "<br>" because they are joined into one HTML-formatted
	 * error string.
	 */
	private String loadWikiPageDetails(String labelOrString, String wikiLabel, HashMap<String, WikiPageTO> pages){
		String error = "";
		
		try{
			error += loadAllWikiPageTags(labelOrString, wikiLabel, pages);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			error += "<br>Could not load the wiki page tags: " + e.getMessage();
		}
		
		try{
			error += loadAllAttachmentCountsOfWikiPages(labelOrString, wikiLabel, pages);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			error += "<br>Could not load attachment documents of pages: " + e.getMessage();
		}
		
		try{
			error += countWikiPageComments(labelOrString, wikiLabel, pages);
		}catch(Exception e){
			log.error(e.getMessage(), e);
			error += "<br>Could not load attachment documents of pages: " + e.getMessage();
		}
		
		return error;
	}

	private String countWikiPageComments(String pageLabelString, String wikiLabel, HashMap<String, WikiPageTO> pages) {
		// An empty batch returns without running a query.
		if (pages.size() == 0)
			return "";
		String sqlQuery = "SELECT count(a), z.id ";
		sqlQuery += " FROM MediaComment a, Media z, Library l";
		sqlQuery += " WHERE a.wikiPageUuid=z.id AND a.wikiUuid=l.id AND z.label IN (" + pageLabelString + ") " +
				"AND l.label='" + SQLHelper.escapeString(wikiLabel) + "'";
		sqlQuery += " GROUP BY z.id";
		List<Object[]> results = em.createQuery(sqlQuery).getResultList();
		for (Object[] comment : results) {
			// Ids are hyphenated to match the map keys, and groups for pages outside the map are
			// ignored. For example, a group with count 3 sets numberComments to 3.
			String wikiPageUuid = comment[1] == null ? "" : formatUuidToMinusString ((String)comment[1]);
			WikiPageTO page = pages.get(wikiPageUuid);
			if (page!=null){
				Number num = (Number) comment[0];
				if (num!=null)
					page.setNumberComments((int)num.intValue());
			}
			
		}
		return "";
	}
	
	private String loadAllAttachmentCountsOfWikiPages(String pageLabelString, String wikiLabel, HashMap<String, WikiPageTO> pages){
		if (pages.size()==0)
			return "";
		String select = "SELECT count(a.uuid), a.wikiPageUuid";
		String from = " FROM MediaAttachments a, Media m, Library l";
		String where = " WHERE a.wikiPageUuid=m.id AND a.wikiUuid=l.id AND m.label IN(" + pageLabelString + ") AND l.label='" + SQLHelper.escapeString(wikiLabel) + "' GROUP BY a.wikiPageUuid";
		List<Object[]> ret  = em.createQuery(select + from + where).getResultList();
		log.trace("Found " + ret.size() + " attachments.");
		for (Object[] r : ret){
			// count() comes back as a Long and is narrowed to int. The page id is hyphenated
			// before the map lookup.
			long numberAttachments = (Long) r[0];
			String uuid= r[1]==null?"":formatUuidToMinusString((String) r[1]);
			WikiPageTO page = pages.get(uuid);
			if (page!=null){
				page.setNumberAttachments((int)numberAttachments);
			}
		}
		return "";
	}
	
	@Override
	public String loadAllDetailsOfWiki(WikiTO wiki) throws Exception {
		StringBuilder errorBuilder = new StringBuilder();
		String error = "";
		
		// The label is required because every query below selects the wiki by label.
		if (wiki.getLabel()==null || wiki.getLabel().isEmpty()) 
			throw new Exception("The wiki " + wiki + " must have its label set!");
		//unique id and name
		if (wiki.getName() == null || wiki.getUid() == null || wiki.getName().isEmpty() || wiki.getUid().isEmpty()){
			String sqlString = "SELECT l FROM Library l WHERE l.label='" + SQLHelper.escapeString(wiki.getLabel())+ "'";
			List<Library> libs = (List<Library>) em.createQuery(sqlString).getResultList();
			if (libs==null || libs.isEmpty())
				throw new Exception("Could not find a wiki with label " + wiki.getLabel());
			List<WikiTO> wikis = convertLibraryToWikiTO(libs);
			JSONSerializer.JSONObject wikiJson = wikis.get(0).getJSONMap(false);
			wiki.initializeFromJson(wikiJson);
			log.trace("Loaded name or uid from wiki: " + wiki + " (label: " + wiki.getLabel());
		}
		
		//totalNumberChildren
		String sqlString = "SELECT count(m.id), sum(m.commentCnt), sum(m.additionalFileCnt) FROM Media m, Library l WHERE m.libraryId = l.id AND m.deleted=0 AND l.label='" + SQLHelper.escapeString(wiki.getLabel()) + "'";
		List<Object[]> results = (List<Object[]>) em.createQuery(sqlString).getResultList();
		Object[] result= results.get(0);
		wiki.setTotalNumberChildren(parseInt(result[0]));
		wiki.setTotalNumberComments(parseInt(result[1]));
		wiki.setTotalNumberAttachments(parseInt(result[2]));

		//all wiki tags, members
		error = loadWikiTagsAndMembers(wiki);
		// A tag or member error is kept in the returned string rather than stopping the load of
		// the children.
		if (!error.isEmpty())
			errorBuilder.append("<br>" + error);
		
		//immediate children of the wiki
		List<WikiPageTO> immediatepages = getWikiPageImmediateChildren(wiki, wiki);
		wiki.getChildren().clear();
		for (WikiPageTO page : immediatepages){
			wiki.addChild(page);
		}
		wiki.sortChildrenByPosition();
		
		log.trace("leaving " + wiki);
		return errorBuilder.toString();
	}
	
	private static int parseInt(Object o){
		// Any Number becomes its int value, while null or a non-number gives -1. For example, a
		// Long 42 gives 42.
		return (o instanceof Number)?((Number)o).intValue():-1;
	}

	/**
	 * Adds tags first and then members. A failure in either step comes back as a message instead
	 * of an exception.
	 */
	private String loadWikiTagsAndMembers(WikiTO wiki){
		log.trace("entering(" + wiki + ")");
		String select = "SELECT t.uuid, t.tag";
		String from = " FROM Library l, LibraryTags lt, Tag t";
		String where = " WHERE l.id=lt.wikiUuid AND lt.tagUuid=t.uuid AND l.label='" + SQLHelper.escapeString(wiki.getLabel()) + "'";
		
		List<Object[]> res = null;
		try{
			res = em.createQuery(select + from + where).getResultList();
		} catch(Exception e){
			log.error(e.getMessage(), e);
			return "Could not load wiki tags: " + e.getMessage();
		}
		if (res==null)
			return "Could not load tags: SQL statement returned null";
		for (Object[] r : res){
			TagTO tag = new TagTO();
			tag.setUid(r[0]==null?"":formatUuidToMinusString((String) r[0]));
			tag.setName(r[1]==null?"":(String) r[1]);
			wiki.addTag(tag);
		}
		
		try {
			return loadAllWikiMembers(wiki);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return "Could not load wiki members: " + e.getMessage();
		}
	}

	@NativeSqlQuery
	public String convertInternalPageToExternal(WikiPageTO page, PrintWriter logWriter) {
		//entering
		log.trace("entering(" + page + ")");
		String error = "";
		// With writes disabled, the message is written to logWriter and returned, and no SQL runs.
		if (SystemInfo.isWriteToDatabase() == false) {
			error = "Converting a page from internal to external requires write access to the Connections WIKIS database. The CAT administrator has disabled write access to Connections databases. Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		//create sql
		String conversionSql = "set SHARING_INTENT=1 where ID=" + SQLHelper.getDatabaseSensitiveByteArray(page.getUid().replace("-", ""));
		conversionSql = "update WIKIS.\"MEDIA\" " + conversionSql;
		//execute
		logWriter.println("Update page " + page);
		int rows = -1;
		rows = em.createNativeQuery(conversionSql).executeUpdate();
		// Success means exactly one row updated. The statement and the before and after value are
		// logged with "-- ", the SQL line-comment prefix. Any other row count becomes the returned
		// error.
		if (rows==1){
			logWriter.println("-- " + conversionSql);
			logWriter.println("-- SHARING_INTENT 0 -> 1 where ID=" + page.getUid());
			log.info("Successfully updated page " + page);
		}else {
			error += "Could not update page " + page + ". There were " + rows + " entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		//leaving
		log.trace("leaving");
		return error;
	}

	@NativeSqlQuery
	public String convertInternalWikiToExternal(WikiTO wiki, PrintWriter logWriter) {
		//entering
		log.trace("entering(" + wiki + ")");
		String error = "";
		// Same write gate and logging as the page conversion, but against the LIBRARY table using
		// the wiki uid.
		if (SystemInfo.isWriteToDatabase() == false) {
			error = "Converting a wiki from internal to external requires write access to the Connections WIKIS database. The CAT administrator has disabled write access to Connections databases. Enabling write access can be done in the CAT settings, 'Installation'. ";
			log.trace(error);
			logWriter.println(error);
			return error;
		}
		//create sql
		String conversionSql = "update WIKIS.LIBRARY set SHARING_INTENT=1 where ID=" + 
				SQLHelper.getDatabaseSensitiveByteArray(wiki.getUid().replace("-", ""));
		//execute
		logWriter.println("Update wiki " + wiki);
		int rows = -1;
		rows = em.createNativeQuery(conversionSql).executeUpdate();
		// Any row count other than 1 is returned as an error, with the count included.
		if (rows==1){
			logWriter.println("-- " + conversionSql);
			logWriter.println("-- SHARING_INTENT 0 -> 1 where ID=" + wiki.getUid());
			log.info("Successfully updated wiki " + wiki);
		}else {
			error += "Could not update wiki " + wiki + ". There were " + rows + " entries updated.";
			logWriter.println(error);
			log.info(error);
		}
		//leaving
		log.trace("leaving");
		return error;
	}

	@Override
	public List<String> getWikiPageAttachmentUuids(WikiPageTO page, boolean comments) {
		//entering
		log.trace("entering(" + page + "," + comments + ")");
		//create query
		String query = "";
		String select = "SELECT a.uuid";
		// The comments flag switches the source entity from MediaAttachments to MediaComment. The
		// page is matched by its label together with its original wiki label.
		String fromWhere = getAttachmentQueryForPage(page.getLabel(), page.getOriginalWikiLabel(), comments);
		query = select + fromWhere;
		//execute
		List<Object> ret = em.createQuery(query).getResultList();
		log.trace("Found " + ret.size() + " attachments.");
		
		List<String> atts = new ArrayList<String>();
		// Depending on the provider, each result item can be a bare String or an Object[], and
		// both forms are handled.
		for (Object r : ret){
			String uuid = null;
			if (r instanceof String)
				uuid = (String) r;
			else if (r instanceof Object[])
				uuid = (String)((Object[])r)[0];
			atts.add(formatUuidToMinusString(uuid));
		}
		//leaving
		log.trace("leaving " + atts.size());
		return atts;
	}
	
	/**
	 * Creates the FROM/WHERE clause of the attachment/comment query for the passed page and wiki label.
	 * @param wikiPageLabel
	 * @param wikiLabel
	 * @param comment if true FROM MediaComment, if false FROM MediaAttachments
	 * @return the FROM/WHERE clause
	 */
	private static String getAttachmentQueryForPage(String wikiPageLabel, String wikiLabel, boolean comment){
		// Example: comment=true gives " FROM MediaComment a, Media m, Library l WHERE
		// a.wikiPageUuid=m.id AND a.wikiUuid=l.id AND m.label ='…' AND l.label='…'".
		String from = " FROM Media"+(comment?"Comment":"Attachments")+" a, Media m, Library l";
		String where = " WHERE a.wikiPageUuid=m.id AND a.wikiUuid=l.id AND m.label ='" + SQLHelper.escapeString(wikiPageLabel) +"'" +
		  " AND l.label='" + SQLHelper.escapeString(wikiLabel) + "'";
		return from + where;
	}

	@Override
	public List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page) {
		//entering
		log.trace("entering(" + page + ")");
		//create query
		String select = SELECT_WIKI_ATTACHMENT;
		// Relies on page.getOriginalWikiLabel, which convertSelectWikiPageSql sets only when a
		// wiki was passed to it.
		String fromWhere = getAttachmentQueryForPage(page.getLabel(), page.getOriginalWikiLabel(), false);
		//execute query
		List<Object[]> ret = em.createQuery(select + fromWhere).getResultList();
		//parse result
		log.trace("Found " + ret.size() + " attachments.");
		List<WikiPageAttachmentTO> atts = new ArrayList<WikiPageAttachmentTO>();
		for (Object[] r : ret){
			WikiPageAttachmentTO att = convertWikiPageAttachmentSelect(r);
			atts.add(att);
		}
		//leaving
		log.trace("leaving " + atts.size());
		return atts;
	}
	
	/**
	 * Given an array of objects with the result of SELECT_WIKI_ATTACHMENT, the function returns a WikiPageAttachmentTO containing all the information. 
	 * @param r
	 * @return the attachment
	 */
	private static WikiPageAttachmentTO convertWikiPageAttachmentSelect(Object[] r){
		WikiPageAttachmentTO att = new WikiPageAttachmentTO();
		// Id columns are hyphenated and text columns turn null into "".
		att.setUid(r[0]==null?"":formatUuidToMinusString((String) r[0]));
		att.setWikiPageUuid(r[1]==null?"":formatUuidToMinusString((String) r[1]));
		att.setWikiUuid(r[2]==null?"":formatUuidToMinusString((String) r[2]));
		att.setSummary(r[3]==null?"":(String) r[3]);
		att.setTitle(r[4]==null?"":(String) r[4]);
		//get filePath
		String fileId = (String) r[5]; 
		log.trace("fileId: " + fileId);
		// A file id gives both a file-system path and a MIME type, which StreamUtils reads from
		// the file at that path.
		if (fileId!=null){
			//convert to valid uuid
			fileId = formatUuidToMinusString(fileId);
			//get directory
			att.setFileSystemUrl(Convertor.convertFileIdToFilePath("WIKIS_CONTENT_DIR", fileId));
			//get mimetype
			att.setMimeType(StreamUtils.getMimetypeFromFile(new File(att.getFileSystemUrl())));
		}
		return att;
	}

	@Override
	public List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page) {
		//entering
		log.trace("entering(" + page + ")");
		//execute query
		String sqlQuery = "SELECT a.uuid, a.wikiPageUuid,  a.wikiUuid, a.commentText, a.title, a.isDeleted, u.directoryId, u.name, u.email, a.createDate ";
		sqlQuery += " FROM MediaComment a, Media z, Library l, User u";
		sqlQuery += " WHERE a.wikiPageUuid=z.id AND a.ownerUuid=u.id AND z.label ='" + SQLHelper.escapeString(page.getLabel()) +"'";
		sqlQuery += " AND a.wikiUuid=l.id AND l.label='" + SQLHelper.escapeString(page.getOriginalWikiLabel())+ "'";
		sqlQuery += " ORDER BY a.createDate asc";
		List<Object[]> results = em.createQuery(sqlQuery).getResultList();
		//parse result
		log.trace("Found " + results.size() + " comments.");
		List<WikiPageCommentTO> ret = new ArrayList<WikiPageCommentTO>();
		for (Object[] comment : results) {
			WikiPageCommentTO c = new WikiPageCommentTO();
			c.setUid(comment[0]==null?"":formatUuidToMinusString((String) comment[0]));
			c.setWikiPageUuid(comment[1]==null?"":formatUuidToMinusString((String) comment[1]));
			c.setWikiUuid(comment[2]==null?"":formatUuidToMinusString((String) comment[2]));
			// Comment text goes through cleanCommentAtMentions to rewrite vcard mentions.
			c.setCommentText(comment[3]==null?"":cleanCommentAtMentions((String) comment[3]));
			c.setName(comment[4]==null?"":(String) comment[4]);
			// isDeleted is read as an Integer, and any nonzero value means deleted.
			c.setDeleted(comment[5]==null?false:(Integer) comment[5]!=0);
			String ownerUuid = (comment[6]==null)?"":(String) comment[6];
			String ownername = (comment[7]==null)?"":(String) comment[7];
			String ownermail = (comment[8]==null)?"":(String) comment[8];
			MemberTO creator = new MemberTO();
			creator.setName(ownername);
			creator.setEmail(ownermail);
			creator.setMemberId(ownerUuid);
			c.setCreator(creator);
			c.setCreationDateLong((comment[9] instanceof Date)?((Date)comment[9]).getTime():-1);
			ret.add(c);
		}
		//leaving
		log.trace("leaving " + ret.size());
		return ret;
	}

	@Override
	public List<WikiPageTO> getWikiPageImmediateChildren(WikiTO parent, WikiTO wiki) throws Exception {
		//entering
		log.trace("entering(" + wiki + ")");
		//execute
		boolean isPage = parent instanceof WikiPageTO;
		String select = SELECT_WIKI_PAGE + (isPage?FROM_WIKI_PAGE_BY_PARENT:FROM_WIKI_PAGE);
		String where = " WHERE a.pageId=y.id AND a.wikiId=z.id AND y.ownerUserId=u.id AND z.label='" + SQLHelper.escapeString(wiki.getLabel()) + "' " +
				(isPage?
						"AND a.parentId=p.id AND p.label='" + SQLHelper.escapeString(parent.getLabel()) + "'" :
						"AND a.parentId IS NULL"
				) + " AND y.deleted=0";
		String queryString = select + where;
		log.trace("Query: " + queryString);
		Query q = em.createQuery(queryString);
		List<Object[]> result = q.getResultList();
		// A null result gives null, and no rows gives an empty list, so no detail query runs on an
		// empty IN list.
		if (result == null){
			log.error("SQL-return for query: " + null);
			return null;
		}
		log.trace("Returned " + result.size() + " Wikipages.");

		if (result.size()==0){
			log.trace("Page " + parent + " does not have any children.");
			return new ArrayList<WikiPageTO>();
		}
		//parse
		List<WikiPageTO> ret = new ArrayList<WikiPageTO>();
		String pageLabelString = "";
		HashMap<String, WikiPageTO> pages = new HashMap<String, WikiPageTO>();
		for (Object[] obj : result){
			WikiPageTO page = convertSelectWikiPageSql(obj, wiki);
			//update pages
			pageLabelString += (pageLabelString.isEmpty() ? "" : ",");
			pageLabelString += "'" + SQLHelper.escapeString(page.getLabel()) + "'";
			pages.put(page.getUid(), page);
			ret.add(page);
		}
		//load wiki page details
		String error = loadWikiPageDetails(pageLabelString, wiki.getLabel(), pages);
		if (!error.isEmpty()){
			throw new Exception(error);
		}
		//sort
		Collections.sort(ret, wikiPageOrder);
		
		log.trace("leaving " + ret.size());
		return ret;
	}

	@Override
	public WikiPageTO loadWikiPageMeta(WikiPageTO page, WikiTO wiki) throws Exception {
		//entering
		log.trace("entering(" + page + "," + wiki + ")");
		//execute
		String select = SELECT_WIKI_PAGE + FROM_WIKI_PAGE; 
		// Looks up one page by wiki label and page label. No match throws; with several matches,
		// all are given details and the first is returned.
		String where = " WHERE a.pageId=y.id AND a.wikiId=z.id AND y.ownerUserId=u.id AND " +
		  "z.label='" + SQLHelper.escapeString(wiki.getLabel()) + "' AND y.label='" + SQLHelper.escapeString(page.getLabel()) + "'";
		
		String queryString = select + where;
		log.trace("Query: " + queryString);
		Query q = em.createQuery(queryString);
		List<Object[]> result = q.getResultList();
		if (result == null){
			log.error("SQL-return for query: " + null);
			return null;
		}
		log.trace("Returned " + result.size() + " Wikipages.");
		
		if (result.isEmpty())
			throw new Exception("Could not find wiki page '" + page.getLabel() + "' in wiki '" + wiki.getLabel() + "'");

		//parse
		List<WikiPageTO> ret = new ArrayList<WikiPageTO>();
		String pageLabelString = "";
		HashMap<String, WikiPageTO> pages = new HashMap<String, WikiPageTO>();
		for (Object[] obj : result){
			WikiPageTO page1 = convertSelectWikiPageSql(obj, wiki);
			//update pages
			pageLabelString += (pageLabelString.isEmpty() ? "" : ",");
			pageLabelString += "'" + SQLHelper.escapeString(page1.getLabel()) + "'";
			pages.put(page1.getUid(), page1);
			ret.add(page1);
		}
		//load wiki page details
		String error = loadWikiPageDetails(pageLabelString, wiki.getLabel(), pages);
		if (!error.isEmpty()){
			throw new Exception(error);
		}
		
		log.trace("leaving " + ret.size());
		return ret.get(0);
	}

	public List<WikiPageTO> getWikiPages(int start, int pageSize) throws Exception{
		//entering
		log.trace("entering(" + start + "," + pageSize + ")");
		//execute
		String sqlQuery = SELECT_WIKI_PAGE + ", z.label FROM Navigation a, User u, Media y, Library z " +
				"WHERE a.pageId=y.id AND a.wikiId=z.id AND y.ownerUserId=u.id AND y.deleted=0";
		Query q = em.createQuery(sqlQuery);
		// Same paging rule as createQuery: a start of 0 and a size of 0 or less leave the
		// defaults.
		if (start > 0)
			q.setFirstResult(start);
		if (pageSize > 0)
			q.setMaxResults(pageSize);
		List<Object[]> result = q.getResultList();
		//parse
		List<WikiPageTO> ret = new ArrayList<WikiPageTO>();
		for (Object[] o : result){
			WikiPageTO page = convertSelectWikiPageSql(o, null);
			page.getWiki().setName((String)o[o.length-1]);
			ret.add(page);
		}
		//leaving
		log.trace("leaving " + ret.size());
		return ret;
	}

	public List<WikiPageAttachmentTO> getWikiPageAttachments(int start, int pageSize) throws Exception{
		//entering
		log.trace("entering(" + start + "," + pageSize + ")");
		//execute
		String sqlQuery = SELECT_WIKI_ATTACHMENT + ", m.label, l.label FROM MediaAttachments a, Media m, Library l";
		String where = " WHERE a.wikiPageUuid=m.id AND a.wikiUuid=l.id";
		Query q = em.createQuery(sqlQuery + where);
		if (start > 0)
			q.setFirstResult(start);
		if (pageSize > 0)
			q.setMaxResults(pageSize);
		List<Object[]> result = q.getResultList();
		//parse
		List<WikiPageAttachmentTO> ret = new ArrayList<WikiPageAttachmentTO>();
		for (Object[] o : result){
			WikiPageAttachmentTO att = convertWikiPageAttachmentSelect(o);
			// After conversion, the page and wiki uuid fields are overwritten with the two label
			// columns at the end of the row.
			att.setWikiPageUuid((String)o[o.length-2]);
			att.setWikiUuid((String)o[o.length-1]);
			ret.add(att);
		}
		
		//leaving
		log.trace("leaving " + ret.size());
		return ret;

	}

	public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
		String featureName = "Wikis";
		// The JPQL sets type 1 for the user whose directoryId matches, using alias a through the
		// helper methods. The second string describes the change as text and is passed to
		// ModelServiceHelper together with the feature name, the EntityManager and logWriter.
		String jpqlString = "Update " + getJPQLUserTable('a') + " set a.type=1 where " + getJPQLUserGuid('a') + "='" + SQLHelper.escapeString(String.valueOf(guid)) + "'";
		String sqlString = "WIKIS.\"USER\" TYPE: 3 -> 1 for DIRECTORY_ID='" + guid + "'";
		ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
		
	}

	
}
