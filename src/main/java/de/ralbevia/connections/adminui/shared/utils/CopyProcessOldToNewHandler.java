/*
 * Collects pairs of old and new strings while content is copied from the original host to the new
 * one, then rewrites URLs and IDs in copied text with them. The typed registerOldToNew overloads
 * turn each pair of source and copied objects into path or parameter fragments. They pass these to
 * the private String overload, which files new pairs in additionalOldToNew unless oldToNew already
 * holds the key. replaceUrls applies both maps, either to plain text or only to src/href values in
 * HTML. getOldToNewMapping(true) hands out the pairs added since its last such call and moves them
 * into oldToNew, and the whole state round-trips through JSON.
 */
package de.ralbevia.connections.adminui.shared.utils;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumGeneralTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTopicTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.HashMap;

public class CopyProcessOldToNewHandler implements JSONSerializable {

    private static final long serialVersionUID = -826910273193452861L;

    /**
     * Settled pairs, filled by getOldToNewMapping(true), loadPairIntoOldValues and JSON loading;
     * registerOldToNew never overwrites a key held here.
     */
    private HashMap<String, String> oldToNew = new HashMap<>();

    /**
     * Pairs registered since the last getOldToNewMapping(true) call, including the four host
     * prefixes added by the public constructor.
     */
    private HashMap<String, String> additionalOldToNew = new HashMap<>();

    /**
     * Member IDs of the source host keyed to their IDs on the target; written only by
     * registerMember and JSON loading.
     */
    private HashMap<String, String> originalToTargetMemberGUID = new HashMap<>();

    private String originalConnectionsHostname;
    private String newConnectionsHostname;

    public CopyProcessOldToNewHandler(final String originalConnectionsHostname, final String newConnectionsHostname) {
        this.originalConnectionsHostname = originalConnectionsHostname;
        this.newConnectionsHostname = newConnectionsHostname;

        this.registerOldToNew("http://" + originalConnectionsHostname + "/", "/");
        this.registerOldToNew("https://" + originalConnectionsHostname + "/", "/");
        this.registerOldToNew("http://" + originalConnectionsHostname + ":443/", "/");
        this.registerOldToNew("https://" + originalConnectionsHostname + ":443/", "/");
    }

    /**
     * Used only by initializeFromJSON, so the host prefixes come back from the serialized maps
     * instead of being registered again.
     */
    private CopyProcessOldToNewHandler() {

    }

    /**
     * A repeated guidOld replaces the earlier target ID.
     */
    public void registerMember(String guidOld, String guidNew) {
        this.originalToTargetMemberGUID.put(guidOld, guidNew);
    }

    public void registerMember(MemberTO memberOld, MemberTO memberNew) {
        this.registerMember(memberOld.getMemberId(), memberNew.getMemberId());
    }

    /**
     * With html false, every registered key is replaced anywhere in the text. With html true, only
     * values after src= or href= are rewritten: each value runs up to the first double quote or
     * apostrophe, an exact key match wins if present, otherwise all pairs are applied to that
     * value alone, and text outside such values is kept.
     */
    public String replaceUrls(String contentString, boolean html) {
        if (html == false) {
            contentString = replaceAllOldToNewValues(contentString);
        } else {
            String replacedString = "";
            String remainingString = contentString;
            int urlStart = 0;

            while ((urlStart = findUrlStart(remainingString)) > -1) {
                replacedString += remainingString.substring(0, urlStart);
                remainingString = remainingString.substring(urlStart);

                String url = "";
                int indexQuot = remainingString.indexOf('"');
                int indexApostrophe = remainingString.indexOf('\'');
                // The value ends at whichever quote character comes first; if neither follows, url
                // stays empty.
                if (indexQuot > -1) {
                    if (indexApostrophe == -1 || indexQuot < indexApostrophe) {
                        url = remainingString.substring(0, indexQuot);
                    } else {
                        url = remainingString.substring(0, indexApostrophe);
                    }
                } else {
                    if (indexApostrophe > -1) {
                        url = remainingString.substring(0, indexApostrophe);
                    }
                }

                // search for hosting server's url
                String newUrl = getNewValue(url);
                if (newUrl == null) {
                    newUrl = replaceAllOldToNewValues(url);
                }

                // String.replace also changes every later occurrence of the same value in
                // remainingString, not only the current one.
                if (!newUrl.equals(url)) {
                    remainingString = remainingString.replace(url, newUrl);
                }
            }

            replacedString += remainingString;
            contentString = replacedString;
        }

        return contentString;
    }

