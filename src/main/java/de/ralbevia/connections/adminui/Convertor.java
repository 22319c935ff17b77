/*
 * Converts persistence entities and the Vector/Hashtable structures used by remote services into
 * transfer objects, and turns some transfer objects back into those structures. All members are
 * static, and the only shared input is the version check on SystemInfo.ConnectionsVersion. The
 * version check runs inside convertConfigurationProperties, so view, group and feature conversions
 * all drop the same properties. getApplicationViewHierarchieRoot links a flat map of views into a
 * tree by their dotted IDs. It changes the map's own transfer objects as it does so. Date helpers
 * and the file-path helper produce strings in fixed layouts.
 */
package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.openjpa.model.ApplicationView;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationGroup;
import de.ralbevia.connections.adminui.openjpa.model.ConfigurationProperty;
import de.ralbevia.connections.adminui.openjpa.model.Feature;
import de.ralbevia.connections.adminui.openjpa.model.XPathConfigurationProperty;
import de.ralbevia.connections.adminui.shared.to.ApplicationViewTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationGroupTO;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;
import de.ralbevia.connections.adminui.shared.to.EventTO;
import de.ralbevia.connections.adminui.shared.to.FeatureTO;
import de.ralbevia.connections.adminui.shared.to.JobTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.NotificationFeatureTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.SchedulerTO;
import de.ralbevia.connections.adminui.shared.to.TrashEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * Convertor class to convert JPA entities and service data structures to transfer objects and back.
 */
public class Convertor {

    /**
     * Builds the view TO and turns the role string into a list; a null role gives an empty list,
     * never null.
     */
    public static ApplicationViewTO convertApplicationViewTO(ApplicationView applicationView) {
        ApplicationViewTO applicationViewTO = new ApplicationViewTO();
        applicationViewTO.setViewID(applicationView.getViewId());
        applicationViewTO.setConnectionsVersion(applicationView.getSysVersion());
        applicationViewTO.setName(applicationView.getTitle());
        List<String> roles = new ArrayList<String>();
        if (applicationView.getRole() != null) {
            // String.split drops trailing empty parts, so "admin;user;" gives [admin, user], while
            // "admin;;user" keeps an empty middle entry.
            String[] role = applicationView.getRole().split(";");
            for (int i = 0; i < role.length; i++) {
                roles.add(role[i]);
            }
        }
        applicationViewTO.setRoles(roles);
        applicationViewTO.setFontAwesomeStyle(applicationView.getViewStyle());
        applicationViewTO.setConfigurationPropertyTO(convertConfigurationProperties(applicationView.getProperties()));

        applicationViewTO.setConfigurationGroupTOs(convertAllGroups(applicationView.getGroups()));
        return applicationViewTO;
    }

    /**
     * Copies the entity's fields, then supplies a display value when the entity has a type but no
     * value; getUid() must be non-null because toString() is called on it.
     */
    public static ConfigurationPropertyTO convertConfigurationProperty(ConfigurationProperty configurationProperty) {
        ConfigurationPropertyTO configurationPropertyTO = new ConfigurationPropertyTO();
        configurationPropertyTO.setDescription(configurationProperty.getDescription());
        configurationPropertyTO.setName(configurationProperty.getName());
        configurationPropertyTO.setNewValue(configurationPropertyTO.getNewValue());
        configurationPropertyTO.setUid(configurationProperty.getUid().toString());
        configurationPropertyTO.setDefaultValues(configurationProperty.getDefaultValues());
        configurationPropertyTO.setDefaultValue(configurationProperty.getDefaultValue());
        configurationPropertyTO.setValue(configurationProperty.getValue());
        configurationPropertyTO.setLabel(configurationProperty.getLabel());
        configurationPropertyTO.setType(configurationProperty.getType());
        // If no value has yet been set : *
        if (configurationProperty.getType() != null && configurationProperty.getValue() == null) {
            // If set, the default value
            if (configurationProperty.getDefaultValue() != null && !configurationProperty.getDefaultValue().isEmpty()) {
                // A default value of "" is not used here; such a property falls through to the
                // boolean or empty-string branches.
                configurationPropertyTO.setValue(configurationProperty.getDefaultValue());
                // Else, if boolean, it's false; this can be altered for "Display only when not null" types
            } else if (configurationProperty.getType().equalsIgnoreCase("boolean") && !configurationProperty.getDefaultValues().equals("Display only when not null")) {
                configurationPropertyTO.setValue("false");
                // Else no value btw.
            } else {
                // Reached, for example, by a "text" property with no default, or by a boolean
                // property with no default whose defaultValues is "Display only when not null".
                configurationPropertyTO.setValue("");
            }
        }

        // XPath-backed properties also carry the name of their config file, their XPath expression
        // and the value read through it.
        if (configurationProperty instanceof XPathConfigurationProperty) {
            configurationPropertyTO.setConfigFileName(((XPathConfigurationProperty) configurationProperty).getConfigFile().getName());
            configurationPropertyTO.setXpath(((XPathConfigurationProperty) configurationProperty).getXPathExpression());
            configurationPropertyTO.setXPathValue(((XPathConfigurationProperty) configurationProperty).getXPathValue());

        }
        return configurationPropertyTO;
    }

