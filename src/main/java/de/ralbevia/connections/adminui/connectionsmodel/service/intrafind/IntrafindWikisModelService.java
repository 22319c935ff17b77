/*
 * Reads wiki libraries, pages, tags, members, attachments and comments from the wikis database
 * through a JPA EntityManager and turns the rows into transfer objects. The listing methods return
 * IDs, optionally limited to rows updated after a timestamp, and callers pass those IDs to the
 * detail methods. The detail methods build native SQL IN lists from the IDs, then fill in tags,
 * members, attachments and comments with JPQL queries matched on wiki and page labels. IDs are
 * normalized to dashed 8-4-4-4-12 strings, either from 16-byte columns or from 32-character hex
 * strings, and file IDs are mapped to paths under a content directory.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.intrafind;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Model service of Wikis.
 */
public class IntrafindWikisModelService
{
    /**
     * Entity manager for the "wikis" persistence unit, injected by the container; every query in
     * this class runs through it, so it must be set before any method is called.
     */
    @PersistenceContext(unitName = "wikis")
    protected EntityManager em;
    
    protected static Log log = LogFactory.getLog(IntrafindWikisModelService.class);
    
    /**
     * Joins each page to its library so the wiki label comes back with the page row; the callers
     * append the WHERE clause, and the column order must match parseSelectWikiPageNative.
     */
    private static final String SELECT_WIKI_PAGE_NATIVE = "select m.FILE_ID, m.TITLE, m.LABEL, l.LABEL, m.ID " +
    "from WIKIS.MEDIA m join WIKIS.LIBRARY l on m.LIBRARY_ID=l.ID";
    /**
     * Yields one row per tag and page pair, with the page ID as a raw byte column that
     * getWikiPageDetails converts to find the page it belongs to.
     */
    private static final String SELECT_WIKI_PAGE_TAGS_NATIVE = "select t.TAG, m.ID from "+
    "WIKIS.MEDIA m join WIKIS.MEDIA_TO_TAG mt on m.ID=mt.MEDIA_ID "+
    "join WIKIS.TAG t on mt.TAG_ID=t.ID";
    /**
     * The alias w is referenced by the "where w.ID in" clause that getWikiDetails appends.
     */
    private static final String SELECT_WIKI_NATIVE = "select w.ID, w.TITLE, w.LABEL, w.SUMMARY from WIKIS.LIBRARY w";
    /**
     * Lists the same columns, in the same order, that convertWikiPageAttachmentSelect reads by
     * index.
     */
    private static final String SELECT_WIKI_ATTACHMENT = "SELECT a.uuid, a.wikiPageUuid, a.wikiUuid, a.summary, a.label, a.fileId";

    //-----      W I K I S     -----
    public List<String> getWikiUuids(long lastModifiedDate)
    {
        log.trace("entering("+lastModifiedDate+")");
        
        String select = "SELECT w.id FROM Library w";
        Query q = null;
        // Any value of zero or less skips the filter and returns every library, whether or not it
        // has been updated.
        if (lastModifiedDate > 0)
        {
            select = select + " WHERE w.lastUpdate > :lastMod";
            q = em.createQuery(select);
            // The cutoff is bound with TemporalType.DATE to the named parameter that the extended
            // query string declares.
            q.setParameter("lastMod", new Date(lastModifiedDate), TemporalType.DATE);
        }
        else
        {
            q = em.createQuery(select);
        }
        List<String> results = q.getResultList();
        List<String> ret = new ArrayList<String>();
        for (String uuid : results)
        {
            // A 32-character hex ID gets dashes inserted, and any other form is passed through
            // unchanged, so the result can mix both forms.
            ret.add(convertTo844412String(uuid));
        }

        log.trace("Found "+ret.size()+" wikis");
        return ret;
    }
    
