/*
 * Gives alias-qualified references to HOMEPAGE.LOGINNAME and its two columns. The default alias l
 * is also used by LotusConnectionsLeaseManager. PERSON_ID here pairs with Person.PERSON_ID as
 * "l.PERSON_ID" and "p.PERSON_ID".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.homepage;

public class Loginname {

    public static String TABLE(String tc) {
        return "HOMEPAGE" + "." + "LOGINNAME " + tc;
    }

    public final static String defaultChar = "l";
    public final static String TABLE = TABLE(defaultChar);

    public static String LOGINNAME(String tc) {
        return tc + "." + "LOGINNAME";
    }

    public final static String LOGINNAME = LOGINNAME(defaultChar);

    public static String PERSON_ID(String tc) {
        return tc + "." + "PERSON_ID";
    }

    public final static String PERSON_ID = PERSON_ID(defaultChar);
}