    /**
     * Applies oldToNew pairs before additionalOldToNew pairs; within each map the order follows
     * HashMap iteration and is unspecified, so when one key contains another the result can depend
     * on that order.
     */
    private String replaceAllOldToNewValues(String contentString) {
        for (final String key : this.oldToNew.keySet()) {
            contentString = contentString.replace(key, this.oldToNew.get(key));
        }
        for (final String key : this.additionalOldToNew.keySet()) {
            contentString = contentString.replace(key, this.additionalOldToNew.get(key));
        }
        return contentString;
    }

    /**
     * returns the index of the start of the url (src=" or href=')
     * 
     * @param remainingString
     * @return the start of the first url in this string or -1 if there is no further url present.
     */
    private int findUrlStart(String remainingString) {
        int srcIndex = remainingString.indexOf("src=");
        int hrefIndex = remainingString.indexOf("href=");

        // src= wins when it comes first or href= is absent. The +5 and +6 step past the attribute
        // name, the '=' and one quote character, e.g. src= at index 5 gives 10.
        if (srcIndex > -1 && (srcIndex < hrefIndex || hrefIndex == -1)) {
            return srcIndex + 5;
        } else if (hrefIndex > -1) {
            return hrefIndex + 6;
        } else {
            return -1;
        }
    }

    /**
     * Central filter for every typed overload: null or empty keys and identical pairs are dropped,
     * keys already settled in oldToNew keep their value, and any other key goes into
     * additionalOldToNew, replacing an earlier pending value for it.
     */
    private void registerOldToNew(String oldValue, String newValue) {

        if (oldValue == null || oldValue.isEmpty()) {
            return;
        } else if (oldValue.equals(newValue)) {
            System.out.println("CopyProcessOldToNewHandler.registerOldToNew: identical value " + oldValue);
            return;
        } else if (this.oldToNew.get(oldValue) != null) {
            // no need to overwrite oldToNew values..
        } else {
            this.additionalOldToNew.put(oldValue, newValue);
        }
    }

    public void registerOldToNew(ForumAttachmentTO oldValue, ForumAttachmentTO newValue) {
        registerOldToNew("?nodeId=" + oldValue.getUid(), "?nodeId=" + newValue.getUid());
        // Registers the same pair a second time with '=' written as the HTML character reference
        // &#61;.
        registerOldToNew("?nodeId&#61;" + oldValue.getUid(), "?nodeId&#61;" + newValue.getUid());
    }

    /**
     * With true, returns a copy of the pairs added since the previous true call, then moves them
     * into oldToNew, so later registrations cannot overwrite them and the next call starts empty.
     * With false, nothing moves and a merged copy is returned, in which oldToNew wins on a key
     * present in both maps.
     */
    public HashMap<String, String> getOldToNewMapping(boolean additionalValuesOnly) {
        if (additionalValuesOnly) {
            HashMap<String, String> ret = new HashMap<String, String>(this.additionalOldToNew);
            // transfer the additional Values into the static old values
            this.oldToNew.putAll(this.additionalOldToNew);
            this.additionalOldToNew.clear();
            return ret;
        } else {
            HashMap<String, String> ret = new HashMap<String, String>(additionalOldToNew);
            ret.putAll(this.oldToNew);
            return ret;
        }
    }

    /**
     * Returns the live map, so changes made by the caller affect this handler.
     */
    public HashMap<String, String> getMemberGuidMapping() {
        return this.originalToTargetMemberGUID;
    }

    /**
     * Exact whole-key lookup, checking oldToNew first; null when neither map has the key.
     */
    public String getNewValue(String oldValue) {
        String ret = this.oldToNew.get(oldValue);
        if (ret == null) {
            return this.additionalOldToNew.get(oldValue);
        } else {
            return ret;
        }
    }

    public String getNewConnectionsHostname() {
        return this.newConnectionsHostname;
    }

    public String getOldConnectionsHostname() {
        return this.originalConnectionsHostname;
    }