    public String getWikiUuidForCommunity(String communityUuid)
    {
        log.trace("entering("+communityUuid+")");
        String select = "SELECT w.id FROM Library w WHERE w.externalContainerId=:communityUuid";
        // Libraries are matched on the community ID stored in externalContainerId; the ID found is
        // returned as stored, without dash conversion.
        List<String> results = em.createQuery(select).setParameter("communityUuid", communityUuid).getResultList();
        if (results.isEmpty())
        {
            log.trace("Community "+communityUuid+" does not have a wiki.");
            return null;
        }
        else if (results.size()>1)
        {
            // With no ORDER BY, which of several matching wikis comes first depends on the
            // database.
            log.info("Communtiy "+communityUuid+" seems to be linked with more than 1 wiki. Returning the 1st only.");
        }
        String ret = results.get(0);
        log.trace("leaving "+ret);
        return ret;
    }

    public List<WikiTO> getWikiDetails(List<String> wikiUuids)
    {
        log.trace("entering("+wikiUuids.size()+")");
        // Each UUID is stripped of dashes and rendered by SQLHelper into a parenthesized list; an
        // empty input list yields "()".
        String byteArrayString = createDatabaseSensitiveInQueryByteArrayList(wikiUuids);

        //select ID, TITLE, LABEL, SUMMARY from WIKIS.LIBRARY
        String nativeWikiMetadataSql = SELECT_WIKI_NATIVE +" where w.ID in "+byteArrayString;
        List<Object[]> wikisMeta = em.createNativeQuery(nativeWikiMetadataSql).getResultList();
        List<WikiTO> ret = new ArrayList<WikiTO>();
        for (Object[] o : wikisMeta)
        {
            // The wiki is added to the result before its tags and members load, so a failure in
            // that step still returns the wiki with its metadata.
            WikiTO wiki = parseSelectWikiNative(o);
            ret.add(wiki);
            try
            {
                loadWikiTagsAndMembers(wiki);
            }
            catch (Exception e)
            {
                // The error is logged per wiki, so one failing wiki does not stop the others from
                // being returned.
                log.error("Could not load members/tags of wiki "+wiki, e);
            }
        }

        log.trace("leaving " + ret.size() + " wikis");
        return ret;
    }

    /**
     * Loads tags first and members second, both matched on the wiki label rather than its ID; it
     * returns an empty string on success and a message on failure instead of throwing.
     */
    private String loadWikiTagsAndMembers(WikiTO wiki)
    {
        log.trace("entering("+wiki+")");

        String select = "SELECT t.uuid, t.tag";
        String from = " FROM Library l, LibraryTags lt, Tag t";
        // The label is escaped with SQLHelper.escapeString and placed inside single quotes in the
        // JPQL string.
        String where = " WHERE l.id=lt.wikiUuid AND lt.tagUuid=t.uuid AND l.label='"+SQLHelper.escapeString(wiki.getLabel())+"'";

        List<Object[]> res = null;
        try
        {
            res = em.createQuery(select+from+where).getResultList();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return "Could not load wiki tags: "+e.getMessage();
        }
        if (res==null)
        {
            return "Could not load tags: SQL statement returned null";
        }
        for (Object[] r : res)
        {
            TagTO tag = new TagTO();
            // Missing tag IDs or names become empty strings, so the TagTO never holds null.
            tag.setUid(r[0]!=null ? convertTo844412String((String) r[0]) : "");
            tag.setName(r[1]!=null ? (String) r[1] : "");
            wiki.addTag(tag);
        }

        try
        {
            return loadAllWikiMembers(wiki);
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
            return "Could not load wiki members: "+e.getMessage();
        }
    }


