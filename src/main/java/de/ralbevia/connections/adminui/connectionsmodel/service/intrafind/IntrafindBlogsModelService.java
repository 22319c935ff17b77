/*
 * Reads blogs from the "blogs" persistence unit and turns the entities and query rows into
 * transfer objects, and loads a blog's media files from disk. Callers first get blog ids (all ids,
 * ids modified since a time, or ids of one community), then call getBlogDetails for each id.
 * getBlogDetails builds the BlogTO step by step: the base columns, then the owner community,
 * members, tags and bookmarks, and optionally entries and then comments. The order matters because
 * the member step reads the community set before it, and comments are hung onto entries loaded
 * before them. loadBlogFilesIncludingBytecontent works separately, reading files from a directory
 * derived from the blog handle.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.intrafind;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Bookmark;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerComment;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerCommentRating;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerWeblogentryRating;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.RollerWeblogentrytag;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Rolleruser;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Weblogentry;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.blogs.Website;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogLinkTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.utils.MentionHelper;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.TextProcessor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.activation.FileTypeMap;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntrafindBlogsModelService {

    /**
     * Every query in this class goes through this container-injected entity manager; the class
     * holds no other shared state besides the logger.
     */
    @PersistenceContext(unitName = "blogs")
    protected EntityManager em;

    /**
     * The column order is a contract with parseQueryResultToBlogTO, which reads the row by
     * position from index 0 to 12; the last column, orderBy, is not read there. The string ends
     * inside a WHERE clause so that callers can append further " AND ..." conditions.
     */
    private static final String SQL_BLOGS_SELECTION = "SELECT w.id, w.name, w.description, w.isactive, w.datecreated, w.lastmodified, r.fullname, r.emailaddress, w.handle, w.blogType, w.ideationblogStatus, w.orgId, r.extid, LOWER(w.name) AS orderBy from Website w, Rolleruser r where w.userid=r.id ";

    private Log log = LogFactory.getLog(this.getClass());

    @SuppressWarnings("unchecked")
    public List<String> getBlogUuidsForCommunity(String communityUuid)
    {
        String sqlQuery = "SELECT w.id FROM Website w, WebsiteAssoc a WHERE w.id= a.blogUuid AND a.communityUuid = :communityUuid";
        // Joins Website with WebsiteAssoc, so a blog with no association row for the community is
        // not returned; the result is copied into a new ArrayList before it is returned.
        List<String> results = em.createQuery(sqlQuery).setParameter("communityUuid", communityUuid).getResultList();
        return new ArrayList<String>(results);
    }

    /**
     * @param startLastModifiedDate
     *            long (-1: complete crawl)
     * @return the uids of the blogs
     */
    @SuppressWarnings("unchecked")
    public List<String> getBlogUuids(long startLastModifiedDate)
    {
        String sqlQuery = "SELECT w.id FROM Website w";
        Query q = null;

        // Zero or any negative value, such as the -1 named in the Javadoc, skips the filter and
        // returns every blog id; for example, 1700000000000 restricts the result to blogs whose
        // lastmodified is at or after that epoch millisecond.
        if (startLastModifiedDate > 0)
        {
            sqlQuery += " WHERE w.lastmodified>=:lastMod";
            q = em.createQuery(sqlQuery);
            // The timestamp is bound as a TIMESTAMP, so only blogs modified at or after that
            // moment are selected.
            q.setParameter("lastMod", new Date(startLastModifiedDate), TemporalType.TIMESTAMP);
        } else
        {
            q = em.createQuery(sqlQuery);
        }
        List<String> blogIds = q.getResultList();
        return new ArrayList<String>(blogIds);
    }

    /**
     * Returns the details of a blog: tags, members, bookmarks and optionally blog entries and blog comments.
     * 
     * @param blogUuid
     * @param loadEntriesAndComments
     * @return the blog, or null on error
     */
    @SuppressWarnings("unchecked")
    public BlogTO getBlogDetails(String blogUuid, boolean loadEntriesAndComments)
    {
        log.trace("entering(" + blogUuid + ")");

        // The uid is set on the initial object so that the not-found path below still returns an
        // object that carries the requested id.
        BlogTO b = new BlogTO();
        try
        {
            b.setUid(blogUuid);
            log.trace("load standards first for " + b.getUid());

            String sql = SQL_BLOGS_SELECTION + " AND w.id=:blogUuid";
            List<Object[]> result = em.createQuery(sql).setParameter("blogUuid", b.getUid()).getResultList();
            // A missing blog returns a BlogTO holding only the uid, not null; null is reserved for
            // exceptions caught below.
            if (result == null || result.isEmpty())
            {
                log.error("The blog could not be found in the database. Please make sure the handle '" + b.getHandle() + "' is correct!");
                return b;
            }
            // b is replaced by a fresh object built from the row, so the uid set above is
            // overwritten by the row's id.
            b = parseQueryResultToBlogTO(result.get(0));

            // add community specific stuff
            loadCommunityIntoBlog(b);

            // This must run after loadCommunityIntoBlog, because getBlogMembers adds a community
            // member only when an owner community has been set.
            getBlogMembers(b);
            getBlogTags(b);
            getBlogBookmarks(b);

            // getBlogComments attaches top-level comments to the entries it finds in the blog's
            // entry map, so it runs after getBlogEntries; otherwise those comments are only
            // logged.
            if (loadEntriesAndComments)
            {
                getBlogEntries(b);
                getBlogComments(b);
            }
        } catch (Exception e)
        {
            // getBlogMembers and getBlogTags do not catch their own query errors, so a failure
            // there lands here and the whole result becomes null. The entry, comment, bookmark and
            // community steps log their own errors and leave the blog partly filled but still
            // returned.
            log.error(e.getMessage(), e);
            return null;
        }

        log.trace("leaving getBlogDetails");
        return b;
    }

    /**
     * Maps one comment entity. The content is passed through mention formatting, and a parent is
     * represented by a BlogTO that carries only the parent comment's id, which getBlogComments
     * uses as a lookup key.
     */
    private static BlogCommentTO convertRollerComment(RollerComment w)
    {

        BlogCommentTO ret = new BlogCommentTO();

        ret.setUid(w.getId());
        String text = w.getContent();
        text = parseContentForAtMentions(text);
        ret.setText(text);

        ret.setCreator(convertRolleruser(w.getOwner()));
        ret.setName(w.getName());
        ret.setBlogEntryUuid(w.getEntryUuid());

        if (w.getParentComment() != null)
        {
            BlogTO parent = new BlogTO();
            parent.setUid(w.getParentComment().getId());
            ret.setParent(parent);
        }

        if (w.getCreateDate() != null)
        {
            ret.setCreationDateLong(w.getCreateDate().getTime());
        }
        // The likers list is created only when the entity has a likes collection. Each liker
        // contributes its member id (extid); users that convert to null are skipped.
        if (w.getLikes() != null)
        {
            ret.setLikers(new ArrayList<String>());
            for (RollerCommentRating like : w.getLikes())
            {
                MemberTO liker = convertRolleruser(like.getUser());
                if (liker != null)
                {
                    ret.getLikers().add(liker.getMemberId());
                }
            }
        }
        // Comments get a fixed last-modified value of 0, because no modification time is taken
        // from the entity.
        ret.setLastModifiedLong(0);

        return ret;

    }

    private void getBlogComments(BlogTO b)
    {
        log.trace("entering");

        // Ascending creation order means a parent comment is converted and put into the map before
        // the replies that refer to it.
        String sqlString = "SELECT a " + "FROM RollerComment a " + "WHERE a.blog.id = '" + b.getUid() + "' " + "ORDER BY a.createDate ASC";
        log.trace("sql: " + sqlString);
        HashMap<String, BlogEntryTO> entries = b.getEntriesHashmap();
        HashMap<String, BlogCommentTO> comments = new HashMap<String, BlogCommentTO>();
        try
        {
            List<RollerComment> ret = em.createQuery(sqlString).getResultList();
            log.trace("Found " + ret.size() + " entries");
            BlogCommentTO c = null;
            for (RollerComment r : ret)
            {
                c = convertRollerComment(r);
                log.trace("entry the comment belongs to: " + c.getBlogEntryUuid());
                BlogEntryTO targetEntry = entries.get(c.getBlogEntryUuid());
                log.trace("Content of the hentries-hashmap: " + targetEntry);
                // Every comment is registered by uid before it is attached, so later replies in
                // the loop can find it as a parent.
                comments.put(c.getUid(), c);
                // Replies nest under their parent comment rather than the entry; only top-level
                // comments go onto the entry, and a comment with neither is logged and left out of
                // the tree.
                if (c.getParent() != null)
                {
                    BlogCommentTO parentComment = comments.get(c.getParent().getUid());
                    parentComment.addComment(c);
                } else if (targetEntry != null)
                {
                    targetEntry.addComment(c);
                } else
                {
                    log.info("Blog " + b + ": Comment " + c + " could not find a blog entry " + c.getBlogEntryUuid() + " or a parent.");
                }
            }
        } catch (Exception e)
        {
            // On an error the comments attached so far stay on the blog.
            log.error(e.getMessage(), e);
        }
        log.trace("leaving");
    }

    private void getBlogEntries(BlogTO b)
    {
        log.trace("entering(" + b.getUid() + ")");

        // Only POSTED entries are loaded, newest publication first.
        String sqlString = "SELECT a " + "FROM Weblogentry a " + "WHERE a.blog.id = '" + b.getUid() + "' AND a.status='POSTED' " + "ORDER BY a.pubtime DESC";
        log.trace("sqlString: " + sqlString);
        try
        {
            List<Weblogentry> ret = em.createQuery(sqlString).getResultList();
            log.trace("Found " + ret.size() + " entries");

            for (Weblogentry entry : ret)
            {
                BlogEntryTO e = convertWeblogentry(entry);
                // convertWeblogentry set a light BlogTO from the Website entity; it is replaced
                // here by the fully loaded blog object.
                e.setBlog(b);
                b.addBlogEntry(e);
            }
        } catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving");
    }

    /**
     * Copies the fields of one entry into a BlogEntryTO, including mention-formatted text, the
     * creator, the tags and the liker member ids.
     */
    private static BlogEntryTO convertWeblogentry(Weblogentry w)
    {
        BlogEntryTO ret = new BlogEntryTO();
        ret.setUid(w.getId());
        ret.setName(w.getTitle());
        String text = w.getText();

        text = parseContentForAtMentions(text);
        ret.setText(text);

        // A missing publication time becomes -1, while the update time is read directly.
        ret.setCreationDateLong(w.getPubtime() == null ? -1 : w.getPubtime().getTime());
        ret.setLastModifiedLong(w.getUpdatetime().getTime());

        ret.setBlog(convertWebsite(w.getBlog()));
        ret.setOriginalBlogHandle(w.getBlog().getHandle());
        ret.setCreator(convertRolleruser(w.getUser()));
        ret.setOriginalOwner(ret.getCreator().toOriginallyPostedByString());
        // String concatenation turns the Timestamp into its toString form, or into the text "null"
        // when pubtime is null.
        ret.setOriginalDate(w.getPubtime() + "");
        ret.setHandle(w.getHandle());
        // The whole plugins value must equal "Emoticons" ignoring case: "emoticons" gives true,
        // but "Emoticons,Other" gives false.
        ret.setEmoticonsAvailable(w.getPlugins() != null && w.getPlugins().equalsIgnoreCase("Emoticons"));
        // Only an explicit 0 disables comments: null gives true, 1 gives true, and 0 gives false.
        ret.setCommentsEnabled(w.getAllowComments() == null || !w.getAllowComments().equals((short) 0));

        ret.setNumberDaysCanBeCommented(w.getNumberOfDaysCommented());
        // A null media URL becomes an empty string.
        ret.setMediaUrl(w.getMediaUrl() == null ? "" : w.getMediaUrl());

        ret.setNumberVotes(w.getRatingcount());
        // Within this class entries come only from the POSTED query in getBlogEntries, so this
        // flag is false for them.
        ret.setDraft("DRAFT".equals(w.getStatus()));
        ret.setGraduated(w.isGraduated());

        if (w.getTags() != null)
        {
            for (RollerWeblogentrytag tag : w.getTags())
            {
                ret.getTags().add(convertRollerWeblogentrytag(tag));
            }
        }

        if (w.getLikes() != null)
        {
            for (RollerWeblogentryRating like : w.getLikes())
            {
                MemberTO liker = convertRolleruser(like.getUser());
                if (liker != null)
                {
                    ret.getLikers().add(liker.getMemberId());
                }
            }
        }

        return ret;
    }

    private static String parseContentForAtMentions(String text)
    {
        // The MentionHelper parses the raw text, and the result is rendered with
        // HTML_MENTION_FORMATTER for mentions and TextProcessor.NOP for the remaining text.
        MentionHelper.Content helper = new MentionHelper.Content();
        helper.parse(text);
        return helper.getText(MentionHelper.HTML_MENTION_FORMATTER, TextProcessor.NOP);
    }

    private static MemberTO convertRolleruser(Rolleruser user)
    {

        // Null in gives null out; the liker loops check for this before reading the member id.
        if (user == null)
        {
            return null;
        }
        MemberTO ret = new MemberTO();

        ret.setUuid(user.getId());
        ret.setMemberId(user.getExtid());
        ret.setEmail(user.getEmailaddress());
        ret.setName(user.getFullname());
        // A state value of 1 marks the user as deleted, the same rule getBlogMembers applies to
        // its query rows.
        ret.setDeleted(user.getState() == 1);
        ret.setExternal(user.isExternal());

        return ret;
    }

    private static TagTO convertRollerWeblogentrytag(RollerWeblogentrytag tag)
    {
        TagTO ret = new TagTO();
        ret.setUid(tag.getId());
        ret.setName(tag.getName());
        // The tag's source is the tagging user's id and its target is the tagged entry's id.
        ret.getSource().setUid((tag.getUserid()));
        ret.getTarget().setUid((tag.getEntry().getId()));

        return ret;
    }

    private static BlogTO convertWebsite(Website blog)
    {

        // Builds a light copy holding only the uid, name, handle and description.
        BlogTO ret = new BlogTO();

        ret.setUid(blog.getId());
        ret.setName(blog.getName());
        ret.setHandle(blog.getHandle());
        ret.setDescription(blog.getDescription());

        return ret;
    }

    private void getBlogBookmarks(BlogTO b)
    {
        log.trace("entering");
        // Bookmarks are matched by their blogId column; each one is converted and appended to the
        // blog's existing link list.
        String sqlString = "SELECT a FROM Bookmark a WHERE a.blogId = '" + b.getUid() + "'";
        log.trace("sql: " + sqlString);
        try
        {

            List<Bookmark> ret = em.createQuery(sqlString).getResultList();
            log.trace("Returned " + ret.size() + " bookmarks");
            for (Bookmark bookmark : ret)
            {
                b.getLinks().add(convertBookmark(bookmark));

            }
        } catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving");
    }

    private static BlogLinkTO convertBookmark(Bookmark bookmark)
    {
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

    /**
     * This methods creates a BlogTO from the Object[] on the complex query: <br/>
     * - get blog-ID, blog name and description,
     */
    private static BlogTO parseQueryResultToBlogTO(Object[] row)
    {
        BlogTO b = new BlogTO();
        // The index advances in exactly the column order of SQL_BLOGS_SELECTION, so reordering
        // that SELECT requires reordering these reads.
        int i = 0;
        String blogId = (String) row[i++];
        String name = (String) row[i++];
        String description = (String) row[i++];
        Short isActive = (Short) row[i++];
        Timestamp creationDate = (Timestamp) row[i++];
        Timestamp lastModified = (Timestamp) row[i++];

        String authorName = (String) row[i++];
        String authorEmail = (String) row[i++];
        String handle = (String) row[i++];
        Short type = (Short) row[i++];
        Short status = (Short) row[i++];
        String orgId = (String) row[i++];
        String authorExtId = (String) row[i++];

        // Null strings become "" and null timestamps become 0, while orgId and the creator's name,
        // email and member id may stay null.
        b.setUid(blogId == null ? "" : blogId);
        b.setName(name == null ? "" : name);
        b.setDescription(description == null ? "" : description);
        b.setCreationDateLong(creationDate == null ? 0 : creationDate.getTime());
        b.setLastModifiedLong(lastModified == null ? 0 : lastModified.getTime());

        MemberTO creator = new MemberTO();
        creator.setName(authorName);
        creator.setEmail(authorEmail);
        creator.setMemberId(authorExtId);
        b.setCreator(creator);
        b.setHandle(handle == null ? "" : handle);
        b.setType(type == null ? (short) 0 : type.shortValue());
        b.setIdeationblog_status(status == null ? (short) 0 : status.shortValue());
        b.setOrgId(orgId);
        // Any non-zero blogType counts as a community blog. For example, type 1 makes
        // loadCommunityIntoBlog query WebsiteAssoc, while null or 0 skips that lookup.
        b.setCommunity(type != null && type.shortValue() != 0);

        return b;
    }

    @SuppressWarnings("unchecked")
    private void loadCommunityIntoBlog(BlogTO b)
    {
        // Non-community blogs keep no owner community, so getBlogMembers adds no community member
        // for them.
        if (!b.isCommunity())
        {
            return;
        }

        String selectCommUid = "SELECT a.communityUuid FROM WebsiteAssoc a WHERE a.blogUuid='" + b.getUid() + "'";

        try
        {
            // getSingleResult throws when there is no association row or more than one. The catch
            // below then leaves the owner community unset, which also suppresses the community
            // member.
            String commUuid = (String) em.createQuery(selectCommUid).getSingleResult();
            // The CommunityTO holds only the uid, so the deleted flag below takes whatever
            // isDeleted() returns on this freshly created object.
            CommunityTO c = new CommunityTO();
            c.setUid(commUuid);
            b.setBelongsToDeletedCommunity(c != null && c.isDeleted());
            b.setOwnerCommunity(c);
        } catch (Exception e)
        {
            log.error("Could not load community of blog " + b, e);
        }
    }

    /**
     * Load blog media from drive.
     * 
     * @param blog
     */
    public void loadBlogFilesIncludingBytecontent(BlogTO blog, BlogManageCommandReturnValue ret)
    {
        log.trace("entering(" + blog + ")");
        String blogHandle = blog.getHandle();
        // A null or empty handle sets an error on ret and returns with the blog's media left
        // untouched.
        if (blog.getHandle() == null || blog.getHandle().isEmpty())
        {
            ret.setErrorMessage("Please set a handle for the blog " + blog + "!");
            return;
        }

        File imageDir = null;
        try
        {
            imageDir = getBlogContentDirectory(blogHandle);
        } catch (Exception e)
        {
            ret.setErrorMessage(e.getMessage());
            log.error(e.getMessage(), e);
            return;
        }
        // A missing directory is not treated as an error: no message is set on ret and the
        // existing media list is not cleared.
        if (!imageDir.exists())
        {
            String error = "The blog " + blog + " does not contain any images";
            log.info(error);
            return;
        }
        // The empty prefix makes every key and file path start with "/", for example "/img/a.png"
        // for a file in the subdirectory img.
        HashMap<String, BlogMediaTO> blogMediaMap = getBlogMediaTOFromDisk("", imageDir);
        // The media list is replaced, not merged, with the files found.
        blog.getMedia().clear();
        blog.getMedia().addAll(blogMediaMap.values());
        log.trace("Return " + blog.getMedia().size() + " media.");
    }

    /**
     * @param blogHandle
     * @return the file that is the blog directory
     * @throws Exception
     */
    @SuppressWarnings("boxing")
    protected File getBlogContentDirectory(String blogHandle) throws Exception
    {
        if (blogHandle == null)
        {
            throw new Exception("Blog handle is null");
        }
        // The base directory comes from SystemInfo under "BLOGS_CONTENT_DIR" and must exist;
        // otherwise an exception with its absolute path is thrown.
        File blogDir = new File(SystemInfo.getContentDirectory("BLOGS_CONTENT_DIR"));

        if (!blogDir.exists())
        {
            String error = "Could not load image byte content: The Blogs content directory '" + blogDir.getAbsolutePath() + "' does not exist.";
            throw new Exception(error);
        }
        StringBuilder pathBuilder = new StringBuilder();
        // one directory level for each of the first three characters of the handle, then the handle itself
        int charIndex = 0;
        // charIndex stops at the last character of short handles. "myblog" gives /m/y/b/myblog,
        // "ab" gives /a/b/b/ab, and "x" gives /x/x/x/x.
        for (int i = 0; i < 3; i++)
        {
            pathBuilder.append(File.separator + blogHandle.charAt(charIndex));
            if (blogHandle.length() > charIndex + 1)
            {
                charIndex++;
            }
        }
        pathBuilder.append(File.separator + blogHandle);      
        File imageDir = new File(blogDir, pathBuilder.toString());

        return imageDir;
    }

    private HashMap<String, BlogMediaTO> getBlogMediaTOFromDisk(String prepend, File imageDir)
    {
        // Walks the directory tree recursively. prepend carries the relative path, so files in
        // nested directories get distinct keys when the maps are merged.
        HashMap<String, BlogMediaTO> ret = new HashMap<String, BlogMediaTO>();
        if (imageDir == null)
        {
            log.error("File " + imageDir + " is null!");
            return ret;
        }
        for (File f : imageDir.listFiles())
        {
            String filePath = prepend + "/" + f.getName();
            if (f.isDirectory())
            {

                // The subdirectory's map is merged under its longer relative path, for example
                // "/img/a.png" under the prefix "/img".
                ret.putAll(getBlogMediaTOFromDisk(filePath, f));
            } else
            {
                BlogMediaTO media = new BlogMediaTO();
                media.setFilePath(filePath);
                media.setName(f.getName());
                try
                {
                    FileInputStream in = new FileInputStream(f);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // The whole file is read into memory as the media's byte content.
                    StreamUtils.writeInputStreamToOutputStream(in, out);
                    media.setByteContent(out.toByteArray());
                    out.close();
                } catch (Exception e)
                {
                    log.error("Could not load byte content of file " + filePath + ": " + e.getMessage(), e);
                    // A file that cannot be read is logged and skipped, and the remaining files
                    // are still processed.
                    continue;
                }
                // The content type is derived from the file name alone, not from the bytes.
                media.setContentType(getMimetypeFromFile(f.getName()));
                ret.put(filePath, media);
            }
        }

        log.trace("found " + ret.size() + " files.");
        return ret;
    }

    /**
     * Determines the mime type of a file; files ending in .png are always mapped to image/png.
     * 
     * @param filename
     * @return the mime type of the file.
     */
    public static String getMimetypeFromFile(String filename)
    {
        // Only the part from the last dot is compared. "photo.PNG" and "a.b.png" map to
        // image/png, other names fall through to the default FileTypeMap.
        int index = filename.lastIndexOf('.');

        if (index > -1 && ".png".equals(filename.toLowerCase().substring(index)))
        {
            return "image/png";
        }
        // Other extensions go to the default javax.activation FileTypeMap, so the result depends
        // on its configured mappings.
        String mimeType = FileTypeMap.getDefaultFileTypeMap().getContentType(filename);

        return mimeType;
    }

    @SuppressWarnings("unchecked")
    private BlogTO getBlogMembers(BlogTO b)
    {
        log.debug("entering getBlogMembers : " + b.getName());

        List<MemberTO> members = new ArrayList<MemberTO>();

        // Each permission row for this blog is joined to its user. Column positions 0 to 7 map to
        // the setters below, and permissionMask becomes the member's role as a string.
        String sql = "select p.userId, p.permissionMask, m.fullname, m.emailaddress, m.extid, m.orgId, m.isExternal, m.state from RollerUserPermissions p, Rolleruser m where p.userId=m.id and p.websiteId='" + b.getUid() + "'";

        for (Object[] o : (List<Object[]>) em.createQuery(sql).getResultList())
        {
            MemberTO m = new MemberTO();
            m.setUuid(o[0] == null ? "" : o[0].toString());
            m.setRole(o[1] == null ? "" : o[1].toString());
            m.setName(o[2] == null ? "" : o[2].toString());
            m.setEmail(o[3] == null ? "" : o[3].toString());
            m.setMemberId(o[4] == null ? "" : o[4].toString());
            m.setOrgId(o[5] == null ? "" : o[5].toString());
            // isExternal is cast directly to Boolean, and state is read as a Short where 1 means
            // deleted.
            m.setExternal((Boolean) o[6]);
            m.setDeleted(((Short) o[7]).shortValue() == 1);
            members.add(m);
        }

        // A community blog gets an extra member that stands for the owning community, unless its
        // owner community could not be loaded. Its role is a fixed value in the same field that
        // holds permissionMask for user members.
        if (b.isCommunity() && b.getOwnerCommunity() != null)
        {
            MemberTO m = new MemberTO();
            m.setCommunity(true);
            m.setMemberId(b.getOwnerCommunity().getUid());
            m.setRole("15");
            m.setDeleted(b.isBelongsToDeletedCommunity());
            // loadCommunityIntoBlog sets only the community uid, so the name and external flag
            // here come from the CommunityTO defaults.
            m.setName(b.getOwnerCommunity().getName());
            m.setExternal(b.getOwnerCommunity().isExternal());

            members.add(m);
            log.trace("Blog community owner: " + m);
        }

        // Replaces any member list already on the blog.
        b.setMemberTO(members);
        log.trace("leaving getBlogMembers : " + members);
        return b;
    }

    @SuppressWarnings("unchecked")
    private BlogTO getBlogTags(BlogTO b)
    {
        log.trace("entering getBlogTags : " + b.getName());

        List<TagTO> tags = new ArrayList<TagTO>();
        // Website tags are matched by websiteid, unlike entry tags, which are carried on each
        // Weblogentry.
        String sql = "select t.id, t.name from RollerWebsitetag t where t.websiteid = '" + b.getUid() + "'";

        for (Object[] o : (List<Object[]>) em.createQuery(sql).getResultList())
        {
            // Position 0 is the tag id and position 1 is its name, passed in that order to the
            // TagTO constructor.
            TagTO tag = new TagTO(o[0].toString(), o[1].toString());
            tags.add(tag);
        }
        // Replaces any tag list already on the blog.
        b.setTags(tags);
        log.trace("leaving getBlogTags : " + tags);
        return b;
    }
}
