/*
 * Builds, once at class load, the regular expression S_VCARD for a vcard span holding a fn element
 * and an x-lconn-userid span, by filling placeholders in a template with tag, attribute and text
 * fragments.
 */
package de.ralbevia.connections.adminui.utils;

/**
 * pre-build Strings for evaluating the UUID from RichText-HTML Content.
 *
 */
public class RichtextAtMentionConstants {

    private static String S_HTML_ATTRIBUTE_1  = "\\s+(?:[^\\s>]+\\s+)*";
    private static String S_HTML_ATTRIBUTE_2  = "(?:\\s+[^\\s>]+)*\\s*";
    private static String S_HTML_TAG_SPAN     = "span";
    private static String S_HTML_TAG_A        = "a";
    private static String S_HTML_TEXT         = "[^<>]*";
    /**
     * The value may hold at most one other class token before and after the wanted class name.
     */
    private static String S_HTML_CLASS_ATTR   = "class=['\"]?\\s*(?:[^<>\"']+\\s+){0,1}{class}(?:\\s+[^<>\"']+){0,1}\\s*['\"]?";
    /**
     * Group 1 captures the fn tag, so \1 closes it with the same tag. Group 2 captures the name
     * text and group 3 the user id. The trailing {1,2} also allows the vcard closing tag.
     */
    private static String S_VCARD_TEMPLATE    = "<{span}{class=vcard}>\\s*<({span|a}){class=fn}>\\s*({text})\\s*(?:</\\1\\s*>)\\s*<{span}{class=x-lconn-userid}>\\s*({text})\\s*(?:</{/span}>){1,2}";
    public static String S_VCARD = S_VCARD_TEMPLATE;

    static {
        S_VCARD = S_VCARD.replace("{span}",  S_HTML_TAG_SPAN);
        S_VCARD = S_VCARD.replace("{/span}", S_HTML_TAG_SPAN + "\\s*");
        S_VCARD = S_VCARD.replace("{class=vcard}", S_HTML_ATTRIBUTE_1 + S_HTML_CLASS_ATTR.replace("{class}", "vcard") + S_HTML_ATTRIBUTE_2);
        S_VCARD = S_VCARD.replace("{class=fn}",    S_HTML_ATTRIBUTE_1 + S_HTML_CLASS_ATTR.replace("{class}", "fn")    + S_HTML_ATTRIBUTE_2);
        S_VCARD = S_VCARD.replace("{class=x-lconn-userid}", S_HTML_ATTRIBUTE_1 + S_HTML_CLASS_ATTR.replace("{class}", "x-lconn-userid") + S_HTML_ATTRIBUTE_2);
        S_VCARD = S_VCARD.replace("{text}", S_HTML_TEXT);
        S_VCARD = S_VCARD.replace("{span|a}", "(?:(?:" + S_HTML_TAG_SPAN + ")|(?:" + S_HTML_TAG_A + "))");
    }
}