    /**
     * A null list gives an empty list; input order is kept.
     */
    public static List<ConfigurationPropertyTO> convertConfigurationProperties(List<ConfigurationProperty> properties) {
        List<ConfigurationPropertyTO> propertyTOs = new ArrayList<>();

        if (properties != null) {
            for (ConfigurationProperty configurationProperty : properties) {
                ConfigurationPropertyTO configurationPropertyTO = convertConfigurationProperty(configurationProperty);
                // Each property is converted first and kept only when
                // SystemInfo.ConnectionsVersion.isYoungerOrEqualTo returns true for the property's
                // own version, so callers can receive fewer TOs than entities.
                if (SystemInfo.ConnectionsVersion.isYoungerOrEqualTo(configurationProperty.getConnectionsVersion())) {
                    propertyTOs.add(configurationPropertyTO);
                }
            }
        }

        return propertyTOs;
    }

    /**
     * Creates an application view hierarchy
     */
    public static ApplicationViewTO getApplicationViewHierarchieRoot(boolean ignoreUsernameRestrictions, String userName, String rootViewId, HashMap<String, ApplicationViewTO> views) {
        // Builds a synthetic plug-ins node; each other view is attached to the view whose ID is
        // its own minus the last dotted segment. This appends to the children lists of the TOs in
        // the map and can rewrite their IDs, so running it twice on the same map adds children
        // again. Child order follows HashMap iteration order.
        ApplicationViewTO plugins = new ApplicationViewTO();
        plugins.setViewID("MainWindow.Plugins");
        plugins.setName("Plugins");
        plugins.setFontAwesomeStyle("fa-plug");
        // Iterating over views
        for (ApplicationViewTO view : views.values()) {
            // If we're supposed to ignore, or if the view is a plug-in or if we're authorized we deal with it
            if (view.getViewID().equals(rootViewId)) {
                // The root is never attached as anyone's child, so the tree cannot loop through
                // it.
                continue;
            }
            // The "show" permission check is skipped when restrictions are ignored or the view is
            // a plug-in.
            if (ignoreUsernameRestrictions || view.isPlugin() || CATAuthorityGranter.isAuthorizedTo(userName, view.getViewID(), "show")) {
                // A view ID without a dot has no parent, so it appears in the tree only if it is
                // the root itself.
                if (!view.getViewID().contains(".")) {
                    continue;
                }
                // Extracting potential parent view id
                String parentName = view.getViewID().substring(0, view.getViewID().lastIndexOf('.'));
                ApplicationViewTO parentView = views.get(parentName);
                if (parentView == null) { // Plug-ins without a parent view are moved below the plug-ins node
                    if (view.isPlugin()) {
                        // For example, a plug-in "Ext.Foo" with no "Ext" view becomes
                        // "MainWindow.Plugins.Foo". A non-plug-in without a parent is left out of
                        // the tree.
                        view.setViewID(plugins.getViewID() + view.getViewID().substring(view.getViewID().lastIndexOf('.')));
                        plugins.getChildrenViewList().add(view);
                    }
                    continue;
                }
                // The child is added whether or not the parent itself passed the permission check;
                // the parent shows up only if it is linked in its own right.
                parentView.getChildrenViewList().add(view);
            }
        }
        // If rootViewId is not in the map the result is null, and the collected plug-ins are
        // discarded.
        ApplicationViewTO ret = views.get(rootViewId);
        if (ret != null && !plugins.getChildrenViewList().isEmpty()) {
            // A stored plug-ins view takes them; else the node is added below the root
            ApplicationViewTO stored = views.get(plugins.getViewID());
            if (stored != null) {
                stored.getChildrenViewList().addAll(plugins.getChildrenViewList());
            } else {
                ret.getChildrenViewList().add(plugins);
            }
        }

        return ret;
    }

