/*
 * Defines a named step that works on a range of a StringBuilder and returns an offset; both nested
 * implementations leave the text unchanged and return offset + length, e.g. 5 and 3 give 8.
 */
package de.ralbevia.connections.adminui.utils;

public interface TextProcessor {
    public static TextProcessor NOP = new TextProcessor.NopTextProcessor();

    String getName();

    int process(final StringBuilder text, int offset, int length);

    public static class NopTextProcessor implements TextProcessor {
        public String getName() { return "NOP"; }
        public int process(final StringBuilder text, int offset, int length) { return offset + length; }
    }

    public static class Html2TextProcessor implements TextProcessor {
        public String getName() { return "HTML_2_TEXT"; }
        public int process(final StringBuilder text, int offset, int length) { return offset + length; }
    }

}
