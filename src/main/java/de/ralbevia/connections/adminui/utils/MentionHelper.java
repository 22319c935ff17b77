package de.ralbevia.connections.adminui.utils;

import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.web.util.HtmlUtils;

/**
 * @-mentions in stored content: the HTML vcard form (VCARD_PATTERN, groups as in
 * RichtextAtMentionConstants) and the plain-text form @{{guid|display}}.
 */
public class MentionHelper {

    public static final Pattern VCARD_PATTERN = Pattern.compile(RichtextAtMentionConstants.S_VCARD);

    public static final HtmlMentionFormatter HTML_MENTION_FORMATTER = new HtmlMentionFormatter();

    /** Returns the user id of a vcard mention, or null when it has none. */
    public static String getGUIDfromVcardAtMention(String vcard) {
        Matcher match = VCARD_PATTERN.matcher(vcard);
        if (!match.find() || match.group(3).trim().isEmpty()) {
            return null;
        }
        return match.group(3).trim();
    }

    /** Returns a member with the vcard's display name (without the leading @) and user id. */
    public static MemberTO getMemberFromVcardAtMention(String vcard) {
        Matcher match = VCARD_PATTERN.matcher(vcard);
        if (!match.find()) {
            return null;
        }
        String name = match.group(2).trim();
        MemberTO member = new MemberTO();
        member.setName(name.startsWith("@") ? name.substring(1) : name);
        member.setMemberId(match.group(3).trim());
        return member;
    }

    /** Writes a mention as an HTML vcard. */
    public static class HtmlMentionFormatter {

        /** position is where the mention starts in its text; the HTML form does not depend on it. */
        public CharSequence format(String guid, String display, long position) {
            return "<span class=\"vcard\"><span class=\"fn\">@" + HtmlUtils.htmlEscape(display)
                    + "</span><span class=\"x-lconn-userid\">" + HtmlUtils.htmlEscape(guid) + "</span></span>";
        }
    }

    /** A text with its plain-text mentions @{{guid|display}}. */
    public static class Content {

        private static final Pattern MENTION_PATTERN = Pattern.compile("@\\{\\{([^|}]*)\\|(.*?)\\}\\}");

        private String text;
        private List<MatchResult> mentions;

        public void parse(String text) {
            this.text = text;
            this.mentions = text == null ? null : MENTION_PATTERN.matcher(text).results().collect(Collectors.toList());
        }

        /** Returns the text with each mention written by formatter and the text between run through processor. */
        public String getText(HtmlMentionFormatter formatter, TextProcessor processor) {
            if (text == null) {
                return null;
            }
            StringBuilder ret = new StringBuilder();
            int last = 0;
            for (MatchResult mention : mentions) {
                appendText(ret, last, mention.start(), processor);
                ret.append(formatter.format(mention.group(1), mention.group(2), mention.start()));
                last = mention.end();
            }
            appendText(ret, last, text.length(), processor);
            return ret.toString();
        }

        private void appendText(StringBuilder ret, int start, int end, TextProcessor processor) {
            int offset = ret.length();
            ret.append(text, start, end);
            processor.process(ret, offset, end - start);
        }
    }
}