    /**
     * Private logging method
     */
    private static String getParentLogString(ApplicationViewTO parent, int numberTabs) {
        // Renders the subtree recursively, one line per view with its roles. Each view is indented
        // by one tab per depth level: the root gets none, its children get one tab, and
        // grandchildren get two.
        String ret = "";
        String tabs = "";
        for (int i = 0; i < numberTabs; i++) {
            tabs += "\t";
        }
        ret += tabs + parent.getViewID() + " - " + parent.getRoles() + "\n";
        for (ApplicationViewTO child : parent.getChildrenViewList()) {
            ret += getParentLogString(child, numberTabs + 1);
        }
        return ret;
    }

    /**
     * Each activity becomes a Hashtable holding only "activityId"; a null list gives an empty
     * Vector. Hashtable rejects null values, so every uid must be non-null.
     */
    public static Vector<Object> convertActivityTOs(List<ActivityTO> activities) {
        Vector<Object> convertedList = new Vector<Object>();
        if (activities != null) {
            for (ActivityTO activityTO : activities) {
                Hashtable<String, String> activityHashTable = new Hashtable<String, String>();
                activityHashTable.put("activityId", activityTO.getUid());
                convertedList.add(activityHashTable);
            }
        }
        return convertedList;
    }

    /**
     * Single-item form of the convertActivityTOs mapping.
     */
    public static Hashtable<String, String> convertActivityTO(ActivityTO activity) {
        Hashtable<String, String> activityHashTable = new Hashtable<String, String>();
        activityHashTable.put("activityId", activity.getUid());
        return activityHashTable;
    }

    /**
     * Converts a List of Strings into the corresponding Vectors with hashtables
     */
    public static Vector<Object> convertStringToActivity(List<String> activities) {
        // Same Vector-of-Hashtable shape as convertActivityTOs, built straight from IDs; IDs must
        // be non-null for the Hashtable.
        Vector<Object> convertedList = new Vector<Object>();
        if (activities != null) {
            for (String activityId : activities) {
                Hashtable<String, String> activityHashTable = new Hashtable<String, String>();
                activityHashTable.put("activityId", activityId);
                convertedList.add(activityHashTable);
            }
        }
        return convertedList;
    }

    public static List<CommunityTO> convertCommunities(Vector fetchedCommunities) {
        return null;
    }

    /**
     * Each element is cast to Hashtable<String,String>, and every element must have a "memberType"
     * key. Only "person" entries with a non-empty email become MemberTOs; all others are left out.
     */
    public static ArrayList<MemberTO> convertMembers(Vector<Object> fetchedMembers) {
        ArrayList<MemberTO> convertedList = new ArrayList<MemberTO>();

        MemberTO memberTO;
        for (Object am : fetchedMembers) {
            Hashtable<String, String> memberHashTable = (Hashtable<String, String>) am;
            if (memberHashTable.get("memberType").equals("person")) {
                if (memberHashTable.get("email") != null && !memberHashTable.get("email").equals("")) {
                    memberTO = new MemberTO();
                    memberTO.setMemberId(memberHashTable.get("memberId"));
                    memberTO.setUid(memberHashTable.get("externalId"));
                    memberTO.setName(memberHashTable.get("displayName"));
                    memberTO.setRole(memberHashTable.get("role"));
                    memberTO.setEmail(memberHashTable.get("email"));
                    convertedList.add(memberTO);
                }
            }
        }
        return convertedList;
    }

