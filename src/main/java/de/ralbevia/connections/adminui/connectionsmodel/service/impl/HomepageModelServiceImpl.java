/*
 * Spring service that reads and edits the homepage persistence unit through one injected
 * EntityManager, mostly by building JPQL or native SQL strings and mapping the rows or entities
 * into transfer objects. Task definitions are read through per-type queries whose first six
 * columns feed one shared mapper, and type-specific columns follow by index. Board entries become
 * status-update objects, with their comments sorted by position and their mention tokens turned
 * into HTML. Methods that write first check SystemInfo.isWriteToDatabase and report through a
 * PrintWriter or a returned message, where an empty string means success.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.NativeSqlQuery;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.exception.NotFoundException;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.BoardAttachments;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.BoardComment;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.BoardEntry;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.Loginname;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.LoginnamePK;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.LotusConnectionsLeaseManager;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.Person;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.homepage.Widget;
import de.ralbevia.connections.adminui.shared.exception.CreationException;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.ManageTaskTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.WidgetTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityStatusUpdateTO;
import de.ralbevia.connections.adminui.utils.MentionHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("homepageModelService")
@Transactional(value = "homepagetxManager", readOnly = true)
@Scope("singleton")
public class HomepageModelServiceImpl implements HomepageModelService
{
    /**
     * Bound to the "homepage" persistence unit. Every query in this class uses it, including those
     * passed to SQLHelper and ModelServiceHelper.
     */
    @PersistenceContext(unitName = "homepage")
    protected EntityManager em;
    protected Log log = LogFactory.getLog(getClass());

    // #############################################
    // Manage TASKs
    // #############################################

    // srTaskDef related sql statements
    String SR_BACKUP_SQL = "select x.taskId, x.enabled, x.interval, x.startby, x.taskName, x.taskType, y.backupTaskId, y.script, y.type from SrTaskdef " +
            " x, SrBackuptaskdef y where y.srTaskdef.taskId = x.taskId order by x.taskName asc";
    /**
     * Like every SR_*_SQL string, this is JPQL over entity names. Its first six columns are the
     * shared task columns that parseTasks reads as indexes 0–5. The later columns are read from
     * index 6 on by the matching parse method, so reordering the select list shifts those indexes.
     */
    String SR_FILE_CONTENT_SQL = "select x.taskId, x.enabled, x.interval, x.startby, x.taskName, x.taskType, y.filecontentTaskId, y.contentFailuresOnly, y.fileContentTaskServices from SrTaskdef x, " +
            "SrFilecontenttaskdef y where x.taskId = y.srTaskdef.taskId order by x.taskName asc";
    String SR_INDEXIG_SQL = "select x.taskId, x.enabled, x.interval, x.startby, x.taskName, x.taskType, y.indexingTaskId, y.indexingTaskOptimize, y.indexingTaskServices from SrTaskdef x, " +
            "SrIndexingtaskdef y where x.taskId = y.srTaskdef.taskId order by x.taskName asc";
    /**
     * Selects only one type-specific column, so parseSrOptimizeTasks reads nothing past index 6.
     */
    String SR_OPTIMIZE_SQL = "select x.taskId, x.enabled, x.interval, x.startby, x.taskName, x.taskType, y.optimizeTaskId from SrTaskdef x, SrOptimizetaskdef y " +
            "where y.srTaskdef.taskId = x.taskId order by x.taskName asc";
    /**
     * Two type-specific columns, read as indexes 6 and 7 by parseSrSandTasks.
     */
    String SR_SAND_SQL = "select x.taskId, x.enabled, x.interval, x.startby, x.taskName, x.taskType, y.sandTaskId, y.sandTaskServices from SrTaskdef x, SrSandtaskdef y " +
            "where y.srTaskdef.taskId = x.taskId order by x.taskName asc";

    /**
     * The filter is a single letter. "b", "f", "i", "o" and "s" each load one task type. "a" loads
     * all five, in the order backup, file content, indexing, optimize, sand. Any other value
     * returns an empty list, and a null filter throws NullPointerException at the first equals
     * call.
     */
    @Override
    public ArrayList<ManageTaskTO> getManageTasksDB(String filter)
    {
        // NOTE: static queries are used here. such as "select x.taskId, x.enabled,x.interval,x.startby,x.taskName,x.taskType, y.backupTaskId, y.script, y.type from SrTaskdef x, SrBackuptaskdef y where y.srTaskdef.taskId = x.taskId order by x.taskName asc"

        ArrayList<ManageTaskTO> manage = new ArrayList<ManageTaskTO>();

        if (filter.equals("b") || filter.equals("a")) manage.addAll(parseSrBackupTasks(SR_BACKUP_SQL));
        if (filter.equals("f") || filter.equals("a")) manage.addAll(parseSrFilecontentTasks(SR_FILE_CONTENT_SQL));
        if (filter.equals("i") || filter.equals("a")) manage.addAll(parseSrIndexingTasks(SR_INDEXIG_SQL));
        if (filter.equals("o") || filter.equals("a")) manage.addAll(parseSrOptimizeTasks(SR_OPTIMIZE_SQL));
        if (filter.equals("s") || filter.equals("a")) manage.addAll(parseSrSandTasks(SR_SAND_SQL));

        // Only the combined count is logged, not the rows.
        log.trace(manage.size());

        return manage;
    }

    // load sr sand tasks
    private ArrayList<ManageTaskTO> parseSrSandTasks(String sql)
    {
        ArrayList<ManageTaskTO> manage;
        ManageTaskTO mtto;

        log.trace(sql);
        // Each row arrives as an Object[] whose positions follow the select list of the given
        // query.
        List<Object[]> result = em.createQuery(sql).getResultList();
        manage = new ArrayList<ManageTaskTO>();

        for (Object[] object : result)
        {
            // Null rows are skipped rather than mapped, so the result can be shorter than the
            // query result.
            if (object != null)
            {
                mtto = parseTasks(object);

                // A null column becomes an empty string, never the text "null"; the other parse
                // methods follow the same convention.
                mtto.setSandTaskID(object[6] != null ? object[6].toString() : "");
                mtto.setSandTaskServices(object[7] != null ? object[7].toString() : "");

                manage.add(mtto);
            }
        }

        return manage;
    }

    // load sr optimize tasks
    private ArrayList<ManageTaskTO> parseSrOptimizeTasks(String sql)
    {
        ArrayList<ManageTaskTO> manage;
        ManageTaskTO mtto;

        log.trace(sql);
        List<Object[]> result = em.createQuery(sql).getResultList();
        manage = new ArrayList<ManageTaskTO>();

        for (Object[] object : result)
        {
            if (object != null)
            {
                mtto = parseTasks(object);

                // The optimize query has no column after index 6, so only this ID is added on top
                // of the shared fields.
                mtto.setOptimizeTaskID(object[6] != null ? object[6].toString() : "");

                manage.add(mtto);
            }
        }

        return manage;
    }

    // load sr indexing tasks
    private ArrayList<ManageTaskTO> parseSrIndexingTasks(String sql)
    {
        ArrayList<ManageTaskTO> manage;
        ManageTaskTO mtto;

        log.trace(sql);
        List<Object[]> result = em.createQuery(sql).getResultList();
        manage = new ArrayList<ManageTaskTO>();

        for (Object[] object : result)
        {
            if (object != null)
            {
                mtto = parseTasks(object);

                // Indexes 6–8 match indexingTaskId, indexingTaskOptimize and indexingTaskServices
                // in SR_INDEXIG_SQL.
                mtto.setIndexingTaskID(object[6] != null ? object[6].toString() : "");
                mtto.setIndexingTaskOptimize(object[7] != null ? object[7].toString() : "");
                mtto.setIndexingTaskServices(object[8] != null ? object[8].toString() : "");

                manage.add(mtto);
            }
        }

        return manage;
    }

    // load sr file content tasks
    private ArrayList<ManageTaskTO> parseSrFilecontentTasks(String sql)
    {
        ArrayList<ManageTaskTO> manage;
        ManageTaskTO mtto;

        log.trace(sql);
        List<Object[]> result = em.createQuery(sql).getResultList();
        manage = new ArrayList<ManageTaskTO>();

        for (Object[] object : result)
        {
            if (object != null)
            {
                mtto = parseTasks(object);

                // Indexes 6–8 match filecontentTaskId, contentFailuresOnly and
                // fileContentTaskServices in SR_FILE_CONTENT_SQL.
                mtto.setFileContentTaskID(object[6] != null ? object[6].toString() : "");
                mtto.setContentFailuresOnly(object[7] != null ? object[7].toString() : "");
                mtto.setFileContentTaskServices(object[8] != null ? object[8].toString() : "");

                manage.add(mtto);
            }
        }

        return manage;
    }

    // load sr backup tasks
    private ArrayList<ManageTaskTO> parseSrBackupTasks(String sql)
    {
        ArrayList<ManageTaskTO> manage;
        ManageTaskTO mtto;

        log.trace(sql);
        List<Object[]> result = em.createQuery(sql).getResultList();
        manage = new ArrayList<ManageTaskTO>();

        for (Object[] object : result)
        {
            if (object != null)
            {
                mtto = parseTasks(object);

                // Indexes 6–8 match backupTaskId, script and type in SR_BACKUP_SQL.
                mtto.setBackupTaskID(object[6] != null ? object[6].toString() : "");
                mtto.setScript(object[7] != null ? object[7].toString() : "");
                mtto.setType(object[8] != null ? object[8].toString() : "");

                manage.add(mtto);
            }
        }

        return manage;
    }

    /**
     * Maps the six columns that every SR_*_SQL query puts first. Each value is stored through
     * toString, with null turned into "". The caller then adds the type-specific fields to the
     * returned object.
     */
    private ManageTaskTO parseTasks(Object[] object)
    {
        ManageTaskTO mtto;

        mtto = new ManageTaskTO();

        mtto.setTaskID(object[0] != null ? object[0].toString() : "");
        mtto.setEnabled(object[1] != null ? object[1].toString() : "");
        mtto.setInterval(object[2] != null ? object[2].toString() : "");
        mtto.setStartby(object[3] != null ? object[3].toString() : "");
        mtto.setTaskName(object[4] != null ? object[4].toString() : "");
        mtto.setTaskType(object[5] != null ? object[5].toString() : "");

        return mtto;
    }

    @Override
    public List<String> getManageTaskNameDB()
    {
        // Returns the names of all task definitions in database order, unsorted, with any
        // duplicates kept.
        return em.createQuery("select x.taskName from SrTaskdef x").getResultList();
    }

    @Override
    public List executeQuery(String query)
    {
        // Passes the raw query text to SQLHelper together with this unit's EntityManager.
        return SQLHelper.executeQueryHelper(em, query);
    }

    // ############################################
    // Profiles related functions
    // ############################################

    @Override
    public String deleteLogin(String guid, String login) throws Exception
    {
        // Doubling single quotes keeps the GUID inside the JPQL string literal, for example ab'c
        // becomes ab''c.
        Query q = em.createQuery("SELECT m.personId FROM Person m WHERE m.exid = '" + guid.replace("'", "''") + "'");
        List result = q.getResultList();
        // One GUID can match several person IDs, and the login is removed for each of them in
        // turn.
        if (result.size() > 0)
        {
            for (Object ids : result)
            {
                String id = ids.toString();
                // Tries the login exactly as given, then falls back to its lower-case form.
                Loginname p = em.find(Loginname.class, new LoginnamePK(id, login));
                if (p == null)
                {
                    p = em.find(Loginname.class, new LoginnamePK(id, login.toLowerCase()));
                }
                // Returns on the first person ID that has no such login. Removals for IDs earlier
                // in the loop have already been flushed by then.
                if (p == null)
                {
                    log.error("Could not find a Loginname for " + id + "," + login);
                    return "Could not find a Loginname for " + id + "," + login;
                }

                em.remove(p);
                // Flushing sends each delete to the database before the next ID is processed.
                em.flush();
            }
        }
        else
        {
            // Any non-empty return is an error message, and "" means every matched login was
            // removed.
            return "Could not find guid '" + guid + "'.";
        }
        return "";
    }

    // ################################################
    // Homepage Widgets
    // ################################################

    @Override
    public List<WidgetTO> getWidgets(FilterTO filter)
    {
        // Exceptions are logged and swallowed, so the caller gets whatever was collected before
        // the failure, often an empty list. This includes the NumberFormatException rethrown by
        // parseWidgetsFilterset.
        log.trace("entering");
        List<WidgetTO> ret = new ArrayList<WidgetTO>();
        try
        {
            String sqlString = "SELECT w FROM Widget w";
            String parsedFilter = parseWidgetsFilterset(filter);
            // With no usable filter values the query returns every widget.
            if (!parsedFilter.isEmpty())
            {
                sqlString += " WHERE " + parsedFilter;
            }
            sqlString += " ORDER BY w.id ASC";
            List<Widget> result = em.createQuery(sqlString).getResultList();

            for (Widget w : result)
            {
                ret.add(parseWidget(w));
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving " + ret.size());
        return ret;
    }

    private WidgetTO parseWidget(Widget w)
    {
        WidgetTO ret = new WidgetTO();
        ret.setName(w.getWidgetTitle());
        ret.setUid(w.getId());
        // Only an isGadget value of exactly 1 counts as a gadget. The widget type is always
        // "homepage".
        ret.setGadget(w.getIsGadget() == 1);
        ret.setWidgetType("homepage");
        return ret;
    }

    /**
     * Joins the set conditions with " AND ". The separator starts empty so that the first
     * condition has no prefix. For example, name "x" and type "1" give w.widgetTitle='x' AND
     * w.isGadget=1. A null filter, null parameters or a non-String value is logged, and the text
     * built so far is returned.
     */
    private String parseWidgetsFilterset(FilterTO filter)
    {
        log.trace("entering(" + filter + ")");
        StringBuilder ret = new StringBuilder();
        try
        {
            String name = (String) filter.getParameters().get("name");
            String type = (String) filter.getParameters().get("type");
            String uid = (String) filter.getParameters().get("uid");

            String AND = "";
            if (name != null && !name.isEmpty())
            {
                ret.append(AND + "w.widgetTitle='" + name.replace("'", "''") + "'");
                AND = " AND ";
            }
            // Only null is checked here, so an empty type string reaches parseInt and throws
            // NumberFormatException, which is rethrown to the caller.
            if (type != null)
            {
                ret.append(AND + "w.isGadget=" + Integer.parseInt(type));
                AND = " AND ";
            }
            if (uid != null && !uid.isEmpty())
            {
                ret.append(AND + "w.id='" + uid.replace("'", "''") + "'");
                AND = " AND ";
            }
        }
        catch (NumberFormatException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving");
        return ret.toString();
    }

    /**
     * The fragment getters share fixed aliases. The details select, mail and state fragments
     * always use "m", so queries that combine them need getJPQLUserTable('m'). The login fragments
     * use "l", matching getJPQLLoginTable.
     */
    public String getJPQLUserTable(char letter)
    {
        return "Person " +letter;
    }

    public String getJPQLUserDetailsSelect()
    {
        return "m.state, m.userMail, m.personId, m.exid, m.displayname, m.isExternal";
    }

    public String getJPQLLoginTable()
    {
        return "Loginname l";
    }

    public String getJPQLLoginUuid()
    {
        return "l.personId";
    }

    public String getJPQLLoginName()
    {
        return "l.loginname";
    }

    /**
     * The alias comes from the caller, for example 'a' gives a.personId.
     */
    public String getJPQLUserUuid(char letter)
    {
        return letter+".personId";
    }

    public String getJPQLUserMail()
    {
        return "m.userMail";
    }

    public String getJPQLUserGuid(char letter)
    {
        return letter+".exid";
    }

    public void clearEntityManager() {
        SQLHelper.clearEntityManager(em);
    }

    /**
     * Logs the SQL at trace level, then lets SQLHelper run it and map the rows to resultClass.
     */
    public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {

        log.trace("SQL: "+sqlString);
        return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
    }

    public List<FileReportTO> getFileReport(boolean reportTotalSize,
                                            boolean reportNumberFiles)
    {
        return null;
    }

    public String getJPQLUserState()
    {
        return "m.state";
    }

    @Override
    public String getCurrentlyActiveSearchNode()
    {
        log.trace("entering");
        // Compares leaseExpireTime with the current time in epoch milliseconds, so only leases
        // that have not yet expired are loaded.
        String sqlString = "SELECT l FROM LotusConnectionsLeaseManager l WHERE l.leaseExpireTime > "+(new Date()).getTime();

        List<LotusConnectionsLeaseManager> results = em.createQuery(sqlString).getResultList();

        LotusConnectionsLeaseManager maximum = null;
        // Keeps the lease with the latest expiry, and on ties the first one found. For example,
        // expiries 100, 300 and 200 select the owner of 300.
        for (LotusConnectionsLeaseManager r : results)
        {
            if (maximum==null || r.getLeaseExpireTime()>maximum.getLeaseExpireTime())
            {
                maximum = r;
            }
        }

        // Returns null when no unexpired lease exists. The caller must handle that case.
        if (maximum == null)
        {
            log.error("Could not find a maximal search lease expiry time. SQL "+sqlString+" returned "+results.size()+" values.");
            return null;
        }

        log.trace("return "+maximum.getLeaseOwner());
        return maximum.getLeaseOwner();
    }

    /**
     * Returns "" on success or when no row matched, and an error message otherwise. The same
     * message is also written to logWriter.
     */
    public String convertInternalCommunityToExternal(MemberTO commMember, PrintWriter logWriter)
    {
        log.trace("entering(" + commMember + ")");
        String error = "";

        // Nothing is changed when database writes are disabled.
        if (!SystemInfo.isWriteToDatabase())
        {
            error = "Cannot convert internal to external Community because that necessitates write actions in the HOMEPAGE database. Database write actions have been prohibited in the CAT settings.";
            logWriter.println(error);
            return error;
        }

        String sqlString = "update Person p set p.communityInternalOnly=0, p.isExternal=1 where p.exid='" + commMember.getMemberId().replace("'", "''") + "'";

        // A JPQL bulk update runs directly against the database and bypasses entities already
        // loaded in the persistence context.
        int rows = em.createQuery(sqlString).executeUpdate();

        // Exactly one row is the expected case. The executed statement and the column changes are
        // logged as "--" lines, which read as SQL comments in the log.
        if (rows==1)
        {
            logWriter.println("-- " + sqlString);
            logWriter
                    .println("-- HOMEPAGE.PERSON: COMMUNITY_INTERNAL_ONLY 1 -> 0, IS_EXTERNAL 0 -> 1 where EXID='" + commMember.getMemberId()
                            + "'");
        }
        else if(rows==0)
        {
            logWriter.println("-- INFO: There was no entry found in the HOMEPAGE database for community EXID '" + commMember.getMemberId() + "'");
        }
        else
        {
            // More than one updated row means the EXID was not unique. This is reported as an
            // error even though all those rows have already been updated.
            error = "Problem updating Homepage Person entry. Found " + rows + " rows.";
            logWriter.println(error);
        }

        return error;
    }

    @Override
    public List<CommunityStatusUpdateTO> getCommunityStatusUpdates(String statusUpdateWidgetId, String communityUuid)
    {
        log.trace("entering("+statusUpdateWidgetId+")");
        // Entries are chosen by the widget container ID only and ordered oldest first.
        // communityUuid is just stamped onto the results.
        String sqlString = "SELECT e FROM BoardEntry e WHERE e.containerUuid='"+statusUpdateWidgetId.replace("'", "''")+"' ORDER BY e.createDate ASC";

        List<BoardEntry> entries = em.createQuery(sqlString).getResultList();
        List<CommunityStatusUpdateTO> ret = new ArrayList<CommunityStatusUpdateTO>();
        for (BoardEntry e : entries)
        {
            ret.add(convertBoardEntryToStatusUpdateTO(e, communityUuid));
        }

        log.trace("leaving "+ret.size());

        return ret;
    }

    /**
     * Copies entry fields into the transfer object. Dates are set only when present, and each
     * comment is linked to the entry's UID and community.
     */
    private static CommunityStatusUpdateTO convertBoardEntryToStatusUpdateTO(BoardEntry e, String communityUuid)
    {
        CommunityStatusUpdateTO ret = new CommunityStatusUpdateTO();
        ret.setUid(e.getEntryUuid());
        ret.setDescription(cleanAtMentions(e.getContent()));
        if (e.getCreateDate()!=null)
        {
            ret.setCreationDateLong(e.getCreateDate().getTime());
        }
        if (e.getUpdateDate()!=null)
        {
            ret.setLastModifiedLong(e.getUpdateDate().getTime());
        }
        ret.setCreator(convertPersonToMemberTO(e.getCreator()));
        ret.setDeleted(e.isDeleted());
        ret.setOriginalCommunityUuid(communityUuid);

        if (e.getComments()!=null)
        {
            for (BoardComment c : e.getComments())
            {
                CommunityStatusUpdateCommentTO comment = convertBoardCommentToTO(c);
                comment.setUpdateUuid(ret.getUid());
                comment.setOriginalCommunityUuid(communityUuid);
                ret.getComments().add(comment);
            }
            // Comments are ordered by publish position, whatever order the entity collection had.
            Collections.sort(ret.getComments(), new Comparator<CommunityStatusUpdateCommentTO>()
            {
                @Override
                public int compare(CommunityStatusUpdateCommentTO o1, CommunityStatusUpdateCommentTO o2)
                {
                    // Ascending by position, for example positions 3 and 1 give 2, so position 1
                    // comes first.
                    return o1.getPosition() - o2.getPosition();
                }
            });
        }

        // Attachment fields stay unset when the entry has no attachment.
        if (e.getAttachment()!=null)
        {
            BoardAttachments att = e.getAttachment();
            ret.setAttachmentId(att.getFileUuid());
            ret.setAttachmentImageUrl(att.getImageUrl());
            ret.setAttachmentName(att.getName());
            ret.setAttachmentAuthorGUID(att.getCreator().getExid());
            ret.setAttachmentUrl(att.getUrl());
        }

        return ret;
    }

    private static CommunityStatusUpdateCommentTO convertBoardCommentToTO(BoardComment c)
    {
        CommunityStatusUpdateCommentTO ret = new CommunityStatusUpdateCommentTO();
        ret.setDescription(cleanAtMentions(c.getContent()));
        ret.setUid(c.getId());
        ret.setCreator(convertPersonToMemberTO(c.getCreator()));
        if (c.getCreateDate()!=null)
        {
            ret.setCreationDateLong(c.getCreateDate().getTime());
        }
        // publishOrder becomes the position that the sort in convertBoardEntryToStatusUpdateTO
        // uses.
        ret.setPosition(c.getPublishOrder());
        return ret;
    }

    // replaces @{{guid|display}} mentions with their HTML form
    private static String cleanAtMentions(String content)
    {
        // Tokens have the form @{{guid|display}}. The split is at the first '|', so a display part
        // may itself contain '|'.
        String indicator = "@{{";
        String stop = "}}";
        int index = 0;
        MentionHelper.HtmlMentionFormatter formatter = new MentionHelper.HtmlMentionFormatter();
        // The search restarts from the start of the string on each pass because content changes
        // after every replacement.
        while ((index=content.indexOf(indicator)) > -1)
        {
            String replace = content.substring(index + indicator.length());
            int stopIndex = replace.indexOf(stop);
            // A token with no closing "}}" or no '|' stops the loop. That token and everything
            // after it stay as raw text.
            if (stopIndex < 0)
            {
                break;
            }
            replace = replace.substring(0, stopIndex);

            int separatorIndex = replace.indexOf('|');
            if (separatorIndex < 0)
            {
                break;
            }
            String guid = replace.substring(0, separatorIndex);
            String display = replace.substring(separatorIndex + 1);

            // For example, "hi @{{g1|Ann}}" yields guid "g1" and display "Ann", which the
            // formatter renders as HTML.
            CharSequence newReplace = formatter.format(guid, display, 0L);
            // String.replace swaps every identical token at once, so a mention that repeats is
            // handled in one pass.
            content = content.replace(indicator + replace + stop, newReplace);
        }

        return content;
    }

    private static MemberTO convertPersonToMemberTO(Person person)
    {
        MemberTO ret = new MemberTO();
        ret.setName(person.getDisplayname());
        ret.setUid(person.getPersonId());
        ret.setMemberId(person.getExid());
        // State 1 counts as deleted, which is the state fixDuplicateGUID sets on the entries it
        // inactivates.
        ret.setDeleted(person.getState() == 1);
        ret.setEmail(person.getUserMail());
        ret.setExternal(person.isExternal());
        return ret;
    }

    /**
     * Returns the newest eventTime in epoch milliseconds. It returns 0 when there are no stories,
     * when the result is null, or when the first value is not a Date.
     */
    @Override
    public long getMostRecentUpdateDateForCommunity(String communityUuid) {
        log.trace("entering(" + communityUuid + ")");
        String sql = "select n.eventTime from NrStories n where n.relatedCommunityId='" + communityUuid.replace("'", "''") + "'";
        // Sorting newest first means only the first element needs to be read, though every
        // matching row is loaded.
        sql += " order by n.eventTime desc";

        log.trace("sqlString: " + sql);
        List<Object> result = em.createQuery(sql).getResultList();

        if (result == null) {
            log.info("ERROR: result = null");
        } else if (result.isEmpty()) {
            log.info("No recent updates for community '" + communityUuid + "'");
        } else {
            log.trace("Found " + result.size() + " recent updates");
            Object first = result.get(0);
            if (first instanceof Date) {
                log.trace("last recent update: " + ((Date) first).getTime());
                return ((Date) first).getTime();
            } else {
                log.info("Unexpected return type " + first.getClass());
            }
        }
        return 0;

    }

    /**
     * Runs native SQL against HOMEPAGE.PERSON. Throws IOException when writes are disabled and
     * NotFoundException when fewer than two rows share the GUID, so a single or missing entry is
     * never changed.
     */
    @Override
    @NativeSqlQuery
    public void fixDuplicateGUID(String guid, String mail, PrintWriter logWriter) throws NotFoundException, CreationException, IOException {
        log.trace("entering(" + guid + ", " + mail + ")");

        if (!SystemInfo.isWriteToDatabase()) {
            String error = "Fixing the duplicate GUID issue requires write access to the Connections HOMEPAGE database. " +
                    "The CAT administrator has disabled write access to Connections databases. " +
                    "Enabling write access can be done in the CAT settings, 'Installation'. ";
            log.error(error);
            throw new IOException(error);
        }

        String sqlQuery = "SELECT CREATION_DATE, PERSON_ID, STATE, USER_MAIL FROM HOMEPAGE.PERSON WHERE EXID = '" + guid.replace("'", "''") + "'";

        List<Object[]> duplicateEntries = em.createNativeQuery(sqlQuery).getResultList();

        if (duplicateEntries.size() < 2) {
            throw new NotFoundException("Duplicate entries for GUID '" + guid + "'");
        }

        // Lists every duplicate row in the log before anything is updated, so the pre-change state
        // is recorded.
        logWriter.write(sqlQuery + "\nReturned " + duplicateEntries.size() + " results");
        for (Object[] o : duplicateEntries) {
            logWriter.println("Created: " + o[0] + ", UUID: " + o[1] + ", state: " + o[2] + ", mail: " + o[3]);
        }


        // Replaces the last three characters with "000", for example abcdef123 becomes abcdef000.
        // A GUID shorter than three characters throws StringIndexOutOfBoundsException.
        String adjustedGUID = guid.substring(0, guid.length() - 3) + "000";

        // Inactivate all entries with this EXID: move them to adjustedGUID, clear USER_MAIL and set STATE to 1.
        String inactivateSQL = "update HOMEPAGE.PERSON set USER_MAIL='', USER_MAIL_LOWER='', STATE=1, EXID='" + adjustedGUID.replace("'", "''") + "' where EXID='" + guid.replace("'", "''") + "'";
        logWriter.write("\n Inactivate all entries: change EXID " + guid + " to " + adjustedGUID + ":\n" + inactivateSQL);

        // Every row that matched the old GUID gets the same adjusted EXID, cleared mail fields and
        // STATE 1. The count logged below is the number of rows changed.
        int inactivateRows = em.createNativeQuery(inactivateSQL).executeUpdate();
        String info = "\n Successfully Inactivated " + inactivateRows + " entries.";
        log.info(info);
        logWriter.write(info);
        log.trace("leaving");
    }

    public void makeExternalUserToInternal(String guid, PrintWriter logWriter) throws Exception {
        String featureName = "Homepage";
        // With alias 'a' the getters give "Update Person a set a.isExternal=0 where a.exid='…'",
        // and the quotes in the GUID are doubled.
        String jpqlString = "Update " + getJPQLUserTable('a') + " set a.isExternal=0 where " + getJPQLUserGuid('a') + "='" + guid.replace("'", "''") + "'";
        // This is a readable description for the log and is not executed. The JPQL string above is
        // what ModelServiceHelper runs.
        String sqlString = "HOMEPAGE.PERSON ISEXTERNAL: 1 -> 0 for EXID='" + guid + "'";

        ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
    }
}
