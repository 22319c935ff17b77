/*
 * Reads blog data through a JPA entity manager bound to the "blogs" persistence unit and converts
 * entities or projected rows into transfer objects for the admin UI. List queries are assembled as
 * JPQL text by getQuery, which ORs together the conditions parseFilterSet builds for each filter
 * set and adds an exclusion list and ordering. getBlogs then maps each row with
 * parseQueryResultToBlogTO and attaches the owning community through the communities service.
 * getBlogDetails fills one blog with members, tags and bookmarks and, on request, entries and then
 * comments, which are hung onto the entries loaded just before them. Other methods cover typeahead
 * lookups, login deletion, a search for URLs inside markup, a content-directory size report and
 * unique handle generation.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Bookmark;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerComment;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerCommentRating;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerWeblogentryRating;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerWeblogentrytag;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Rollerloginname;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerloginnamePK;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Rolleruser;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Weblogentry;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Website;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogLinkTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.TextProcessor;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * This is the service for all crud operations in the blogs service
 */
@Transactional(readOnly = true, value = "blogstxManager")
@Service("blogsModelService")
@Scope("singleton")
public class BlogsModelServiceImpl implements BlogsModelService {

    /**
     * Container-injected entity manager for the "blogs" unit; every query in this singleton goes
     * through it, so all callers share the one injected instance.
     */
    @PersistenceContext(unitName = "blogs")
    protected EntityManager em;

    /**
     * Used only by loadCommunityIntoBlog, to turn a community uuid found in WebsiteAssoc into a
     * CommunityTO.
     */
    @Autowired
    @Qualifier("communitiesModelService")
    protected CommunitiesModelService communitiesModelService;

    protected Log log = LogFactory.getLog(getClass());

