package de.ralbevia.connections.adminui;

import de.ralbevia.connections.adminui.shared.utils.ConnectionsVersion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process-wide settings held in static fields. The constructor keeps no state, so all callers
 * share the same values.
 */
public class SystemInfo {

    public static final byte DATABASE_TYPE_DB2 = 0;
    public static final byte DATABASE_TYPE_ORACLE = 1;
    public static final byte DATABASE_TYPE_MSSQL = 2;
    /**
     * -1 means no database type has been set yet; it is the initial value of database_type.
     */
    public static final byte DATABASE_TYPE_UNKNOWN = -1;
    // for logging
    private final static Log log = LogFactory.getLog(SystemInfo.class);

    public SystemInfo() {
    }

    public static final String DIRECTORY_RELATIVE_BACKUPS = "/backups";
    public static final String DIRECTORY_RELATIVE_PLUGIN = "/plugin";
    public static final String DIRECTORY_RELATIVE_TEMP = "/temp";
    public static final String DIRECTORY_RELATIVE_DOWNLOAD = "/download";
    public static final String DIRECTORY_RELATIVE_DBLOG = "/dblog";

    /*
     * The global connections version, that can be used by all widgets to check for compatibility.
     */
    public static final ConnectionsVersion ConnectionsVersion = new ConnectionsVersion();
    /**
     * The database system this Connections installation is connected to.
     */
    private static byte database_type = DATABASE_TYPE_UNKNOWN;
    /*
     * Should we change the database and execute statements that are totally not connections compliant?
     */
    private static boolean writeToDatabase = false;
    /**
     * CAT version.
     */
    private static String catVersion = "";
    /*
     * The mappings of ldap attributes to TDI attributes in TDI_CONFIG.
     */
    private static String[] ldapTdiMappings = new String[3];
    /**
     * List of Connections major releases where 'community widgets' can be made available for.
     */
    public static final List<String> COMMUNITY_WIDGET_LIST = new ArrayList<>();

    /**
     * The resolved directories (relative or absolute) to the standard content directories.
     */
    public static HashMap<String, String> contentDirectories = new HashMap<>();

    private static boolean contentmanagerInstalled = false;

    public static void setDatabase_type(byte database_type) {
        SystemInfo.database_type = database_type;
    }

    public static byte getDatabase_type() {
        return database_type;
    }

    /**
     * @param contentmanagerInstalled the contentmanagerInstalled to set
     */
    public static void setContentmanagerInstalled(boolean contentmanagerInstalled) {
        SystemInfo.contentmanagerInstalled = contentmanagerInstalled;
    }

    /**
     * @return the contentmanagerInstalled
     */
    public static boolean isContentmanagerInstalled() {
        return contentmanagerInstalled;
    }

    /**
     * 0 means no check has been recorded yet. setLastCheckDate replaces it only with a parseable
     * number.
     */
    private static long lastCheckDate = 0L;

    /**
     * @return the lastCheckDate
     */
    public static long getLastCheckDate() {
        return lastCheckDate;
    }

    /**
     *
     * @return True if the last check of versions was done more than a month
     * ago, else False.
     */
    public static boolean lastCheckIsOlderThanOneMonth() {
        // Returns true when no check is recorded or the last check is more than 30 days before
        // now.
        log.trace("Last check date: " + lastCheckDate);
        if (lastCheckDate == 0L) { // it should never be 0, but if it is, let's always start a new check
            return true;
        }
        long currentDate = new Date().getTime();
        log.trace("Current date: " + currentDate);
        currentDate = currentDate - ONE_MONTH_MILLISECONDS;
        log.trace("Current - 1 month: " + currentDate);

        // The comparison is strict, so a check exactly 30 days old still counts as recent.
        return (currentDate > lastCheckDate);
    }

    /**
     * @param aLastCheckDate the lastCheckDate to set
     */
    public static void setLastCheckDate(String aLastCheckDate) {
        // Null, empty or non-numeric input leaves the previous value unchanged. Non-numeric input
        // is only logged at info level.
        if (aLastCheckDate == null || aLastCheckDate.isEmpty()) {
            return;
        }
        try {
            lastCheckDate = Long.parseLong(aLastCheckDate);
        } catch (Exception e) {
            log.info("Last check date '" + aLastCheckDate
                    + "' could not be parsed.");
        }
    }

    private static String catDirectory = "";
    /**
     * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms. This exceeds Integer.MAX_VALUE, so the L on the
     * first factor keeps the product in long.
     */
    private final static long ONE_MONTH_MILLISECONDS = 30L * 24 * 60 * 60 * 1000;

    /**
     * @param catDirectory the catDirectory to set
     */
    public static void setCatDirectory(String catDirectory) {
        SystemInfo.catDirectory = catDirectory;
    }

    /**
     * @return the catDirectory
     */
    public static String getCatDirectory() {
        return catDirectory;
    }

    public static String getContentDirectory(String directory) {
        // Returns null for a directory that was never set.
        return contentDirectories.get(directory);
    }

    public static void setContentDirectory(String directory, String path) {
        contentDirectories.put(directory, path);
    }

    /**
     * @return the writeToDatabase
     */
    public static boolean isWriteToDatabase() {
        return writeToDatabase;
    }

    /**
     * @param aWriteToDatabase the writeToDatabase to set
     */
    public static void setWriteToDatabase(boolean aWriteToDatabase) {
        writeToDatabase = aWriteToDatabase;
    }

    /**
     * @return the catVersion
     */
    public static String getCatVersion() {
        return catVersion;
    }

    /**
     * @param aCatVersion the catVersion to set
     */
    public static void setCatVersion(String aCatVersion) {
        catVersion = aCatVersion;
    }

    /**
     * @return the ldapTdiMappings
     */
    public static String[] getLdapTdiMappings() {
        // Returns the array itself, so changes made by the caller alter the shared mappings.
        return ldapTdiMappings;
    }

    /**
     * @param aLdapTdiMappings the ldapTdiMappings to set
     */
    public static void setLdapTdiMappings(String[] aLdapTdiMappings) {
        // Stores the caller's array, so later setLdapTdiMapping calls write into that array.
        ldapTdiMappings = aLdapTdiMappings;
    }

    public static void setLdapTdiMapping(int i, String value) {
        // i must be within the current array length, which is 3 by default. Otherwise
        // ArrayIndexOutOfBoundsException is thrown.
        ldapTdiMappings[i] = value;
    }
}