    /**
     * Always returns a MemberTO. For a non-person entry, or one without an email, every field of
     * that TO is left unset.
     */
    public static MemberTO convertMember(Hashtable fetchedMember) {
        Hashtable<String, String> memberHashTable = (Hashtable<String, String>) fetchedMember;
        MemberTO memberTO = new MemberTO();
        if (memberHashTable.get("memberType").equals("person")) {
            if (memberHashTable.get("email") != null && !memberHashTable.get("email").equals("")) {
                memberTO.setMemberId(memberHashTable.get("memberId"));
                memberTO.setUid(memberHashTable.get("externalId"));
                memberTO.setName(memberHashTable.get("displayName"));
                memberTO.setRole(memberHashTable.get("role"));
                memberTO.setEmail(memberHashTable.get("email"));
            }
        }
        return memberTO;
    }

    /**
     * One TrashEntryTO per element, with no filtering; each element is cast to
     * Hashtable<String,String>.
     */
    public static ArrayList<TrashEntryTO> convertTrashEntryList(Vector<Object> fetchedEntries) {
        ArrayList<TrashEntryTO> list = new ArrayList<TrashEntryTO>();
        TrashEntryTO trashEntry = null;

        for (Object am : fetchedEntries) {
            Hashtable<String, String> trashEntryHashTable = (Hashtable<String, String>) am;
            trashEntry = new TrashEntryTO();
            trashEntry.setUid(trashEntryHashTable.get("activityUuid"));
            trashEntry.setName(trashEntryHashTable.get("name"));
            trashEntry.setModifiedDate(trashEntryHashTable.get("modifiedDate"));
            trashEntry.setUid(trashEntryHashTable.get("uuid"));
            list.add(trashEntry);
        }
        return list;
    }

    /**
     * Only the "name" key is read; every other key in the entry is ignored.
     */
    public static JobTO convertJobEntry(Hashtable fetchedEntry) {
        Hashtable<String, String> jobHashTable = (Hashtable<String, String>) fetchedEntry;
        JobTO jobTO = new JobTO();
        jobTO.setName(jobHashTable.get("name"));
        return jobTO;
    }

    /**
     * Like convertJobEntry, this reads only "name".
     */
    public static SchedulerTO convertShcedulerEntry(Hashtable fetchedEntry) {
        Hashtable<String, String> entry = (Hashtable<String, String>) fetchedEntry;
        SchedulerTO scheduleTO = new SchedulerTO();
        scheduleTO.setName(entry.get("name"));
        return scheduleTO;
    }

    /**
     * One SchedulerTO per name, in array order; the array must be non-null.
     */
    public static List<SchedulerTO> convertScheduleList(String[] list) {
        List<SchedulerTO> scheduleList = new ArrayList<SchedulerTO>();
        for (int i = 0; i < list.length; i++) {
            SchedulerTO scheduleTO = new SchedulerTO();
            scheduleTO.setName(list[i]);
            scheduleList.add(scheduleTO);
        }
        return scheduleList;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<JobTO> convertJobList(String[] list) {
        List<JobTO> jobList = new ArrayList<JobTO>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                JobTO jobTO = new JobTO();
                jobTO.setName(list[i]);
                jobList.add(jobTO);
            }
        }

