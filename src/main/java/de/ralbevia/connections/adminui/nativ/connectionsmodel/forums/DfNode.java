/*
 * Provides SQL name fragments for the FORUM.DF_NODE table and its many columns. Each column has a
 * method that prefixes the column with a caller-chosen alias, plus a constant fixed to alias d. A
 * query takes TABLE(alias) for its FROM or JOIN part and the column methods with the same alias
 * for the rest. Every other forum table class also defaults to d, so combining DF_NODE with any of
 * them, or with itself, requires calling the methods with separate aliases.
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.forums;

public class DfNode {

    /**
     * Returns the schema-qualified name, a space, and the alias. For example, TABLE("n") gives
     * "FORUM.DF_NODE n", which is ready to follow FROM or JOIN.
     */
    public static String TABLE(String tc) {
        return "FORUM" + "." + "DF_NODE " + tc;
    }

    /**
     * The fixed alias used by every constant in this class. Changing it changes all the constants
     * together, which keeps TABLE and the column constants consistent with each other.
     */
    public final static String defaultChar = "d";
    public final static String TABLE = TABLE(defaultChar);

    /**
     * Each column method follows this pattern: alias, dot, upper-case column name, with no spaces.
     * For example, CREATED("n") is "n.CREATED".
     */
    public static String CREATED(String tc) {
        return tc + "." + "CREATED";
    }

    public final static String CREATED = CREATED(defaultChar);

    public static String NAME(String tc) {
        return tc + "." + "NAME";
    }

    public final static String NAME = NAME(defaultChar);

    public static String QUESTIONSTATE(String tc) {
        return tc + "." + "QUESTIONSTATE";
    }

    public final static String QUESTIONSTATE = QUESTIONSTATE(defaultChar);

    public static String LASTMOD(String tc) {
        return tc + "." + "LASTMOD";
    }

    public final static String LASTMOD = LASTMOD(defaultChar);

    public static String CCREFUUID(String tc) {
        return tc + "." + "CCREFUUID";
    }

    public final static String CCREFUUID = CCREFUUID(defaultChar);

    public static String ISSTICKY(String tc) {
        return tc + "." + "ISSTICKY";
    }

    public final static String ISSTICKY = ISSTICKY(defaultChar);

    public static String OBJLASTMOD(String tc) {
        return tc + "." + "OBJLASTMOD";
    }

    public final static String OBJLASTMOD = OBJLASTMOD(defaultChar);

    public static String NLEVEL(String tc) {
        return tc + "." + "NLEVEL";
    }

    public final static String NLEVEL = NLEVEL(defaultChar);

    public static String LASTACCESSED(String tc) {
        return tc + "." + "LASTACCESSED";
    }

    public final static String LASTACCESSED = LASTACCESSED(defaultChar);

    public static String DESCRIPTION(String tc) {
        return tc + "." + "DESCRIPTION";
    }

    public final static String DESCRIPTION = DESCRIPTION(defaultChar);

    public static String DESCCREFUUID(String tc) {
        return tc + "." + "DESCCREFUUID";
    }

    public final static String DESCCREFUUID = DESCCREFUUID(defaultChar);

    public static String CREATEDBY(String tc) {
        return tc + "." + "CREATEDBY";
    }

    public final static String CREATEDBY = CREATEDBY(defaultChar);

    public static String LASTMODBY(String tc) {
        return tc + "." + "LASTMODBY";
    }

    public final static String LASTMODBY = LASTMODBY(defaultChar);

    /**
     * Referencing the same table twice needs two aliases. For example, PARENTUUID("c") gives
     * "c.PARENTUUID" and NODEUUID("p") gives "p.NODEUUID". The constants cannot express this,
     * since both would start with d.
     */
    public static String PARENTUUID(String tc) {
        return tc + "." + "PARENTUUID";
    }

    public final static String PARENTUUID = PARENTUUID(defaultChar);

    public static String FIELDNAME(String tc) {
        return tc + "." + "FIELDNAME";
    }

    public final static String FIELDNAME = FIELDNAME(defaultChar);

    public static String DELSTATE(String tc) {
        return tc + "." + "DELSTATE";
    }

    public final static String DELSTATE = DELSTATE(defaultChar);

    public static String NODEFAMILY(String tc) {
        return tc + "." + "NODEFAMILY";
    }

    public final static String NODEFAMILY = NODEFAMILY(defaultChar);

    public static String CONTENTMOD(String tc) {
        return tc + "." + "CONTENTMOD";
    }

    public final static String CONTENTMOD = CONTENTMOD(defaultChar);

    public static String TOPICID(String tc) {
        return tc + "." + "TOPICID";
    }

    public final static String TOPICID = TOPICID(defaultChar);

    public static String NODEALIAS(String tc) {
        return tc + "." + "NODEALIAS";
    }

    public final static String NODEALIAS = NODEALIAS(defaultChar);

    public static String DELREASON(String tc) {
        return tc + "." + "DELREASON";
    }

    public final static String DELREASON = DELREASON(defaultChar);

    /**
     * DfMemberprofile also has a STATE column with alias d, so both constants read "d.STATE".
     */
    public static String STATE(String tc) {
        return tc + "." + "STATE";
    }

    public final static String STATE = STATE(defaultChar);

    public static String ISLOCKED(String tc) {
        return tc + "." + "ISLOCKED";
    }

    public final static String ISLOCKED = ISLOCKED(defaultChar);

    public static String ORG_ID(String tc) {
        return tc + "." + "ORG_ID";
    }

    public final static String ORG_ID = ORG_ID(defaultChar);

    public static String NPOSITION(String tc) {
        return tc + "." + "NPOSITION";
    }

    public final static String NPOSITION = NPOSITION(defaultChar);

    public static String FORUMUUID(String tc) {
        return tc + "." + "FORUMUUID";
    }

    public final static String FORUMUUID = FORUMUUID(defaultChar);

    public static String NODETYPE(String tc) {
        return tc + "." + "NODETYPE";
    }

    public final static String NODETYPE = NODETYPE(defaultChar);

    /**
     * DfTag also defines NODEUUID with default alias d, so DfTag.NODEUUID and DfNode.NODEUUID are
     * the same string "d.NODEUUID". Joining the two tables therefore needs explicit aliases, for
     * example NODEUUID("n") and DfTag.NODEUUID("t").
     */
    public static String NODEUUID(String tc) {
        return tc + "." + "NODEUUID";
    }

    public final static String NODEUUID = NODEUUID(defaultChar);

    public static String DESCMIMETYPE(String tc) {
        return tc + "." + "DESCMIMETYPE";
    }

    public final static String DESCMIMETYPE = DESCMIMETYPE(defaultChar);
}