    /**
     * Replaces all five fields from the properties written by getJSONMap; the constructor's host
     * prefixes are not added again.
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject json) {
        additionalOldToNew = json.getProperty("additionalOldToNew").getStringHashMap();
        newConnectionsHostname = json.getProperty("newConnectionsHostname").getString();
        oldToNew = json.getProperty("oldToNew").getStringHashMap();
        originalConnectionsHostname = json.getProperty("originalConnectionsHostname").getString();
        originalToTargetMemberGUID = json.getProperty("originalToTargetMemberGUID").getStringHashMap();
    }

    /**
     * Writes the class name under KEY_CLASS_NAME, which initializeFromJSON checks before
     * rebuilding, followed by both pair maps, the member map and both host names.
     */
    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includechildren) throws SharedException {
        JSONSerializer.JSONObject ret = new JSONSerializer.JSONObject();
        ret.addProperty(KEY_CLASS_NAME, JSONSerializer.parseObjectToJSON(getClass().getName(), includechildren));
        ret.addProperty("additionalOldToNew", JSONSerializer.parseObjectToJSON(additionalOldToNew, includechildren));
        ret.addProperty("newConnectionsHostname",
                JSONSerializer.parseObjectToJSON(newConnectionsHostname, includechildren));
        ret.addProperty("oldToNew", JSONSerializer.parseObjectToJSON(oldToNew, includechildren));
        ret.addProperty("originalConnectionsHostname",
                JSONSerializer.parseObjectToJSON(originalConnectionsHostname, includechildren));
        ret.addProperty("originalToTargetMemberGUID",
                JSONSerializer.parseObjectToJSON(originalToTargetMemberGUID, includechildren));
        return ret;
    }

    /**
     * Returns null unless json is an object whose class-name property equals this class's name
     * exactly, so a subclass name is rejected.
     */
    public static CopyProcessOldToNewHandler initializeFromJSON(JSONSerializer.JSON json) {
        if (json instanceof JSONSerializer.JSONObject) {
            String classname = ((JSONSerializer.JSONObject) json).getProperty(KEY_CLASS_NAME).getString();
            if (CopyProcessOldToNewHandler.class.getName().equals(classname)) {
                CopyProcessOldToNewHandler ret = new CopyProcessOldToNewHandler();
                ret.initializeFromJson(((JSONSerializer.JSONObject) json));
                return ret;
            }
        }
        return null;
    }

    /**
     * Lists oldToNew under "Old values" and additionalOldToNew under "New values", each in HashMap
     * iteration order.
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("Old values:\n");
        for (String s : this.oldToNew.keySet()) {
            ret.append("\t" + s + " - " + this.oldToNew.get(s) + "\n");
        }
        ret.append("New values:\n");
        for (String s : this.additionalOldToNew.keySet()) {
            ret.append("\t" + s + " - " + this.additionalOldToNew.get(s) + "\n");
        }
        return ret.toString();
    }

    /**
     * Comments and entries are skipped. For other blogs the handle is registered only with a
     * trailing / or ?, so handle abc does not also rewrite /blogs/abcd/.
     */
    public void registerOldToNew(BlogTO blog, BlogTO postedBlog) {
        if (!(blog instanceof BlogCommentTO) && !(blog instanceof BlogEntryTO)) {
            this.registerOldToNew("/blogs/" + blog.getHandle() + "/", "/blogs/" + postedBlog.getHandle() + "/");
            this.registerOldToNew("/blogs/" + blog.getHandle() + "?", "/blogs/" + postedBlog.getHandle() + "?");
        }
    }

    /**
     * Keeps each href from /resource on and drops whatever precedes it, e.g.
     * .../blogs/b/resource/pic.png is keyed as /resource/pic.png; an href without /resource is
     * used whole.
     */
    public void registerOldToNew(BlogMediaTO media, BlogMediaTO result) {
        int oldResourceIndex = media.getHref().indexOf("/resource");
        int newResourceIndex = result.getHref().indexOf("/resource");

        String oldHrefPart = oldResourceIndex > -1 ? media.getHref().substring(oldResourceIndex) : media.getHref();
        String newHrefPart = newResourceIndex > -1 ? result.getHref().substring(newResourceIndex) : result.getHref();

        registerOldToNew(oldHrefPart, newHrefPart);
    }

    public void registerOldToNew(ForumGeneralTO forum, ForumGeneralTO postedForum) {
        // The id= prefix limits the match to parameter values such as ?id=<uid>.
        this.registerOldToNew("id=" + forum.getUid(), "id=" + postedForum.getUid());
    }

    public void registerOldToNew(ActivityTO activity, ActivityTO postedActivity) {
        this.registerOldToNew(activity.getUid(), postedActivity.getUid());
    }

    public void registerOldToNew(ActivityNodeTO child, ActivityNodeTO postedChild) {
        this.registerOldToNew(child.getUid(), postedChild.getUid());
    }

    /**
     * Builds /library/, the library uuid passed through Utils.convertTo844412String, /document/
     * and the uid, then /entry when isAtom is true, otherwise /media/ and the hex-encoded file
     * name.
     */
    private String getFileTODownloadPath(FileTO file, boolean isAtom) {
        String ret = "/library/" + Utils.convertTo844412String(file.getLibraryUuid()) + "/document/"
                + file.getUid();
        if (isAtom) {
            ret += "/entry";
        } else {
            ret += "/media/" + URLHexEncoder.encode(file.getName());
        }
        return ret;
    }

    /**
     * Registers both the media and entry download paths, plus =uid so the uid is also replaced
     * where it appears as a parameter value.
     */
    public void registerOldToNew(FileTO oldValue, FileTO newValue) {
        this.registerOldToNew(getFileTODownloadPath(oldValue, false), getFileTODownloadPath(newValue, false));
        this.registerOldToNew(getFileTODownloadPath(oldValue, true), getFileTODownloadPath(newValue, true));
        this.registerOldToNew("=" + oldValue.getUid(), "=" + newValue.getUid());
    }

    public void registerOldToNew(FolderTO oldValue, FolderTO newValue) {
        this.registerOldToNew(oldValue.getUid(), newValue.getUid());
    }

    /**
     * Writes straight into oldToNew, skipping every check of registerOldToNew and overwriting an
     * existing key; split needs at least two elements, and further ones are ignored.
     */
    public void loadPairIntoOldValues(String[] split) {
        this.oldToNew.put(split[0], split[1]);
    }

    /**
     * The communityUuid= form and the bare uid are both registered; the bare uid also rewrites
     * occurrences in any other context.
     */
    public void registerOldToNew(CommunityTO oldValue, CommunityTO newValue) {
        this.registerOldToNew("communityUuid=" + oldValue.getUid(), "communityUuid=" + newValue.getUid());
        this.registerOldToNew(oldValue.getUid(), newValue.getUid());
    }

    public void registerOldToNew(CommunityWidgetTO oldValue, CommunityWidgetTO newValue) {
        this.registerOldToNew("=" + oldValue.getUid(), "=" + newValue.getUid());
    }

    public void registerOldToNew(ForumTopicTO oldValue, ForumTopicTO actualValue) {
    }

    /**
     * Maps the attachment path by uid, the /media/ path built from the hex-encoded names, and =uid
     * for parameter values.
     */
    public void registerOldToNew(WikiPageAttachmentTO oldValue, WikiPageAttachmentTO newValue) {
        this.registerOldToNew("/attachment/" + oldValue.getUid(), "/attachment/" + newValue.getUid());
        this.registerOldToNew("/media/" + URLHexEncoder.encode(oldValue.getName()),
                "/media/" + URLHexEncoder.encode(newValue.getName()));
        this.registerOldToNew("=" + oldValue.getUid(), "=" + newValue.getUid());
    }

    /**
     * Registers the page under /document/ and /page/ by uid, and under /page/ by label.
     */
    public void registerOldToNew(WikiPageTO oldValue, WikiPageTO newValue) {
        this.registerOldToNew("/document/" + oldValue.getUid(), "/document/" + newValue.getUid());
        this.registerOldToNew("/page/" + oldValue.getUid(), "/page/" + newValue.getUid());
        this.registerOldToNew("/page/" + oldValue.getLabel(), "/page/" + newValue.getLabel());
    }

    /**
     * Besides the /wiki/ and /library/ paths, the bare uid pair rewrites the uid wherever else it
     * appears.
     */
    public void registerOldToNew(WikiTO oldValue, WikiTO newValue) {
        this.registerOldToNew("/wiki/" + oldValue.getUid(), "/wiki/" + newValue.getUid());
        this.registerOldToNew("/library/" + oldValue.getUid(), "/library/" + newValue.getUid());
        this.registerOldToNew("/wiki/" + oldValue.getLabel(), "/wiki/" + newValue.getLabel());
        this.registerOldToNew(oldValue.getUid(), newValue.getUid());
    }

    /**
     * The leading double quote limits the uid match to text that begins right after a quote, such
     * as an attribute value.
     */
    public void registerOldToNew(CommunityRichContentTO sourceContent, CommunityRichContentTO targetContent) {
        this.registerOldToNew(sourceContent.getName(), targetContent.getName());

        this.registerOldToNew("\"" + sourceContent.getUid(), "\"" + targetContent.getUid());
    }

    /**
     * maps a rich content image path of the form
     * /connections/rte/community/XXX/page/XXX/attachment/XXX/media/XXX
     * to the anonymous download path of the posted file.
     * 
     * @param sourceImage
     * @param sourceCommunityUuid
     * @param postedImage
     */
    public void registerOldToNewRichcontent(FileTO sourceImage, String sourceCommunityUuid,
            FileTO postedImage) {
        // The key is built from the source community uuid and the source image's library uuid, uid
        // and encoded name. The target is the posted file's non-atom download path placed under
        // /files/form/anonymous/api.
        this.registerOldToNew(
                "/connections/rte/community/" + sourceCommunityUuid + "/page/" + sourceImage.getLibraryUuid()
                        + "/attachment/" + sourceImage.getUid() + "/media/"
                        + URLHexEncoder.encode(sourceImage.getName()),
                "/files/form/anonymous/api" + getFileTODownloadPath(postedImage, false));
    }
}