    /**
     * This method fetches the names of all blogs that match the given query.
     * It runs the query using the JPA Entity Manager.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public List<String> getBlogsDB(String query) {
        log.trace("entering getBlogsDB : " + query);
        List<String> result = new ArrayList<String>();

        try {
            // The lowered name is selected a second time under the alias orderBy so the sort
            // ignores case. The query text is lower-cased and passed through
            // SQLHelper.escapeStringAndWildcards before being placed inside the LIKE literal. A
            // null query throws a NullPointerException here, which the catch below logs, so the
            // caller gets an empty list.
            String sql = "SELECT DISTINCT w.name, LOWER(w.name) AS orderBy FROM Website w " +
                    "WHERE LOWER(w.name) LIKE '" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' ORDER BY orderBy ASC";
            Query q = em.createQuery(sql);
            // Caps the typeahead list at Constants.TYPEAHEAD_MAX rows.
            q.setMaxResults(Constants.TYPEAHEAD_MAX);

            // Each row is an Object[] of {name, lowered name}; only column 0 is kept, and values
            // that are not Strings are skipped.
            List<Object[]> ret = q.getResultList();
            for (Object[] o : ret) {
                if (o[ 0 ] instanceof String) {
                    result.add((String) o[ 0 ]);
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller gets whatever was collected
            // before the error.
            log.error(e.getMessage(), e);
        }

        log.trace("leaving getBlogsDB : " + result.size());
        return result;
    }

    /**
     * This methed does a query on all blog tags in the database
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public List<String> getBlogTags(String query) {
        log.trace("entering getBlogTags : " + query);
        List<String> result = new ArrayList<String>();

        try {
            // Same pattern as getBlogsDB, but sorted on the name as stored, so the order is
            // case-sensitive.
            String sql = "select distinct t.name from RollerWebsitetag t where lower(t.name) like '" + SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' order by t.name asc";
            Query q = em.createQuery(sql);
            q.setMaxResults(Constants.TYPEAHEAD_MAX);
            // The result is replaced by the query's list as a whole; if the query fails, the empty
            // list created above is returned.
            result = q.getResultList();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving getBlogTags : " + result);
        return result;
    }

    /**
     * This method gets the details of a blog: tags, members, even bookmarks and entries etc.
     */
    @Override
    public BlogTO getBlogDetails(BlogTO b, boolean getContent) {
        log.trace("entering getBlogDetails : " + b);

        try {
            // Without a uid the blog is first looked up by handle, and b is replaced by a new
            // BlogTO built from the row, so values the caller had set on its own object are not
            // carried over; callers must use the returned object.
            if (b.getUid() == null || b.getUid().isEmpty()) {

                log.trace("load standards first for " + b.getHandle());

                // Without a handle there is nothing to look up, so the input is returned unchanged
                // after logging.
                if (b.getHandle() == null || b.getHandle().isEmpty()) {
                    log.error("Please set the blog handle!");
                    return b;
                }

                // The column list must stay identical to the non-count select in getQuery, because
                // parseQueryResultToBlogTO reads positions 0 to 12 in exactly this order.
                String sql = "SELECT w.id, w.name, w.description, w.isactive, w.datecreated, w.lastmodified, r.fullname, r.emailaddress, w.handle, w.blogType, w.ideationblogStatus, w.orgId, r.extid, LOWER(w.name) AS orderBy from Website w, Rolleruser r where w.userid=r.id  AND w.handle=:handle";
                @SuppressWarnings("unchecked")
                List<Object[ ]> result = em.createQuery(sql).setParameter("handle", b.getHandle()).getResultList();

                if (result == null || result.isEmpty()) {
                    log.error("The blog could not be found in the database. Please make sure the handle '" + b.getHandle() + "' is correct!");
                    return b;
                }

                // Only the first row is used; a handle identifies one blog.
                b = parseQueryResultToBlogTO(result.get(0));
                // A new map is passed, so no community cache carries over between calls. When the
                // caller supplied a uid, this step is skipped and the owner community must already
                // be set on b.
                loadCommunityIntoBlog(b, new HashMap<String, CommunityTO>());
            }

            /*
             * get members and tags
             */
            List<MemberTO> members = getBlogMembers(b.getUid());
            // A community blog gets its owning community added as an extra member with role "15",
            // the mask parseFilterSet maps to "Owner", flagged deleted when the community is.
            if (b.isCommunity()) {
                MemberTO m = new MemberTO();
                m.setCommunity(true);
                m.setMemberId(b.getOwnerCommunity().getUid());
                m.setRole("15");
                m.setDeleted(b.isBelongsToDeletedCommunity());
                m.setName(b.getOwnerCommunity().getName());
                m.setExternal(b.getOwnerCommunity().isExternal());
                members.add(m);
                log.trace("Blog community owner: " + m);
            }

            b.setMemberTO(members);

            // Comments look up their entry in the blog's entry map, so entries must be loaded
            // before comments when content is requested.
            getBlogTags(b);
            getBlogBookmarks(b);
            if (getContent) {
                getBlogEntries(b);
                getBlogComments(b);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any failure while loading details yields null, unlike the early returns above, which
            // give back the input object.
            return null;
        }

        log.trace("leaving getBlogDetails");
        return b;
    }

    @Override
    public String getOrgId(String blogUuid) throws Exception {
        log.trace("entering(" + blogUuid + ")");
        String sqlString = "SELECT w.orgId FROM Website w WHERE w.id=:blogUuid";
        return (String) em.createQuery(sqlString).setParameter("blogUuid", blogUuid).getSingleResult();
    }

    /**
     * Appends to b.getLinks() without clearing it first, so a second call on the same BlogTO adds
     * every bookmark again. Errors are logged and the links gathered so far are kept.
     */
    private void getBlogBookmarks(BlogTO b) {
        log.trace("entering");

        String sqlString = "SELECT a FROM Bookmark a WHERE a.blogId = '" + SQLHelper.escapeString(b.getUid()) + "'";
        log.trace("sql: " + sqlString);

        try {
            @SuppressWarnings("unchecked")
            List<Bookmark> ret = em.createQuery(sqlString).getResultList();
            log.trace("Returned " + ret.size() + " bookmarks");

            for (Bookmark bookmark : ret)
                b.getLinks().add(convertBookmark(bookmark));

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving");
    }

    /**
     * Builds the reply tree in one pass. Rows come oldest first, and a reply can only find a
     * parent that was already processed, which this order provides when a reply is newer than its
     * parent. Example: A (top level) then B replying to A gives entry → A → B.
     */
    private void getBlogComments(BlogTO b) {
        log.trace("entering");

        String sqlString = "SELECT a FROM RollerComment a WHERE a.blog.id = '" + SQLHelper.escapeString(b.getUid()) + "' ORDER BY a.createDate ASC";
        log.trace("sql: " + sqlString);
        // Entry lookup by uuid, filled by getBlogEntries; it holds only POSTED entries, so
        // comments on other entries fall through to the log branch.
        HashMap<String, BlogEntryTO> entries = b.getEntriesHashmap();
        HashMap<String, BlogCommentTO> comments = new HashMap<String, BlogCommentTO>();

        try {
            @SuppressWarnings("unchecked")
            List<RollerComment> ret = em.createQuery(sqlString).getResultList();
            log.trace("Found " + ret.size() + " entries");

            for (RollerComment r : ret) {
                BlogCommentTO c = convertRollerComment(r);

                log.trace("entry the comment belongs to: " + c.getBlogEntryUuid());
                BlogEntryTO targetEntry = entries.get(c.getBlogEntryUuid());
                log.trace("Content of the hentries-hashmap: " + targetEntry);

                // a comment should know in which blog it was created.
                c.setOriginalBlogHandle(b.getHandle());
                c.setOriginalBlogName(b.getName());

                // Stored before the parent check so that later replies can find this comment as
                // their parent.
                comments.put(c.getUid(), c);

                // Replies hang under their parent comment, not the entry; top-level comments go
                // under their entry; comments with neither are only logged and are not returned
                // anywhere.
                if (c.getParent() != null) {
                    BlogCommentTO parentComment = comments.get(c.getParent().getUid());
                    parentComment.addComment(c);
                } else if (targetEntry != null) {
                    targetEntry.addComment(c);
                } else {
                    log.info("Blog " + b + ": Comment " + c + " could not find a blog entry " + c.getBlogEntryUuid() + " or a parent.");
                }
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving");
    }

    private void getBlogEntries(BlogTO b) {
        log.trace("entering(" + b.getUid() + ")");

        // Loads only entries whose status is POSTED, newest publish time first, and adds them to b
        // in that order.
        String sqlString = "SELECT a FROM Weblogentry a WHERE a.blog.id = '" + SQLHelper.escapeString(b.getUid()) + "' AND a.status='POSTED' ORDER BY a.pubtime DESC";
        log.trace("sqlString: " + sqlString);

        try {
            @SuppressWarnings("unchecked")
            List<Weblogentry> ret = em.createQuery(sqlString).getResultList();
            log.trace("Found " + ret.size() + " entries");

            for (Weblogentry r : ret) {
                BlogEntryTO e = convertWeblogentry(r);

                // Replaces the lightweight BlogTO that convertWeblogentry built from the entity
                // with the fully loaded b.
                e.setBlog(b);
                b.addBlogEntry(e);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving");
    }

    @Override
    public List<MemberTO> getBlogMembers(String uuid) {
        log.debug("entering getBlogMembers : " + uuid);
        List<MemberTO> members = new ArrayList<MemberTO>();

        String sql = "select p.userId, p.permissionMask, m.fullname, m.emailaddress, m.extid, m.orgId, m.isExternal, m.state from RollerUserPermissions p, " +
                "Rolleruser m where p.userId=m.id and p.websiteId=:uuid";
        for (Object[ ] o : (List<Object[ ]>) em.createQuery(sql).setParameter("uuid", uuid).getResultList()) {

            MemberTO m = new MemberTO();

            m.setUuid(o[ 0 ] == null ? "" : o[ 0 ].toString());
            m.setRole(o[ 1 ] == null ? "" : o[ 1 ].toString());
            m.setName(o[ 2 ] == null ? "" : o[ 2 ].toString());
            m.setEmail(o[ 3 ] == null ? "" : o[ 3 ].toString());
            m.setMemberId(o[ 4 ] == null ? "" : o[ 4 ].toString());
            m.setOrgId(o[ 5 ] == null ? "" : o[ 5 ].toString());
            // The isExternal column must come back as a Boolean and state as a non-null Short,
            // because of these casts; a state of 1 marks the member deleted.
            m.setExternal((Boolean) o[ 6 ]);
            m.setDeleted(((Short) o[ 7 ]) == 1);

            members.add(m);
        }

        log.trace("leaving getBlogMembers : " + members.size());

        return members;
    }

    /*
     * get tags
     */
    private BlogTO getBlogTags(BlogTO b) {
        log.trace("entering getBlogTags : " + b.getName());
        List<TagTO> tags = new ArrayList<TagTO>();

        String sql = "select t.id, t.name from RollerWebsitetag t where t.websiteid = '" + SQLHelper.escapeString(b.getUid()) + "'";
        for (Object[ ] o : (List<Object[ ]>) em.createQuery(sql).getResultList()) {

            TagTO tag = new TagTO(o[ 0 ].toString(), o[ 1 ].toString());
            tags.add(tag);
        }
        b.setTags(tags);

        log.trace("leaving getBlogTags : " + tags);
        return b;
    }

    /*
     * This method executes the given sql query within the Entity Manager context
     */
    @Override
    public List executeQuery(String query) {
        // Runs caller-supplied query text against the blogs unit through SQLHelper.
        return SQLHelper.executeQueryHelper(em, query);
    }

    @Override
    public String deleteLogin(String guid, String login) throws Exception {
        try {
            Query q = em.createQuery("SELECT m.id FROM Rolleruser m WHERE m.extid = :guid");
            q.setParameter("guid", guid);
            @SuppressWarnings({"unchecked"})
            List result = q.getResultList();
            if (result.size() > 0) {
                String id = result.get(0).toString();
                Rollerloginname p = em.find(Rollerloginname.class, new RollerloginnamePK(id, login));
                if (p == null) {
                    p = em.find(Rollerloginname.class, new RollerloginnamePK(id, login.toLowerCase()));
                }
                if (p == null) {
                    throw new Exception("There is no Rollerloginname for " + id + "," + login);
                }
                em.remove(p);
                em.flush();
            } else {
                return "Could not find guid '" + guid + "'.";
            }
        } catch (Exception e) {
            throw e;
        }
        return "";
    }

    @SuppressWarnings("unchecked")
    public List<AbstractTO> getBlogsForRequestParameters(HttpServletRequest request) throws Exception {
        // Logs every request parameter at trace level before the filter is built.
        Enumeration parameterNames = request.getParameterNames();
        while (parameterNames.hasMoreElements()) {
            String name = (String) parameterNames.nextElement();
            log.trace("key: " + name + ", value: " + request.getParameter(name));
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Request names are mapped onto filter keys: "id" becomes "uid" and "mail" becomes
        // "memberNameEmail".
        params.put("uid", request.getParameter("id"));
        params.put("name", request.getParameter("name"));
        // The UI value "All Roles" becomes "", which parseFilterSet treats as no permission filter
        // unless memberNameEmail carries a "role|" prefix.
        params.put("role", !"All Roles".equals(request.getParameter("role")) ? request.getParameter("role") : "");
        params.put("type", request.getParameter("type"));
        params.put("tags", request.getParameter("tags"));
        String user = request.getParameter("mail");
        params.put("memberNameEmail", user);

        FilterTO filter = new FilterTO();
        filter.setParameters(params);

        List<FilterTO> filters = new ArrayList<FilterTO>();
        filters.add(filter);

        // Start 0 and length -1 leave paging off in getQuery, so all matches are returned, sorted
        // by lowered name ascending.
        List blogs = getBlogs(filters, new ArrayList<String>(), 0, -1, "ASC", "name");

        log.trace(blogs.size() + " objects to export.");
        return blogs;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<BlogTO> getBlogs(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String asc, String orderBy) throws Exception {
        log.trace("in getBlogs(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + orderBy + ", " + asc + ")");
        List<BlogTO> result = new ArrayList<BlogTO>();

        try {
            Query q = getQuery(filterSets, excludedIDs, start, length, asc, orderBy, false);
            // Shared across all rows of this call, so a community owning several listed blogs is
            // fetched from the communities service only once.
            HashMap<String, CommunityTO> communitiesMap = new HashMap<String, CommunityTO>();
            for (Object[ ] o : (List<Object[ ]>) q.getResultList()) {
                BlogTO b = parseQueryResultToBlogTO(o);
                loadCommunityIntoBlog(b, communitiesMap);

                result.add(b);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }

        log.trace("leaving getBlogs : " + result.size());
        return result;
    }

    /**
     * Only blogs flagged as community blogs are touched. The association lookup uses
     * getSingleResult, so a blog with no association, or with several, throws; that is caught and
     * logged, leaving the placeholder community from parseQueryResultToBlogTO in place.
     */
    private void loadCommunityIntoBlog(BlogTO b, HashMap<String, CommunityTO> communitiesMap) {
        if (!b.isCommunity())
            return;

        String selectCommUid = "SELECT a.communityUuid FROM WebsiteAssoc a WHERE a.blogUuid='" + b.getUid() + "'";
        try {
            String commUuid = (String) em.createQuery(selectCommUid).getSingleResult();

            CommunityTO c = communitiesMap.get(commUuid);
            if (c == null) {
                c = communitiesModelService.getCommunity("communityUuid", commUuid);
                communitiesMap.put(commUuid, c);
            }
            // Marks the blog as belonging to a deleted community only when the community was found
            // and reports itself deleted.
            b.setBelongsToDeletedCommunity(c != null && c.isDeleted());
            b.setOwnerCommunity(c);
        } catch (Exception e) {
            log.error("Could not load community of blog " + b, e);
        }
    }

    /**
     * Reads the 14-column projection by position: id, name, description, isactive, datecreated,
     * lastmodified, fullname, emailaddress, handle, blogType, ideationblogStatus, orgId and extid;
     * the trailing orderBy column is not read. Nulls in text columns become "", null timestamps
     * become 0 and null shorts become 0.
     */
    private static BlogTO parseQueryResultToBlogTO(Object[ ] o) {
        BlogTO b = new BlogTO();

        int i = 0;

        String blogId = (String) o[ i++ ];
        String name = (String) o[ i++ ];
        String description = (String) o[ i++ ];
        Short isActive = (Short) o[ i++ ];
        java.sql.Timestamp creationDate = (java.sql.Timestamp) o[ i++ ];
        java.sql.Timestamp lastModified = (java.sql.Timestamp) o[ i++ ];
        String authorName = (String) o[ i++ ];
        String authorEmail = (String) o[ i++ ];
        String handle = (String) o[ i++ ];
        Short type = (Short) o[ i++ ];
        Short status = (Short) o[ i++ ];
        String orgId = (String) o[ i++ ];
        String authorExtId = (String) o[ i++ ];
        String communityUuid = "";

        b.setUid(blogId == null ? "" : blogId);
        b.setName(name == null ? "" : name);
        b.setDescription(description == null ? "" : description);
        b.setCreationDateLong(creationDate == null ? 0L : creationDate.getTime());
        b.setLastModifiedLong(lastModified == null ? 0L : lastModified.getTime());

        // The creator is built only from the joined Rolleruser columns: full name, email and
        // extid.
        MemberTO creator = new MemberTO();
        creator.setName(authorName);
        creator.setEmail(authorEmail);
        creator.setMemberId(authorExtId);
        b.setCreator(creator);

        b.setHandle(handle == null ? "" : handle);
        b.setType(type == null ? (short) 0 : type);
        b.setIdeationblog_status(status == null ? (short) 0 : status);
        b.setOrgId(orgId);

        // Any non-null, non-zero blogType marks a community blog; for example blogType 0 gives a
        // plain blog, while 2 gives a community blog with a placeholder community whose uid is "",
        // which loadCommunityIntoBlog later replaces.
        b.setCommunity(type != null && type != 0);
        if (b.isCommunity()) {
            CommunityTO c = new CommunityTO();
            c.setUid(communityUuid);
            b.setOwnerCommunity(c);
        }
        return b;
    }

    /*
     * returns just the number of blogs/communities the user is in
     */
    @Override
    public int getBlogsCount(List<FilterTO> filterSets, List<String> excludedIDs) {
        log.trace("in getBlogsCount(" + filterSets + ", " + excludedIDs + ")");
        int result = 0;
        try {
            Query q = getQuery(filterSets, excludedIDs, 0, 0, "", "", true);

            @SuppressWarnings("unchecked")
            Long temp = (Long) q.getResultList().get(0);
            result = temp.intValue();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving getBlogsCount : " + result);
        return result;
    }

    /**
     * Builds one JPQL query from the filter sets. Each non-empty parsed set is wrapped in
     * parentheses and ORed with the others inside a single " and (...)" group. Example: sets
     * parsing to A and B give " and ((A) or (B) )". An empty FilterTO parses to "1=1", which makes
     * the whole group match every blog.
     */
    private Query getQuery(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String asc, String orderBy, boolean count) {
        log.trace("in getQuery(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + orderBy + ", " + asc + ", " + count + ")");

        try {
            StringBuffer ejbqlString = new StringBuffer();
            if (count) {
                // The count form skips the projection and the LOWER alias, since no order clause
                // is added for counts.
                ejbqlString.append("select count(w.id) from Website w, Rolleruser r where w.userid = r.id ");
            } else {
                ejbqlString.append("SELECT w.id, w.name, w.description, w.isactive, w.datecreated, w.lastmodified, r.fullname, r.emailaddress, w.handle, w.blogType, w.ideationblogStatus, w.orgId, r.extid, LOWER(w.name) AS orderBy from Website w, Rolleruser r where w.userid=r.id ");
            }

            // true here means the opening " and (" has not been written yet; it flips after the
            // first non-empty filter set.
            boolean and = true;

            if (!filterSets.isEmpty()) {
                for (FilterTO filter : filterSets) {
                    String parsedFilter = parseFilterSet(filter);
                    if (!parsedFilter.isEmpty()) {
                        if (and) {
                            ejbqlString.append(" and (");
                            and = false;
                        } else {
                            ejbqlString.append("or ");
                        }
                        ejbqlString.append("(");
                        ejbqlString.append(parsedFilter);
                        ejbqlString.append(") ");
                    }
                }
                if (!and)
                    ejbqlString.append(")");
            }

            /*
             * ignore predefined by the user
             */
            if (excludedIDs != null && !excludedIDs.isEmpty()) {
                // Each excluded id is escaped and quoted; for example ["a","b"] gives " and w.id
                // not in ('a', 'b')". The index is advanced inside the append.
                ejbqlString.append(" and w.id not in (");
                for (int i = 0; i < excludedIDs.size(); )
                    ejbqlString.append((i == 0 ? "" : ", ") + "'" + SQLHelper.escapeString(excludedIDs.get(i++)) + "'");
                ejbqlString.append(")");
            }

            /*
             * order by
             */
            if (!orderBy.isEmpty()) {
                // Maps UI sort keys to columns; unknown keys fall back to the lowered name. Only
                // "desc", trimmed and compared ignoring case, sorts descending; anything else
                // sorts ascending. orderBy must be non-null, and asc too whenever orderBy is
                // non-empty.
                if (orderBy.equals("name"))
                    orderBy = "orderBy";
                else if (orderBy.equals("uid"))
                    orderBy = "w.id";
                else if (orderBy.equals("createDate"))
                    orderBy = "w.datecreated";
                else if (orderBy.equals("modifiedDate"))
                    orderBy = "w.lastmodified";
                else if (orderBy.equals("memberNameEmail"))
                    orderBy = "r.fullname";
                else
                    orderBy = "orderBy";

                ejbqlString.append(" order by " + orderBy + " " + ("desc".equalsIgnoreCase(asc.trim()) ? "desc" : "asc"));
            }

            log.trace("query is " + ejbqlString.toString());
            Query q = em.createQuery(ejbqlString.toString());
            // Paging applies only to the select form; start ≤ 0 and length ≤ 0 are ignored, so a
            // length of -1 returns all rows.
            if (!count) {
                if (start > 0) {
                    q.setFirstResult(start);
                }
                if (length > 0) {
                    q.setMaxResults(length);
                }
            }

            log.trace("leaving getQuery");
            return q;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Any failure, including the IllegalArgumentException from parseFilterSet, is rethrown
            // as an IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Turns one FilterTO into conditions joined by " and ". It reads the keys uid,
     * memberNameEmail, type, name, role, editorTheme, handle, tags, community and orphan. It
     * returns "" when the set is non-empty but none of those keys produces a condition.
     */
    private String parseFilterSet(FilterTO filters) {
        log.trace("in parseFilterSet(" + filters + ")");
        StringBuffer sb = new StringBuffer();

        try {
            if (filters.isEmpty())
                return "1=1";

            /*
             * get parameters
             */
            String id = filters.get("uid") != null ? filters.get("uid").toString() : "";
            String user = filters.get("memberNameEmail") != null ? filters.get("memberNameEmail").toString() : "";
            String type = filters.get("type") != null ? filters.get("type").toString() : "";
            // The name goes through escapeStringAndWildcards and is later lower-cased and compared
            // with LIKE; "%" counts as no filter.
            String name = filters.get("name") != null ? SQLHelper.escapeStringAndWildcards(filters.get("name").toString()) : "";
            String role = filters.get("role") != null ? filters.get("role").toString() : "";
            String editorTheme = filters.get("editorTheme") != null ? filters.get("editorTheme").toString() : "";
            String handle = filters.get("handle");
            if (handle == null) handle = "";

            String tags = filters.get("tags") != null ? filters.get("tags") : "";

            String communityUuid = filters.get("community");

            // "role|user" carries the role in front of the user
            int index = user.indexOf('|');

            // Example: memberNameEmail "Author|x" sets role to "Author" and user to "x",
            // overriding any separate role key.
            if (index > -1) {
                role = user.substring(0, index);
                user = user.substring(index + 1);
            }

            boolean and = false;

            if (!name.isEmpty() && !name.equals("%")) {
                sb.append(and ? " and " : "");
                sb.append("lower(w.name) like '" + name.toLowerCase() + "'");
                and = true;
            }

            // Handle is an exact, escaped match; "*" means any handle.
            if (!handle.isEmpty() && !handle.equals("*")) {
                sb.append(and ? " and " : "");
                sb.append("w.handle = '" + SQLHelper.escapeString(handle) + "'");
                and = true;
            }

            if (!user.isEmpty() && !user.equals("%")) {

                MemberTO m = MemberTO.getMemberTOFromString(user);

                sb.append(and ? " and " : "");
                sb.append("w.id in (select p.websiteId from RollerUserPermissions p, Rolleruser m where m.id=p.userId and ");

                // When the parsed member has an extid, that exact value is matched; otherwise the
                // full name, and the email when present, are matched case-insensitively with LIKE.
                if (m.getMemberId() != null && !m.getMemberId().isEmpty()) {
                    sb.append("m.extid='" + SQLHelper.escapeString(m.getMemberId()) + "'");
                } else {
                    sb.append("(lower(m.fullname) like '" + SQLHelper.escapeStringAndWildcards(m.getName().toLowerCase()) + "'");
                    if (!m.getEmail().isEmpty()) {
                        sb.append(" OR lower(m.emailaddress) like '" + SQLHelper.escapeStringAndWildcards(m.getEmail().toLowerCase()) + "'");
                    }
                    sb.append(")");
                }

                // Role names map to masks Owner 15, Author 7 and Draft 3; a numeric role string
                // then overrides that. Examples: "Author" gives 7, "7" gives 7, and "" fails to
                // parse and stays 0. A result of 0 or less adds no mask condition.
                int iRole = 0;
                if (role.equals("Owner")) {
                    iRole = 15;
                }
                if (role.equals("Author")) {
                    iRole = 7;
                }
                if (role.equals("Draft")) {
                    iRole = 3;
                }
                try {
                    iRole = Integer.parseInt(role);
                } catch (Exception e) {
                    log.trace("role '" + role + "' apparently wasn't an integer.");
                }

                if (iRole > 0) {
                    sb.append(" and p.permissionMask=" + iRole + "");
                }

                sb.append(")");

                and = true;
            }

            if (!id.isEmpty()) {
                sb.append(and ? " and " : "");
                sb.append("w.id = '" + SQLHelper.escapeString(id) + "'");
                and = true;
            }

            if (!tags.isEmpty()) {
                sb.append(and ? " and " : "");

                // Tags are comma-separated and not trimmed, and every tag must be present: "a,b"
                // yields two IN subqueries joined by " and ".
                String[ ] split = tags.split(",");
                for (int tagIndex = 0; tagIndex < split.length; tagIndex++)
                    sb.append((tagIndex == 0 ? "" : " and ") + "w.id in (select t.websiteid from RollerWebsitetag t where t.name = '" + SQLHelper.escapeString(split[ tagIndex ]) + "')");

                and = true;
            }
            if (!type.isEmpty() && !type.equals("-1")) {
                sb.append(and ? " and " : "");

                // Types are ";"-separated shorts ORed together, and "-1" means any type. Example
                // "1;2" gives "(w.blogType=1 OR w.blogType=2)"; the delete strips the trailing "
                // OR ", which is 4 characters. A non-numeric part throws NumberFormatException,
                // rethrown below as IllegalArgumentException.
                String[ ] split = type.split(";");
                if (split.length > 1)
                    sb.append("(");

                for (String s : split)
                    sb.append("w.blogType=" + Short.parseShort(s.trim()) + " OR ");
                sb.delete(sb.length() - 4, sb.length());

                if (split.length > 1)
                    sb.append(")");

                and = true;
            }
            if (!editorTheme.isEmpty()) {
                sb.append(and ? " and " : "");
                sb.append("w.editorTheme='" + SQLHelper.escapeString(editorTheme) + "' ");
                and = true;
            }

            // Only the presence of the orphan key counts. It selects blogType 0 blogs whose id
            // does not start with the given literal prefix and for which no user with state 0
            // holds mask 15.
            if (filters.get("orphan") != null) {
                sb.append(and ? " and " : "");
                sb.append("w.blogType=0");
                sb.append(" AND w.id not like 'wwwww%'");
                sb.append(" AND w.id NOT IN (SELECT w.websiteId FROM RollerUserPermissions w, Rolleruser u WHERE w.userId=u.id AND u.state=0 AND w.permissionMask=15)");
                and = true;
            }

            // Restricts the result to blogs associated with the given community through
            // WebsiteAssoc.
            if (communityUuid != null && !communityUuid.isEmpty()) {
                sb.append(and ? " and " : "");
                sb.append("w.id IN (SELECT a.blogUuid FROM WebsiteAssoc a WHERE a.communityUuid = '" + SQLHelper.escapeString(communityUuid) + "')");
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new IllegalArgumentException(e.getMessage(), e);
        }

        log.trace("leaving parseFilterSet : " + sb.toString());
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<BlogTO> getPreviewForFixBrokenUrls(String replacementUrl) {
        log.trace("entering (" + replacementUrl + ")");

        List<BlogTO> ret = new ArrayList<BlogTO>();
        try {
            // escaped dots stay literal, unescaped dots become wildcards
            final String adjustedUrl = SQLHelper.escapeString(replacementUrl)
                    .replace("\\.", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")
                    .replace(".", "%")
                    .replace("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA", ".");

            // Percent signs on both sides match the URL anywhere in the text.
            String sqlQuery = "SELECT a FROM Weblogentry a WHERE a.text like '%" + adjustedUrl + "%'";
            log.trace("Query: " + sqlQuery);
            List<Weblogentry> entries = em.createQuery(sqlQuery).getResultList();

            for (Weblogentry r : entries) {
                // The raw replacementUrl is passed on, and replaceAll treats it as a regular
                // expression, so an unescaped dot matches any character there as well, in line
                // with the LIKE pre-filter.
                boolean containsStringInsideTag = containsStringInsideTag(r.getText(), replacementUrl);
                if (containsStringInsideTag) {
                    ret.add(convertWeblogentry(r));
                }
            }

            sqlQuery = "SELECT a FROM RollerComment a WHERE a.content like '%" + adjustedUrl + "%'";

            List<RollerComment> comments = em.createQuery(sqlQuery).getResultList();

            for (RollerComment r : comments) {
                boolean containsStringInsideTag = containsStringInsideTag(r.getContent(), replacementUrl);
                if (containsStringInsideTag) {
                    ret.add(convertRollerComment(r));
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }

        log.trace("leaving with " + ret.size() + " elements");
        return ret;
    }

	/*
     * Splits the given content at every '<' character to get all opening xhtml tags.
	 * Inside each tag it replaces the given searchFor String with 'XXX'.
	 * If a difference in the tag was made that means the searchFor String was located inside
	 * a tag. In other words: it is part of a link/image and therefore a broken URL.
	 */

    private static boolean containsStringInsideTag(String content, String searchFor) {
        String[ ] split = content.split("<");
        for (int index = 0; index < split.length; index++) {
            String s = split[ index ];
            int i = s.indexOf('>');
            if (i != -1) {
                s = "<" + s;
                String insideTag = s.substring(0, i + 1);
                final String wasInsideTagReplaced = insideTag.replaceAll(searchFor, "XXX");

                if (!insideTag.equals(wasInsideTagReplaced)) { // searchfor String is inside a tag

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Comment text is run through mention formatting. The parent is represented by a BlogTO with
     * only its uid set, which is all getBlogComments reads. Likers are the extids of rating users,
     * skipping null users. Last-modified is always 0, and creation time is set only when present.
     */
    private static BlogCommentTO convertRollerComment(RollerComment w) {
        BlogCommentTO ret = new BlogCommentTO();
        ret.setUid(w.getId());
        String text = w.getContent();
        text = parseContentForAtMentions(text);
        ret.setText(text);
        Website blog = w.getBlog();
        ret.setOriginalBlogHandle(blog.getHandle());
        ret.setOriginalBlogName(blog.getName());
        ret.setCreator(convertRolleruser(w.getOwner()));
        ret.setName(w.getName());
        ret.setBlogEntryUuid(w.getEntryUuid());

        if (w.getParentComment() != null) {
            BlogTO parent = new BlogTO();
            parent.setUid(w.getParentComment().getId());
            ret.setParent(parent);
        }
        if (w.getCreateDate() != null) {
            ret.setCreationDateLong(w.getCreateDate().getTime());
        }

        if (w.getLikes() != null) {
            ret.setLikers(new ArrayList<String>());
            for (RollerCommentRating like : w.getLikes()) {
                MemberTO liker = convertRolleruser(like.getUser());
                if (liker != null) {
                    ret.getLikers().add(liker.getMemberId());
                }
            }
        }

        ret.setLastModifiedLong(0);

        return ret;
    }

    /**
     * Parses the raw text for mentions and renders it again with the HTML mention formatter and a
     * no-op processor for the remaining text.
     */
    private static String parseContentForAtMentions(String text) {
        MentionHelper.Content helper = new MentionHelper.Content();
        helper.parse(text);

        return helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);
    }

    /**
     * Converts a posted or draft entry. A null publish time gives creation -1 and an originalDate
     * of "null", from string concatenation; the update time and the entry's user must be non-null,
     * since both are dereferenced. Comments stay enabled unless allowComments is exactly 0, so
     * null means enabled. Emoticons are flagged only when plugins equals "Emoticons", ignoring
     * case.
     */
    private static BlogEntryTO convertWeblogentry(Weblogentry w) {
        BlogEntryTO ret = new BlogEntryTO();
        ret.setUid(w.getId());
        ret.setName(w.getTitle());

        String text = w.getText();
        text = parseContentForAtMentions(text);
        ret.setText(text);
        ret.setCreationDateLong(w.getPubtime() == null ? -1 : w.getPubtime().getTime());
        ret.setLastModifiedLong(w.getUpdatetime().getTime());
        ret.setBlog((convertWebsite(w.getBlog())));
        ret.setOriginalBlogName(w.getBlog().getName());
        ret.setOriginalBlogHandle(w.getBlog().getHandle());
        ret.setCreator(convertRolleruser(w.getUser()));
        ret.setOriginalOwner(ret.getCreator().toOriginallyPostedByString());
        ret.setOriginalDate(w.getPubtime() + "");
        ret.setHandle(w.getHandle());
        ret.setEmoticonsAvailable(w.getPlugins() != null && w.getPlugins().equalsIgnoreCase("Emoticons"));
        ret.setCommentsEnabled(w.getAllowComments() == null || !w.getAllowComments().equals((short) 0));
        ret.setNumberDaysCanBeCommented(w.getNumberOfDaysCommented());
        ret.setMediaUrl(w.getMediaUrl() == null ? "" : w.getMediaUrl());
        ret.setNumberVotes(w.getRatingcount());
        ret.setDraft("DRAFT".equals(w.getStatus()));
        ret.setGraduated(w.isGraduated());

        // Tags and likers are appended to the lists the new BlogEntryTO already holds; a null
        // collection on the entity is skipped.
        if (w.getTags() != null) {
            for (RollerWeblogentrytag tag : w.getTags()) {
                ret.getTags().add(convertRollerWeblogentrytag(tag));
            }
        }

        if (w.getLikes() != null) {
            for (RollerWeblogentryRating like : w.getLikes()) {
                MemberTO liker = convertRolleruser(like.getUser());
                if (liker != null) {
                    ret.getLikers().add(liker.getMemberId());
                }
            }
        }

        return ret;
    }

    /**
     * Source uid is the tagging user's id and target uid is the tagged entry's id.
     */
    private static TagTO convertRollerWeblogentrytag(RollerWeblogentrytag tag) {
        TagTO ret = new TagTO();

        ret.setUid(tag.getId());
        ret.setName(tag.getName());
        ret.getSource().setUid(tag.getUserid());
        ret.getTarget().setUid(tag.getEntry().getId());

        return ret;
    }

    /**
     * Returns null for a null user, which callers check before use. uuid is the internal id and
     * memberId the extid; state 1 means deleted.
     */
    private static MemberTO convertRolleruser(Rolleruser user) {
        if (user == null) return null;
        MemberTO ret = new MemberTO();

        ret.setUuid(user.getId());
        ret.setMemberId(user.getExtid());
        ret.setEmail(user.getEmailaddress());
        ret.setName(user.getFullname());
        ret.setDeleted(user.getState() == 1);
        ret.setExternal(user.isExternal());

        return ret;
    }

    /**
     * Lightweight conversion with only id, name, handle and description, used for the blog
     * reference inside converted entries.
     */
    private static BlogTO convertWebsite(Website blog) {
        BlogTO ret = new BlogTO();
        ret.setUid(blog.getId());
        ret.setName(blog.getName());
        ret.setHandle(blog.getHandle());
        ret.setDescription(blog.getDescription());

        return ret;
    }

    /**
     * Copies the bookmark's fields one to one into a link transfer object.
     */
    private static BlogLinkTO convertBookmark(Bookmark bookmark) {
        BlogLinkTO ret = new BlogLinkTO();
        ret.setUid(bookmark.getId());
        ret.setName(bookmark.getName());
        ret.setBlogId(bookmark.getBlogId());
        ret.setImageUrl(bookmark.getImageUrl());
        ret.setFeedUrl(bookmark.getFeedUrl());
        ret.setDescription(bookmark.getDescription());
        ret.setPriority(bookmark.getPriority());

        return ret;
    }

    @Override
    public String getBlogProperty(String propertyName) {
        log.trace("enterting " + propertyName);
        String ret = "";

        try {
            @SuppressWarnings("unchecked")
            List<String> result = em.createQuery("SELECT r.value FROM RollerProperties r WHERE r.name=:propertyName").setParameter("propertyName", propertyName).getResultList();
            if (result != null && result.size() > 0) {
                ret = result.get(0);
            } else {
                log.trace("No return value.");
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving '" + ret + "'");
        return ret;
    }

    /**
     * This method returns the uuid of the Community that the blog with the given uuid is in.
     * It can return the empty String if the blog is not in a community already.
     * It returns null if the query couldn't run for some reasons.
     */
    @Override
    public String getCommunityUuidForCommunityBlog(String blogUuid) {
        log.trace("entering (" + blogUuid + ")");
        try {
            String sqlString = "SELECT w.communityUuid FROM WebsiteAssoc w WHERE w.blogUuid = :blogUuid";
            @SuppressWarnings("unchecked")
            List<String> result = em.createQuery(sqlString).setParameter("blogUuid", blogUuid).getResultList();

            if (result == null)
                return null;

            if (result.size() == 0)
                return "";

            return result.get(0);

        } catch (Exception e) {
            log.trace(e.getMessage(), e);
        }

        return null;
    }

    /**
     * These getJPQL helpers hand callers fragments of this unit's user and login tables. The
     * fragments without a parameter assume the aliases "m" for users and "l" for logins, while the
     * char-taking ones use the caller's alias; for example getJPQLUserGuid('a') returns "a.extid".
     */
    public String getJPQLUserTable(char letter) {
        return "Rolleruser " + letter;
    }

    public String getJPQLUserDetailsSelect() {
        // Column list for the user alias "m", to be used together with getJPQLUserTable('m').
        return "m.state, m.emailaddress, m.id, m.extid, m.fullname, m.isExternal";
    }

    public String getJPQLLoginTable() {
        return "Rollerloginname l";
    }

    public String getJPQLLoginUuid() {
        return "l.userid";
    }

    public String getJPQLLoginName() {
        return "l.username";
    }

    public String getJPQLUserUuid(char letter) {
        return letter + ".id";
    }

    public String getJPQLUserMail() {
        return "m.emailaddress";
    }

    public String getJPQLUserGuid(char letter) {
        return letter + ".extid";
    }

    /**
     * Clears this unit's persistence context through SQLHelper, so previously loaded entities are
     * detached.
     */
    public void clearEntityManager() {
        SQLHelper.clearEntityManager(em);
    }

    @SuppressWarnings({"unchecked"})
    public <T> List<T> executeNativeQuery(java.lang.Class<T> resultClass, String sqlString) {
        log.trace("SQL: " + sqlString);

        return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
    }

    @SuppressWarnings({"unchecked"})
    @Override
    public List<FileReportTO> getFileReport(boolean reportTotalSize, boolean reportNumberFiles) {
        log.trace("entering( )");
        String sqlString = "SELECT w.handle FROM Website w ORDER BY w.handle ASC";
        List<String> blogHandles = em.createQuery(sqlString).getResultList();
        log.trace("Found " + blogHandles.size() + " blogs to check.");

        String blogContentDirUrl = SystemInfo.getContentDirectory("BLOGS_CONTENT_DIR");

        if (blogContentDirUrl == null || blogContentDirUrl.isEmpty())
            throw new RuntimeException("Could not find the Blogs content directory! Please make sure that the websphere variable is set. " +
                    "If the variable is set, then visit 'Help - Connections Version' and hit 'Refresh' to reload the directory path.");

        File blogContentDir = new File(blogContentDirUrl);
        if (!blogContentDir.exists() || !blogContentDir.isDirectory()) {
            throw new RuntimeException("Blogs content directory '" + blogContentDir.getAbsolutePath() + "' does not exist!");
        }

        List<FileReportTO> ret = new ArrayList<FileReportTO>();

        for (String handle : blogHandles) {

            // blog files are stored below /a/b/c/<handle>
            int handleLength = handle.length();
            StringBuilder path = new StringBuilder("/" + handle.charAt(0));
            if (handleLength > 1) {
                path.append("/" + handle.charAt(1));
                if (handleLength > 2) {
                    path.append("/" + handle.charAt(2));
                }
            }
            path.append("/" + handle);

            File f = new File(blogContentDir, path.toString());
            // Blogs without a folder are left out of the report entirely rather than listed with
            // zeros.
            if (!f.exists()) {
                log.trace("Blog '" + handle + "' does not contain any files.");
                continue;
            }

            FileReportTO report = new FileReportTO();
            report.setFeature("blogs");
            report.setState((byte) 0);
            report.setName(handle);

            // Index 0 is the total size in bytes and index 1 the file count, both summed
            // recursively.
            long[ ] directoryprops = getDirectoryProps(f);
            report.setTotalFileSize(directoryprops[ 0 ]);
            report.setNumberFiles(directoryprops[ 1 ]);
            report.setType((byte) 4);

            ret.add(report);
        }

        return ret;
    }

    /*
	 * Returns the total size plus the number of files in the given directory.
	 */

    private long[ ] getDirectoryProps(File f) {
        if (!f.isDirectory())
            return new long[ ]{f.length(), 0};

        long numberFiles = 0, filesize = 0;
        File[ ] content = f.listFiles();
        if (content.length == 0)
            return new long[ ]{0, 0};

        for (File child : content) {
            if (child.isFile()) {
                numberFiles++;
                filesize += child.length();
            } else {
                long[ ] childDirectoryProps = getDirectoryProps(child);
                numberFiles += childDirectoryProps[ 1 ];
                filesize += childDirectoryProps[ 0 ];
            }
        }
        return new long[ ]{filesize, numberFiles};
    }

    public String getJPQLUserState() {
        // State column of the user alias "m"; convertRolleruser treats state 1 as deleted.
        return "m.state";
    }

    @Override
    public String getUniqueBlogHandle(String handle) {
        log.trace("entering(" + handle + ")");

        String sqlString = "SELECT count(c) FROM Website c WHERE c.handle=:handle";

        int i;
        for (i = 0;
             i < 50 && ((Long) em.createQuery(sqlString).setParameter("handle", handle + i).getResultList().get(0)) > 0;
             i++) ;

        log.trace("leaving " + handle + i);
        return handle + i;
    }

    /**
     * Builds a JPQL update that sets isExternal to 0 for the user with this extid, using the alias
     * helpers above, plus a readable description of the change for the log. ModelServiceHelper
     * then runs the update on this unit's entity manager and writes to logWriter.
     */
    public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
        String featureName = "Blogs";
        String jpqlString = "Update " + getJPQLUserTable('a') + " set a.isExternal=0 where " + getJPQLUserGuid('a') + "='" + SQLHelper.escapeString(guid) + "'";
        String sqlString = "BLOGS.ROLLERUSER ISEXTERNAL: 1 -> 0 for EXTID='" + guid + "'";
        ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
    }
}
