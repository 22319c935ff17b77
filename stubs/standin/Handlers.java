// Stand-in for the administered applications behind their MBeans: the operations the program calls, done on the stand-in databases, schedulers and files.
package standin;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

/**
 * Operations are known by MBean name and operation name. Lists of entries (Hashtables with the key
 * "uuid") are handled one by one; the entries that could not be handled are returned. Operations
 * without a handler are recorded in Cell.CALLS and answer the neutral value of their return type.
 */
class Handlers {

    private static final Object NONE = new Object();

    /** Per member service: member table, e-mail column, external id column, name column. STATE 1 marks an inactive member. */
    private static final Map<String, String[]> MEMBERS = Map.of(
            "ActivitiesMemberService", new String[] { "ACTIVITIES.OA_MEMBERPROFILE", "EMAIL", "EXID", "MEMBERDISP" },
            "BlogsMemberService", new String[] { "BLOGS.ROLLERUSER", "EMAILADDRESS", "EXTID", "FULLNAME" },
            "DogearMemberService", new String[] { "DOGEAR.PERSON", "EMAIL", "MEMBER_ID", "DISPLAYNAME" },
            "CommunitiesMemberService", new String[] { "SNCOMM.MEMBERPROFILE", "EMAIL", "DIRECTORY_UUID", "DISPLAY" },
            "FilesMemberService", new String[] { "FILES.\"USER\"", "EMAIL", "DIRECTORY_ID", "NAME" },
            "ForumsMemberService", new String[] { "FORUM.DF_MEMBERPROFILE", "EMAIL", "EXID", "MEMBERDISP" },
            "HomepageMemberService", new String[] { "HOMEPAGE.PERSON", "USER_MAIL", "EXID", "DISPLAYNAME" },
            "WikisMemberService", new String[] { "WIKIS.\"USER\"", "EMAIL", "DIRECTORY_ID", "NAME" });

    /** Per scheduled-task service: the scheduler holding its tasks. */
    private static final Map<String, String> TASK_SERVICES = Map.of("ActivitiesScheduledTask", "Activities",
            "ScheduledTaskService", "Communities", "FilesScheduler", "Files", "ForumsScheduledTask", "Forums",
            "MetricsScheduler", "Metrics", "NewsScheduledTask", "News", "OEmbedScheduledTask", "News",
            "ProfilesScheduledTask", "Profiles", "WikisScheduler", "Wikis");

    /** The tables of a blog's content, each with a WEBSITEID column. */
    private static final String[] BLOG_TABLES = { "ROLLER_COMMENT_RATING", "ROLLER_COMMENT", "ROLLER_WEBLOGENTRY_RATING",
            "ROLLER_WEBLOGENTRYTAG", "WEBLOGENTRY", "ROLLER_WEBSITETAG", "ROLLER_USER_PERMISSIONS", "BOOKMARK", "WEBSITEASSOC" };

    /** Per policy service: its policy table. */
    private static final Map<String, String> POLICIES = Map.of("FilesPolicy", "FILES.POLICY", "WikisPolicy", "WIKIS.POLICY");

    private final DataSource db;
    private final Map<String, Cell.Scheduler> schedulers;
    /** The Files object types, one document per type named by its id. */
    private final Path types;
    /** The Search index of the node: one folder per feature. */
    private final Path index;

    Handlers(DataSource db, Map<String, Cell.Scheduler> schedulers, Path dir) throws IOException {
        this.db = db;
        this.schedulers = schedulers;
        this.types = Files.createDirectories(dir.resolve("content/files/objecttypes"));
        this.index = Files.createDirectories(dir.resolve("content/search/index"));
    }

    Object invoke(String bean, Method method, Object[] args) throws Exception {
        Object result = handle(bean, method.getName(), args);
        if (result == NONE) {
            Cell.CALLS.add(bean + "." + method.getName() + Arrays.deepToString(args));
            return neutral(method.getReturnType());
        }
        return method.getReturnType() == void.class ? null : result;
    }