        return jobList;
    }

    /**
     * Only each entry's uid is sent back, under the key "uuid".
     */
    public static Vector convertTrashEntryTOs(List<TrashEntryTO> entries) {
        Vector vector = new Vector();
        for (TrashEntryTO trashEntry : entries) {
            Hashtable<String, String> entry = new Hashtable<String, String>();
            entry.put("uuid", trashEntry.getUid());
            vector.add(entry);
        }
        return vector;
    }

    /**
     * Parses a community date string and returns it formatted as "yyyy/MM/dd HH:mm:ss"
     */
    private static String stringToDateCommunity(String date) {
        // Tries this day-first pattern, then the month-first pattern with an AM/PM marker. If both
        // fail it prints the stack trace and returns "". Parsing uses the JVM default locale.
        DateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm:ss zzzz");
        // This initial value is never returned: it is either replaced by a parse result or the
        // method returns "".
        Date result = new Date();
        try {
            result = df.parse(date);
        } catch (ParseException ex) {
            // Testing mock-up data
            try {
                DateFormat dfMockUp = new SimpleDateFormat("MM/dd/yy HH:mm:ss a zzzz");
                result = dfMockUp.parse(date);
            } catch (ParseException pe) {
                pe.printStackTrace();
                return "";
            }
        }
        // Output is formatted in the JVM default time zone, so the zone in the input is converted
        // rather than kept.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return fmt.format(result);
    }

    /**
     * Each group gets its version-filtered properties and a Date of the moment of conversion; a
     * null list gives an empty list.
     */
    public static List<ConfigurationGroupTO> convertAllGroups(List<ConfigurationGroup> configurationGroups) {
        ArrayList<ConfigurationGroupTO> configurationGroupTOs = new ArrayList<>();
        if (configurationGroups != null) {
            for (ConfigurationGroup configurationGroup : configurationGroups) {
                List<ConfigurationProperty> properties = configurationGroup.getProperties();
                ConfigurationGroupTO groupTO = new ConfigurationGroupTO(configurationGroup.getUid(), configurationGroup.getName(), convertConfigurationProperties(properties), new Date());
                configurationGroupTOs.add(groupTO);
            }
        }
        return configurationGroupTOs;
    }

    /**
     * The collection and each feature's property list must be non-null. The name kept is the part
     * after the last dot: "notify.blogs" gives "blogs", and an ID with no dot is kept whole
     * because lastIndexOf returns -1.
     */
    public static List<FeatureTO> convertFeatures(Collection<Feature> values) {
        ArrayList<FeatureTO> features = new ArrayList<>();
        for (Feature feature : values) {
            boolean allPropertiesAreNull = true;
            for (ConfigurationProperty configurationProperty : feature.getProperties()) {
                // A feature is kept only if at least one of its properties has a value
                if (allPropertiesAreNull && configurationProperty.getValue() != null) {
                    allPropertiesAreNull = false;
                }
            }
            // Skip features without any set property
            if (allPropertiesAreNull) {
                continue;
            }
            FeatureTO featureTO = new FeatureTO();
            featureTO.setName(feature.getFeatureID().substring(feature.getFeatureID().lastIndexOf(".") + 1));
            featureTO.setLabel(feature.getLabel());
            // The emptiness check above looks at all properties, but only the version-filtered
            // ones are stored here.
            featureTO.setProperties(convertConfigurationProperties(feature.getProperties()));
            features.add(featureTO);
        }
        return features;
    }

    /**
     * The feature label becomes the name and the feature ID becomes the uid. Properties are sorted
     * into three slots by substring of their name.
     */
    public static NotificationFeatureTO convertNotificationFeatures(Feature feature) {
        NotificationFeatureTO featureTO = new NotificationFeatureTO();
        featureTO.setName(feature.getLabel());
        featureTO.setUid(feature.getFeatureID());

        // If properties, we need a precise mapping
        if (feature.getProperties() != null) {
            List<ConfigurationPropertyTO> convertedProps = convertConfigurationProperties(feature.getProperties());
            for (ConfigurationPropertyTO prop : convertedProps) {
                // Enabled
                if (prop.getName().contains("enabled")) {
                    // Checks run in this order, so a name containing both "enabled" and
                    // "frequencyLocked" fills the enabled slot. When several properties match one
                    // slot, the last one wins, and properties matching none are dropped.
                    featureTO.setEnabled(prop);
                } else if (prop.getName().contains("defaultFollowFrequency")) {
                    featureTO.setDefaultFollowFrequency(prop);
                } else if (prop.getName().contains("frequencyLocked")) {
                    featureTO.setFrequencyLocked(prop);
                }
            }
        }
        return featureTO;
    }

    /**
     * Each community becomes a HashMap holding only its ID under "uuid".
     */
    public static Vector convertCommunityTOs(List<CommunityTO> convertCommunities) {
        Vector vector = new Vector();
        for (CommunityTO community : convertCommunities) {
            HashMap communityHashTable = new HashMap();
            communityHashTable.put("uuid", community.getCommunityID());
            vector.add(communityHashTable);
        }
        return vector;
    }

    /**
     * Converts Sat Jul 18 19:07:53 EDT 2015 date format to our String format
     */
    private static String stringToDateWiki(String date) {
        // Matches the text layout of Date.toString(); day and month names are read in the JVM
        // default locale. Unlike stringToDateCommunity, a double failure returns "" without
        // printing anything.
        DateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");
        Date result = new Date();
        try {
            result = df.parse(date);
        } catch (ParseException ex) {

            // Testing dirty mock-up data
            try {
                DateFormat dfMockUp = new SimpleDateFormat("MM/dd/yy HH:mm:ss a zzzz");
                result = dfMockUp.parse(date);
            } catch (ParseException pe) {
                return "";
            }
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return fmt.format(result);
    }

    public static List<MemberTO> convertCommunityMembers(Vector members) {
        return null;
    }

    /**
     * Each map must hold "maximumSize", "title" and "id"; each value is turned into a String. The
     * result is sorted by title ignoring case, so "alpha", "Beta", "gamma" stay in that order.
     */
    public static List<PolicyTO> convertPolicies(List<Map<String, Object>> filesPolicies) {
        List<PolicyTO> policies = new ArrayList<PolicyTO>();

        for (Map<String, Object> policyTOMap : filesPolicies) {
            PolicyTO policyTO = new PolicyTO();
            policyTO.setMaximumSize(policyTOMap.get("maximumSize").toString());
            policyTO.setName(policyTOMap.get("title").toString());
            policyTO.setUid(policyTOMap.get("id").toString());
            policies.add(policyTO);
        }
        Collections.sort(policies, new Comparator<PolicyTO>() {
            @Override
            public int compare(PolicyTO object1, PolicyTO object2) {
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        });
        return policies;
    }

    /**
     * Converts a file identifier to a file path within the feature content directory
     */
    public static String convertFileIdToFilePath(String contentDirProperty, String fileId) {
        // The result is <content dir>[/files]/i/j/fileId, where i and j are buckets derived from
        // the UUID bits.
        String featureContentDirectoryPath = SystemInfo.getContentDirectory(contentDirProperty);

        if ("WIKIS_CONTENT_DIR".equals(contentDirProperty) || "FILES_CONTENT_DIR".equals(contentDirProperty)) {
            // Wiki and file content live under an extra "files" subdirectory.
            featureContentDirectoryPath += File.separatorChar + "files";
        }
        // fileId must be a UUID string, or UUID.fromString throws IllegalArgumentException.
        UUID u = UUID.fromString(fileId);
        // Java's % keeps the sign, giving -127..127, and abs then maps that to 0..127. For
        // example, bits of 300 give 300 % 128 = 44, and bits of -300 give -44, which becomes 44.
        int i = (int) Math.abs((u.getMostSignificantBits() % 128));
        int j = (int) Math.abs((u.getLeastSignificantBits() % 128));
        return featureContentDirectoryPath + File.separatorChar + i + File.separatorChar + j + File.separatorChar + fileId;
    }

    /**
     * Single-map form of convertPolicies, with the same required keys and no sorting.
     */
    public static PolicyTO convertPolicy(Map<String, Object> filesPolicies) {
        PolicyTO policyTO = new PolicyTO();
        policyTO.setMaximumSize(filesPolicies.get("maximumSize").toString());
        policyTO.setName(filesPolicies.get("title").toString());
        policyTO.setUid(filesPolicies.get("id").toString());
        return policyTO;
    }

    /**
     * Groups properties by the segment after the last dot of their name, so "a.followed" and
     * "b.followed" both feed the one EventTO named "followed". Every EventTO gets the same
     * notification feature. The returned list follows HashMap order.
     */
    public static List<EventTO> convertEvents(List<ConfigurationPropertyTO> notificationProperties, NotificationFeatureTO notificationFeature) {
        Map<String, EventTO> eventsMap = new HashMap<String, EventTO>();
        // For each property
        for (ConfigurationPropertyTO configurationPropertyTO : notificationProperties) {
            // Retrieve name / prefix
            String name = configurationPropertyTO.getName().substring(configurationPropertyTO.getName().lastIndexOf(".") + 1);
            // Instantiate if necessary
            EventTO eventTO;
            if (eventsMap.get(name) == null) {
                eventTO = new EventTO();
                eventTO.setName(name);
                eventsMap.put(name, eventTO);
            } else {
                eventTO = eventsMap.get(name);
            }
            eventTO.setNotificationFeatureTO(notificationFeature);
            // Each property is passed on in input order, so an EventTO sees every property in its
            // group, one call at a time.
            eventTO.updateConfigurationProperty(configurationPropertyTO);
        }
        return new ArrayList<EventTO>(eventsMap.values());
    }
}
