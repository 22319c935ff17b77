/*
 * Provides SQL fragments for the HOMEPAGE.LOTUSCONNECTIONSLMGR table, whose name differs from the
 * class name. The methods prefix each column with the caller's alias, and the constants use alias
 * l, for example "l.LEASE_EXPIRE_TIME". Loginname shares that default alias.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class LotusConnectionsLeaseManager {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "LOTUSCONNECTIONSLMGR " + tc;
    }

    public final static String defaultChar = "l";
    public final static String TABLE = TABLE(defaultChar);

    public static String LEASENAME(String tc) {
        return tc + "." + "LEASENAME";
    }

    public final static String LEASENAME = LEASENAME(defaultChar);

    public static String LEASE_EXPIRE_TIME(String tc) {
        return tc + "." + "LEASE_EXPIRE_TIME";
    }

    public final static String LEASE_EXPIRE_TIME = LEASE_EXPIRE_TIME(defaultChar);

    public static String LEASEOWNER(String tc) {
        return tc + "." + "LEASEOWNER";
    }

    public final static String LEASEOWNER = LEASEOWNER(defaultChar);
}
