/*
 * Reads people data from the Profiles database through JPA and compares it with the member and
 * login tables of the other feature databases. At startup, init fills a static map from feature
 * key to that feature's database service. Feature methods look the service up, build query text
 * from the table and column fragments it returns, and run that text through the service's
 * executeQuery or executeNativeQuery. Profiles rows are selected with the shared
 * SQL_SELECT_EMPLOYEE column list and turned into MemberTO objects by parseEmployeeSQLToMemberTO,
 * which reads them by position. Filtered paging and counting share getQuery, which asks
 * parseFilterSet for one condition per FilterTO.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.impl;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.connectionsmodel.ConnectionsTablesNativeNames;
import de.ralbevia.connections.adminui.connectionsmodel.NativeSqlQuery;
import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BookmarksModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.HomepageModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.utils.ModelServiceHelper;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.to.DuplicateTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberAllPropertiesTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Every public method of this bean runs in a read-only transaction of the transaction manager
 * named here, unless a method declares its own transaction settings.
 */
@Transactional(value = "profilestxManager", readOnly = true)
@Service(value = "profilesModelService")
@Scope("singleton")
public class ProfilesModelServiceImpl implements ProfilesModelService {

    /**
     * Column order is a contract with parseEmployeeSQLToMemberTO and getUsersWithAllProperties:
     * profKey 0, profUid 1, profMail 2, profGuid 3, profSourceUid 4, profDisplayName 5, profLogin
     * 6, profManagerUid 7, profState 8, profLastLogin 9, profLastUpdate 10, profGivenName 11,
     * profSurname 12, profMode 13, role 14. Any query using it must bind the aliases x (Employee),
     * y (last login) and z (EmpRoleMap).
     */
    private final static String SQL_SELECT_EMPLOYEE =
            "x.profKey, x.profUid, x.profMail, x.profGuid, x.profSourceUid, x.profDisplayName, x.profLogin, x.profManagerUid, " +
                    "x.profState, " +
                  "y.profLastLogin, " +
                    "x.profLastUpdate, x.profGivenName, x.profSurname, " +
"x.profMode, z.role";

    /**
     * Entity manager of the "profiles" persistence unit; every JPQL and native query on the
     * Profiles side of this class runs through it.
     */
    @PersistenceContext(unitName = "profiles")
    protected EntityManager em;

    /**
     * The feature services below are used only after init has put them into _modelServiceMap under
     * their feature keys.
     */
    @Autowired
    protected ActivitiesModelService activitiesModelService;

    @Autowired
    protected BlogsModelService blogsModelService;

    @Autowired
    protected BookmarksModelService bookmarksModelService;

    /**
     * The qualifier selects the bean by name, so a second bean of the same interface type does not
     * make the injection ambiguous.
     */
    @Autowired
    @Qualifier(value = "communitiesModelService")
    protected CommunitiesModelService communitiesModelService;

    /**
     * Injected by bean name for the same reason as the communities service.
     */
    @Autowired
    @Qualifier(value = "filesModelService")
    protected FilesModelService filesModelService;

    @Autowired
    protected ForumModelService forumModelService;

    @Autowired
    protected HomepageModelService homepageModelService;

    @Autowired
    protected WikisModelService wikisModelService;

    /**
     * Static map from feature key to database service, shared by every instance of this class and
     * filled once in init. The keys must match the feature strings that callers pass in, for
     * example the entries of UserManagementCommand.FEATURES. A lookup with any other key returns
     * null.
     */
    private final static HashMap<String, AbstractDatabaseAccessService> _modelServiceMap = new HashMap<String, AbstractDatabaseAccessService>();

    protected Log log = LogFactory.getLog(getClass());

    /**
     * Runs after injection, so all feature services are set when the map is filled; a call to any
     * feature method before this point would find an empty map.
     */
    @PostConstruct
    public void init() {
        // The feature keys are the lower-case names used in lookups; note that the bookmarks
        // service is registered under "dogear".
        _modelServiceMap.put("activities", activitiesModelService);
        _modelServiceMap.put("blogs", blogsModelService);
        // The communities service is cast to the base type; if the injected bean does not extend
        // AbstractDatabaseAccessService, the cast throws a ClassCastException during startup.
        _modelServiceMap.put("communities", (AbstractDatabaseAccessService) communitiesModelService);
        _modelServiceMap.put("dogear", bookmarksModelService);
        _modelServiceMap.put("files", filesModelService);
        _modelServiceMap.put("forum", forumModelService);
        _modelServiceMap.put("homepage", homepageModelService);
        _modelServiceMap.put("wikis", wikisModelService);
    }

    /**
     * returns the 31 first matches
     * and deletes the EM cache.
     */
    @Override
    public ArrayList<String> getMembersDB(String query, boolean addExternal) {

        // Turns the user wildcard '*' into the JPQL LIKE wildcard '%' before escaping, so "jan*"
        // becomes the pattern "jan%".
        query = query.replace("*", "%");

        ArrayList<String> resultList = new ArrayList<String>();

        // Matches the lower-cased pattern against either the display name or the mail. The join
        // with Surname means only employees that have a surname row are returned.
        // LOWER(profDisplayName) is selected as orderBy so that sorting ignores case. Without
        // addExternal, only rows with profMode 0 are kept.
        String sql = "SELECT DISTINCT empl.profDisplayName, empl.profState, empl.profMail, empl.profGuid, empl.profMode, " +
                "LOWER(empl.profDisplayName) AS orderBy FROM Employee empl, Surname sur " +
                "WHERE ( LOWER ( empl.profDisplayName ) LIKE '" +
                SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' OR  LOWER ( empl.profMail ) LIKE '" +
                SQLHelper.escapeStringAndWildcards(query.toLowerCase()) + "' ) AND  empl.profKey = sur.profKey"
                + (addExternal ? "" : " AND empl.profMode = 0") + " ORDER BY orderBy ASC";
        Query q = em.createQuery(sql);
        // 2 * 16 - 1 = 31, so at most 31 suggestions come back.
        q.setMaxResults(2 * 16 - 1);

        List<Object[]> members = q.getResultList();

        // Row layout: 0 display name, 1 state, 2 mail, 3 GUID, 4 mode. State and mode are cast to
        // Short and unboxed, so those two columns must not be null. State 1 marks the entry as
        // deleted, and mode 1 marks it as external.
        for (Object[] suggestion : members) {
            MemberTO user = new MemberTO();
            user.setName(suggestion[0] == null ? "" : (String) suggestion[0]);
            user.setDeleted(((Short) suggestion[1]).shortValue() == 1);
            user.setEmail(suggestion[2] == null ? "" : (String) suggestion[2]);
            user.setMemberId(suggestion[3] == null ? "" : (String) suggestion[3]);
            user.setExternal(((Short) suggestion[4]).shortValue() == 1);
            // Each suggestion is returned in the string form produced by MemberTO.toString, not as
            // an object.
            resultList.add(user.toString());
        }

        // Detaches everything the persistence context loaded here, so a later call reads from the
        // database again instead of reusing cached entities.
        em.clear();
        return resultList;
    }

    /**
     * Returns the number of people in the Profiles Database, possibly with external users
     */
    @Override
    public int getPeopleDBUserCount(boolean alsoCountExternalUsers) {
        // Counts only rows with profState 0. The trailing space in the base string keeps the
        // appended clause separate; without external users the query ends with "x.profState = 0
        // AND x.profMode=0".
        String ejbqlString = "select count(x.profKey) from Employee x where x.profState = 0 ";
        if (!alsoCountExternalUsers) {
            ejbqlString += "AND x.profMode=0";
        }

        // JPQL count returns a Long; it is narrowed to int on return.
        long result = (Long) em.createQuery(ejbqlString).getSingleResult();
        em.clear();

        return (int) result;
    }

