/*
 * Supplies SQL text for WIKIS.TAG under an alias that defaults to "t": TABLE("x") gives "WIKIS.TAG
 * x", and TAG("x") and ID("x") give "x.TAG" and "x.ID".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.wikis;

public class Tag {
    public static final String defaultChar = "t";

    public static final String TABLE = TABLE(defaultChar);

    public static String TABLE(String tableChar) {return "WIKIS.TAG" + " " + tableChar;}

    public static final String TAG = TAG(defaultChar);
    public static String TAG(String tableChar) {return tableChar + ".TAG";}
    public static final String ID = ID(defaultChar);
    public static String ID(String tableChar) {return tableChar + ".ID";}
}
