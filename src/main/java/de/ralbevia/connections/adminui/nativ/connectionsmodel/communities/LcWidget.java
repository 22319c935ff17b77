/*
 * Builds SQL table and column references for SNCOMM.LC_WIDGET, with every constant bound to alias
 * "l".
 */
package de.ralbevia.connections.adminui.nativ.connectionsmodel.communities;

public class LcWidget {
    public static final String defaultChar = "l";
    // TABLE
    public static String TABLE(String ch) { return "SNCOMM.LC_WIDGET " + ch; }
    public static final String TABLE = TABLE(defaultChar);
    // COLUMNS
    public static String TITLE(String ch) { return ch + ".TITLE"; }
    public static final String TITLE = TITLE(defaultChar);
    public static String WIDGET_INSTANCE_ID(String ch) { return ch + ".WIDGET_INSTANCE_ID"; }
    public static final String WIDGET_INSTANCE_ID = WIDGET_INSTANCE_ID(defaultChar);
    public static String RESOURCE_ID(String ch) { return ch + ".RESOURCE_ID"; }
    public static final String RESOURCE_ID = RESOURCE_ID(defaultChar);
}