    /**
     * Returns the profile keys of all users whose given column matches the given value.
     */
    @Override
    public List<String> getUserDetails(String param, String value, boolean isExact) {
        log.trace("in getUserDetails(" + param + ", " + value + ", " + isExact + ")");
        List<String> ids = new ArrayList<String>();
        try {
            // Joining Surname on profKey restricts the result to employees that have a surname
            // row.
            String ejbqlString =
                    "select x.profKey from Employee x, Surname y " +
                            "where x.profKey = y.profKey ";

            // If param or value is null, no further condition is added and the profKey of every
            // employee with a surname row is returned.
            if (param != null && value != null) {
                // As in the other lookups, '*' entered by the user becomes the LIKE wildcard '%'.
                value = value.replace("*", "%");

                // param is a JPQL path. It is used as given when it starts with "y." (a Surname
                // attribute) and gets the prefix "x." otherwise. Example: param "profMail", value
                // "jo*", isExact false gives "and lower(x.profMail) like '<escaped jo%>'".
                ejbqlString += " and " + "lower(" + (param.startsWith("y.") ? "" : "x.") + param + ")";
                if (isExact) {
                    // Exact match compares with '='. It escapes with escapeString rather than the
                    // wildcard-escaping variant used for LIKE.
                    ejbqlString += " = '" + SQLHelper.escapeString(value.toLowerCase()) + "'";
                } else {
                    ejbqlString += " like '" + SQLHelper.escapeStringAndWildcards(value.toLowerCase()) + "'";
                }

            }
            log.trace("query is " + ejbqlString);

            List<String> sql = em.createQuery(ejbqlString).getResultList();

            for (String id : sql) {
                ids.add(id);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving getUserDetails : " + ids.size() + " id(s)");
        return ids;
    }

    /**
     * Copies one row in SQL_SELECT_EMPLOYEE order into the given MemberTO. Text columns that are
     * null become "". The status column is unboxed and must be non-null.
     */
    private static void parseEmployeeSQLToMemberTO(Object[] o, MemberTO m) {
        String email = o[2] == null ? "" : o[2].toString();
        String name = o[5] == null ? "" : o[5].toString();
        String uid = o[1] == null ? "" : o[1].toString();
        String login = o[6] == null ? "" : o[6].toString();
        String dName = o[4] == null ? "" : o[4].toString();
        // Column 0, the profile key, is stored as the member's UUID, while column 3, the GUID,
        // becomes the member id.
        String uuid = o[0] == null ? "" : o[0].toString();
        String extid = o[3] == null ? "" : o[3].toString();
        String manager = o[7] == null ? "" : o[7].toString();
        Short status = ((Short) o[8]);
        Timestamp lastLogin = ((Timestamp) o[9]);
        Timestamp lastUpdate = ((Timestamp) o[10]);
        String givenName = o[11] == null ? "" : o[11].toString();
        String surname = o[12] == null ? "" : o[12].toString();
        // Mode 1 marks an external user, and any other mode value marks an internal one. The mode
        // column must not be null because it is unboxed.
        boolean external = ((Short) o[13]).shortValue() == 1;
        String role = o[14]==null? "" : o[14].toString();

        m.setMemberId(extid == null ? "<not found>" : extid);
        m.setName(name == null ? "<not found>" : name);
        // State 0 gives "active" and anything else gives "inactive", but only state 1 sets the
        // deleted flag. For example, state 2 yields "inactive" with deleted false.
        m.setStatus(status.shortValue() == 0 ? "active" : "inactive");
        m.setDeleted(status.shortValue() == 1);
        m.setEmail(email == null ? "<not found>" : email);
        m.setProfUid(uid == null ? "<not found>" : uid);
        m.setDName(dName == null ? "<not found>" : dName);
        m.setUuid(uuid == null ? "<not found>" : uuid);
        m.setManager(manager == null ? "<not found>" : manager);
        m.setLogin(login == null ? "<not found>" : login);

        if (lastLogin != null) {
            // The last-login timestamp is passed to the MemberTO only when present, converted
            // through DateParser from its millisecond value.
            m.setLastLogin(DateParser.longTimeToTimestamp(lastLogin.getTime()));
        }

        if (lastUpdate != null) {
            m.setLastModifiedLong(lastUpdate.getTime());
        } else {
            // -1 stands in for an employee with no last-update time, so callers sorting or
            // formatting this value must handle a negative number.
            m.setLastModifiedLong(-1);
        }

        m.setGivenName(givenName);
        m.setSurname(surname);

        m.setExternal(external);

        // The role column from EmpRoleMap is stored in the orgId field of the MemberTO.
        m.setOrgId(role);

    }

    /**
     * Same mapping as above, writing into a newly created MemberTO.
     */
    private static MemberTO parseEmployeeSQLToMemberTO(Object[] o) {
        MemberTO ret = new MemberTO();

        parseEmployeeSQLToMemberTO(o, ret);
        return ret;
    }

    @Override
    public List<MemberTO> getUsers(List<String> ids) {
        // ids must not be null, because size() is called here before the helper's null check; the
        // ids are profile keys.
        log.trace("in getUsers(" + ids.size() + ")");
        return getUsersFromSingleColumn("profKey", ids);
    }

    /**
     * Loads full employee rows whose given Employee attribute equals any of the values. Each value
     * is bound as its own named parameter, so the values themselves are never spliced into the
     * query text. A null or empty value list returns an empty list without touching the database.
     */
    private List<MemberTO> getUsersFromSingleColumn(String jpqlColumnName, List<String> columnValues) {
        log.trace("entering(" + jpqlColumnName + ")");
        List<MemberTO> users = new ArrayList<MemberTO>();
        if (columnValues == null || columnValues.isEmpty()) {
            return users;
        }
        try {
            // The WHERE condition on y.profKey and z.profKey keeps only employees that have both a
            // last-login row and a role row, even though the last-login join is written as LEFT.
            String ejbqlString = "SELECT " + SQL_SELECT_EMPLOYEE +
                    " from EmpRoleMap z, Employee x LEFT Join x.lastLogin y " +
                    "WHERE x.profKey = y.profKey AND x.profKey = z.profKey ";
            if (!columnValues.isEmpty()) {
                ejbqlString += " AND x." + jpqlColumnName + " in (";
                for (int i = 0; i < columnValues.size(); i++) {
                    // Builds one placeholder per value; three values give "x.profKey in (:value0,
                    // :value1, :value2)".
                    ejbqlString += (i == 0 ? "" : ", ") + ":value" + i;
                }
                ejbqlString += ")";
            }
            log.trace("query is " + ejbqlString);

            Query q = em.createQuery(ejbqlString);
            // Parameter names must match the placeholders generated above, index for index.
            for (int i = 0; i < columnValues.size(); i++) {
                q.setParameter("value" + i, columnValues.get(i));
            }

            List<Object[]> sql = q.getResultList();

            for (Object[] e : sql) {
                users.add(parseEmployeeSQLToMemberTO(e));
            }

            em.clear();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving " + users.size());
        return users;

    }

    @Override
    public List<TagTO> getAllTagsForUser(String uuid) {
        List<TagTO> tags = new ArrayList<TagTO>();
        // Reads every tag attached to the target profile key. The key is bound as a parameter.
        Query q = em.createQuery("SELECT p.tag, p.tagId, p.sourceKey FROM PeopleTag p where p.targetKey = :targetKey ");
        q.setParameter("targetKey", uuid);
        List<Object[]> result = q.getResultList();

        for(Object[] tag : result){
            String tagString = tag[0]!=null? tag[0].toString() : "";
            String tagId = tag[1]!=null? tag[1].toString() : "";
            String tagger = tag[2]!=null? tag[2].toString() : "";

            // The tagger's key becomes the uid of the tag's source, and null columns become "".
            TagTO t = new TagTO(tagId, tagString);
            t.getSource().setUid(tagger);
            tags.add(t);
        }
        return tags;
    }

    @Override
    public List<String> getTags(String like, boolean typeahead) {
        log.trace("in getTags(" + like + ")");
        // Case-insensitive substring match: the escaped text is wrapped in '%' on both sides, so
        // "dev" finds "webdev" and "devops".
        Query q = em.createQuery("SELECT distinct p.tag FROM PeopleTag p where lower(p.tag) like '%" + SQLHelper.escapeString(like.toLowerCase()) + "%'");
        if (typeahead) {
            // Only type-ahead requests are capped at 31 rows; otherwise every matching distinct
            // tag is returned.
            q.setMaxResults(2 * 16 - 1);
        }
        List<String> result = new ArrayList<String>();
        for (Object s : q.getResultList()) {
            result.add(s.toString());
        }
        log.trace("leaving getTags : " + result.toString());
        return result;

    }

    @Override
    public List<String> getTaggers(String tag, String userId) {
        log.trace("in getTaggers(" + tag + ", " + userId + ")");
        // Returns the distinct keys of people who put exactly this tag on userId, capped at 31,
        // with both values bound as parameters.
        Query q = em.createQuery("SELECT distinct p.sourceKey FROM PeopleTag p where p.targetKey = :targetKey and p.tag = :tag");
        q.setParameter("targetKey", userId);
        q.setParameter("tag", tag);
        q.setMaxResults(2 * 16 - 1);
        List<String> result = new ArrayList<String>();
        for (Object s : q.getResultList()) {
            result.add(s.toString());
        }
        log.trace("leaving getTaggers : " + result.toString());
        return result;
    }

    @Override
    public List<String> getUsersByTags(List<String> tags, boolean tagsCombined) {
        log.trace("in getUsersByTags(" + tags.toString() + ", " + tagsCombined + ")");
        List<String> ids = new ArrayList<String>();
        // One sub-select is added per tag, joined with "and" when tagsCombined is set and with
        // "or" otherwise. Example: tags [a, b], combined: "where p.targetKey IN (…tag0) and
        // p.targetKey IN (…tag1)". An empty tag list adds no WHERE clause at all, so every tagged
        // profile key is returned.
        StringBuffer sql = new StringBuffer("SELECT distinct p.targetKey from PeopleTag p ");
        for (int i = 0; i < tags.size(); i++) {
            sql.append(i == 0 ? "where" : (tagsCombined ? "and" : "or"));
            sql.append(" p.targetKey IN (SELECT distinct p2.targetKey FROM PeopleTag p2 where p2.tag = :tag" + i + ") ");
        }

        log.trace("query is " + sql.toString());

        try {
            Query q = em.createQuery(sql.toString());
            for (int i = 0; i < tags.size(); i++) {
                // Binds tag0…tagN-1 in the same order as the sub-selects generated above.
                q.setParameter("tag" + i, tags.get(i));
            }
            List<String> result = q.getResultList();

            for (String id : result) {
                ids.add(id);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        log.trace("leaving getUsersByTags : " + ids.size() + " id(s)");
        return ids;
    }

    /**
     * Returns all users from the feature DB which fulfill the query
     * "SELECT <STATUS>, <EMAIL>, <UID>, <GUID>, <NAME> () FROM <TABLE> WHERE <EMAILFIELD> ? AND <GUIDFIELD> ?
     *
     * @param guidString "<QUERY>" for GUID (WHERE <GUIDFIELD> <QUERY>)
     * @param mailString "<QUERY>"
     * @param conjunction AND, OR
     */
    private List<MemberTO> getUsersInFeatureQuery(String feature, String guidString, String mailString, String conjunction) {
        // The mail and GUID strings are complete condition tails such as "= 'x'" or "IN (…)". The
        // conjunction is inserted only when both are present. Callers must supply at least one;
        // with neither, the WHERE clause is left empty.
        boolean email = mailString != null && !mailString.isEmpty();
        boolean extId = guidString != null && !guidString.isEmpty();
        boolean all = email && extId;

        StringBuilder ret = new StringBuilder();

        // The service supplies all table and column fragments, so the same code builds a valid
        // query for each feature's own schema.
        AbstractDatabaseAccessService service = getDatabaseService(feature);

        // The user table gets the alias 'm', which the GUID fragment below must also use.
        ret.append("SELECT " + service.getJPQLUserDetailsSelect() + " FROM " + service.getJPQLUserTable('m') + " WHERE ");

        if (email)
            ret.append("LOWER(" + service.getJPQLUserMail() + ") " + mailString);
        if (all)
            ret.append(" " + conjunction + " ");
        if (extId)
            ret.append(service.getJPQLUserGuid('m') + guidString);

        // Row layout as given by getJPQLUserDetailsSelect: 0 state, 1 mail, 2 uid, 3 GUID, 4 name,
        // 5 external indicator.
        List<Object[]> result = service.executeQuery(ret.toString());
        List<MemberTO> members = new ArrayList<MemberTO>();

        for (Object[] o : result) {
            MemberTO m = new MemberTO();
            // A null state counts as inactive and deleted. Only the value "1" marks a present
            // state as deleted; any other value means active.
            m.setStatus(o[0] != null && !o[0].toString().equals("1") ? "active" : "inactive");
            m.setDeleted(o[0] == null || o[0].toString().equals("1"));

            m.setEmail(o[1] != null ? o[1].toString() : "");
            m.setUid(o[2] != null ? o[2].toString() : "");
            m.setMemberId(o[3] != null ? o[3].toString() : "");
            m.setName(o[4] != null ? o[4].toString() : "");
            // Some services return the external marker as a Boolean and others as a number. For
            // files and wikis the number 3 means external, while elsewhere 1 does. For example, 3
            // from files gives true, but 3 from blogs gives false.
            if (o[5] instanceof Boolean) {
                m.setExternal(((Boolean) o[5]).booleanValue());
            } else {
                if (feature.equals("files") || feature.equals("wikis")) {
                    m.setExternal((o[5] + "").equals("3"));
                } else {
                    m.setExternal((o[5] + "").equals("1")); // some functions return an int, some Boolean
                }
            }
            members.add(m);
        }

        log.trace("leaving " + members.size());
        return members;
    }

    /**
     * Looks up the feature's service in the map filled by init. An unknown key is logged and
     * yields null, which the callers here use without a check.
     */
    public AbstractDatabaseAccessService getDatabaseService(String feature) {
        AbstractDatabaseAccessService ret = _modelServiceMap.get(feature);
        if (ret == null) {
            log.error("Could not find a model service for feature " + feature + ".");
        }
        return ret;
    }

    /**
     * Searches in a feature's DB for the given MemberTO (by GUID or email) and stores the state, GUID, UUID,
     * email, name, external flag, deleted flag and login names found there in the TO's FeatureMap.
     * The state is "search" if the match is ambiguous.
     *
     * @returns A string that is empty unless there are duplicate matches which are not the given user
     */
    @Override
    public String getUserStatusInFeature(MemberTO user, String feature) {
        try {
            String guid = "";
            // Builds ready-made condition tails for getUsersInFeatureQuery. The mail is
            // lower-cased to match the LOWER(mail) column. Empty strings leave that condition out.
            if (user.getMemberId() != null && !user.getMemberId().isEmpty()) {
                guid = "= '" + SQLHelper.escapeString(user.getMemberId()) + "'";
            }
            String email = "";
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                email = "= '" + SQLHelper.escapeString(user.getEmail().toLowerCase()) + "'";
            }
            // With "OR", an entry matches if it has either the GUID or the mail of the given user.
            List<MemberTO> q1 = getUsersInFeatureQuery(feature, guid, email, "OR");

            String state = "";
            String uuid = "";
            String mail = "";
            String extId = "";
            String name = "";
            boolean external = false;

            log.trace("Found " + q1.size() + " matches  in " + feature);
            String returnMessage = "";

            MemberTO featureMember = null;
            if (q1.size() > 0) {
                boolean foundProfGuidActive = false;
                // The first row is the default. A later row whose GUID equals the user's replaces
                // it, so the last such row wins. foundProfGuidActive records whether any row with
                // that GUID is not deleted.
                featureMember = q1.get(0);
                List<MemberTO> activeMembers = new ArrayList<MemberTO>();
                for (MemberTO m : q1) {
                    // The member id of a feature row is never null here because null columns were
                    // mapped to "", so equals can be called on it directly.
                    if (m.getMemberId().equals(user.getMemberId())) {
                        featureMember = m;
                        if (!m.isDeleted()) {
                            foundProfGuidActive = true;
                        }
                    }
                    if (!m.isDeleted()) {
                        activeMembers.add(m);
                    }
                }

                // if there are multiple active members, there will always be an error
                state = featureMember.getStatus();
                mail = featureMember.getEmail();
                uuid = featureMember.getUid();
                extId = featureMember.getMemberId();
                name = featureMember.getName();
                external = featureMember.isExternal();
                // "search" means the match is ambiguous. Example: two rows, where the user's GUID
                // row is deleted and a second row with the same mail is active. Then there is one
                // active member, foundProfGuidActive is false and there are two rows, so the state
                // becomes "search".
                if (activeMembers.size() > 1 || (!foundProfGuidActive && q1.size() > 1)) {
                    state = "search";
                }

                if (activeMembers.size() > 1) {
                    // Only the first two active entries are compared; any further active entries
                    // do not affect the message.
                    MemberTO m1 = activeMembers.get(0);
                    MemberTO m2 = activeMembers.get(1);
                    // Each flag is null-aware. Two nulls count as equal, and a null against a
                    // value counts as different.
                    boolean uuidDifferent = (m1.getUid() != null && !m1.getUid().equals(m2.getUid())) || (m1.getUid() == null && m2.getUid() != null);
                    boolean guidDifferent = (m1.getMemberId() != null && !m1.getMemberId().equals(m2.getMemberId())) || (m1.getMemberId() == null && m2.getMemberId() != null);
                    boolean mailDifferent = (m1.getEmail() != null && !m1.getEmail().equals(m2.getEmail())) || (m1.getEmail() == null && m2.getEmail() != null);

                    returnMessage = "There exists another member in [" + feature + "] whose ";

                    if (uuidDifferent) {
                        // Names the differing fields and the ones that stay the same. For example,
                        // a differing UUID and GUID with the same mail gives "…whose UUID and GUID
                        // are different, but whose email is the same."
                        returnMessage += "UUID" + (guidDifferent ?
                                (mailDifferent ? ", GUID and email are" : " and GUID are") : (mailDifferent ? " and email are" : " is")) + " different" +
                                (guidDifferent ?
                                        (mailDifferent ? "" : ", but whose email is the same") : (mailDifferent ? ", but whose GUID is the same" : ", but whose GUID and email are the same")) +
                                ".";

                    } else if (mailDifferent) {
                        returnMessage += "email is different but the GUID is the same.";
                    } else if (guidDifferent) {
                        returnMessage += "GUID is different but the email is the same.";
                    }
                }
            }
            // Results are stored under keys made of the feature plus a suffix, such as
            // "blogsState" or "blogsMail". When there is no match they are empty strings.
            user.getFeatureMap().put(feature + "State", state);
            user.getFeatureMap().put(feature + "ID", extId);
            user.getFeatureMap().put(feature + "UUID", uuid);
            user.getFeatureMap().put(feature + "Mail", mail);
            user.getFeatureMap().put(feature + "Name", name);
            user.getFeatureMap().put(feature + "External", external + "");
            // "N/A" is stored when nothing matched or the match is ambiguous. Otherwise the stored
            // value is the deleted flag of the chosen entry.
            user.getFeatureMap().put(feature + "Deleted", (q1.size() == 0 || state.equals("search")) ? "N/A" : (featureMember.isDeleted() + ""));
            // Login names come from a separate query joining the feature's login table on the
            // user's GUID.
            user.getFeatureMap().put(feature + "Logins", getUserLoginInFeature(user, feature));

            return returnMessage;
        } catch (Exception e) {
            // Every failure, including a missing service for the feature, is passed to the caller
            // as a RuntimeException.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Collects the login names that the feature stores for the user's GUID into one
     * comma-separated string, for example "jdoe, jane@x". Errors are logged and the names gathered
     * so far are returned.
     */
    private String getUserLoginInFeature(MemberTO user, String feature) {

        List q1 = new ArrayList();
        String ret = "";
        try {
            // assemble the query for the feature
            AbstractDatabaseAccessService service = getDatabaseService(feature);
            // Joins the login table to the user table on the UUID. String.valueOf turns a null
            // member id into the text "null", so that case matches no real GUID.
            String sqlQuery = "SELECT " + service.getJPQLLoginName() + " FROM " + service.getJPQLLoginTable() + ", " + service.getJPQLUserTable('m') +
                    " WHERE " + service.getJPQLLoginUuid() + "=" + service.getJPQLUserUuid('m') +
                    " AND " + service.getJPQLUserGuid('m') + "='" + SQLHelper.escapeString(String.valueOf(user.getMemberId())) + "'";
            q1 = service.executeQuery(sqlQuery);

            log.trace("Found " + q1.size() + " login names.");
            if (q1 != null && q1.size() > 0) {
                for (Object o : q1) {
                    // Depending on the service, rows arrive as arrays or as single values; for
                    // arrays the first column holds the login name.
                    if (o.getClass().isArray()) {
                        ret += (ret.isEmpty() ? ((Object[]) o)[0].toString() :
                                ", " + ((Object[]) o)[0].toString());
                    } else {
                        ret += (ret.isEmpty() ? o.toString() :
                                ", " + o.toString());
                    }
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Returns all members of a feature's DB that have the GUID or the email of the given MemberTO.
     * Returns an empty list if the query fails.
     */
    @Override
    public List<MemberTO> getUsersInFeature(MemberTO user, String feature) {
        log.trace("entering (" + user + ", " + feature + ")");

        List<MemberTO> ret = new ArrayList<MemberTO>();
        try {

            // The GUID condition is always built, even when the member id is missing. The mail
            // condition is added only when a mail is present, so OR applies only when both exist.
            String guidString = "='" + SQLHelper.escapeString(String.valueOf(user.getMemberId())) + "'";
            String mailString = "";
            if (user.getEmail() != null && !user.getEmail().isEmpty()) {
                mailString = "='" + SQLHelper.escapeString(user.getEmail().toLowerCase()) + "'";
            }

            return getUsersInFeatureQuery(feature, guidString, mailString, "OR");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving with " + (ret == null ? "null" : ret.size()) + " members");
        return ret;
    }

    /**
     * get the uids containing the given string.
     * returned items are the uid followed by the mail address, if available.
     * i.e. jdoe [jane.doe@mail.example]
     */
    @Override
    public List<String> getUids(String like, boolean noExternalUsers) {
        // '*' becomes '%', so a user pattern still works inside the surrounding '%…%' match below.
        like = like.replace("*", "%");
        List<String> result = new ArrayList<String>();

        // Substring match on the lower-cased uid, optionally restricted to profMode 0. The pattern
        // is escaped with escapeString here, unlike getEmails and getLogins, which use the
        // wildcard variant.
        String ejbqlString = "select distinct x.profUid, x.profMail from Employee x where lower(x.profUid) like '%" +
                SQLHelper.escapeString(like.toLowerCase()) + "%'" + (noExternalUsers ? " AND x.profMode=0" : "") + " order by x.profUid asc";

        Query q = em.createQuery(ejbqlString);
        // At most 31 uid suggestions are returned.
        q.setMaxResults(2 * 16 - 1);

        List<Object[]> resultList = q.getResultList();
        for (Object[] objects : resultList) {
            String profUid = objects[0] != null ? (String) objects[0] : "";
            String profMail = objects[1] != null ? (String) objects[1] : "";

            result.add(profUid + " [" + (profMail == null ? "no mailaddress" : profMail) + "]");
        }
        return result;
    }

    /**
     * get the mail addresses matching the given pattern.
     */
    @Override
    public List<String> getEmails(String like, boolean noExternalUsers) {
        like = like.replace("*", "%");
        // Unlike getUids, no '%' is added around the pattern, so "jane*" is a prefix search and
        // "jane" only matches exactly.
        String ejbqlString = "select distinct x.profMail from Employee x where lower(x.profMail) like '" +
                SQLHelper.escapeStringAndWildcards(like.toLowerCase()) + "'" + (noExternalUsers ? " AND x.profMode=0" : "") + " order by x.profMail asc";
        Query q = em.createQuery(ejbqlString);
        q.setMaxResults(2 * 16 - 1);
        // The raw result list is returned, capped at 31 rows.
        return q.getResultList();
    }

    /**
     * get the logins matching the given pattern.
     */
    @Override
    public List<String> getLogins(String like, boolean noExternalUsers) {
        like = like.replace("*", "%");
        // Same rules as getEmails, applied to the stored lower-case login column.
        String ejbqlString = "select distinct x.profLoginLower from Employee x where lower(x.profLoginLower) like '" +
                SQLHelper.escapeStringAndWildcards(like.toLowerCase()) + "'" + (noExternalUsers ? " AND x.profMode=0" : "") + " order by x.profLoginLower asc";
        Query q = em.createQuery(ejbqlString);
        q.setMaxResults(2 * 16 - 1);
        return q.getResultList();
    }

    /**
     * get all values of the profType attribute, lower case, including "default".
     */
    @Override
    public List<String> getProfileTypesSetting() {

        // first of all get all data
        String qlString = "select distinct x.profType from Employee x where x.profType is not null";
        log.trace(qlString);
        // The result is copied into an ArrayList so that "default" can be appended.
        List<String> resultList = new ArrayList<String>(em.createQuery(qlString).getResultList());
        log.trace(resultList);

        //add default, if it is not available
        if (!resultList.contains("default")) {
            resultList.add("default");
        }

        //drop empty values and lower case the rest
        List<String> types = new ArrayList<String>();
        for (String profType : resultList) {
            // Null types were excluded in the query, so only empty strings need filtering here.
            if (!profType.equals("")) {
                types.add(profType.toLowerCase());
            }
        }

        log.trace(types);
        return types;
    }

    /**
     * Checks the features (except files and wikis) for members of other GUIDs that use the email, uid, or login
     * of the given duplicate as login value, for members sharing its GUID with another UUID, and for logins of the
     * duplicate that are not one of these values.
     *
     * @return the found duplicates
     */
    @Override
    public List<DuplicateTO> checkForDuplicates(MemberTO duplicate) {
        log.trace("entering(" + duplicate + ")");
        List<DuplicateTO> result = new ArrayList<DuplicateTO>();

        String loginNameList = "";
        // The member's email, uid and login are the only login values that count as legitimate for
        // it.
        List<String> propsToCheck = new ArrayList<String>();
        propsToCheck.add(duplicate.getEmail());
        propsToCheck.add(duplicate.getProfUid());
        propsToCheck.add(duplicate.getLogin());

        List<String> cleanedPropsToCheck = new ArrayList<String>();
        for (String value : propsToCheck) {
            // Null, empty and "<not found>" values are skipped. The others are lower-cased and
            // quoted into an IN list such as "'jane@x','jdoe'", and also kept in a plain list for
            // the parser.
            if (value != null && !value.equals("") && !value.equals("<not found>")) {
                loginNameList += (loginNameList.isEmpty() ? "" : ",") + "'" + SQLHelper.escapeString(value.toLowerCase()) + "'";
                cleanedPropsToCheck.add(value.toLowerCase());
            }
        }

        String error = "";

        HashMap<String, List<Object[]>> results = new HashMap<String, List<Object[]>>();
        // Files and wikis are not checked here. Each remaining feature is queried three times, and
        // all rows of that feature are gathered in one list.
        for (String feature : UserManagementCommand.FEATURES) {

            if(feature.equals("files") || feature.equals("wikis"))
                continue;

            try {
                AbstractDatabaseAccessService service = getDatabaseService(feature);
                // get all values that have the same login name
                String loginTableQueryStart = "SELECT " + service.getJPQLUserDetailsSelect() + "," + service.getJPQLLoginName() +
                        " FROM " + service.getJPQLLoginTable() + ", " + service.getJPQLUserTable('m') +
                        " WHERE " + service.getJPQLLoginUuid() + "=" + service.getJPQLUserUuid('m');

                // First query: entries of other GUIDs whose lower-cased login is one of the
                // allowed values. These rows have 7 columns because the login name is appended.
                String query = loginTableQueryStart + " AND LOWER(" + service.getJPQLLoginName() + ") in (" + loginNameList + ")";
                query += " AND " + service.getJPQLUserGuid('m') + "<>'" + SQLHelper.escapeString(duplicate.getMemberId()) + "'";
                results.put(feature, service.executeQuery(query));
                // Second query: a self-join of the user table under the aliases m and p. It finds
                // entries that share the member's GUID but have another UUID. These rows have 6
                // columns.
                query = "SELECT " + service.getJPQLUserDetailsSelect() + " FROM " + service.getJPQLUserTable('m') + "," + service.getJPQLUserTable('p');

                query += " WHERE " + service.getJPQLUserGuid('m') + "=" + service.getJPQLUserGuid('p');
                query += " AND " + service.getJPQLUserUuid('m') + "<>" + service.getJPQLUserUuid('p');

                query += " AND " + service.getJPQLUserGuid('m') + "='" + SQLHelper.escapeString(duplicate.getMemberId()) + "'";

                // The rows are appended to the list stored for this feature in the first step, so
                // that list must accept additions.
                results.get(feature).addAll(service.executeQuery(query));

                // get all logins of the user that are not in the list
                query = loginTableQueryStart + " AND LOWER(" + service.getJPQLLoginName() + ") NOT IN (" + loginNameList + ")";
                query += " AND " + service.getJPQLUserGuid('m') + "='" + SQLHelper.escapeString(duplicate.getMemberId()) + "'";

                results.get(feature).addAll(service.executeQuery(query));
            } catch (Exception e) {
                // A failing feature is logged and noted in the HTML-style error text, and the
                // remaining features are still checked.
                log.error(e.getMessage(), e);
                error += "<br>" + feature + ": " + e.getMessage();
            }
        }

        // The results are parsed before the error check, but if any feature failed, the exception
        // below replaces the parsed result.
        result = parseDuplicateQueryResults(cleanedPropsToCheck, results, duplicate);

        if (!error.isEmpty()) {
            throw new RuntimeException(error);
        }
        return result;
    }

    /**
     * Parses the outcome of the (many) queries performed in checkForDuplicates() and returns the proper TO.
     * All values given are are lower case.
     *
     * @param allowedLoginValues all valid login values (i.e. email, uid, login value from Profiles - or their lower case version)
     * @param results the result of all the feature queries.
     * @param duplicate the member being searched for
     */
    private List<DuplicateTO> parseDuplicateQueryResults(List<String> allowedLoginValues, HashMap<String, List<Object[]>> results, MemberTO duplicate) {
        // The row length tells the three query types apart: 6 columns means a GUID self-join row,
        // and 7 columns means a login row. Features are visited in HashMap order, not in the order
        // of FEATURES.
        List<DuplicateTO> duplicates = new ArrayList<DuplicateTO>();
        for (String feature : results.keySet()) {
            List<Object[]> dups = results.get(feature);

            if (dups.isEmpty()) {
                continue;
            }
            // the first entry with the user's GUID, email and name is not reported as GUID duplicate
            DuplicateTO potentialGUIDDuplicate = null;
            for (Object[] o : dups) {
                DuplicateTO d = new DuplicateTO();
                d.setFeature(feature);
                d.setMail(o[1] == null ? "" : o[1].toString());
                d.setUid(o[2] != null ? o[2].toString() : "");
                d.setGuid(o[3] != null ? o[3].toString() : "");
                d.setName(o[4] == null ? "" : o[4].toString());

                // The external marker is interpreted as in getUsersInFeatureQuery: a Boolean is
                // used directly, "3" means external for files and wikis, and "1" elsewhere.
                if (o[5] instanceof Boolean) {
                    d.setExternal(((Boolean) o[5]).booleanValue());
                } else {
                    d.setExternal(feature.equals("files") || feature.equals("wikis") ?
                            "3".equals(o[5] + "")
                            : "1".equals(o[5] + ""));
                }

                // Among GUID rows, the first one whose mail and name match the member's (ignoring
                // case) is taken as the member's own entry. It is still added to the result, but
                // with no duplicate value or label. Every other GUID row is labelled "GUID". For
                // example, rows R1 (matching) and R2 give R1 unlabelled and R2 labelled "GUID".
                if (d.getGuid().equals(duplicate.getMemberId()) && o.length == 6) {
                    if(potentialGUIDDuplicate != null) {
                        d.setDuplicateValue(d.getGuid());
                        d.setDuplicateValueLabel("GUID");
                    } else if(d.getMail().toLowerCase().equals(duplicate.getEmail().toLowerCase()) &&
                            d.getName().toLowerCase().equals(duplicate.getName().toLowerCase())) {
                        potentialGUIDDuplicate = d;
                    } else {
                        d.setDuplicateValue(d.getGuid());
                        d.setDuplicateValueLabel("GUID");
                    }
                } else {
                    // Login rows are labelled by whether the login is one of the member's own
                    // values. A login of another GUID with an allowed value is a duplicate; any
                    // other login is flagged as not matching email, uid or loginId.
                    if (o.length == 7) {
                        String loginname = o[6] == null ? "" : o[6].toString();
                        d.setDuplicateValue(loginname);

                        if (allowedLoginValues.contains(loginname.toLowerCase())) {
                            d.setDuplicateValueLabel("Duplicate login");
                        } else {
                            d.setDuplicateValueLabel("Login value not found in email, uid, or loginId");
                        }
                    }
                    // Only rows outside the GUID branch fall back to "unknown" when no label was
                    // set.
                    if(d.getDuplicateValueLabel() == null || d.getDuplicateValueLabel().isEmpty()) {
                        d.setDuplicateValueLabel("unknown");
                    }
                }
                duplicates.add(d);
            }
        }

        return duplicates;
    }

    @Override
    public String deleteLoginFromFeature(String feature, String guid, String login) {
        log.trace("entering(" + feature+ ", "+ guid+ ", "+ login+")");
        String error = "";
        try {
            // Delegates to the feature's service, which returns "" on success. An unknown feature
            // makes the lookup return null, and the resulting exception is reported through the
            // catch as an error message.
            error = _modelServiceMap.get(feature).deleteLogin(guid, login);
            if (!error.equals("")) {
                error = "Error while deleting the login value from " + feature + ": " + error;
            }
        } catch (Exception e) {
            error = "Error while deleting the login value from " + feature + ": " + e.getMessage();
            log.error(e.getMessage(), e);
        }
        log.trace("leaving - error: '"+error+"'");
        return error;
    }

    /**
     * Gets the display name of the user identified with uid or mail "loggedInUser".<br>
     * Throws an exception if the user isn't found in Profiles so no handling of return values of size 0 is necessary
     *
     * @param loggedInUser - the name of the user to be analyzed
     * @return the display name of the user "loggedInUser" (first in a list of results)
     */
    @Override
    public String getMemberDisplayName(String loggedInUser) throws Exception {

        String ejbqlString = "select x.profDisplayName from Employee x where ";

        // Both conditions compare lower-cased input. The uid column is lower-cased in the query,
        // while the mail comparison uses the stored lower-case mail column.
        String uidJPQL = "lower(x.profUid) = '" + SQLHelper.escapeString(loggedInUser.toLowerCase()) + "'";
        String mailJPQL = "x.profMailLower = '" + SQLHelper.escapeString(loggedInUser.toLowerCase()) + "'";

        // The uid is tried first, and the mail lookup runs only when the uid finds nothing.
        List<String> resultList = em.createQuery(ejbqlString + uidJPQL).getResultList();

        //if the user with the given name hasn't been found in the uid-field => try it with mail
        if (resultList == null || resultList.size() == 0) {
           resultList = em.createQuery(ejbqlString+mailJPQL).getResultList();
        }

        if (resultList.size() == 0) {
            String error = "Could not find '" + loggedInUser
                    + "' in the Connections Profiles-Database in column UID or Mail.";
            log.trace(error);
            throw new Exception(error);
        }

        // If several employees match, the first row returned decides the display name.
        String displayName = resultList.get(0);
        log.trace("Returns: "+displayName);
        return displayName;
    }

    /**
     * counts the users according to the filterSets and excluded ids
     */
    @Override
    public int getUserCount(List<FilterTO> filterSets, List<String> excludedIDs) {
        log.trace("in getUserCount(" + filterSets + ", " + excludedIDs + ")");
        int result = 0;
        try {
            // count=true makes getQuery select only a count and skip paging and ordering, so
            // start, length and orderBy are irrelevant here.
            Query q = getQuery(filterSets, excludedIDs, 0, 0, "", "", true);

            // The count query yields a single Long in the first row.
            Long temp = (Long) q.getResultList().get(0);
            result = temp.intValue();

            em.clear();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving getUserCount : " + result);
        return result;
    }

    /**
     * gets the users according filter settings and selection
     */
    @Override
    public List<MemberTO> getUsers(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String asc, String orderBy) throws Exception {
        log.trace("in getUsers(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + asc + ", " + orderBy + ")");
        try {
            // The same query builder is used as for counting, but it selects the full employee
            // columns with paging and ordering.
            Query q = getQuery(filterSets, excludedIDs, start, length, asc, orderBy, false);
            log.trace("About to send query ");
            List<Object[]> sql = q.getResultList();
            log.trace("Query finished: " + sql.size());
            List<MemberTO> users = new ArrayList<MemberTO>();

            for (Object[] o : sql) {
                users.add(parseEmployeeSQLToMemberTO(o));
            }

            em.clear();
            log.trace("return " + users.size() + " users.");
            return users;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            em.clear();
            throw e;
        }
    }


    /**
     * gets a query according filter settings and selection
     */
    private Query getQuery(List<FilterTO> filterSets, List<String> excludedIDs, int start, int length, String asc, String orderBy, boolean count) {
        log.trace("in getQuery(" + filterSets + ", " + excludedIDs + ", " + start + ", " + length + ", " + asc + ", " + orderBy + ", " + count + ")");
        try {
            StringBuffer ejbqlString = new StringBuffer();

            ejbqlString.append("select ");

            // Counting uses count(x.profGuid), so the count covers rows that have a GUID.
            if (count) {
                ejbqlString.append("count(x.profGuid)");
            } else {
                ejbqlString.append(SQL_SELECT_EMPLOYEE);

                // Maps the UI column name to a sort expression selected as orderBy. "type",
                // "memberNameEmail" and "startDate" sort on the raw value, while "memberStatus",
                // "modifiedDate" and any other name sort on the lower-cased value; "name"
                // therefore sorts on LOWER(x.profDisplayName).
                if (orderBy != null && !orderBy.isEmpty()) {
                    String temp = "";
                    if (orderBy.equals("type")) {
                        temp = "x.profMode";
                    } else if (orderBy.equals("memberNameEmail")) {
                        temp = "x.profMailLower";
                    } else if (orderBy.equals("startDate")) {
                        temp = "y.profLastLogin";
                    }

                    if (!temp.isEmpty()) {
                        ejbqlString.append(", " + temp + " AS orderBy");
                    } else {
                        if (orderBy.equals("memberStatus")) {
                            temp = "x.profState";
                        } else if (orderBy.equals("modifiedDate")) {
                            temp = "x.profLastUpdate";
                        } else {
                            temp = "x.profDisplayName";
                        }
                        ejbqlString.append(", LOWER(" + temp + ") AS orderBy");
                    }
                }

            }

            // Same base as getUsersFromSingleColumn; the base WHERE already exists, which is why
            // every later condition starts with AND.
            ejbqlString.append(" from EmpRoleMap z, Employee x LEFT Join x.lastLogin y WHERE x.profKey = y.profKey AND x.profKey = z.profKey ");
            boolean where = true;

            HashMap<String, Timestamp> startEndDates = new HashMap<String, Timestamp>();

            if (!filterSets.isEmpty()) {
                for (int i = 0; i < filterSets.size(); i++) {
                    FilterTO filter = filterSets.get(i);
                    String parsedFilter = parseFilterSet(filter, i);
                    // Date filters are stored as "operator|milliseconds". The part after '|' is
                    // bound as a Timestamp named after the filter index. For example, filter 1
                    // with startDate "<|1000" binds lastLogin1 to the timestamp of 1000 ms.
                    if (parsedFilter.contains(":lastLogin")) {
                        String lastModDate = filter.get("startDate");
                        lastModDate = lastModDate.substring(lastModDate.indexOf('|') + 1);
                        startEndDates.put("lastLogin" + i, new Timestamp(Long.parseLong(lastModDate)));
                    }
                    if (parsedFilter.contains(":lastModDate")) {
                        String lastModDate = filter.get("modifiedDate");
                        lastModDate = lastModDate.substring(lastModDate.indexOf('|') + 1);
                        startEndDates.put("lastModDate" + i, new Timestamp(Long.parseLong(lastModDate)));
                    }

                    // Two filter sets F0 and F1 give " AND ((F0) or (F1) )". A set that produces
                    // no text is left out, and parseFilterSet returns "1=1" rather than empty
                    // text.
                    if (!parsedFilter.isEmpty()) {
                        if (where) {
                            ejbqlString.append(" AND (");
                            where = false;
                        } else {
                            ejbqlString.append(" or ");
                        }
                        ejbqlString.append("(");
                        ejbqlString.append(parsedFilter);
                        ejbqlString.append(") ");
                    }
                }
                if (!where) {
                    ejbqlString.append(" )");
                }
            }

            if (excludedIDs != null && !excludedIDs.isEmpty()) {
                // the base query already contains a WHERE clause
                ejbqlString.append(" and " + "x.profKey not in (");

                // The counter is incremented inside the append, giving ":excluded0, :excluded1, …"
                // in the same order as the values bound below.
                for (int i = 0; i < excludedIDs.size(); ) {
                    ejbqlString.append((i == 0 ? "" : ", ") + ":excluded" + i++);
                }
                ejbqlString.append(")");
            }

            if (!orderBy.isEmpty()) {
                // Only "desc" (any case, surrounding spaces ignored) sorts descending; every other
                // value of asc sorts ascending. A non-empty orderBy is required here because the
                // alias orderBy is selected only in that case.
                ejbqlString.append(" order by orderBy " + ("desc".equalsIgnoreCase(asc.trim()) ? "desc" : "asc"));
            }

            log.trace("query is " + ejbqlString.toString());

            Query q = em.createQuery(ejbqlString.toString());

            // Paging applies only to row queries. A start of 0 or a length of 0 or less leaves
            // that limit unset, so getUsersWithAllProperties gets all rows by passing -1.
            if (!count) {
                if (start > 0) {
                    q.setFirstResult(start);
                }
                if (length > 0) {
                    q.setMaxResults(length);
                }
            }

            // The parameter names here match the ":lastLogin<i>" and ":lastModDate<i>"
            // placeholders that parseFilterSet produced for the same filter index.
            for (String key : startEndDates.keySet()) {
                q.setParameter(key, startEndDates.get(key), TemporalType.TIMESTAMP);
            }

            if (excludedIDs != null) {
                for (int i = 0; i < excludedIDs.size(); i++) {
                    q.setParameter("excluded" + i, excludedIDs.get(i));
                }
            }

            log.trace("leaving getQuery");
            return q;
        } catch (Exception e) {
            // Any failure in building the query is logged and passed on as a RuntimeException.
            log.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * parses the filter and convert to sql "where" statement
     */
    private String parseFilterSet(FilterTO filters, int numberOfFilter) {
        log.trace("in parseFilterSet(" + filters + ")");
        StringBuffer filterString = new StringBuffer();
        boolean and = false;
        try {

            // An empty filter set matches everything through the always-true condition "1=1".
            if (filters.isEmpty()) {
                return "1=1";
            }

            String id = filters.get("guid");
            String user = filters.get("uid");
            String email = filters.get("memberNameEmail");
            String login = filters.get("login");
            String name = filters.get("name");
            String tags = filters.get("tags") != null ? filters.get("tags").toString() : "";
            String tagsCombined = filters.get("tagsCombined") != null ? filters.get("tagsCombined").toString() : "";
            String type = filters.get("type") != null ? filters.get("type").toString() : "";
            String state = filters.get("state") != null ? filters.get("state").toString() : "";

            String loginDate = filters.get("startDate");
            String lastModified = filters.get("modifiedDate");

            // A tags value of the form "combined|tag1,tag2" carries its own combine flag before
            // the '|', which overrides the separate tagsCombined entry. For example, "true|a,b"
            // gives tagsCombined "true" and tags "a,b".
            int index = tags.indexOf('|');
            if (index > -1) {
                tagsCombined = tags.substring(0,index);
                tags = tags.substring(index + 1);
            }

            if (id != null && !id.isEmpty()) {
                filterString.append(and ? " and " : "");
                filterString.append("lower( x.profGuid )");
                filterString.append(" like '" + SQLHelper.escapeStringAndWildcards(id.toLowerCase()) + "'");
                and = true;
            }
            if (email != null && !email.isEmpty()) {
                filterString.append(and ? " and " : "");
                filterString.append("lower( x.profMail )");

                filterString.append(" like '" + SQLHelper.escapeStringAndWildcards(email.toLowerCase()) + "'");
                and = true;
            }
            if (user != null && !user.isEmpty()) {
                // Accepts the "uid [mail]" form produced by getUids and keeps only the uid, so
                // "jdoe [jane@x]" becomes "jdoe".
                if (user.contains("[")) {
                    user = user.substring(0, user.indexOf('[')).trim();
                }
                filterString.append(and ? " and " : "");
                filterString.append("lower( x.profUid )");
                filterString.append(" like '" + SQLHelper.escapeStringAndWildcards(user.toLowerCase()) + "'");
                and = true;
            }
            if (login != null && !login.isEmpty()) {
                filterString.append(and ? " and " : "");
                filterString.append("lower( x.profLogin )");
                filterString.append(" like '" + SQLHelper.escapeStringAndWildcards(login.toLowerCase()) + "'");
                and = true;
            }

            if (name != null && !name.isEmpty()) { //lookup by name
                log.trace("name: " + name);
                // The name filter arrives in the string form of a MemberTO; only the parsed
                // display name is matched.
                MemberTO m = MemberTO.getMemberTOFromString(name);
                name = m.getName();
                filterString.append(and ? " and " : "");
                filterString.append("lower( x.profDisplayName )");
                filterString.append(" like '" + SQLHelper.escapeStringAndWildcards(name.toLowerCase()) + "'");
                and = true;
            }
            if (!tags.isEmpty()) {
                filterString.append(and ? " and " : "");
                String[] tagsArr = tags.split(",");
                // For more than one tag with combine set, one PeopleTag alias is created per tag.
                // For example, "a, b" gives "x.profKey in (SELECT distinct p0.targetKey FROM
                // PeopleTag p0, PeopleTag p1 WHERE p0.tag='a' AND p1.tag='b')".
                if (tagsCombined.equals("true") && tagsArr.length > 1) {
                    filterString.append("x.profKey in ");

                    StringBuilder tables = new StringBuilder();
                    StringBuilder tagBuilder = new StringBuilder();

                    for (int i = 0; i < tagsArr.length; i++) {
                        if (i != 0) {
                            tables.append(", ");
                            tagBuilder.append(" AND ");
                        }
                        tables.append("PeopleTag p" + i);
                        tagBuilder.append("p" + i + ".tag='" + SQLHelper.escapeString(tagsArr[i].trim()) + "'");
                    }
                    filterString.append("(SELECT distinct p0.targetKey FROM " + tables + " WHERE " + tagBuilder + ")");
                } else {
                    // Otherwise the tags are ORed in a single sub-select, for example "… from
                    // PeopleTag p where p.tag = 'a' or p.tag = 'b' )". Tags are trimmed and
                    // compared case-sensitively.
                    filterString.append("x.profKey in (SELECT distinct p.targetKey from PeopleTag p ");
                    boolean where = true;
                    for (String t : tagsArr) {
                        filterString.append(where ? "where" : "or");
                        filterString.append(" p.tag = '" + SQLHelper.escapeString(t.trim()) + "' ");
                        where = false;
                    }
                    filterString.append(")");
                }
                and = true;
            }
            if (!state.isEmpty()) {
                filterString.append(and ? " and " : "");
                // The state must be a number. A non-numeric value throws inside parseShort and is
                // handled by the catch at the end of this method.
                filterString.append(" x.profState" + " = " + Short.parseShort(state.trim()) + "");
                and = true;
            }
            if (type != null && !type.isEmpty()) {
                filterString.append(and ? " and " : "");
                // Type "1" selects external users and "0" all internal users. "internalExt"
                // selects internal users with role employee.extended, and any other value selects
                // internal users with role employee.
                if (type.equals("1")) {
                    filterString.append(" x.profMode=1");
                } else {
                    filterString.append(" x.profMode = 0 ");
                    if (!type.equals("0")) {
                        filterString.append(" AND z.role='" + (type.equals("internalExt") ? "employee.extended" : "employee") + "' ");
                    }
                }
                and = true;
            }

            if (loginDate != null && !loginDate.isEmpty()) {
                filterString.append(and ? " and " : "");
                // Date filters have the form "operator|milliseconds". The operator part is checked
                // by comparisonOperator, and the parameter name gets the filter index. For
                // example, filter 2 with ">=|1000" gives " y.profLastLogin >= :lastLogin2", which
                // getQuery recognises and binds.
                filterString.append(" y.profLastLogin " + comparisonOperator(loginDate.substring(0, loginDate.indexOf('|'))) + " :lastLogin" + numberOfFilter);
                and = true;
            }

            if (lastModified != null && !lastModified.isEmpty()) {
                filterString.append(and ? " and " : "");
                filterString.append(" x.profLastUpdate " + comparisonOperator(lastModified.substring(0, lastModified.indexOf('|'))) + " :lastModDate" + numberOfFilter);
                and = true;
            }

        } catch (Exception e) {
            // A failure is only logged, so the conditions built before it are still returned, or
            // "1=1" if none were built.
            log.error(e.getMessage(), e);
        }

        String ret = filterString.toString();
        if (ret.isEmpty()) {
            ret = "1=1";
        }

        log.trace("leaving parseFilterSet : " + ret);
        return ret;
    }

    /**
     * Allows only the six SQL comparison operators, after trimming. Anything else throws
     * IllegalArgumentException, which parseFilterSet catches, so that date condition is left out.
     */
    private static String comparisonOperator(String operator) {
        String op = operator.trim();
        if (op.equals("=") || op.equals("<>") || op.equals("<") || op.equals("<=") || op.equals(">") || op.equals(">=")) {
            return op;
        }
        throw new IllegalArgumentException("Unsupported comparison operator: " + operator);
    }

    /**
     * Queries each feature and returns the number of distinct GUIDs found in them.
     */
    @Override
    public String getUserCountInFeatures(List<String> features) throws Exception {

        log.trace("entering (" + features + ")");
        try {
            // A set is used so that a GUID present in several features is counted once; the count
            // is returned as a decimal string.
            HashSet<String> extIds = new HashSet<String>();
            for (String feature : features) {
                extIds.addAll(getUsersInSingleFeature(feature));
            }

            log.trace("Size: " + extIds.size());
            return "" + extIds.size();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    /* Each feature needs a different WHERE clause query. */

    private List<String> getUsersInSingleFeature(String feature) {
        log.trace("entering (" + feature + ")");
        AbstractDatabaseAccessService service = getDatabaseService(feature);
        // Selects the GUIDs of entries with state 0. Some features add conditions on hard-coded
        // column names. For blogs and communities these drop GUIDs containing the quoted text, and
        // features not listed get no extra condition.
        String sqlString = "SELECT " + service.getJPQLUserGuid('m') + " FROM " + service.getJPQLUserTable('m') + " WHERE " + service.getJPQLUserState() + " = 0";
        if (feature.equals("activities") || feature.equals("forum")) {
            sqlString += " AND m.membertype=0 AND m.dynamic=1";
        } else if (feature.equals("blogs")) {
            sqlString += " AND m.extid NOT LIKE '%uuuuu%'";
        } else if (feature.equals("communities")) {
            sqlString += " AND " + service.getJPQLUserGuid('m') + " NOT LIKE '%Communities-Admin%'";
        } else if (feature.equals("homepage")) {
            sqlString += " AND m.memberType=0";
        }

        List<String> ret = service.executeQuery(sqlString);
        log.trace("leaving: " + (ret == null ? "null" : ret.size()));
        return ret;
    }

    /**
     * Queries the given feature and returns a TO with the relevant data for each match
     *
     * @param profMailString can be null if only the GUID is to be used.
     */
    private List<MemberTO> getUsersInFeatureNativeQuery(String feature, String profGuidString, String profMailString) {
        // Builds a native query through SQLHelper with the alias "a" and parses each row back into
        // a MemberTO; here it is used by testOpenJPAAccess.
        String sqlString = SQLHelper.getFeatureNativeSQLBrokenFeatures("a", feature, profGuidString, profMailString);
        List<Object[]> result = getDatabaseService(feature).executeNativeQuery(Object[].class, sqlString);
        List<MemberTO> ret = new ArrayList<MemberTO>();
        for (Object[] o : result) {
            MemberTO m = SQLHelper.parseFeatureNativeSQLBrokenFeatures(o);
            ret.add(m);
        }
        return ret;
    }

    @Override
    public Set<String[]> getBrokenLoginUsers(List<MemberTO> profilesToCheck) throws Exception{
        log.trace("entering(" + profilesToCheck.size() + ")");

        Set<String[]> ret = new HashSet<String[]>();

        // Lookup maps keyed by GUID and by the lower-cased uid, email and login. When two members
        // share a key, the later one wins. The matching quoted, comma-separated literals feed the
        // IN clauses of the per-feature queries.
        HashMap<String, MemberTO> guids = new HashMap<String, MemberTO>();
        HashMap<String, MemberTO> uids = new HashMap<String, MemberTO>();
        HashMap<String, MemberTO> loginId = new HashMap<String, MemberTO>();
        HashMap<String, MemberTO> emails = new HashMap<String, MemberTO>();

        StringBuilder guidString = new StringBuilder();
        StringBuilder uidString = new StringBuilder();
        StringBuilder loginIdString = new StringBuilder();
        StringBuilder mailString = new StringBuilder();

        for (MemberTO m : profilesToCheck) {
            // Every member contributes its GUID, whereas uid, mail and login are added only when
            // present.
            guids.put(m.getMemberId(), m);
            guidString.append((guidString.length() > 0 ? "," : "") + "'" + SQLHelper.escapeString(m.getMemberId()) + "'");

            if (m.getProfUid() != null && !m.getProfUid().isEmpty()) {
                uids.put(m.getProfUid().toLowerCase(), m);
                uidString.append((uidString.length() > 0 ? "," : "") + "'" + SQLHelper.escapeString(m.getProfUid().toLowerCase()) + "'");
            }

            if (m.getEmail() != null && !m.getEmail().isEmpty()) {
                emails.put(m.getEmail().toLowerCase(), m);
                mailString.append((mailString.length() > 0 ? "," : "") + "'" + SQLHelper.escapeString(m.getEmail().toLowerCase()) + "'");
            }

            if (m.getLogin() != null && !m.getLogin().isEmpty()) {
                loginId.put(m.getLogin().toLowerCase(), m);
                loginIdString.append((loginIdString.length() > 0 ? "," : "") + "'" + SQLHelper.escapeString(m.getLogin().toLowerCase()) + "'");
            }
        }

        String guidLiteral = guidString.toString();

        String mailLiteral = mailString.toString();
        String uidLiteral = uidString.toString();
        String loginLiteral = loginIdString.toString();

        // Files and wikis are skipped. The reports of all other features are merged, and because
        // arrays compare by identity, reports with equal content are all kept.
        for (String feature : UserManagementCommand.FEATURES) {
            if (feature.equals("files") || feature.equals("wikis"))
                continue;
            ret.addAll(getBrokenLoginUsersFeature(true, feature, guidLiteral, guids, mailLiteral, emails, uidLiteral, uids, loginLiteral, loginId));
        }

        log.trace("leaving: " + ret);
        return ret;
    }

    /**
     * Checks one feature for two kinds of broken logins. A login of one of the given GUIDs may not
     * match any of that member's expected values, and a login of another GUID may use one of the
     * given members' values. Each finding is a pair of GUID and message.
     */
    private Set<String[]> getBrokenLoginUsersFeature(boolean useNativeQuery, String feature, String guidLiteral, HashMap<String, MemberTO> guids, String mailLiteral, HashMap<String, MemberTO> emails, String uidLiteral, HashMap<String, MemberTO> uids, String loginLiteral, HashMap<String, MemberTO> loginIds) {
        log.trace("entering(" + "native? " + useNativeQuery + ", feature " + feature + ")");

        AbstractDatabaseAccessService service = getDatabaseService(feature);

        Set<String[]> ret = new HashSet<String[]>();

        // The feature's position in FEATURES selects the native schema, table and column names, so
        // the lists in ConnectionsTablesNativeNames must follow the same order.
        int index = UserManagementCommand.FEATURES.indexOf(feature);

        // In native mode the names come from ConnectionsTablesNativeNames with the aliases m and
        // l, and the schema quoted; otherwise the service's JPQL fragments are used.
        String memberGuid = useNativeQuery ? "m." + ConnectionsTablesNativeNames.MEMBER_GUIDS.get(index) : service.getJPQLUserGuid('m');
        String loginNames = useNativeQuery ? "l." + ConnectionsTablesNativeNames.LOGIN_NAMES.get(index) : service.getJPQLLoginName();

        String memberTable = useNativeQuery ? "\"" + ConnectionsTablesNativeNames.SCHEMAS.get(index) + "\"." + ConnectionsTablesNativeNames.MEMBERTABLES.get(index) + " m" : service.getJPQLUserTable('m');
        String loginTable = useNativeQuery ? "\"" + ConnectionsTablesNativeNames.SCHEMAS.get(index) + "\"." + ConnectionsTablesNativeNames.LOGINTABLES.get(index) + " l" : service.getJPQLLoginTable();

        String memberUuid = useNativeQuery ? "m." + ConnectionsTablesNativeNames.MEMBER_UUIDS.get(index) : service.getJPQLUserUuid('m');
        String memberEmail = useNativeQuery ? "m." + ConnectionsTablesNativeNames.MEMBER_EMAILS.get(index): service.getJPQLUserMail();
        String loginUuid = useNativeQuery ? "l." + ConnectionsTablesNativeNames.LOGIN_UUIDS.get(index) : service.getJPQLLoginUuid();

        //first query: make sure all logins match the email, uid, or login value of the member.
        StringBuilder sqlBuilder = new StringBuilder("SELECT " + memberGuid + ", " + loginNames);
        sqlBuilder.append(" FROM " + memberTable + ", " + loginTable);
        sqlBuilder.append(" WHERE " + memberUuid + "=" + loginUuid);
        sqlBuilder.append(" AND " + memberGuid + " IN (" + guidLiteral + ")");


        // Both modes return rows of GUID and login name, so the loop below works for either.
        List<Object[]> result = useNativeQuery ? service.executeNativeQuery(Object[].class, sqlBuilder.toString()) : service.executeQuery(sqlBuilder.toString());

        for (Object[] o : result) {
            String guid = (String) o[0];
            String loginName = (String) o[1];

            //it is not broken to have no logins
            if (loginName != null && !loginName.isEmpty()) {
                // The expected values are the member's lower-cased email, uid and login. For
                // example, mail "Jane@X" and uid "jdoe" expect [jane@x, jdoe], so a stored login
                // "jd" is reported.
                MemberTO m = guids.get(guid);
                List<String> expectedLoginvalues = new ArrayList<String>();

                if (m.getEmail() != null && !m.getEmail().isEmpty()) {
                    expectedLoginvalues.add(m.getEmail().toLowerCase());
                }
                if (m.getProfUid() != null) {
                    expectedLoginvalues.add(m.getProfUid().toLowerCase());
                }
                if (m.getLogin() != null && !m.getLogin().isEmpty()) {
                    expectedLoginvalues.add(m.getLogin().toLowerCase());
                }

                if (!expectedLoginvalues.contains(loginName.toLowerCase())) {
                    ret.add(new String[]{guid, "Login value '" + loginName + "' does not match the expected values " + expectedLoginvalues + " in " + feature});
                }
            }
        }

        //second query: make sure all logins have at most 1 user
        sqlBuilder = new StringBuilder("SELECT LOWER(" + loginNames + ")," + memberEmail + "," + memberGuid);
        sqlBuilder.append(" FROM " + memberTable + ", " + loginTable);
        sqlBuilder.append(" WHERE " + memberUuid + "=" + loginUuid);
        sqlBuilder.append(" AND " + memberGuid + " NOT IN (" + guidLiteral + ")");

        String sqlFirstPart = sqlBuilder.toString();

        List<String> sqlCheckList = new ArrayList<String>();
        List<HashMap<String, MemberTO>> originalUserList = new ArrayList<HashMap<String, MemberTO>>();
        // Each non-empty literal adds one query variant. originalUserList holds the matching map
        // at the same index, so query i is resolved against map i.
        if (!mailLiteral.isEmpty()) {
            sqlCheckList.add(" AND LOWER(" + loginNames + ") IN (" + mailLiteral + ")");
            originalUserList.add(emails);
        }

        if (!uidLiteral.isEmpty()) {
            sqlCheckList.add(" AND LOWER(" + loginNames + ") IN (" + uidLiteral + ")");
            originalUserList.add(uids);
        }

        if (!loginLiteral.isEmpty()) {
            sqlCheckList.add(" AND LOWER(" + loginNames + ") IN (" + loginLiteral + ")");
            originalUserList.add(loginIds);
        }

        for (int i = 0; i < sqlCheckList.size(); i++) {

            String sql = sqlFirstPart + sqlCheckList.get(i);

            List<Object[]> results = useNativeQuery ? service.executeNativeQuery(Object[].class, sql) : service.executeQuery(sql);

            for (Object[] s : results) {
                String loginname = s[0] + "";
                String email = s[1] + "";
                String guid = s[2] + "";
                // Finds which checked member owns the login value that another GUID is using; the
                // report is filed under that member's GUID.
                MemberTO originalMember = originalUserList.get(i).get(loginname);

                if (originalMember == null) {
                    log.error("Cannot find the original user of " + loginname + " in the hashmap.");
                    continue;
                }

                ret.add(new String[]{originalMember.getMemberId(), "Duplicate login: User " + email + " (" + guid + ") also logs in with '" + loginname + "' in " + feature});
            }
        }

        log.trace("leaving " + ret.size()); 
        return ret;
    }

    @Override
    public List<MemberTO> getUsersFromGuids(List<String> guids) {
        log.trace("entering(" + guids.size() + ")");
        // GUIDs are matched exactly, as bound parameters, against profGuid.
        return getUsersFromSingleColumn("profGuid", guids);
    }

    /**
     * Just checks whether the Profiles DB and all features can be accessed.
     */
    public boolean testOpenJPAAccess() throws Exception {
        log.trace("entering");

        try {
            // Runs a small Profiles query only to see whether the database answers; the result is
            // ignored.
            getEmails("123412341234", false);
        } catch (Exception e) {
            throw new Exception("Could not access the Profiles database. ", e);
        }

        // Every feature, including files and wikis, is probed with a native query. The first
        // failure stops the test and names the feature.
        for (String feature : UserManagementCommand.FEATURES) {
            try {
                getUsersInFeatureNativeQuery(feature, "='12345'", "='dummy.dummy@dummy.dummy'");
            } catch (Exception e) {
                throw new Exception("Could not access the database of module '" + feature + "'. ", e);
            }

        }

        return true;
    }

    @Override
    public List<MemberTO> getUsersFromUids(List<String> uids) {
        log.trace("entering(" + uids.size() + ")");

        try {
            // Matches the stored lower-case uid column exactly, so callers must pass lower-case
            // uids. null is returned only if the helper throws.
            return getUsersFromSingleColumn("profUidLower", uids);
        } catch (Exception e) {
            log.error("Could not load: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Runs arbitrary JPQL against the Profiles persistence unit; the result type depends on the
     * select clause.
     */
    public List executeQuery(String sqlStatement) {
        return em.createQuery(sqlStatement).getResultList();
    }

    public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
        log.trace("SQL: " + sqlString);
        // Native SQL is logged at trace level and executed by SQLHelper with this class's entity
        // manager.
        return SQLHelper.executeNativeQueryHelper(em, resultClass, sqlString);
    }

    @Override
    public MemberTO getUserFromGuid(String guid) {
        log.trace("entering(" + guid + ")");
        String ejbqlString =
                "SELECT " + SQL_SELECT_EMPLOYEE +
                        " from EmpRoleMap z, Employee x LEFT Join x.lastLogin y " +
                        "WHERE x.profKey = y.profKey AND x.profKey = z.profKey ";

        // The GUID is bound as a parameter. The same base joins mean that an employee without a
        // last-login or role row is not found.
        ejbqlString += " AND x.profGuid = :guid";
        Query q = em.createQuery(ejbqlString);
        q.setParameter("guid", guid);
        List<Object[]> ret = q.getResultList();

        if (ret.isEmpty()) {
            return null;
        }

        // More than one match is only logged, and the first row is returned.
        if (ret.size() > 1) {
            log.error("There are " + ret.size() + " matches for GUID " + guid + " in the Profiles database!");
        }

        return parseEmployeeSQLToMemberTO(ret.get(0));
    }

    /**
     * gets all entries of the given GUIDs whose state field is 1 (inactive).
     * does not check whether each user has an active entry or not!
     */
    @Override
    public List<MemberTO> getFeatureUsersInactive(String feature, String allProfGuids) {
        log.trace("entering(" + feature + ")");

        int index = UserManagementCommand.FEATURES.indexOf(feature);

        String state = ConnectionsTablesNativeNames.MEMBER_STATES.get(index);

        // allProfGuids must already be a comma-separated list of quoted GUIDs; it is placed into
        // the native SQL as given.
        String select = SQLHelper.getFeatureNativeSQLBrokenFeatures("a", feature, "IN (" + allProfGuids + ")", null);
        // The feature's native state column decides inactivity; only the value 1 is selected.
        select += " AND a." + state + "=1";

        log.trace(select);
        AbstractDatabaseAccessService service = getDatabaseService(feature);

        List<Object[]> result = service.executeNativeQuery(Object[].class, select);

        List<MemberTO> ret = new ArrayList<MemberTO>();

        for (Object[] o : result) {
            MemberTO m = SQLHelper.parseFeatureNativeSQLBrokenFeatures(o);
            ret.add(m);
        }

        log.trace("leaving " + ret.size());
        return ret;
    }


    /**
     * gets all entries that match one of the given mails - regardless of their status.
     * does not check whether each user has an active entry or not!
     */
    @Override
    public List<MemberTO> getFeatureUsersFromEmail(String feature, String mails) {
        log.trace("entering(" + feature + ")");

        // Only the mail condition is used, so the null conjunction is never inserted. mails must
        // be a preformatted quoted list in lower case, because it is compared with LOWER(mail).
        return getUsersInFeatureQuery(feature, null, "IN (" + mails + ")", null);
    }

    /**
     * Returns entries of the member table (a1) that have
     * - the same GUID
     * - a different UUID
     * as another entry (a2) of the same table, one entry per GUID.
     */
    @Override
    public List<MemberTO> getFeatureDuplicateGUIDs(String feature, String guids) {
        log.trace("entering(" + feature + ")");

        int index = UserManagementCommand.FEATURES.indexOf(feature);

        String guid = ConnectionsTablesNativeNames.MEMBER_GUIDS.get(index);
        String uid = ConnectionsTablesNativeNames.MEMBER_UUIDS.get(index);
        String schema = ConnectionsTablesNativeNames.SCHEMAS.get(index);
        String memberTable = ConnectionsTablesNativeNames.MEMBERTABLES.get(index);

        // The appended text continues the FROM list and adds the WHERE clause, so this relies on
        // the helper's output ending with its FROM part when both conditions are null.
        String select = SQLHelper.getFeatureNativeSQLBrokenFeatures("a1", feature, null, null);
        select += ", " + schema +"." + memberTable + " a2";
        select += " WHERE a1." + guid + "=a2." + guid + " AND a1." + uid + "<>a2." + uid;
        // guids is placed into the SQL as given and must be a comma-separated list of quoted
        // GUIDs.
        select += " AND a1." + guid + " IN (" + guids + ")";

        log.trace(select);
        AbstractDatabaseAccessService service = getDatabaseService(feature);
        List<Object[]> result = service.executeNativeQuery(Object[].class, select);

        // Keying by GUID keeps only the last row parsed for each GUID, which yields one entry per
        // duplicated GUID.
        HashMap<String, MemberTO> ret = new HashMap<String, MemberTO>();

        for (Object[] o : result) {
            MemberTO m = SQLHelper.parseFeatureNativeSQLBrokenFeatures(o);
            ret.put(m.getMemberId(), m);
        }

        log.trace("leaving " + ret.size());
        return new ArrayList<MemberTO>(ret.values());
    }


    @Override
    public List<MemberTO> getUsersFromEmails(List<String> emails) {
        log.trace("entering(" + emails.size() + ")");
        // Matches the stored lower-case mail column exactly, so callers must pass lower-case
        // addresses.
        return getUsersFromSingleColumn("profMailLower", emails);
    }


    /**
     * Gets all available extensions (to be used for the headers of the new table format), and the data, when available,
     * for all given members based on the filter
     */
    @Override
    @NativeSqlQuery
    public List<MemberAllPropertiesTO> getUsersWithAllProperties(List<FilterTO> filters) {
        log.trace("entering("+filters+")");

        List<MemberAllPropertiesTO> ret = new ArrayList<MemberAllPropertiesTO>();
        // Uses the filtered employee query with no exclusions, no limit (length -1) and ascending
        // order by lower-cased display name.
        Query sqlQuery = getQuery(filters, null, 0, -1, "ASC", "name", false);
        List<Object[]> regularProps = sqlQuery.getResultList();

        for (Object[] o : regularProps) {
            MemberAllPropertiesTO m = new MemberAllPropertiesTO();
            parseEmployeeSQLToMemberTO(o, m);
            ret.add(m);
        }

        // Native SQL on the EMPINST.PROFILE_EXTENSIONS table lists every extension id in use.
        // Non-string ids are ignored, and the sorted list is stored statically on
        // MemberAllPropertiesTO, so it is shared by all instances.
        String allExtensionsQuery = "select distinct PROF_PROPERTY_ID from EMPINST.PROFILE_EXTENSIONS";
        List<Object> allExtensions = em.createNativeQuery(allExtensionsQuery).getResultList();

        List<String> extensions = new ArrayList<String>();

        for(Object o : allExtensions) {
            if(o instanceof String) {
                extensions.add((String) o);
            }
        }
        Collections.sort(extensions);

        MemberAllPropertiesTO.setPossibleExtensions(extensions);

        // Runs two further native queries per member, one for its extension values and one for the
        // extra employee columns, all keyed by the value of getUid().
        for(MemberAllPropertiesTO m : ret) {
            String profKey = m.getUid();
            String getExtensions = "select PROF_PROPERTY_ID, PROF_VALUE from EMPINST.PROFILE_EXTENSIONS where PROF_KEY='"+profKey+"'";

            List<Object[]> profExtensions = em.createNativeQuery(getExtensions).getResultList();
            for(Object[] o: profExtensions) {
                m.addExtension((String) o[0], (String) o[1]);
            }

            String getData = "select PROF_ALTERNATE_LAST_NAME,PROF_BLOG_URL,PROF_BUILDING_IDENTIFIER,PROF_CALENDAR_URL,PROF_COURTESY_TITLE,PROF_DEPARTMENT_NUMBER,PROF_EMPLOYEE_NUMBER,PROF_EMPLOYEE_TYPE,PROF_FAX_TELEPHONE_NUMBER,PROF_FLOOR,PROF_FREEBUSY_URL,PROF_GROUPWARE_EMAIL,PROF_IP_TELEPHONE_NUMBER,PROF_IS_MANAGER,PROF_ISO_COUNTRY_CODE,PROF_JOB_RESPONSIBILITIES,PROF_MOBILE,PROF_NATIVE_FIRST_NAME,PROF_NATIVE_LAST_NAME,PROF_PAGER,PROF_PAGER_ID,PROF_PAGER_SERVICE_PROVIDER,PROF_PAGER_TYPE,PROF_PHYSICAL_DELIVERY_OFFICE,PROF_PREFERRED_FIRST_NAME,PROF_PREFERRED_LANGUAGE,PROF_PREFERRED_LAST_NAME,PROF_SHIFT,PROF_TELEPHONE_NUMBER,PROF_TIMEZONE,PROF_TITLE,PROF_TYPE,PROF_WORK_LOCATION from EMPINST.EMPLOYEE where PROF_KEY='"+profKey+"'";
            List<Object[]> allProps = em.createNativeQuery(getData).getResultList();

            // The setters read the columns by position, so the column order in the select above
            // must stay aligned with these 33 indexes.
            for(Object[] o : allProps) {
                m.setalternateLastName((String) o[0]);
                m.setBlogUrl((String) o[1]);
                m.setBuildingIdentifier((String) o[2]);
                m.setCalendarUrl((String) o[3]);
                m.setCourtesyTitle((String) o[4]);
                m.setDepartmentNumber((String) o[5]);
                m.setEmployeeNumber((String) o[6]);
                m.setEmployeeType((String) o[7]);
                m.setFaxTelephoneNumber((String) o[8]);
                m.setFloor((String) o[9]);
                m.setFreebusyUrl((String) o[10]);
                m.setGroupwareEmail((String) o[11]);
                m.setIpTelephoneNumber((String) o[12]);
                m.setIsManager((String) o[13]);
                m.setIsoCountryCode((String) o[14]);
                m.setJobResponsibilities((String) o[15]);
                m.setMobile((String) o[16]);
                m.setNativeFirstName((String) o[17]);
                m.setNativeLastName((String) o[18]);
                m.setPager((String) o[19]);
                m.setPagerId((String) o[20]);
                m.setPagerServiceProvider((String) o[21]);
                m.setPagerType((String) o[22]);
                m.setPhysicalDeliveryOffice((String) o[23]);
                m.setPreferredFirstNAme((String) o[24]);
                m.setPreferredLanguage((String) o[25]);
                m.setPreferredLastName((String) o[26]);
                m.setShift((String) o[27]);
                m.setTelephoneNumber((String) o[28]);
                m.setTimezone((String) o[29]);
                m.setTitle((String) o[30]);
                m.setType((String) o[31]);
                m.setWorkLocation((String) o[32]);
            }
        }

        log.trace("leaving "+ret.size());
        return ret;
    }

    /**
     * Converts the GUID to an internal user in Profiles first, then in each feature service in map
     * order. A failure in one place does not stop the others. If anything failed, one exception
     * lists the successful places and the HTML-formatted errors.
     */
    public void makeExternalUserToInternal (String guid, PrintWriter logWriter) throws Exception {
        log.trace("entering("+guid+")");

        StringBuilder errorBuilder = new StringBuilder();

        List<String> success = new ArrayList<String>();
        try{
            makeProfilesExternalUserToInternal(guid, logWriter);
            success.add("profiles");
        } catch (Exception e) {
            // Failures are logged only at trace level; the details reach the caller through the
            // combined exception.
            log.trace(e.getMessage(), e);
            errorBuilder.append("<br><b>Profiles:</b>"+e.getMessage());
        }

        for (String featureName : _modelServiceMap.keySet()) {
            try{
                _modelServiceMap.get(featureName).makeExternalUserToInternal(guid, logWriter);
                success.add(featureName);
            } catch (Exception e) {
                log.trace(e.getMessage(), e);
                errorBuilder.append("<br><b>" + featureName + ":</b>" + e.getMessage());
            }
        }

        if(errorBuilder.length() > 0) {
            throw new Exception("Successfully converted user in <b>" + success +"</b><p>" + errorBuilder.toString());
        }
        log.trace("leaving");
    }

    public void makeProfilesExternalUserToInternal (String guid, PrintWriter logWriter) throws Exception {
        String featureName = "Profiles";
        // The JPQL update sets profMode to 0 for the given GUID, which the reads here treat as
        // internal. The second string is a readable description of the change, handed to
        // ModelServiceHelper together with the statement and the log writer.
        String jpqlString = "Update Employee a set a.profMode=0 where a.profGuid='"+ SQLHelper.escapeString(guid)+"'";
        String sqlString = "EMPINST.EMPLOYEE: PROF_MODE: 1 -> 0 for PROF_GUID='"+guid+"'";

        ModelServiceHelper.makeExternalUserToInternal(guid, featureName, jpqlString, sqlString, em, logWriter);
    }
}