    private Object handle(String bean, String op, Object[] a) throws Exception {
        String[] member = MEMBERS.get(bean);
        if (member != null && op.startsWith("inactivateMemberBy")) {
            return update("UPDATE " + member[0] + " SET STATE = 1 WHERE LOWER(" + member[op.endsWith("Email") ? 1 : 2] + ") = LOWER(?)", a[0]);
        }
        if (member != null && op.equals("syncMemberByExtIdExt")) {
            return sync(member, (String) a[0], (Map<?, ?>) a[1]);
        }
        if (member != null && op.equals("syncAllMembersByExtId")) {
            int synced = 0;
            for (Hashtable<String, String> m : query("SELECT " + member[2] + " AS ID FROM " + member[0] + " WHERE " + member[2] + " IN (SELECT PROF_GUID FROM EMPINST.EMPLOYEE)", List.of())) {
                synced += sync(member, m.get("ID"), Map.of());
            }
            return synced;
        }
        if (member != null && op.equals("getMemberExtIdByEmail")) {
            Vector<Hashtable<String, String>> found = query("SELECT " + member[2] + " FROM " + member[0] + " WHERE LOWER(" + member[1] + ") = LOWER(?)", Arrays.asList(a[0]));
            return found.isEmpty() ? null : found.get(0).values().iterator().next();
        }
        Cell.Scheduler scheduler = schedulers.get(TASK_SERVICES.get(bean));
        if (scheduler != null && op.matches("pauseSchedulingTask|resumeSchedulingTask|forceTaskExecution|getTaskDetails")) {
            synchronized (scheduler) {
                Cell.Scheduler.Task task = scheduler.task((String) a[0]);
                if (op.equals("getTaskDetails")) {
                    HashMap<String, Object> details = new HashMap<>();
                    details.put("name", task.name);
                    details.put("status", task.status == Cell.SUSPENDED ? "SUSPENDED" : "SCHEDULED");
                    details.put("nextFireTime", String.valueOf(task.status().getNextFireTime()));
                    return details;
                }
                task.status = op.startsWith("pause") ? Cell.SUSPENDED : op.startsWith("resume") ? Cell.SCHEDULED : task.status;
                return 1;
            }
        }
        String policies = POLICIES.get(bean);
        if (policies != null) {
            return policy(policies, op, a);
        }
        switch (bean + "." + op) {
        case "TrashCollectionService.fetchTrash":
            return query("SELECT NODEUUID AS \"uuid\", ACTIVITYUUID AS \"activityUuid\", NAME AS \"name\", LASTMOD AS \"modifiedDate\""
                    + " FROM ACTIVITIES.OA_NODE WHERE NODEUUID = ACTIVITYUUID AND ISDELETED = 1", List.of());
        case "TrashCollectionService.purgeTrash":
            return each(a[0], "DELETE FROM ACTIVITIES.OA_NODE WHERE ACTIVITYUUID IN (SELECT NODEUUID FROM ACTIVITIES.OA_NODE WHERE NODEUUID = ? AND ISDELETED = 1)");
        case "TrashCollectionService.undeleteTrash":
            return each(a[0], "UPDATE ACTIVITIES.OA_NODE SET ISDELETED = 0 WHERE NODEUUID = ? AND ISDELETED = 1");
        case "ActivityService.deleteActivities":
            return each(a[0], "UPDATE ACTIVITIES.OA_NODE SET ISDELETED = 1 WHERE NODEUUID = ? AND NODEUUID = ACTIVITYUUID");
        case "ActivityService.fetchActivityById":
            Vector<Hashtable<String, String>> activity = query("SELECT NODEUUID AS \"uuid\", NAME AS \"name\" FROM ACTIVITIES.OA_NODE"
                    + " WHERE NODEUUID = ? AND NODEUUID = ACTIVITYUUID", Arrays.asList(a[0]));
            if (activity.isEmpty()) {
                throw new IllegalArgumentException("No activity " + a[0]);
            }
            return activity.get(0);
        case "ForumsTopicsService.fetchTopicById":
            Vector<Hashtable<String, String>> topic = query("SELECT NODEUUID AS \"uuid\", NAME AS \"name\", FORUMUUID AS \"forumUuid\""
                    + " FROM FORUM.DF_NODE WHERE NODEUUID = ? AND TOPICID = NODEUUID", Arrays.asList(a[0]));
            return topic.isEmpty() ? null : topic;
        case "ForumsTopicsService.deleteTopics":
        case "ForumsService.deleteForums":
            return each(a[0], "UPDATE FORUM.DF_NODE SET DELSTATE = 1, STATE = 1 WHERE NODEUUID = ? AND DELSTATE = 0");
        case "ForumTrashCollectionService.undeleteTopicsTrash":
        case "ForumTrashCollectionService.undeleteForumsTrash":
            return each(a[0], "UPDATE FORUM.DF_NODE SET DELSTATE = 0, STATE = 0 WHERE NODEUUID = ? AND DELSTATE = 1");
        case "ForumTrashCollectionService.purgeTopicsTrash":
            return each(a[0], "DELETE FROM FORUM.DF_NODE WHERE TOPICID IN (SELECT NODEUUID FROM FORUM.DF_NODE WHERE NODEUUID = ? AND DELSTATE = 1)");
        case "ForumTrashCollectionService.purgeForumsTrash":
            return each(a[0], "DELETE FROM FORUM.DF_NODE WHERE FORUMUUID IN (SELECT NODEUUID FROM FORUM.DF_NODE WHERE NODEUUID = ? AND DELSTATE = 1)");
        case "CommunitiesAdminService.unDeleteCommunity":
            if (update("UPDATE SNCOMM.COMMUNITY SET DELETE_STATE = 0 WHERE COMMUNITY_UUID = ?", a[0]) == 0) {
                throw new IllegalArgumentException("No community " + a[0]);
            }
            return null;
        case "WikisLibraries.delete":
            byte[] wiki = ContentRest.bytes((String) a[0]);
            update("DELETE FROM WIKIS.NAVIGATION WHERE LIBRARY_ID = ?", wiki);
            update("DELETE FROM WIKIS.MEDIA_COMMENT WHERE LIBRARY_ID = ?", wiki);
            update("DELETE FROM WIKIS.MEDIA WHERE LIBRARY_ID = ?", wiki);
            if (update("DELETE FROM WIKIS.LIBRARY WHERE ID = ?", wiki) == 0) {
                throw new IllegalArgumentException("No wiki " + a[0]);
            }
            return null;
        case "LinkService.deleteLinkByUID":
            if (update("DELETE FROM DOGEAR.LINK WHERE LINK_ID = ?", a[0]) == 0) {
                throw new IllegalArgumentException("No link " + a[0]);
            }
            return null;
        case "LinkService.deleteLinksByURL":
            update("DELETE FROM DOGEAR.LINK WHERE URL IN (SELECT URL_ID FROM DOGEAR.URL WHERE URL = ?)", a[0]);
            if (update("DELETE FROM DOGEAR.URL WHERE URL = ?", a[0]) == 0) {
                throw new IllegalArgumentException("No url " + a[0]);
            }
            return null;
        case "CommunitiesAdminService.updateCommunityName":
            return community(a[0], update("UPDATE SNCOMM.COMMUNITY SET NAME = ?, LOWER_NAME = LOWER(?), LASTMOD = CURRENT_TIMESTAMP WHERE COMMUNITY_UUID = ?",
                    a[1], a[1], a[0]));
        case "CommunitiesAdminService.updateCommunityDescription":
            return community(a[0], update("UPDATE SNCOMM.COMMUNITY SET DESCRIPTION = ?, PLAIN_DESCR = ?, LASTMOD = CURRENT_TIMESTAMP WHERE COMMUNITY_UUID = ?",
                    a[1], a[1], a[0]));
        case "CommunitiesAdminService.removeTagsFromCommunity":
            for (Object tag : (Collection<?>) a[1]) {
                update("DELETE FROM SNCOMM.TAG WHERE REF_UUID IS NULL AND NAME = ? AND COMMUNITY_UUID IN (SELECT COMMUNITY_UUID FROM SNCOMM.COMMUNITY WHERE NAME = ?)", tag, a[0]);
                update("UPDATE SNCOMM.COMMUNITY SET TAGS_LIST = TRIM(REPLACE(' ' || TAGS_LIST || ' ', ' ' || ? || ' ', ' ')) WHERE NAME = ?", tag, a[0]);
            }
            return null;
        case "CommunitiesAdminService.removeReferencesByUri":
            for (Object uri : (Collection<?>) a[1]) {
                update("DELETE FROM SNCOMM.REF WHERE URI = ? AND COMMUNITY_UUID IN (SELECT COMMUNITY_UUID FROM SNCOMM.COMMUNITY WHERE NAME = ?)", uri, a[0]);
            }
            return null;
        case "CommunitiesAdminService.addMembersToCommunityByMemberUuid":
            // community, role (1 owner, 0 member), directory ids; answers the ids it could not add
            Vector<String> notAdded = new Vector<>();
            for (Object id : (Collection<?>) a[2]) {
                if (update("MERGE INTO SNCOMM.MEMBER (COMMUNITY_UUID, MEMBER_UUID, ROLE, CREATED, LASTMOD) KEY (COMMUNITY_UUID, MEMBER_UUID)"
                        + " SELECT ?, MEMBER_UUID, ?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ?", a[0], a[1], id) == 0) {
                    notAdded.add("No member with directory id " + id);
                }
            }
            counts();
            return notAdded;
        case "CommunitiesAdminService.removeMembersFromCommunityByMemberUuid":
            for (Object id : (Collection<?>) a[1]) {
                update("DELETE FROM SNCOMM.MEMBER WHERE COMMUNITY_UUID = ? AND MEMBER_UUID IN (SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ?)", a[0], id);
            }
            counts();
            return null;
        case "CommunitiesAdminService.moveSubcommunityToCommunity":
            return community(a[0], update("UPDATE SNCOMM.COMMUNITY SET PARENT_UUID = NULL, LASTMOD = CURRENT_TIMESTAMP WHERE COMMUNITY_UUID = ? AND PARENT_UUID IS NOT NULL", a[0]));
        case "CommunitiesAdminService.moveCommunityToSubcommunity":
            // parent community, community to move, as the program passes them
            return community(a[1], update("UPDATE SNCOMM.COMMUNITY SET PARENT_UUID = ?, LASTMOD = CURRENT_TIMESTAMP WHERE COMMUNITY_UUID = ? AND PARENT_UUID IS NULL"
                    + " AND ? <> COMMUNITY_UUID AND EXISTS (SELECT 1 FROM SNCOMM.COMMUNITY p WHERE p.COMMUNITY_UUID = ? AND p.PARENT_UUID IS NULL)", a[0], a[1], a[0], a[0]));
        case "CommunitiesAdminService.fetchMemberList":
            Vector<Object> lists = new Vector<>();
            for (Object e : (Collection<?>) a[0]) {
                Vector<Object> memberList = new Vector<>();
                for (Hashtable<String, String> m : query("SELECT p.DISPLAY AS \"name\", p.EMAIL AS \"email\", CASE m.ROLE WHEN 1 THEN 'Owner' ELSE 'Member' END AS \"role\""
                        + " FROM SNCOMM.MEMBER m JOIN SNCOMM.MEMBERPROFILE p ON p.MEMBER_UUID = m.MEMBER_UUID WHERE m.COMMUNITY_UUID = ?", Arrays.asList(((Map<?, ?>) e).get("uuid")))) {
                    memberList.add(new Vector<>(Arrays.asList(m.get("name"), m.getOrDefault("email", ""), m.get("role"))));
                }
                HashMap<String, Object> entry = new HashMap<>();
                entry.put("uuid", ((Map<?, ?>) e).get("uuid"));
                entry.put("memberList", memberList);
                lists.add(entry);
            }
            return lists;
        case "CommunitiesAdminService.addAlternateOwner":
            // owner's directory id, alternate owner's directory id, "true" to replace the owner
            String owner = "(SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ?)";
            update("MERGE INTO SNCOMM.MEMBER (COMMUNITY_UUID, MEMBER_UUID, ROLE, CREATED, LASTMOD) KEY (COMMUNITY_UUID, MEMBER_UUID)"
                    + " SELECT COMMUNITY_UUID, " + owner + ", 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP FROM SNCOMM.MEMBER WHERE ROLE = 1 AND MEMBER_UUID = " + owner, a[1], a[0]);
            if (Boolean.parseBoolean((String) a[2])) {
                update("DELETE FROM SNCOMM.MEMBER WHERE MEMBER_UUID = " + owner, a[0]);
            }
            counts();
            return null;
        case "CommunitiesAdminService.removeAllMembershipByDirectoryUuid":
            Vector<Hashtable<String, String>> left = query("SELECT COMMUNITY_UUID AS \"uuid\" FROM SNCOMM.MEMBER WHERE MEMBER_UUID ="
                    + " (SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ?)", Arrays.asList(a[0]));
            update("DELETE FROM SNCOMM.MEMBER WHERE MEMBER_UUID = (SELECT MEMBER_UUID FROM SNCOMM.MEMBERPROFILE WHERE DIRECTORY_UUID = ?)", a[0]);
            counts();
            return left;
        case "MemberService.fetchMembers":
        case "MemberService.fetchMemberByName":
            Vector<Hashtable<String, String>> members = query("SELECT MEMBERID AS \"memberId\", MEMBERDISP AS \"displayName\", EMAIL AS \"email\", EXID AS \"externalId\","
                    + " CASE MEMBERTYPE WHEN 0 THEN 'person' WHEN 1 THEN 'group' ELSE 'unknown' END AS \"memberType\" FROM ACTIVITIES.OA_MEMBERPROFILE"
                    + " WHERE ? = '*' OR LOWER(MEMBERDISP) = LOWER(?) ORDER BY MEMBERDISP", Arrays.asList(a[0], a[0]));
            if (op.equals("fetchMembers")) {
                return members;
            } else if (members.isEmpty()) {
                throw new IllegalArgumentException("No member " + a[0]);
            }
            return members.get(0);
        case "FilesLibrary.assignPolicy":
        case "WikisLibraries.assignPolicy":
            // library id, policy id, as the program passes them
            String schema = bean.startsWith("Files") ? "FILES" : "WIKIS";
            byte[] policy = ContentRest.bytes((String) a[1]);
            if (query("SELECT 1 FROM " + schema + ".POLICY WHERE ID = ?", Arrays.asList(policy)).isEmpty()
                    || update("UPDATE " + schema + ".LIBRARY SET POLICY_ID = ? WHERE ID = ?", policy, ContentRest.bytes((String) a[0])) == 0) {
                throw new IllegalArgumentException("No library " + a[0] + " or policy " + a[1]);
            }
            return null;
        case "BlogsAdmin.renameWeblogHandle":
            // old handle, new handle, as the program passes them
            if (update("UPDATE BLOGS.WEBSITE SET HANDLE = ? WHERE HANDLE = ?", a[1], a[0]) == 0) {
                throw new IllegalArgumentException("No blog with handle " + a[0]);
            }
            update("UPDATE BLOGS.ROLLER_PROPERTIES SET \"VALUE\" = ? WHERE NAME = 'site.frontpage.weblog.handle' AND \"VALUE\" = ?", a[1], a[0]);
            return "Blog handle " + a[0] + " renamed to " + a[1] + ".";
        case "BlogsAdmin.fixBrokenUrls":
            // broken URL, replacement URL, as the program passes them
            int fixed = update("UPDATE BLOGS.WEBLOGENTRY SET TEXT = REPLACE(TEXT, ?, ?) WHERE TEXT LIKE ?", a[0], a[1], "%" + a[0] + "%")
                    + update("UPDATE BLOGS.ROLLER_COMMENT SET CONTENT = REPLACE(CONTENT, ?, ?) WHERE CONTENT LIKE ?", a[0], a[1], "%" + a[0] + "%");
            return String.valueOf(fixed);
        case "FilesLibrary.delete":
            byte[] library = ContentRest.bytes((String) a[0]);
            for (String table : new String[] { "MEDIA_REVISION", "MEDIA_TO_TAG", "MEDIA_PERMISSION", "MEDIA_COMMENT", "MEDIA_ADDITIONAL_FILE", "COLLECTION_TO_MEDIA" }) {
                update("DELETE FROM FILES." + table + " WHERE MEDIA_ID IN (SELECT ID FROM FILES.MEDIA WHERE LIBRARY_ID = ?)", library);
            }
            update("DELETE FROM FILES.MEDIA WHERE LIBRARY_ID = ?", library);
            update("DELETE FROM FILES.GROUP_TO_LIBRARY_ROLE WHERE LIBRARY_ID = ?", library);
            if (update("DELETE FROM FILES.LIBRARY WHERE ID = ?", library) == 0) {
                throw new IllegalArgumentException("No library " + a[0]);
            }
            return null;
        case "HomepagePersonService.resetWelcomeFlagMemberByEmail":
        case "HomepagePersonService.resetWelcomeFlagMemberByLoginName":
            int reset = update("UPDATE HOMEPAGE.HP_UI SET WELCOME_MODE = 1 WHERE PERSON_ID IN (" + (op.endsWith("Email")
                    ? "SELECT PERSON_ID FROM HOMEPAGE.PERSON WHERE USER_MAIL_LOWER = LOWER(?)" : "SELECT PERSON_ID FROM HOMEPAGE.LOGINNAME WHERE LOWER(LOGINNAME) = LOWER(?)") + ")", a[0]);
            return reset == 0 ? "No Homepage user " + a[0] + "." : "CLFRQ0410I: The welcome flag of " + a[0] + " was reset.";
        case "HomepagePersonService.resetWelcomeFlagAllMembers":
            return "CLFRQ0410I: The welcome flag of " + update("UPDATE HOMEPAGE.HP_UI SET WELCOME_MODE = 1") + " users was reset.";
        case "BlogsAdmin.deleteWeblog":
            for (String table : BLOG_TABLES) {
                update("DELETE FROM BLOGS." + table + " WHERE WEBSITEID = ?", a[0]);
            }
            if (update("DELETE FROM BLOGS.WEBSITE WHERE ID = ?", a[0]) == 0) {
                throw new IllegalArgumentException("No blog " + a[0]);
            }
            return "Blog " + a[0] + " deleted.";
        case "ProfilesService.inactivateUserByUserId":
        case "ProfilesService.activateUserByUserId":
        case "ProfilesService.inactivateUser":
            if (update("UPDATE EMPINST.EMPLOYEE SET PROF_STATE = ? WHERE " + (op.endsWith("ByUserId") ? "PROF_GUID = ?" : "PROF_MAIL_LOWER = LOWER(?)"),
                    op.startsWith("activate") ? 0 : 1, a[0]) == 0) {
                throw new IllegalArgumentException("No profile " + a[0]);
            }
            return "";
        case "FilesObjectType.browseTypes":
            // by last update (the order the program asks for), "false" newest first; page size and page counted from 1
            List<HashMap<String, Object>> found = new ArrayList<>();
            try (Stream<Path> files = Files.list(types)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.comparing(f -> f.toFile().lastModified()))::iterator) {
                    String xml = Files.readString(file);
                    HashMap<String, Object> type = new HashMap<>();
                    type.put("id", file.getFileName().toString().replace(".xml", ""));
                    type.put("title", element(xml, "title"));
                    type.put("localName", element(xml, "name"));
                    type.put("propertyCount", Pattern.compile("<(\\w+:)?propertyType\\b").matcher(xml).results().count());
                    type.put("created", new Date(Files.readAttributes(file, BasicFileAttributes.class).creationTime().toMillis()));
                    type.put("updated", new Date(file.toFile().lastModified()));
                    found.add(type);
                }
            }
            if ("false".equals(a[1])) {
                Collections.reverse(found);
            }
            return page(found, a[2], a[3]);
        case "FilesObjectType.importType":
            Files.copy(Paths.get((String) a[0]), types.resolve(UUID.randomUUID() + ".xml"));
            return null;
        case "FilesObjectType.exportType":
            // type id, file, as the interface declares them
            Files.copy(type((String) a[0]), Paths.get((String) a[1]), StandardCopyOption.REPLACE_EXISTING);
            return null;
        case "FilesObjectType.deleteType":
            Files.delete(type((String) a[0]));
            return null;
        case "ProfilesService.updateUser":
        case "ProfilesService.updateUserByUserId":
            // e-mail or user id, the properties "displayName" and "email" as the program passes them
            Map<?, ?> properties = (Map<?, ?>) a[1];
            if (update("UPDATE EMPINST.EMPLOYEE SET PROF_DISPLAY_NAME = COALESCE(?, PROF_DISPLAY_NAME), PROF_MAIL = COALESCE(?, PROF_MAIL), PROF_MAIL_LOWER = LOWER(COALESCE(?, PROF_MAIL)),"
                    + " PROF_LAST_UPDATE = CURRENT_TIMESTAMP WHERE " + (op.endsWith("ByUserId") ? "PROF_GUID = ?" : "PROF_MAIL_LOWER = LOWER(?)"),
                    properties.get("displayName"), properties.get("email"), properties.get("email"), a[0]) == 0) {
                throw new IllegalArgumentException("No profile " + a[0]);
            }
            return "";
        case "ProfilesService.publishUserData":
            return publish("PROF_MAIL_LOWER = LOWER(?)", a[0]);
        case "ProfilesService.publishUserDataByUserId":
            return publish("PROF_GUID = ?", a[0]);
        case "ProfilesService.swapUserAccessByUserId":
            // old and new external id, as the program passes them
            if (update("UPDATE EMPINST.EMPLOYEE SET PROF_GUID = CASE PROF_GUID WHEN ? THEN ? ELSE ? END WHERE PROF_GUID IN (?, ?)"
                    + " AND EXISTS (SELECT 1 FROM EMPINST.EMPLOYEE WHERE PROF_GUID = ?)", a[0], a[1], a[0], a[0], a[1], a[0]) == 0) {
                throw new IllegalArgumentException("No profile " + a[0]);
            }
            return "";
        case "ProfilesService.setUserRoleByUserId":
            if (update("UPDATE EMPINST.EMP_ROLE_MAP SET ROLE_ID = ? WHERE PROF_KEY IN (SELECT PROF_KEY FROM EMPINST.EMPLOYEE WHERE PROF_GUID = ?)", a[1], a[0]) == 0) {
                throw new IllegalArgumentException("No profile " + a[0]);
            }
            return "";
        case "SearchService.addBackupIndexTask":
            return addTask(a, "backup", "INSERT INTO HOMEPAGE.SR_BACKUPTASKDEF (BACKUP_TASK_ID, TASK_ID) VALUES (?, ?)");
        case "SearchService.addFileContentTask":
            return addTask(a, "filecontent", "INSERT INTO HOMEPAGE.SR_FILECONTENTTASKDEF (FILECONTENT_TASK_ID, TASK_ID,"
                    + " FILE_CONTENT_TASK_SERVICES, CONTENT_FAILURES_ONLY) VALUES (?, ?, ?, ?)", a[3], Boolean.TRUE.equals(a[4]) ? 1 : 0);
        case "SearchService.addIndexingTask":
            return addTask(a, "indexing", "INSERT INTO HOMEPAGE.SR_INDEXINGTASKDEF (INDEXING_TASK_ID, TASK_ID,"
                    + " INDEXING_TASK_SERVICES, INDEXING_TASK_OPTIMIZE) VALUES (?, ?, ?, ?)", a[3], Boolean.TRUE.equals(a[4]) ? 1 : 0);
        case "SearchService.addOptimizeTask":
            return addTask(a, "optimize", "INSERT INTO HOMEPAGE.SR_OPTIMIZETASKDEF (OPTIMIZE_TASK_ID, TASK_ID) VALUES (?, ?)");
        case "SearchService.addSaNDIndexingTask":
            return addTask(a, "sand", "INSERT INTO HOMEPAGE.SR_SANDTASKDEF (SAND_TASK_ID, TASK_ID, SAND_TASK_SERVICES) VALUES (?, ?, ?)", a[3]);
        case "SearchService.addRunOnceBackupIndexTask":
        case "SearchService.addRunOnceFileContentTask":
        case "SearchService.addRunOnceIndexingTask":
        case "SearchService.addRunOnceOptimizeTask":
        case "SearchService.addRunOnceSaNDIndexingTask":
            // the task of that type, starting now and run once, with the services and flag where given
            String task = op.substring("addRunOnce".length());
            return handle(bean, "add" + task, new Object[] { task + "-" + System.currentTimeMillis(), LocalDateTime.now().toString(), "once",
                    a.length > 0 ? a[0] : null, a.length > 1 ? a[1] : null });
        case "SearchService.updateSandOptByExId":
        case "SearchService.updateSandOptByMail":
            if (update("UPDATE HOMEPAGE.PERSON SET SAND_OPT = ?, SAND_LAST_UPDATE = CURRENT_TIMESTAMP WHERE "
                    + (op.endsWith("ExId") ? "EXID = ?" : "USER_MAIL_LOWER = LOWER(?)"), Boolean.TRUE.equals(a[1]) ? 1 : 0, a[0]) == 0) {
                throw new IllegalArgumentException("No person " + a[0]);
            }
            return null;
        case "SearchService.updatePersonNameInDatabase":
        case "SearchService.updatePersonEmailInDatabase":
            // "", current e-mail, new name or e-mail, as the program passes them
            if (update("UPDATE HOMEPAGE.PERSON SET " + (op.contains("Name") ? "DISPLAYNAME = ?, DISPLAYNAME_LOWER = LOWER(?)" : "USER_MAIL = ?, USER_MAIL_LOWER = LOWER(?)")
                    + " WHERE USER_MAIL_LOWER = LOWER(?)", a[2], a[2], a[1]) == 0) {
                throw new IllegalArgumentException("No person " + a[1]);
            }
            return null;
        case "SearchService.deleteFeatureIndex":
            Path feature = index.resolve((String) a[0]).normalize();
            if (!feature.getParent().equals(index) || !Files.isDirectory(feature)) {
                return false;
            }
            try (Stream<Path> files = Files.walk(feature)) {
                for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(file);
                }
            }
            return true;
        case "SearchService.startBackgroundCrawl":
            return background(op, a[0], a[1], ".crawl");
        case "SearchService.startBackgroundFileContentExtraction":
            // crawl folder, services, folder of the extracted content, threads, refresh, as the program passes them
            return background(op, a[2], a[1], ".content");
        case "SearchService.startBackgroundIndex":
            // crawl folder, extracted content folder, index folder, services (and the SAND jobs), as the program passes them
            return background(op, a[2], a[3], ".index");
        case "SearchService.startBackgroundSandIndex":
            // index folder, services: refused without an index in the folder
            try (Stream<Path> files = Files.list(Paths.get((String) a[0]))) {
                if (files.noneMatch(f -> f.toString().endsWith(".index"))) {
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            return background(op, a[0], a[1], ".sand");
        case "SearchService.saveMetricsToFile":
            // the tasks by type and the features of the index, in one file of the folder
            StringBuilder metrics = new StringBuilder("Search metrics " + LocalDateTime.now() + "\n=================================================\n");
            for (Hashtable<String, String> row : query("SELECT TASK_TYPE AS T, COUNT(*) AS N FROM HOMEPAGE.SR_TASKDEF GROUP BY TASK_TYPE ORDER BY T", List.of())) {
                metrics.append(row.get("T")).append(" tasks: ").append(row.get("N")).append("\n");
            }
            try (Stream<Path> features = Files.list(index)) {
                metrics.append("Indexed features: ").append(features.map(f -> f.getFileName().toString()).sorted().collect(Collectors.joining(", "))).append("\n");
            }
            Files.writeString(Files.createDirectories(Paths.get((String) a[0])).resolve("searchMetrics.txt"), metrics);
            return true;
        case "ArchiveService.exportActivities":
        case "ArchiveService.importActivities":
            // the archive folder, the activities as tables with "activityId"; one file per activity with its nodes; answers the activities not found
            Path archive = Files.createDirectories(Paths.get((String) a[0]));
            Vector<Object> notFound = new Vector<>();
            for (Object e : (Collection<?>) a[1]) {
                Path file = archive.resolve(((Map<?, ?>) e).get("activityId") + ".activity");
                if (op.startsWith("export")) {
                    Vector<Hashtable<String, String>> nodes = query("SELECT * FROM ACTIVITIES.OA_NODE WHERE ACTIVITYUUID = ?", List.of(((Map<?, ?>) e).get("activityId")));
                    if (nodes.isEmpty()) {
                        notFound.add(e);
                        continue;
                    }
                    try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
                        out.writeObject(nodes);
                    }
                } else if (!Files.exists(file)) {
                    notFound.add(e);
                } else {
                    try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                        for (Hashtable<?, ?> node : (Vector<Hashtable<?, ?>>) in.readObject()) {
                            List<Object> columns = new ArrayList<>(node.keySet());
                            update("MERGE INTO ACTIVITIES.OA_NODE (\"" + columns.stream().map(String::valueOf).collect(Collectors.joining("\", \"")) + "\") KEY (NODEUUID) VALUES ("
                                    + "?, ".repeat(columns.size() - 1) + "?)", columns.stream().map(node::get).toArray());
                        }
                    }
                }
            }
            return notFound;
        case "NewsEmailDigest.resetDigestFrequencyDefaultsForUsers":
            // the feature, as the program passes it: its users' own digest frequencies are dropped, so its default applies
            update("DELETE FROM HOMEPAGE.EMD_RESOURCE_PREF WHERE RESOURCE_TYPE = ?", a[0]);
            return 1;
        case "NewsEmailDigest.loadBalanceEmailDigest":
            // the users in turn over the digest groups; answers how many changed group
            return update("MERGE INTO HOMEPAGE.EMD_EMAIL_PREFS p USING (SELECT PERSON_ID, MOD(ROW_NUMBER() OVER (ORDER BY PERSON_ID) - 1,"
                    + " (SELECT COUNT(*) FROM HOMEPAGE.EMD_TRANCHE)) + 1 AS T FROM HOMEPAGE.EMD_EMAIL_PREFS) n ON p.PERSON_ID = n.PERSON_ID"
                    + " WHEN MATCHED AND p.TRANCHE <> n.T THEN UPDATE SET TRANCHE = n.T");
        case "NewsOAuth2ConsumerService.purgeAllTokens":
            update("DELETE FROM HOMEPAGE.OA2_TOKEN");
            return null;
        case "MetricsUsers.getAllUsersId":
            return query("SELECT USER_ID FROM METRICS.USERS ORDER BY USER_ID", List.of()).stream().map(u -> u.get("USER_ID")).collect(Collectors.toCollection(ArrayList::new));
        case "MetricsUsers.reloadUsersAttributes":
            // name, e-mail and state of each user from its profile
            for (Object id : (Collection<?>) a[0]) {
                if (update("UPDATE METRICS.USERS u SET (DISPLAY_NAME, EMAIL, STATE) = (SELECT PROF_DISPLAY_NAME, PROF_MAIL, PROF_STATE FROM EMPINST.EMPLOYEE WHERE PROF_GUID = u.USER_ID)"
                        + " WHERE USER_ID = ? AND USER_ID IN (SELECT PROF_GUID FROM EMPINST.EMPLOYEE)", id) == 0) {
                    throw new IllegalArgumentException("No profile for the Metrics user " + id);
                }
            }
            return null;
        case "SearchService.deleteTaskByName":
            return deleteTasks("WHERE TASK_NAME = ?", a[0]) > 0;
        case "SearchService.deleteAllTasks":
            deleteTasks("");
            return true;
        case "SearchService.enableIndexingTaskWithName":
        case "SearchService.disableIndexingTaskWithName":
        case "SearchService.enableFileContentTaskWithName":
        case "SearchService.disableFileContentTaskWithName":
            return update("UPDATE HOMEPAGE.SR_TASKDEF SET ENABLED = ? WHERE TASK_NAME = ? AND TASK_ID IN (SELECT TASK_ID FROM HOMEPAGE."
                    + (op.contains("Indexing") ? "SR_INDEXINGTASKDEF" : "SR_FILECONTENTTASKDEF") + ")", op.startsWith("enable") ? 1 : 0, a[0]) > 0;
        case "OAuthApplicationRegistration.browse":
            return new ArrayList<>(query(OAUTH_APP + " ORDER BY CLIENTID", List.of()));
        case "OAuthApplicationRegistration.add":
            update("INSERT INTO HOMEPAGE.OH2P_CLIENTCFG (COMPONENTID, CLIENTID, CLIENTSECRET, DISPLAYNAME, REDIRECTURI, ENABLED) VALUES ('connectionsProvider', ?, ?, ?, ?, 1)",
                    a[0], UUID.randomUUID().toString().replace("-", ""), a[1], a[2]);
            return a[0];
        case "OAuthApplicationRegistration.edit":
            if (update("UPDATE HOMEPAGE.OH2P_CLIENTCFG SET DISPLAYNAME = ?, REDIRECTURI = ? WHERE COMPONENTID = 'connectionsProvider' AND CLIENTID = ?", a[1], a[2], a[0]) == 0) {
                throw new IllegalArgumentException("No application " + a[0]);
            }
            return null;
        case "OAuthApplicationRegistration.delete":
            if (update("DELETE FROM HOMEPAGE.OH2P_CLIENTCFG WHERE COMPONENTID = 'connectionsProvider' AND CLIENTID = ?", a[0]) == 0) {
                throw new IllegalArgumentException("No application " + a[0]);
            }
            return null;
        case "NewsOAuth2ConsumerService.browseProvider":
            return page(query(PROVIDER + " ORDER BY NAME", List.of()), a[0], a[1]);
        case "NewsOAuth2ConsumerService.findProvider":
            return first(query(PROVIDER + " WHERE NAME = ?", Arrays.asList(a[0])));
        case "NewsOAuth2ConsumerService.registerProvider":
            update("INSERT INTO HOMEPAGE.OA2_PROVIDER (NAME, CLIENT_AUTH, AUTH_HEADER, URL_PARAM, AUTH_URL, TOKEN_URL) VALUES (?, ?, ?, ?, ?, ?)", a);
            return a[0];
        case "NewsOAuth2ConsumerService.deleteProvider":
            if (!query("SELECT NAME FROM HOMEPAGE.OA2_CLIENT WHERE PROVIDER_NAME = ?", Arrays.asList(a[0])).isEmpty()) {
                throw new IllegalStateException("Provider " + a[0] + " has clients.");
            }
            return update("DELETE FROM HOMEPAGE.OA2_PROVIDER WHERE NAME = ?", a[0]) > 0;
        case "NewsOAuth2ConsumerService.browseClient":
            return page(query(CLIENT + " WHERE ? IN ('', PROVIDER_NAME) ORDER BY NAME", Arrays.asList(a[0])), a[1], a[2]);
        case "NewsOAuth2ConsumerService.findClient":
            return first(query(CLIENT + " WHERE NAME = ?", Arrays.asList(a[0])));
        case "NewsOAuth2ConsumerService.registerClient":
            update("INSERT INTO HOMEPAGE.OA2_CLIENT (NAME, PROVIDER_NAME, CTYPE, GRANT_TYPE, CLIENT_ID, CLIENT_SECRET, REDIRECT_URI, ALLOWED_DOMAINS)"
                    + " SELECT ?, NAME, ?, ?, ?, ?, ?, ? FROM HOMEPAGE.OA2_PROVIDER WHERE NAME = ?", a[0], a[2], a[3], a[4], a[5], a[6], a[7], a[1]);
            return a[0];
        case "NewsOAuth2ConsumerService.deleteClient":
            if (!query("SELECT WIDGET_ID FROM HOMEPAGE.OA2_GADGET_BINDING WHERE CLIENT_NAME = ?", Arrays.asList(a[0])).isEmpty()) {
                throw new IllegalStateException("Client " + a[0] + " has gadgets bound.");
            }
            return update("DELETE FROM HOMEPAGE.OA2_CLIENT WHERE NAME = ?", a[0]) > 0;
        case "NewsOAuth2ConsumerService.bindGadget":
            update("INSERT INTO HOMEPAGE.OA2_GADGET_BINDING (WIDGET_ID, SERVICE_NAME, CLIENT_NAME, ALLOW_MODULE_OVERRIDE)"
                    + " SELECT ?, ?, NAME, ? FROM HOMEPAGE.OA2_CLIENT WHERE NAME = ?", a[0], a[1], a[3], a[2]);
            return a[0];
        case "NewsOAuth2ConsumerService.unbindGadget":
            return update("DELETE FROM HOMEPAGE.OA2_GADGET_BINDING WHERE WIDGET_ID = ? AND SERVICE_NAME = ?", a[0], a[1]) > 0;
        case "NewsOAuth2ConsumerService.browseGadgetBinding":
            return page(query(BINDING + " WHERE ? IN ('', b.SERVICE_NAME) AND ? IN ('', b.CLIENT_NAME) ORDER BY b.WIDGET_ID", Arrays.asList(a[0], a[1])), a[2], a[3]);
        case "NewsOAuth2ConsumerService.findGadgetBindingByWidgetId":
            return first(query(BINDING + " WHERE b.WIDGET_ID = ? AND ? IN ('', b.SERVICE_NAME)", Arrays.asList(a[0], a[1])));
        case "ActivityMetricsService.fetchMetrics":
        case "BlogsMetricsService.fetchMetrics":
        case "CommunitiesMetricsService.fetchMetrics":
        case "DogearMetricsService.fetchMetrics":
        case "HomepageMetricsService.fetchMetrics":
        case "ProfilesMetricsService.fetchMetrics":
        case "MetricsService.fetchMetrics":
            HashMap<Object, Object> figures = new HashMap<>();
            for (String[] metric : METRICS.get(bean)) {
                figures.put(metric[0], figure(metric[1], LocalDate.now()));
            }
            return figures;
        case "FilesMetrics.listMetricsAvailable":
        case "WikisMetrics.listMetricsAvailable":
            // the days metrics can be had for: from the first library of the scope to today
            String first = figure("SELECT COALESCE(CAST(CAST(MIN(l.CREATE_DATE) AS DATE) AS VARCHAR), CAST(CURRENT_DATE AS VARCHAR)) FROM $S.LIBRARY l WHERE $L"
                    .replace("$S", bean.startsWith("Files") ? "FILES" : "WIKIS").replace("$L", SCOPES.get(a[0])[1]), LocalDate.now());
            return new String[] { first, LocalDate.now().toString() };
        case "FilesMetrics.fetchMetrics":
        case "WikisMetrics.fetchMetrics":
            return libraryMetrics(bean.startsWith("Files") ? "FILES" : "WIKIS", SCOPES.get(a[0]), (List<?>) a[1], LocalDate.parse((String) a[2]), LocalDate.parse((String) a[3]));
        default:
            return NONE;
        }
    }

    /** Takes the member's state, e-mail and name from its profile, swapping in newExtId when allowed; a member without profile is inactivated. */
    private int sync(String[] member, String extId, Map<?, ?> params) throws SQLException {
        Object newId = "true".equals(params.get("allowExtIdSwap")) && params.get("newExtId") != null ? params.get("newExtId") : extId;
        Vector<Hashtable<String, String>> profile = query("SELECT PROF_MAIL, PROF_STATE, PROF_DISPLAY_NAME FROM EMPINST.EMPLOYEE WHERE PROF_GUID = ?", List.of(newId));
        if (profile.isEmpty()) {
            return update("UPDATE " + member[0] + " SET STATE = 1 WHERE " + member[2] + " = ?", extId);
        }
        return update("UPDATE " + member[0] + " SET STATE = ?, " + member[1] + " = COALESCE(?, " + member[1] + "), " + member[3] + " = COALESCE(?, " + member[3] + "), "
                + member[2] + " = ? WHERE " + member[2] + " = ?", profile.get(0).getOrDefault("PROF_STATE", "0"), profile.get(0).get("PROF_MAIL"),
                profile.get(0).get("PROF_DISPLAY_NAME"), newId, extId);
    }

    /** One file per comma-separated service in the folder: the result of the background task. */
    private static boolean background(String op, Object folder, Object services, String suffix) throws IOException {
        Path dir = Files.createDirectories(Paths.get((String) folder));
        for (String service : ((String) services).split(",")) {
            Files.writeString(dir.resolve(service.trim() + suffix), op + " " + service.trim() + " " + LocalDateTime.now() + "\n");
        }
        return true;
    }

    /** The document of the Files object type; an unknown id is an error. */
    private Path type(String id) {
        Path file = types.resolve(id + ".xml");
        if (!Files.exists(file) || !file.getParent().equals(types)) {
            throw new IllegalArgumentException("No object type " + id);
        }
        return file;
    }

    /** The text of the document's first element of that name, with or without a namespace prefix. */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(\\w+:)?" + name + ">([^<]*)<").matcher(xml);
        return m.find() ? m.group(2).trim() : "";
    }

    /** The profile's data in every feature's member table; an unknown profile is an error. */
    private String publish(String where, Object id) throws SQLException {
        Vector<Hashtable<String, String>> profile = query("SELECT PROF_GUID FROM EMPINST.EMPLOYEE WHERE " + where, List.of(id));
        if (profile.isEmpty()) {
            throw new IllegalArgumentException("No profile " + id);
        }
        for (String[] member : MEMBERS.values()) {
            sync(member, profile.get(0).get("PROF_GUID"), Map.of());
        }
        return "";
    }

    /** A search task a[0] with start a[1] and interval a[2], and its row of the given type; false if the name is taken. */
    private boolean addTask(Object[] a, String type, String detailSql, Object... details) throws SQLException {
        if (!query("SELECT TASK_ID FROM HOMEPAGE.SR_TASKDEF WHERE TASK_NAME = ?", List.of(a[0])).isEmpty()) {
            return false;
        }
        String taskId = UUID.randomUUID().toString();
        update("INSERT INTO HOMEPAGE.SR_TASKDEF (TASK_ID, TASK_NAME, TASK_TYPE, STARTBY, INTERVAL, ENABLED) VALUES (?, ?, ?, ?, ?, 1)",
                taskId, a[0], type, a[1], a[2]);
        List<Object> args = new ArrayList<>(List.of(UUID.randomUUID().toString(), taskId));
        args.addAll(Arrays.asList(details));
        return update(detailSql, args.toArray()) == 1;
    }

    /** Deletes the search tasks selected by the WHERE clause on SR_TASKDEF, with their typed rows. */
    private int deleteTasks(String where, Object... args) throws SQLException {
        for (String table : new String[] { "SR_BACKUPTASKDEF", "SR_FILECONTENTTASKDEF", "SR_INDEXINGTASKDEF", "SR_OPTIMIZETASKDEF", "SR_SANDTASKDEF" }) {
            update("DELETE FROM HOMEPAGE." + table + " WHERE TASK_ID IN (SELECT TASK_ID FROM HOMEPAGE.SR_TASKDEF " + where + ")", args);
        }
        return update("DELETE FROM HOMEPAGE.SR_TASKDEF " + where, args);
    }

    private static final String OAUTH_APP = "SELECT CLIENTID AS \"client_id\", DISPLAYNAME AS \"display_name\", REDIRECTURI AS \"redirect_uri\","
            + " CLIENTSECRET AS \"client_secret\" FROM HOMEPAGE.OH2P_CLIENTCFG WHERE COMPONENTID = 'connectionsProvider'";
    private static final String PROVIDER = "SELECT NAME AS \"name\", CLIENT_AUTH AS \"clientAuth\", AUTH_HEADER AS \"authHeader\", URL_PARAM AS \"urlParam\","
            + " AUTH_URL AS \"authUrl\", TOKEN_URL AS \"tokenUrl\" FROM HOMEPAGE.OA2_PROVIDER";
    private static final String CLIENT = "SELECT NAME AS \"name\", PROVIDER_NAME AS \"providerName\", CTYPE AS \"ctype\", GRANT_TYPE AS \"grantType\","
            + " CLIENT_ID AS \"clientId\", CLIENT_SECRET AS \"clientSecret\", REDIRECT_URI AS \"redirectUri\", ALLOWED_DOMAINS AS \"allowedDomains\" FROM HOMEPAGE.OA2_CLIENT";
    private static final String BINDING = "SELECT b.WIDGET_ID AS \"widgetId\", b.SERVICE_NAME AS \"serviceName\", b.CLIENT_NAME AS \"clientName\","
            + " b.ALLOW_MODULE_OVERRIDE AS \"allowModuleOverride\", w.WIDGET_TITLE AS \"uri\" FROM HOMEPAGE.OA2_GADGET_BINDING b"
            + " LEFT JOIN HOMEPAGE.WIDGET w ON w.WIDGET_ID = b.WIDGET_ID";

    /** One page of the rows: the page size and the page, counted from 1, as the program asks for them. */
    private static <T> ArrayList<T> page(List<T> rows, Object size, Object page) {
        int n = (Integer) size, from = Math.min(rows.size(), n * ((Integer) page - 1));
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + n)));
    }

    private static HashMap<String, String> first(List<Hashtable<String, String>> rows) {
        return rows.isEmpty() ? null : new HashMap<>(rows.get(0));
    }

    /** Add, edit, delete, browse (all rows; the callers' paging arguments differ), count and get of a feature's policies. */
    private Object policy(String table, String op, Object[] a) throws SQLException {
        String select = "SELECT RAWTOHEX(ID) AS \"id\", TITLE AS \"title\", MAXIMUM_SIZE AS \"maximumSize\" FROM " + table;
        switch (op) {
        case "add":
            String id = java.util.UUID.randomUUID().toString();
            update("INSERT INTO " + table + " (ID, TITLE, MAXIMUM_SIZE) VALUES (?, ?, ?)", ContentRest.bytes(id), a[0], a[1]);
            return id;
        case "edit":
            if (update("UPDATE " + table + " SET TITLE = ?, MAXIMUM_SIZE = ? WHERE ID = ?", a[1], a[2], ContentRest.bytes((String) a[0])) == 0) {
                throw new IllegalArgumentException("No policy " + a[0]);
            }
            return null;
        case "delete":
            if (update("DELETE FROM " + table + " WHERE ID = ?", ContentRest.bytes((String) a[0])) == 0) {
                throw new IllegalArgumentException("No policy " + a[0]);
            }
            return null;
        case "browse":
            return query(select + " ORDER BY " + ("maximumSize".equals(a[0]) ? "MAXIMUM_SIZE" : "TITLE") + ("false".equals(a[1]) ? " DESC" : " ASC"), List.of());
        case "getCount":
            return Integer.valueOf(query("SELECT COUNT(*) AS \"n\" FROM " + table, List.of()).get(0).get("n"));
        case "getById":
            Vector<Hashtable<String, String>> rows = query(select + " WHERE ID = ?", Arrays.asList(ContentRest.bytes((String) a[0])));
            if (rows.isEmpty()) {
                throw new IllegalArgumentException("No policy " + a[0]);
            }
            return rows.get(0);
        default:
            return NONE;
        }
    }

    /** The query of a figure counted in the days up to the end of the day: COL >= FROM AND COL < :end. */
    private static String in(String column, String from) {
        return column + " >= " + from + " AND " + column + " < :end";
    }

    /** The five values of the column most often in the rows, comma-separated. */
    private static String top(String rows, String column) {
        return "SELECT COALESCE(LISTAGG(V, ',') WITHIN GROUP (ORDER BY N DESC, V), '') FROM (SELECT " + column + " AS V, COUNT(*) AS N FROM " + rows
                + " GROUP BY " + column + " ORDER BY N DESC, V FETCH FIRST 5 ROWS ONLY) t";
    }

    private static final String BLOG_COMMUNITY = " WEBSITEID IN (SELECT WEBSITEID FROM BLOGS.WEBSITEASSOC)";
    private static final String LINKS = "DOGEAR.LINK WHERE DELETED = 0";
    private static final String LINK_TAGS = "DOGEAR.TAGS t JOIN DOGEAR.LINK l ON ' ' || l.TAGTEXT || ' ' LIKE '% ' || t.TAG || ' %' WHERE l.DELETED = 0";

    /**
     * Per metrics MBean: its metrics, each a key and the query of its figure (first column of the first row). :day, :week, :month and
     * :quarter stand for the start of the day and of the 7, 30 and 90 days up to it, :end for the start of the next day. Metrics with
     * nothing behind them in the stand-in databases (notifications, subscriptions, visits, saved stories, pictures) are left out.
     */
    private static final Map<String, String[][]> METRICS = Map.of(
            "ActivityMetricsService", new String[][] {
                { "activities.metric.total.activities", "SELECT COUNT(*) FROM ACTIVITIES.OA_NODE WHERE NODEUUID = ACTIVITYUUID AND ISDELETED = 0" },
                { "activities.metric.total.members", "SELECT COUNT(DISTINCT a.MEMBERID) FROM ACTIVITIES.OA_ACLENTRY a JOIN ACTIVITIES.OA_NODE n ON n.NODEUUID = a.OBJECTUUID WHERE n.ISDELETED = 0" },
                { "activities.metric.total.entries", "SELECT COUNT(*) FROM ACTIVITIES.OA_NODE WHERE NODEUUID <> ACTIVITYUUID AND ISDELETED = 0" },
                { "activities.metric.distinct.owners", "SELECT COUNT(DISTINCT MEMBERID) FROM ACTIVITIES.OA_ACLENTRY WHERE ROLEID = 'owner'" },
                { "activities.metric.total.creators", "SELECT COUNT(DISTINCT CREATEDBY) FROM ACTIVITIES.OA_NODE" },
                { "activities.metric.total.loggedin1day", "SELECT COUNT(*) FROM ACTIVITIES.OA_MEMBERPROFILE WHERE " + in("LASTLOGIN", ":day") },
                { "activities.metric.distinct.loggedin7days", "SELECT COUNT(*) FROM ACTIVITIES.OA_MEMBERPROFILE WHERE " + in("LASTLOGIN", ":week") },
                { "activities.metric.total.loggedin30days", "SELECT COUNT(*) FROM ACTIVITIES.OA_MEMBERPROFILE WHERE " + in("LASTLOGIN", ":month") } },
            "BlogsMetricsService", new String[][] {
                { "blogs.metric.total.blogs", "SELECT COUNT(*) FROM BLOGS.WEBSITE" },
                { "blogs.metric.group.blogs", "SELECT COUNT(*) FROM BLOGS.WEBSITE w WHERE (SELECT COUNT(*) FROM BLOGS.ROLLER_USER_PERMISSIONS p WHERE p.WEBSITEID = w.ID) > 1" },
                { "blogs.metric.total.users", "SELECT COUNT(*) FROM BLOGS.ROLLERUSER" },
                { "blogs.metric.total.comments", "SELECT COUNT(*) FROM BLOGS.ROLLER_COMMENT" },
                { "blogs.metric.total.tags.entries", "SELECT COUNT(*) FROM BLOGS.ROLLER_WEBLOGENTRYTAG" },
                { "blogs.metric.total.tags.blogs", "SELECT COUNT(*) FROM BLOGS.ROLLER_WEBSITETAG" },
                { "blogs.metric.entrycount", "SELECT COUNT(*) FROM BLOGS.WEBLOGENTRY" },
                { "blogs.metric.total.active.blogs", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE ISACTIVE = 1" },
                { "blogs.metric.total.recommendations", "SELECT COUNT(*) FROM BLOGS.ROLLER_WEBLOGENTRY_RATING" },
                { "blogs.metric.total.recommendation.comments", "SELECT COUNT(*) FROM BLOGS.ROLLER_COMMENT_RATING" },
                { "blogs.metric.total.blogs.today", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE " + in("DATECREATED", ":day") },
                { "blogs.metric.total.blogs.week", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE " + in("DATECREATED", ":week") },
                { "blogs.metric.total.entries.today", "SELECT COUNT(*) FROM BLOGS.WEBLOGENTRY WHERE " + in("PUBTIME", ":day") },
                { "blogs.metric.total.comments.today", "SELECT COUNT(*) FROM BLOGS.ROLLER_COMMENT WHERE " + in("POSTTIME", ":day") },
                { "blogs.metric.users.authenticated.today", "SELECT COUNT(*) FROM BLOGS.ROLLERUSER WHERE " + in("LASTLOGIN", ":day") },
                { "blogs.metric.users.authenticated.last.7.days", "SELECT COUNT(*) FROM BLOGS.ROLLERUSER WHERE " + in("LASTLOGIN", ":week") },
                { "blogs.metric.users.authenticated.last.30.days", "SELECT COUNT(*) FROM BLOGS.ROLLERUSER WHERE " + in("LASTLOGIN", ":month") },
                { "blogs.metric.total.posting.users.today", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.WEBLOGENTRY WHERE " + in("PUBTIME", ":day") },
                { "blogs.metric.total.posting.users.week", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.WEBLOGENTRY WHERE " + in("PUBTIME", ":week") },
                { "blogs.metric.total.commenting.users.today", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.ROLLER_COMMENT WHERE " + in("POSTTIME", ":day") },
                { "blogs.metric.total.commenting.users.week", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.ROLLER_COMMENT WHERE " + in("POSTTIME", ":week") },
                { "blogs.metric.total.community.posting.users.today", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.WEBLOGENTRY WHERE" + BLOG_COMMUNITY + " AND " + in("PUBTIME", ":day") },
                { "blogs.metric.total.community.posting.users.week", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.WEBLOGENTRY WHERE" + BLOG_COMMUNITY + " AND " + in("PUBTIME", ":week") },
                { "blogs.metric.total.community.commenting.users.today", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.ROLLER_COMMENT WHERE" + BLOG_COMMUNITY + " AND " + in("POSTTIME", ":day") },
                { "blogs.metric.total.community.commenting.users.week", "SELECT COUNT(DISTINCT USERID) FROM BLOGS.ROLLER_COMMENT WHERE" + BLOG_COMMUNITY + " AND " + in("POSTTIME", ":week") },
                { "blogs.metric.total.community.blogs", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE ID IN (SELECT WEBSITEID FROM BLOGS.WEBSITEASSOC)" },
                { "blogs.metric.total.community.entries", "SELECT COUNT(*) FROM BLOGS.WEBLOGENTRY WHERE" + BLOG_COMMUNITY },
                { "blogs.metric.total.community.comments", "SELECT COUNT(*) FROM BLOGS.ROLLER_COMMENT WHERE" + BLOG_COMMUNITY },
                { "blogs.metric.total.active.community.blogs", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE ISACTIVE = 1 AND ID IN (SELECT WEBSITEID FROM BLOGS.WEBSITEASSOC)" },
                { "blogs.metric.total.community.blogs.today", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE ID IN (SELECT WEBSITEID FROM BLOGS.WEBSITEASSOC) AND " + in("DATECREATED", ":day") },
                { "blogs.metric.total.community.blogs.week", "SELECT COUNT(*) FROM BLOGS.WEBSITE WHERE ID IN (SELECT WEBSITEID FROM BLOGS.WEBSITEASSOC) AND " + in("DATECREATED", ":week") },
                { "blogs.metric.total.community.entries.today", "SELECT COUNT(*) FROM BLOGS.WEBLOGENTRY WHERE" + BLOG_COMMUNITY + " AND " + in("PUBTIME", ":day") },
                { "blogs.metric.total.community.comments.today", "SELECT COUNT(*) FROM BLOGS.ROLLER_COMMENT WHERE" + BLOG_COMMUNITY + " AND " + in("POSTTIME", ":day") },
                { "blogs.metric.most.popular.blog.tags", top("BLOGS.ROLLER_WEBSITETAG", "NAME") },
                { "blogs.metric.most.popular.entry.tags", top("BLOGS.ROLLER_WEBLOGENTRYTAG", "NAME") } },
            "DogearMetricsService", new String[][] {
                { "dogear.metric.bookmarks", "SELECT COUNT(*) FROM " + LINKS },
                { "dogear.metric.bookmarks.public", "SELECT COUNT(*) FROM " + LINKS + " AND PRIVATELINK = 0" },
                { "dogear.metric.bookmarks.private", "SELECT COUNT(*) FROM " + LINKS + " AND PRIVATELINK = 1" },
                { "dogear.metric.unique.urls", "SELECT COUNT(DISTINCT URL) FROM " + LINKS },
                { "dogear.metric.users.avg_bookmark", "SELECT CAST(COALESCE(COUNT(*) / NULLIF(CAST(COUNT(DISTINCT PERSON) AS DOUBLE), 0), 0) AS DECIMAL(12, 2)) FROM " + LINKS },
                { "dogear.metric.percent.public.bookmarks", "SELECT CAST(COALESCE(100 * SUM(1 - PRIVATELINK) / NULLIF(CAST(COUNT(*) AS DOUBLE), 0), 0) AS DECIMAL(12, 2)) FROM " + LINKS },
                { "dogear.metric.topusers.avg_bookmark", "SELECT CAST(COALESCE(AVG(CAST(N AS DOUBLE)), 0) AS DECIMAL(12, 2)) FROM (SELECT COUNT(*) AS N FROM " + LINKS
                        + " GROUP BY PERSON ORDER BY N DESC FETCH FIRST 10 ROWS ONLY) t" },
                { "dogear.metric.newbookmarks.today", "SELECT COUNT(*) FROM " + LINKS + " AND " + in("\"DATE\"", ":day") },
                { "dogear.metric.newbookmarks.lastweek", "SELECT COUNT(*) FROM " + LINKS + " AND " + in("\"DATE\"", ":week") },
                { "dogear.metric.newbookmarks.lastmonth", "SELECT COUNT(*) FROM " + LINKS + " AND " + in("\"DATE\"", ":month") },
                { "dogear.metric.unique.urls.today", "SELECT COUNT(DISTINCT URL) FROM " + LINKS + " AND " + in("\"DATE\"", ":day") },
                { "dogear.metric.unique.urls.lastweek", "SELECT COUNT(DISTINCT URL) FROM " + LINKS + " AND " + in("\"DATE\"", ":week") },
                { "dogear.metric.unique.urls.lastmonth", "SELECT COUNT(DISTINCT URL) FROM " + LINKS + " AND " + in("\"DATE\"", ":month") },
                { "dogear.metric.urls.onemoretag", "SELECT COUNT(DISTINCT URL) FROM " + LINKS + " AND TRIM(TAGTEXT) <> ''" },
                { "dogear.metric.tags", "SELECT COUNT(*) FROM " + LINK_TAGS },
                { "dogear.metric.unique.tags", "SELECT COUNT(DISTINCT t.TAG) FROM " + LINK_TAGS },
                { "dogear.metric.average.tags", "SELECT CAST(COALESCE((SELECT COUNT(*) FROM " + LINK_TAGS + ") / NULLIF(CAST(COUNT(*) AS DOUBLE), 0), 0) AS DECIMAL(12, 2)) FROM " + LINKS },
                { "dogear.metric.tags.lastweek", "SELECT COUNT(*) FROM " + LINK_TAGS + " AND " + in("l.\"DATE\"", ":week") },
                { "dogear.metric.users.w_bookmark", "SELECT COUNT(DISTINCT PERSON) FROM " + LINKS },
                { "dogear.metric.lastlogin.today", "SELECT COUNT(*) FROM DOGEAR.PERSON WHERE " + in("LASTLOGIN", ":day") },
                { "dogear.metric.lastlogin.lastweek", "SELECT COUNT(*) FROM DOGEAR.PERSON WHERE " + in("LASTLOGIN", ":week") },
                { "dogear.metric.lastlogin.lastmonth", "SELECT COUNT(*) FROM DOGEAR.PERSON WHERE " + in("LASTLOGIN", ":month") },
                { "dogear.metric.users.submitbookmarks.lastweek", "SELECT COUNT(DISTINCT PERSON) FROM " + LINKS + " AND " + in("\"DATE\"", ":week") },
                { "dogear.metric.users.morethan10bookmarks", "SELECT COUNT(*) FROM (SELECT PERSON FROM " + LINKS + " GROUP BY PERSON HAVING COUNT(*) > 10) t" },
                { "dogear.metric.users.notlogin90days", "SELECT COUNT(*) FROM DOGEAR.PERSON WHERE LASTLOGIN IS NULL OR LASTLOGIN < :quarter" },
                { "dogear.metric.tags.mostpopularin30days", top(LINK_TAGS + " AND " + in("l.\"DATE\"", ":month"), "t.TAG") },
                { "dogear.metric.bookmarks.mostpopular", top("DOGEAR.LINK l JOIN DOGEAR.URL u ON u.URL_ID = l.URL WHERE l.DELETED = 0", "u.URL") } },
            "CommunitiesMetricsService", new String[][] {
                { "communities.metric.public.communities", "SELECT COUNT(*) FROM SNCOMM.COMMUNITY WHERE DELETE_STATE = 0 AND COMMUNITY_TYPE = 'public'" },
                { "communities.metric.publicinvite.communities", "SELECT COUNT(*) FROM SNCOMM.COMMUNITY WHERE DELETE_STATE = 0 AND COMMUNITY_TYPE = 'publicInviteOnly'" },
                { "communities.metric.private.communities", "SELECT COUNT(*) FROM SNCOMM.COMMUNITY WHERE DELETE_STATE = 0 AND COMMUNITY_TYPE = 'private'" },
                { "communities.metric.totals.communities", "SELECT COUNT(*) FROM SNCOMM.COMMUNITY WHERE DELETE_STATE = 0" },
                { "communities.metric.distinct.owners", "SELECT COUNT(DISTINCT MEMBER_UUID) FROM SNCOMM.MEMBER WHERE ROLE = 1" },
                { "communities.metric.distinct.users", "SELECT COUNT(DISTINCT MEMBER_UUID) FROM SNCOMM.MEMBER" },
                { "communities.metric.login24hr.users", "SELECT COUNT(*) FROM SNCOMM.MEMBERPROFILE WHERE " + in("LASTLOGIN", ":day") },
                { "communities.metric.login7days.users", "SELECT COUNT(*) FROM SNCOMM.MEMBERPROFILE WHERE " + in("LASTLOGIN", ":week") },
                { "communities.metric.login30days.users", "SELECT COUNT(*) FROM SNCOMM.MEMBERPROFILE WHERE " + in("LASTLOGIN", ":month") },
                { "communities.metric.createdCommmunities.24hr", "SELECT COUNT(*) FROM SNCOMM.COMMUNITY WHERE DELETE_STATE = 0 AND " + in("CREATED", ":day") },
                { "communities.metric.tags", "SELECT COUNT(*) FROM SNCOMM.TAG WHERE REF_UUID IS NULL" },
                { "communities.metric.distinct.tags", "SELECT COUNT(DISTINCT NAME) FROM SNCOMM.TAG WHERE REF_UUID IS NULL" },
                { "communities.metric.most.popular.tags", top("SNCOMM.TAG WHERE REF_UUID IS NULL", "NAME") },
                { "communities.metric.bookmarks", "SELECT COUNT(*) FROM SNCOMM.REF WHERE REF_TYPE = 0" },
                { "communities.metric.feeds", "SELECT COUNT(*) FROM SNCOMM.REF WHERE REF_TYPE = 1" } },
            "MetricsService", new String[][] {
                { "forums.metric.total.forums", "SELECT COUNT(*) FROM FORUM.DF_NODE WHERE DELSTATE = 0 AND NODETYPE = 'application/forum'" },
                { "forums.metric.total.topics", "SELECT COUNT(*) FROM FORUM.DF_NODE WHERE DELSTATE = 0 AND NODETYPE = 'forum/topic'" },
                { "forums.metric.total.entries", "SELECT COUNT(*) FROM FORUM.DF_NODE WHERE DELSTATE = 0 AND NODETYPE IN ('forum/topic', 'forum/reply')" },
                { "forums.metric.total.creators", "SELECT COUNT(DISTINCT CREATEDBY) FROM FORUM.DF_NODE WHERE DELSTATE = 0" },
                { "forums.metric.distinct.owners", "SELECT COUNT(DISTINCT MEMBERID) FROM FORUM.DF_ACLENTRY WHERE ROLEID = 'owner'" },
                { "forums.metric.total.members", "SELECT COUNT(DISTINCT MEMBERID) FROM FORUM.DF_ACLENTRY WHERE MEMBERTYPE = 0" } },
            "HomepageMetricsService", new String[][] {
                { "homepage.metric.totals.stories.added", "SELECT COUNT(*) FROM HOMEPAGE.NR_STORIES" },
                { "homepage.metric.totals.stories.added.today", "SELECT COUNT(*) FROM HOMEPAGE.NR_STORIES WHERE " + in("EVENT_TIME", ":day") },
                { "homepage.metric.totals.stories.added.week", "SELECT COUNT(*) FROM HOMEPAGE.NR_STORIES WHERE " + in("EVENT_TIME", ":week") },
                { "homepage.metric.totals.stories.added.month", "SELECT COUNT(*) FROM HOMEPAGE.NR_STORIES WHERE " + in("EVENT_TIME", ":month") },
                { "homepage.metric.totals.available.widgets", "SELECT COUNT(*) FROM HOMEPAGE.WIDGET" } },
            "ProfilesMetricsService", new String[][] {
                { "profiles.metric.employee.count", "SELECT COUNT(*) FROM EMPINST.EMPLOYEE" },
                { "profiles.metric.background.count", "SELECT COUNT(*) FROM EMPINST.EMPLOYEE WHERE PROF_DESCRIPTION IS NOT NULL" },
                { "profiles.metric.authenticated.today", "SELECT COUNT(*) FROM EMPINST.PROFILE_LAST_LOGIN WHERE " + in("PROF_LAST_LOGIN", ":day") },
                { "profiles.metric.authenticated.last.7.days", "SELECT COUNT(*) FROM EMPINST.PROFILE_LAST_LOGIN WHERE " + in("PROF_LAST_LOGIN", ":week") },
                { "profiles.metric.authenticated.last.30.days", "SELECT COUNT(*) FROM EMPINST.PROFILE_LAST_LOGIN WHERE " + in("PROF_LAST_LOGIN", ":month") },
                { "profiles.metric.tag.profile.count", "SELECT COUNT(DISTINCT PROF_TARGET_KEY) FROM EMPINST.PEOPLE_TAG" },
                { "profiles.metric.tag.unique.count", "SELECT COUNT(DISTINCT PROF_TAG) FROM EMPINST.PEOPLE_TAG" },
                { "profiles.metric.tag.total.count", "SELECT COUNT(*) FROM EMPINST.PEOPLE_TAG" },
                { "profiles.metric.tag.top.5", top("EMPINST.PEOPLE_TAG", "PROF_TAG") },
                { "profiles.metric.user.board.count", "SELECT COUNT(DISTINCT CONTAINER_ID) FROM HOMEPAGE.BOARD_ENTRIES WHERE SL_IS_DELETED = 0" },
                { "profiles.metric.board.count.today", "SELECT COUNT(*) FROM HOMEPAGE.BOARD_ENTRIES WHERE SL_IS_DELETED = 0 AND " + in("CREATION_DATE", ":day") },
                { "profiles.metric.board.total.count", "SELECT COUNT(*) FROM HOMEPAGE.BOARD_ENTRIES WHERE SL_IS_DELETED = 0" },
                { "profiles.metric.board.comment.count", "SELECT COUNT(*) FROM HOMEPAGE.BOARD_COMMENTS" } });

    /** Per files/wikis metrics scope: key prefix, the libraries' condition, the collections' condition. */
    private static final Map<Object, String[]> SCOPES = Map.of("personal", new String[] { "files.metric.personal.", "l.\"TYPE\" = 1", "c.EXTERNAL_CONTAINER_ID IS NULL" },
            "community", new String[] { "files.metric.community.", "l.\"TYPE\" = 2", "c.EXTERNAL_CONTAINER_ID IS NOT NULL" },
            "wiki", new String[] { "wikis.metric.", "1 = 1", "" });

    /** The files and wikis media of the scope's libraries ($S the schema, $L the libraries' condition) that exist at the end of the day. */
    private static final String MEDIA = " $S.MEDIA m JOIN $S.LIBRARY l ON l.ID = m.LIBRARY_ID WHERE $L AND m.CREATE_DATE < :end";
    private static final String LIBRARIES = " $S.LIBRARY l WHERE $L AND l.CREATE_DATE < :end";
    private static final String COLLECTIONS = " FILES.\"COLLECTION\" c WHERE $C AND c.TRASHED_STATE = 0 AND c.CREATE_DATE < :end";

    /** Files and wikis metrics by key without the scope's prefix; as MEDIA, $U is the commenting user's column. */
    private static final Map<String, String> LIBRARY_METRICS = new HashMap<>();
    static {
        String live = MEDIA + " AND m.TRASHED_STATE = 0";
        String[][] metrics = {
            { "comment.media.count", "SELECT COUNT(*) FROM $S.MEDIA_COMMENT x JOIN" + live + " AND x.MEDIA_ID = m.ID AND x.CREATE_DATE < :end" },
            { "comment.media.distinct.count", "SELECT COUNT(DISTINCT x.MEDIA_ID) FROM $S.MEDIA_COMMENT x JOIN" + live + " AND x.MEDIA_ID = m.ID AND x.CREATE_DATE < :end" },
            { "comment.media.user.distinct.count", "SELECT COUNT(DISTINCT x.$U) FROM $S.MEDIA_COMMENT x JOIN" + live + " AND x.MEDIA_ID = m.ID AND x.CREATE_DATE < :end" },
            { "library.count", "SELECT COUNT(*) FROM" + LIBRARIES },
            { "library.created.today.count", "SELECT COUNT(*) FROM" + LIBRARIES + " AND l.CREATE_DATE >= :day" },
            { "library.private.count", "SELECT COUNT(*) FROM" + LIBRARIES + " AND l.VISIBILITY_COMPUTED = 1" },
            { "library.public.count", "SELECT COUNT(*) FROM" + LIBRARIES + " AND l.VISIBILITY_COMPUTED = 2" },
            { "library.shared.count", "SELECT COUNT(*) FROM" + LIBRARIES + " AND EXISTS (SELECT 1 FROM $S.USER_TO_LIBRARY_ROLE r WHERE r.LIBRARY_ID = l.ID AND r.USER_ID <> l.OWNER_USER_ID)" },
            { "library.size", "SELECT COALESCE(SUM(l.\"SIZE\"), 0) FROM" + LIBRARIES },
            { "media.additionalFile.count", "SELECT COUNT(*) FROM $S.MEDIA_ADDITIONAL_FILE x JOIN" + live + " AND x.MEDIA_ID = m.ID" },
            { "media.additionalFile.size", "SELECT COALESCE(SUM(x.FILE_SIZE), 0) FROM $S.MEDIA_ADDITIONAL_FILE x JOIN" + live + " AND x.MEDIA_ID = m.ID" },
            { "media.collection.count", "SELECT COUNT(*) FROM" + COLLECTIONS },
            { "media.collection.created.today.count", "SELECT COUNT(*) FROM" + COLLECTIONS + " AND c.CREATE_DATE >= :day" },
            { "media.collection.item.count", "SELECT COUNT(*) FROM FILES.COLLECTION_TO_MEDIA x JOIN" + COLLECTIONS + " AND x.COLLECTION_ID = c.ID AND x.CREATE_DATE < :end" },
            { "media.collection.private.count", "SELECT COUNT(*) FROM" + COLLECTIONS + " AND c.VISIBILITY_COMPUTED = 1" },
            { "media.collection.public.count", "SELECT COUNT(*) FROM" + COLLECTIONS + " AND c.VISIBILITY_COMPUTED = 2" },
            { "media.collection.shared.count", "SELECT COUNT(*) FROM" + COLLECTIONS + " AND (EXISTS (SELECT 1 FROM FILES.USER_TO_COLLECTION_ROLE r WHERE r.COLLECTION_ID = c.ID"
                    + " AND r.USER_ID <> c.OWNER_USER_ID) OR EXISTS (SELECT 1 FROM FILES.GROUP_TO_COLLECTION_ROLE g WHERE g.COLLECTION_ID = c.ID))" },
            { "media.count", "SELECT COUNT(*) FROM" + live },
            { "media.download.anonymous.count", "SELECT COALESCE(SUM(m.DOWNLOAD_CNT_UNKNOWN), 0) FROM" + live },
            { "media.download.count", "SELECT COALESCE(SUM(m.DOWNLOAD_CNT), 0) FROM" + live },
            { "media.download.last30.distinct.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_DOWNLOAD", ":month") },
            { "media.download.last7.distinct.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_DOWNLOAD", ":week") },
            { "media.download.today.distinct.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_DOWNLOAD", ":day") },
            { "media.private.count", "SELECT COUNT(*) FROM" + live + " AND m.VISIBILITY = 1" },
            { "media.public.count", "SELECT COUNT(*) FROM" + live + " AND m.VISIBILITY = 2" },
            { "media.recommend.count", "SELECT COALESCE(SUM(m.RECOMMEND_CNT), 0) FROM" + live },
            { "media.recommend.distinct.count", "SELECT COUNT(*) FROM" + live + " AND m.RECOMMEND_CNT > 0" },
            { "media.removed.count", "SELECT COUNT(*) FROM" + MEDIA + " AND m.TRASHED_STATE <> 0" },
            { "media.removed.size", "SELECT COALESCE(SUM(m.TOTAL_SIZE), 0) FROM" + MEDIA + " AND m.TRASHED_STATE <> 0" },
            { "media.revision.count", "SELECT COALESCE(SUM(m.REVISION_CNT), 0) FROM" + live },
            { "media.revision.distinct.media.count", "SELECT COUNT(*) FROM" + live + " AND m.REVISION_CNT > 1" },
            { "media.revision.size", "SELECT COALESCE(SUM(m.TOTAL_SIZE - m.FILE_SIZE), 0) FROM" + live },
            { "media.share.count", "SELECT COALESCE(SUM(m.SHARE_USER_CNT), 0) FROM" + live },
            { "media.share.user.distinct.count", "SELECT COUNT(DISTINCT x.USER_ID) FROM $S.MEDIA_PERMISSION x JOIN" + live + " AND x.MEDIA_ID = m.ID" },
            { "media.shared.count", "SELECT COUNT(*) FROM" + live + " AND (m.SHARE_USER_CNT > 0 OR m.SHARE_COLLECTION_CNT > 0)" },
            { "media.size", "SELECT COALESCE(SUM(m.FILE_SIZE), 0) FROM" + live },
            { "media.updated.last30.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_UPDATE", ":month") },
            { "media.updated.last7.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_UPDATE", ":week") },
            { "media.updated.today.count", "SELECT COUNT(*) FROM" + live + " AND " + in("m.LAST_UPDATE", ":day") },
            { "mimeType.distinct.count", "SELECT COUNT(DISTINCT m.MIME_TYPE) FROM" + live },
            { "mimeType.popular", "SELECT m.MIME_TYPE AS V, COUNT(*) AS N FROM" + live + " GROUP BY m.MIME_TYPE ORDER BY N DESC, V" },
            { "tag.count", "SELECT COUNT(*) FROM $S.MEDIA_TO_TAG x JOIN" + live + " AND x.MEDIA_ID = m.ID" },
            { "tag.distinct.count", "SELECT COUNT(DISTINCT x.TAG_ID) FROM $S.MEDIA_TO_TAG x JOIN" + live + " AND x.MEDIA_ID = m.ID" },
            { "tag.popular", "SELECT t.TAG AS V, COUNT(*) AS N FROM $S.MEDIA_TO_TAG x JOIN $S.TAG t ON t.ID = x.TAG_ID JOIN" + live + " AND x.MEDIA_ID = m.ID"
                    + " GROUP BY t.TAG ORDER BY N DESC, V" },
            { "user.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE CREATE_DATE < :end" },
            { "user.created.today.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE " + in("CREATE_DATE", ":day") },
            { "user.login.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE LAST_VISIT < :end" },
            { "user.login.last30.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE " + in("LAST_VISIT", ":month") },
            { "user.login.last7.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE " + in("LAST_VISIT", ":week") },
            { "user.login.today.count", "SELECT COUNT(*) FROM $S.\"USER\" WHERE " + in("LAST_VISIT", ":day") } };
        for (String[] metric : metrics) {
            LIBRARY_METRICS.put(metric[0], metric[1]);
        }
        // libraries by size: below 1 MB, 10 MB, 100 MB, 1 GB, and larger
        for (int bucket = 1; bucket <= 5; bucket++) {
            LIBRARY_METRICS.put("library.size.bucket" + bucket + ".count", "SELECT COUNT(*) FROM" + LIBRARIES + " AND l.\"SIZE\" >= " + (bucket == 1 ? 0 : (long) Math.pow(10, bucket + 4))
                    + (bucket == 5 ? "" : " AND l.\"SIZE\" < " + (long) Math.pow(10, bucket + 5)));
        }
    }

    private static final Pattern TIMES = Pattern.compile(":(day|week|month|quarter|end)");
    private static final Pattern RANKED = Pattern.compile("(mimeType|tag)\\.popular\\.([1-5])(\\.count)?");

    /** The first column of the first row of the query, its times those of the day. */
    private String figure(String sql, LocalDate day) throws SQLException {
        List<Object> args = new ArrayList<>();
        Matcher time = TIMES.matcher(sql);
        while (time.find()) {
            int days = Map.of("day", 0, "week", 6, "month", 29, "quarter", 89, "end", -1).get(time.group(1));
            args.add(Timestamp.valueOf(day.minusDays(days).atStartOfDay()));
        }
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(time.replaceAll("?"))) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** One map per day from..to with the asked files or wikis metrics of the scope's libraries and the day under "date". */
    private List<HashMap<Object, Object>> libraryMetrics(String schema, String[] scope, List<?> names, LocalDate from, LocalDate to) throws SQLException {
        List<HashMap<Object, Object>> days = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            HashMap<Object, Object> figures = new HashMap<>();
            figures.put("date", day.toString());
            for (Object name : names) {
                String key = ((String) name).startsWith(scope[0]) ? ((String) name).substring(scope[0].length()) : "";
                Matcher ranked = RANKED.matcher(key);
                String sql = LIBRARY_METRICS.get(ranked.matches() ? ranked.group(1) + ".popular" : key);
                if (sql == null) {
                    continue;
                }
                sql = sql.replace("$S", schema).replace("$L", scope[1]).replace("$C", scope[2]).replace("$U", schema.equals("FILES") ? "LAST_UPDATE_USER_ID" : "OWNER_USER_ID");
                if (ranked.matches()) {
                    // rank n: the value or its count in the n-th row
                    sql = "SELECT " + (ranked.group(3) == null ? "COALESCE(MAX(V), '')" : "COALESCE(MAX(N), 0)") + " FROM (" + sql + " OFFSET "
                            + (Integer.parseInt(ranked.group(2)) - 1) + " ROWS FETCH FIRST 1 ROW ONLY) r";
                }
                figures.put(name, figure(sql, day));
            }
            days.add(figures);
        }
        return days;
    }

    /** Runs the statement once per entry with its "uuid"; returns the entries it changed nothing for. */
    private Vector<Object> each(Object entries, String sql) throws SQLException {
        Vector<Object> failed = new Vector<>();
        for (Object e : (Collection<?>) entries) {
            if (!(e instanceof Map) || update(sql, ((Map<?, ?>) e).get("uuid")) == 0) {
                failed.add(e);
            }
        }
        return failed;
    }

    private int update(String sql, Object... args) throws SQLException {
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** The communities' member counts after a membership change. */
    private void counts() throws SQLException {
        update("UPDATE SNCOMM.COMMUNITY c SET PEOPLE_COUNT = (SELECT COUNT(*) FROM SNCOMM.MEMBER m WHERE m.COMMUNITY_UUID = c.COMMUNITY_UUID),"
                + " MEMBER_COUNT = COALESCE(GROUP_COUNT, 0) + (SELECT COUNT(*) FROM SNCOMM.MEMBER m WHERE m.COMMUNITY_UUID = c.COMMUNITY_UUID)");
    }

    /** Nothing for a changed community; an unknown one is an error. */
    private static Object community(Object id, int changed) {
        if (changed == 0) {
            throw new IllegalArgumentException("No community " + id);
        }
        return null;
    }

    /** Rows as Hashtables of column label to text; SQL nulls are left out. */
    private Vector<Hashtable<String, String>> query(String sql, List<Object> args) throws SQLException {
        Vector<Hashtable<String, String>> rows = new Vector<>();
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                ps.setObject(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Hashtable<String, String> row = new Hashtable<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        if (rs.getString(i) != null) {
                            row.put(rs.getMetaData().getColumnLabel(i), rs.getString(i));
                        }
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** Zero, false, "", an empty array or an empty collection or map; null for other types. */
    static Object neutral(Class<?> type) throws ReflectiveOperationException {
        if (type == void.class || type == Object.class) {
            return null;
        } else if (type.isPrimitive()) {
            return Array.get(Array.newInstance(type, 1), 0);
        } else if (type == String.class) {
            return "";
        } else if (type.isArray()) {
            return Array.newInstance(type.getComponentType(), 0);
        } else if (type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<>();
        } else if (type.isAssignableFrom(HashMap.class)) {
            return new HashMap<>();
        } else if (type.isAssignableFrom(HashSet.class)) {
            return new HashSet<>();
        } else if ((Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) && !Modifier.isAbstract(type.getModifiers())) {
            return type.getDeclaredConstructor().newInstance();
        }
        return null;
    }
}