    /**
     * Clears the member list, community flag and the two group role strings first, so repeated
     * loads on the same WikiTO start from a blank state, then adds users and then groups.
     */
    private String loadAllWikiMembers(WikiTO wiki) throws Exception
    {
        wiki.setMembers(new ArrayList<MemberTO>());
        wiki.setCommunity(false);
        wiki.setRoleAllAuthenticated("");
        wiki.setRoleAnonymous("");

        String select = "SELECT u.directoryId, u.email, utr.role, l.id, u.name, " +
        "u.orgId, u.state, u.type";
        String from = " FROM Library l, UserToLibraryRole utr, User u";
        String where = " WHERE l.id=utr.libraryId AND u.id=utr.userId AND l.label='"+SQLHelper.escapeString(wiki.getLabel())+"'";

        try
        {
            List<Object[]> users = em.createQuery(select+from+where).getResultList();
            for (Object[] u : users)
            {
                String userId = u[0]!=null ? (String) u[0] : "";
                String email = u[1]!=null ? (String) u[1] : "";
                // A null role becomes 0, which getWikiMemberRoleString maps to an empty string.
                int role = u[2]!=null ? (Integer) u[2] : 0;
                String libraryId = u[3]!=null ? convertTo844412String((String) u[3]):"";
                String name = u[4]!=null ? (String) u[4] : "";
                String orgId = (String) u[5];
                // State and type are cast straight to Short with no null check, unlike the columns
                // above.
                short state = (Short) u[6];
                short type = (Short) u[7];
    
                WikiTO w = wiki;
                try
                {
                    // A state of 2 marks the wiki as belonging to a community, and that user row
                    // is not added as a member; state 1 marks a member as deleted.
                    if (state==2)
                    {
                        //belongs to the wiki community
                        w.setCommunity(true);
                    }
                    else
                    {
                        MemberTO m = new MemberTO();
                        m.setEmail(email);
                        m.setMemberId(userId);
                        m.setRole(getWikiMemberRoleString(role));
                        m.setName(name);
                        m.setOrgId(orgId);
                        // A user type of 0 is recorded as an external member.
                        m.setExternal(type==0);
                        m.setDeleted(state==1);
                        w.addMember(m);
                    }
                }
                catch (NullPointerException e)
                {
                    // A NullPointerException while filling a member is logged at trace level and
                    // that row is skipped, so the loop goes on.
                    log.trace("Nullpointer exception! Wiki "+w+" is null!");
                    log.trace("Wiki-Uuid: "+libraryId);
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        select = "SELECT g.directoryId, g.name, gtr.role, l.id, g.type";
        from = " FROM Library l, GroupToLibraryRole gtr, Group g";
        where = " WHERE l.id=gtr.libraryId AND g.id=gtr.groupId AND l.label='"+SQLHelper.escapeString(wiki.getLabel())+"'";
        try
        {
            List<Object[]> groups = em.createQuery(select+from+where).getResultList();
            for (Object[] g : groups)
            {
                String groupId = g[0]!=null ? (String) g[0] : "";
                String name = g[1]!=null ? (String) g[1] : "";
                int role = g[2]!=null ? (Integer) g[2] : 0;
                // A null group type becomes 0, which sets neither the group flag nor the community
                // flag.
                short type = g[4]!=null ? (Short) g[4] : 0;
    
                WikiTO w = wiki;
                // The two built-in groups are matched case-insensitively by name and set wiki-wide
                // roles instead of being listed as members; for example, a row named "Anonymous
                // User" with role 1 sets roleAnonymous to "reader".
                if (name.equalsIgnoreCase("anonymous user"))
                {
                    w.setRoleAnonymous(getWikiMemberRoleString(role));
                }
                else if (name.equalsIgnoreCase("all authenticated users"))
                {
                    w.setRoleAllAuthenticated(getWikiMemberRoleString(role));
                }
                else
                {
                    MemberTO m = new MemberTO();
                    // Groups use the directory ID both as UUID and as member ID.
                    m.setUuid(groupId);
                    m.setMemberId(groupId);
                    m.setRole(getWikiMemberRoleString(role));
                    m.setName(name);
                    // Type 2 sets the group flag and types 3 or 4 set the community flag, so at
                    // most one of them is set for a row.
                    if (type==2)
                    {
                        m.setGroup(true);
                    }
                    if (type==3 || type==4)
                    {
                        //group types 3 and 4 are treated as communities
                        m.setCommunity(true);
                    }

                    w.addMember(m);
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }

        return "";
    }

    
    /**
     * Maps stored role numbers to names: 1 is reader, 3 is editor, 4 is manager, and every other
     * value, such as 0 or 2, gives an empty string.
     */
    private static String getWikiMemberRoleString(int dbRole)
    {
        switch (dbRole)
        {
        case 1:
            return "reader";
        case 3:
            return "editor";
        case 4:
            return "manager";
        }
        return "";
    }
    


    /**
     * Expects columns in SELECT_WIKI_NATIVE order, with the ID as a byte array of at least 16
     * bytes.
     */
    private static WikiTO parseSelectWikiNative(Object[] o)
    {
        String id = convertByteArrayToUUIDString((byte[]) (byte[]) o[0]);
        String name = (String) o[1];
        String label = (String) o[2];
        String summary = (String) o[3];

        WikiTO ret = new WikiTO();
        ret.setUid(id);
        ret.setName(name);
        ret.setLabel(label);
        ret.setSummary(summary);
        return ret;
    }


    /**
     * Only a 32-character string with no dash is reformatted, for example
     * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef"; any other
     * length is returned unchanged, and null input throws.
     */
    public static String convertTo844412String(String toConvert)
    {
        if (toConvert.length()!=32)
        {
            return toConvert;
        }
        if (toConvert.contains("-"))
        {
            return toConvert;
        }
        String ret = toConvert.substring(0,8)+"-"+toConvert.substring(8,12)+"-";
        ret = ret + toConvert.substring(12, 16)+"-"+toConvert.substring(16,20)+"-"+toConvert.substring(20);
        return ret;
    }

    /**
     * Reads exactly the first 16 bytes, so a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static String convertByteArrayToUUIDString(byte[] id)
    {
        StringBuilder ret = new StringBuilder();
        for (int i=0;i<16;i++)
        {
            // Dashes go before bytes 4, 6, 8 and 10, which gives the 8-4-4-4-12 grouping of 32 hex
            // digits.
            if (i==4 || i==6 || i==8 || i==10) ret.append("-");
            // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"), and a single digit
            // such as 10 ("a") is zero-padded to "0a" so every byte gives two characters.
            String hexString = Integer.toHexString(((int) id[i]) & 0xFF);
            if (hexString.length() == 1) ret.append("0");
            ret.append(hexString);
        }
        return ret.toString().toLowerCase();
    }


    /**
     * Returns a List with the UUIDs of all non-deleted wiki pages.
     * @param lastModifiedDate a timestamp that restricts the search to all objects modified after this timestamp. 0 to get all objects
     * @return a list with the UUIDs of the wiki pages matching the given criteria.
     */
    public List<String> getWikiPageUUIDs(long lastModifiedDate)
    {
        String select = "SELECT m.id FROM Media m WHERE m.deleted=0";
        Query q = null;
        if (lastModifiedDate > 0)
        {
            // A timestamp of zero or less keeps only the deleted=0 filter and returns every live
            // page.
            select = select + " AND m.lastUpdate>:lastMod";
            q = em.createQuery(select);
            q.setParameter("lastMod", new Date(lastModifiedDate), TemporalType.DATE);
        }
        else
        {
            q = em.createQuery(select);
        }
        List<String> results = q.getResultList();

        List<String> ret = new ArrayList<String>();
        for (String uuid : results)
        {
            ret.add(convertTo844412String(uuid));
        }
        return ret;
    }
    
    /**
     * returns a list of {@link WikiPageTO} for the requested uuids.
     * @param wikiPageUuids the (entity-) UUIDs of the wiki page to be returned
     * @return A list of wikiPageTOs of the requested wikis. Empty if there are
     * none matching the requested criteria.
     */
    public List<WikiPageTO> getWikiPageDetails(List<String> wikiPageUuids)
    {
        log.trace("entering("+wikiPageUuids.size()+")");
        // The same IN list serves both the metadata query and the tag query, so both cover the
        // same set of pages.
        String bytearrayList = createDatabaseSensitiveInQueryByteArrayList(wikiPageUuids);

        String nativeSqlMetadata = SELECT_WIKI_PAGE_NATIVE+" where m.ID in "+bytearrayList;
        Query q = em.createNativeQuery(nativeSqlMetadata);
        List<Object[]> nativeResult = q.getResultList();
        HashMap<String, WikiPageTO> uuidToPageMap = new HashMap<String, WikiPageTO>();
        for (Object[] o : nativeResult)
        {
            WikiPageTO page = parseSelectWikiPageNative(o);
            // Keys are the dashed lowercase IDs from convertByteArrayToUUIDString; tag rows are
            // converted the same way so they can be matched, and duplicate IDs overwrite earlier
            // entries.
            uuidToPageMap.put(page.getUid(), page);
        }
        
        //now the native sql to get the tags
        log.trace("loaded page meta. Loading tags now.");
        String nativeTagQuery = SELECT_WIKI_PAGE_TAGS_NATIVE+" "+
                "where m.ID IN "+bytearrayList;
        List<Object[]> tagResults = em.createNativeQuery(nativeTagQuery).getResultList();
                
        for (Object[] o : tagResults)
        {
            String tagName = (String) o[0];
            String pageUuid = convertByteArrayToUUIDString((byte[]) (byte[]) o[1]);
            WikiPageTO page = uuidToPageMap.get(pageUuid);
            if (page==null)
            {
                // A tag row whose page ID is not in the map is logged and dropped rather than
                // failing the call.
                log.error("Could not find page for tag "+tagName);
            }
            else
            {
                // The tag name is passed twice to the TagTO constructor, since the tag query
                // returns no separate tag ID.
                page.getTags().add(new TagTO(tagName,tagName));
            }
        }
        log.trace("Return " + uuidToPageMap.size() + " pages.");
        // The result follows HashMap iteration order, not the order of the requested IDs.
        return new ArrayList<WikiPageTO>(uuidToPageMap.values());
    }
    
    /**
     * returns the sql-part that queries the attachments for the given wiki page
     * @param wikiPageLabel the page label
     * @param wikiLabel the wiki label
     * @param comment false to query the attachments, true to query the comments
     */
    private static String getAttachmentQueryForPage(String wikiPageLabel, String wikiLabel, boolean comment)
    {
        // The comment flag picks the MediaComment or MediaAttachments entity under the shared
        // alias a, so callers can use the same a.* select list for either.
        String from = " FROM Media"+(comment ? "Comment" : "Attachments")+" a, Media m, Library l";
        // A page is matched on both its own label and its wiki's label, because a page label alone
        // can occur in more than one wiki; both are escaped and quoted.
        String where = " WHERE a.wikiPageUuid=m.id AND a.wikiUuid=l.id" +
            		" AND m.label ='"+SQLHelper.escapeString(wikiPageLabel)+"'" +
            		" AND l.label='"+SQLHelper.escapeString(wikiLabel)+"'";
        return from+where;
    }
    
    private static WikiPageAttachmentTO convertWikiPageAttachmentSelect(Object[] r)
    {
        WikiPageAttachmentTO att = new WikiPageAttachmentTO();
        // Null columns become empty strings, and ID columns are reformatted to dashed form when
        // they are 32 hex characters.
        att.setUid(r[0]==null?"":convertTo844412String((String) r[0]));
        att.setWikiPageUuid(r[1]==null?"":convertTo844412String((String) r[1]));
        att.setWikiUuid(r[2]==null?"":convertTo844412String((String) r[2]));
        att.setSummary(r[3]==null?"":(String) r[3]);
        att.setTitle(r[4]==null?"":(String) r[4]);

        String fileId = (String) r[5];
        log.trace("fileId: "+fileId);
        // Without a file ID, the file system path and MIME type stay unset.
        if (fileId != null)
        {
            // The dashed form is needed because convertFileIdToFilePath parses the ID with
            // UUID.fromString.
            fileId = convertTo844412String(fileId);
            att.setFileSystemUrl(convertFileIdToFilePath("WIKIS_CONTENT_DIR", fileId));
            // The MIME type is taken from the file at the computed path by StreamUtils.
            att.setMimeType(StreamUtils.getMimetypeFromFile(new File(att.getFileSystemUrl())));
        }

        return att;     
    }
    
    public List<WikiPageAttachmentTO> getWikiPageAttachments(WikiPageTO page)
    {
        log.trace("entering("+page+")");
        String select = "SELECT a.uuid, a.wikiPageUuid, a.wikiUuid, a.summary, a.label, a.fileId";
        // Attachments are found through the page label and the label of the wiki the page belongs
        // to.
        String fromWhere = getAttachmentQueryForPage(page.getLabel(), page.getOriginalWikiLabel(), false);
        List<Object[]> ret = em.createQuery(select + fromWhere).getResultList();
        log.trace("Found "+ret.size()+" attachments.");

        List<WikiPageAttachmentTO> atts = new ArrayList<WikiPageAttachmentTO>();
        for (Object[] r : ret)
        {
            WikiPageAttachmentTO att = convertWikiPageAttachmentSelect(r);
            atts.add(att);
        }

        log.trace("leaving "+atts.size());
        return atts;
    }

    /**
     * Returns all non-deleted comments for the wiki page.
     */
    public List<WikiPageCommentTO> getWikiPageComments(WikiPageTO page)
    {
        log.trace("entering("+page+")");
        String sqlQuery = "SELECT a.uuid, a.wikiPageUuid, a.wikiUuid, a.commentText, a.title, " +
        		"a.isDeleted, u.directoryId, u.name, u.email ";
        sqlQuery = sqlQuery + " FROM MediaComment a, Media z, Library l, User u";
        // Each comment is joined to its owner through ownerUuid, so a comment whose owner has no
        // User row is not returned.
        sqlQuery = sqlQuery + " WHERE a.wikiPageUuid=z.id AND a.ownerUuid=u.id AND z.label ='"+SQLHelper.escapeString(page.getLabel())+"'";
        sqlQuery = sqlQuery + " AND a.wikiUuid=l.id AND l.label='"+SQLHelper.escapeString(page.getOriginalWikiLabel())+"'";
        // Deleted comments are filtered out here, and the rows come oldest first by creation date.
        sqlQuery = sqlQuery + " AND a.isDeleted=0";
        sqlQuery = sqlQuery + " ORDER BY a.createDate asc";
        
        List<Object[]> results = em.createQuery(sqlQuery).getResultList();
        
        log.trace("Found "+results.size()+" comments.");
        List<WikiPageCommentTO> ret = new ArrayList<WikiPageCommentTO>();
        for (Object[] comment : results)
        {
            WikiPageCommentTO c = new WikiPageCommentTO();
            c.setUid(comment[0]==null?"":convertTo844412String((String) comment[0]));
            c.setWikiPageUuid(comment[1]==null?"":convertTo844412String((String) comment[1]));
            c.setWikiUuid(comment[2]==null?"":convertTo844412String((String) comment[2]));
            // Comment text has its vCard @mentions rewritten before it is stored.
            c.setCommentText(comment[3]==null?"":cleanCommentAtMentions((String) comment[3]));
            // The comment title is stored as the name of the comment object.
            c.setName(comment[4]==null?"":(String) comment[4]);
            // Because the query keeps only isDeleted=0 rows, this normally yields false.
            c.setDeleted(comment[5]==null?false:((Integer) comment[5])!=0);
            String ownerUuid = comment[6]==null?"":(String) comment[6];
            String ownername = comment[7]==null?"":(String) comment[7];
            String ownermail = comment[8]==null?"":(String) comment[8];
            MemberTO creator = new MemberTO();
            creator.setName(ownername);
            creator.setEmail(ownermail);
            creator.setMemberId(ownerUuid);
            c.setCreator(creator );

            ret.add(c);
        }

        log.trace("leaving " + ret.size());
        return ret;
    }

    private static String cleanCommentAtMentions(String commentText)
    {
        if (commentText==null) return "";
        // The matcher keeps scanning the original text while commentText is rebuilt, and
        // String.replace swaps every copy of a match at once, so a mention that appears twice is
        // fully replaced at its first find.
        Matcher match = MentionHelper.VCARD_PATTERN.matcher(commentText);
        while (match.find())
        {
            log.trace("Found vcard "+match.group());
            // MentionHelper parses the matched vCard into a member whose name and ID fill the new
            // span.
            MemberTO newUser = MentionHelper.getMemberFromVcardAtMention(match.group());
            String newAtMention = "<span class=\"vcard\"><span class=\"fn\">{0}</span><span class=\"x-lconn-userid\">{1}</span></span>";
            // For example, a member named "Ann" with ID "x1" yields a span whose fn part reads
            // "@Ann" and whose userid part reads "x1".
            newAtMention = newAtMention.replace("{0}", "@"+newUser.getName()).replace("{1}", newUser.getMemberId());
            newAtMention = newAtMention.replace("{2}", "").replace("{3}", (CharSequence) UrlGetter.CONTEXT_ROOTS.get(7));
            
            commentText = commentText.replace(match.group(), newAtMention);
        }
        return commentText;
    }
    
    /**
     * Dashes are removed before SQLHelper renders each ID, and List.toString brackets are swapped
     * for parentheses; for example, two entries become "(a, b)".
     */
    private static String createDatabaseSensitiveInQueryByteArrayList(List<String> Uuids)
    {
        List<String> databaseSensitiveBytearray = new ArrayList<String>();
        for (String uuid : Uuids)
        {
            databaseSensitiveBytearray.add(SQLHelper.getDatabaseSensitiveByteArray(uuid.replace("-", "")));
        }
        return databaseSensitiveBytearray.toString().replace('[', '(').replace(']', ')');
    }

    public static String getWikiPageUrl(WikiPageTO page)
    {
        // Labels are inserted as they are, with no URL encoding; for example, wiki "dev" and page
        // "Home" give "/wikis/home/wiki/dev/page/Home".
        return "/wikis/home/wiki/"+page.getOriginalWikiLabel()+"/page/"+page.getLabel();
    }    

    /**
     * Parses an Object with following content:
     * (0)=FILE_ID, (1)=TITLE, (2)=LABEL, (3)=WIKI LABEL, (4)=PAGE UUID
     */
    private static WikiPageTO parseSelectWikiPageNative(Object[] o)
    {
        // FILE_ID and page ID are both 16-byte columns; the file ID is turned into dashed form so
        // it can be mapped to a path.
        String fileId = convertByteArrayToUUIDString((byte[]) (byte[]) o[0]);
        String title = (String) o[1];
        String pageLabel = (String) o[2];
        String wikiLabel = (String) o[3];
        String pageId = convertByteArrayToUUIDString((byte[]) (byte[]) o[4]);
        
        WikiPageTO ret = new WikiPageTO();
        ret.setName(title);
        ret.setLabel(pageLabel);
        ret.setOriginalWikiLabel(wikiLabel);
        ret.setUid(pageId);
        ret.setFileSystemUrl(convertFileIdToFilePath("WIKIS_CONTENT_DIR", fileId));
        return ret;        
    }
    
    /**
     * converts the given fileId to the real path on the local file system.
     * @param contentDirProperty e.g. WIKIS_CONTENT_DIR
     * @param fileId the unique identifier of the file to be converted
     * @return the calculated FILE_ID - Path of the file.
     */
    public static String convertFileIdToFilePath(String contentDirProperty, String fileId)
    {
        // First, get the feature content directory path
        String featureContentDirectoryPath = SystemInfo.getContentDirectory(contentDirProperty);
        // Only the wikis and files content directories get an extra "files" subdirectory; any
        // other property uses the directory as returned.
        if ("WIKIS_CONTENT_DIR".equals(contentDirProperty)
                || "FILES_CONTENT_DIR".equals(contentDirProperty))
        {
            featureContentDirectoryPath += File.separatorChar + "files";
        }

        // Split up the file id into most and least significant bits
        UUID paramUUID = UUID.fromString(fileId);
        // Java's % keeps the sign of the dividend, so abs maps both -44 and 44 to 44 and each
        // bucket stays in 0 to 127; for example, a most-significant half of -300 gives -300 % 128
        // = -44, so i = 44.
        int i = (int) java.lang.Math.abs((paramUUID.getMostSignificantBits() % 128));
        int j = (int) java.lang.Math.abs((paramUUID.getLeastSignificantBits() % 128));

        // The result has the form <content dir>/files/<i>/<j>/<fileId>, for example
        // .../files/44/7/<fileId>.
        return featureContentDirectoryPath + File.separatorChar + i + File.separatorChar + j
        + File.separatorChar + fileId;
    }
}
