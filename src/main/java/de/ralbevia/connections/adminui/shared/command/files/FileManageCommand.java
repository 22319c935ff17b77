/*
 * Carries one file-management request, selected by an int mode. It holds the files acted on, the
 * owner, the editor and reader lists for shares, an uploaded member-list result, and user,
 * description and comment strings for the application log. The base fetch command supplies the
 * result-list paging, and this class adds its own fields through the two JSON hooks:
 * getAdditionalJSONProperties writes every field, and initializeAdditionalJSONProperties reads
 * them back under the same keys. Any new field must be added to both hooks to survive the round
 * trip. Results come back in a FileManageCommandReturnValue.
 */
package de.ralbevia.connections.adminui.shared.command.files;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.command.AbstractFetchFeaturesCommand;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.MemberListUploadResult;

import java.util.ArrayList;
import java.util.List;

@CommandBean(value = "fileManageCommandImpl")
public class FileManageCommand extends AbstractFetchFeaturesCommand<FileTO, FileManageCommandReturnValue> {

    /**
     * list of files
     */
    public static final int MODE_LOAD_RESULTLIST = 0;
    /**
     * load file details
     */
    public static final int MODE_LOAD_DETAILS = 4;
    /**
     * share file with new users
     */
    public static final int MODE_SHARE_FILES = 6;
    /**
     * remove shares on file
     */
    public static final int MODE_REMOVE_FILE_SHARES = 7;
    /**
     * change file share (read to edit or edit to read )
     */
    public static final int MODE_CHANGE_FILE_SHARE = 8;
    /**
     * replace owner of file
     */
    public static final int MODE_REPLACE_OWNER = 9;

    /**
     * allows to share many files with one or more persons
     */
    public static final int MODE_SHARE_FILES_BULK = 10;

    /**
     * sort by title
     */
    public static final String SORT_COLUMN_TITLE = "name";
    /**
     * sort by owner
     */
    public static final String SORT_COLUMN_OWNER = "memberNameEmail";
    /**
     * sort by filesize
     */
    public static final String SORT_COLUMN_FILESIZE = "usedSize";
    /**
     * sort by total size
     */
    public static final String SORT_COLUMN_TOTALSIZE = "maxSize";
    /**
     * sort by create date
     */
    public static final String SORT_COLUMN_CREATEDATE = "createDate";
    /**
     * sort by last modification date
     */
    public static final String SORT_COLUMN_MODIFIEDDATE = "modifiedDate";

    /**
     * -1 equals none of the MODE constants (0, 4, 6, 7, 8, 9, 10), so a mode that was never set or
     * read is distinct from every defined one.
     */
    private int mode = -1;
    private static final long serialVersionUID = 4930309003005857967L;
    /**
     * Starts empty rather than null; it is replaced only when the incoming JSON has a files array.
     */
    private List<FileTO> files = new ArrayList<>();
    private String applicationLogComment;
    private String applicationLogDescription;
    private String applicationLogUser;
    private MemberTO owner;
    /**
     * Unlike the share lists, this is reassigned on every read, with whatever
     * MemberListUploadResult.initializeFromJSON returns for the property.
     */
    private MemberListUploadResult memberListUploadResult = null;
    /**
     * Null until setShareEditors is called or the JSON supplies an array; an absent array leaves
     * the previous value in place.
     */
    private List<MemberTO> shareEditors;
    private List<MemberTO> shareReaders;

    public List<FileTO> getFiles() {
        return files;
    }

    public void setFiles(List<FileTO> files) {
        this.files = files;
    }

    /**
     * nothing to merge
     *
     * @param command the command from which the data would be merged
     * @see de.ralbevia.base.gwt.command.shared.Command#merge(de.ralbevia.base.gwt.command.shared.Command)
     */
    @Override
    public void merge(Command command) {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setApplicationLogUser(String applicationLogUser) {
        this.applicationLogUser = applicationLogUser;
    }

    public String getApplicationLogUser() {
        return this.applicationLogUser;
    }

    public void setApplicationLogDescription(String applicationLogDescription) {
        this.applicationLogDescription = applicationLogDescription;
    }

    public String getApplicationLogDescription() {
        return this.applicationLogDescription;
    }

    public void setApplicationLogComment(String applicationLogComment) {
        this.applicationLogComment = applicationLogComment;
    }

    public String getApplicationLogComment() {
        return this.applicationLogComment;
    }

    public List<MemberTO> getShareEditors() {
        return shareEditors;
    }

    public void setShareEditors(List<MemberTO> shareEditors) {
        this.shareEditors = shareEditors;
    }

    public List<MemberTO> getShareReaders() {
        return shareReaders;
    }

    public void setShareReaders(List<MemberTO> shareReaders) {
        this.shareReaders = shareReaders;
    }

    @Override
    protected void initializeAdditionalJSONProperties(JSONSerializer.JSONObject json) {
        // mode and the two log strings are read with no presence check, so the incoming JSON is
        // expected to carry the mode, applicationLogComment and applicationLogDescription keys.
        this.mode = json.getProperty("mode").getInt();
        this.applicationLogComment = json.getProperty("applicationLogComment").getString();
        this.applicationLogDescription = json.getProperty("applicationLogDescription").getString();

        JSONSerializer.JSON f = json.getProperty("files");
        // A non-array files value keeps the current list. An array of two entries becomes two
        // FileTOs in the same order.
        if (f instanceof JSONSerializer.JSONArray) {
            files = new ArrayList<>();
            for (int i = 0; i < ((JSONSerializer.JSONArray) f).size(); i++) {
                files.add(FileTO.initializeFromJSON(((JSONSerializer.JSONArray) f).getObject(i)));
            }
        }
        // Read separately from the other log strings; the order of reads has no effect, because
        // each key is looked up by name.
        this.applicationLogUser = json.getProperty("applicationLogUser").getString();
        this.memberListUploadResult = MemberListUploadResult
                .initializeFromJSON(json.getProperty("memberListUploadResult"));

        JSONSerializer.JSON memberArray = json.getProperty("shareEditors");
        // Editors and readers are decoded the same way. For example, shareEditors holding two
        // members and no shareReaders key yields two MemberTOs, and shareReaders keeps its
        // previous value, which is null on a fresh instance.
        if (memberArray instanceof JSONSerializer.JSONArray) {
            shareEditors = new ArrayList<>();
            for (int i = 0; i < ((JSONSerializer.JSONArray) memberArray).size(); i++) {
                shareEditors.add(MemberTO.initializeFromJSON(((JSONSerializer.JSONArray) memberArray).getObject(i)));
            }
        }

        memberArray = json.getProperty("shareReaders");
        if (memberArray instanceof JSONSerializer.JSONArray) {
            shareReaders = new ArrayList<>();
            for (int i = 0; i < ((JSONSerializer.JSONArray) memberArray).size(); i++) {
                shareReaders.add(MemberTO.initializeFromJSON(((JSONSerializer.JSONArray) memberArray).getObject(i)));
            }
        }
        // The variable used for the member arrays is reused here for the owner. The owner is set
        // only when the property is a JSON object; otherwise it is left as it was.
        memberArray = json.getProperty("owner");
        if (memberArray instanceof JSONSerializer.JSONObject) {
            this.owner = MemberTO.initializeFromJSON(memberArray);
        }

    }

    @Override
    protected void getAdditionalJSONProperties(JSONSerializer.JSONObject ret) throws SharedException {
        // Every field is written on each call, including null ones, so the keys here must match
        // the names read in initializeAdditionalJSONProperties one for one.
        ret.addProperty("mode", JSONSerializer.parseObjectToJSON(this.mode, false));
        ret.addProperty("applicationLogComment", JSONSerializer.parseObjectToJSON(this.applicationLogComment, false));
        ret.addProperty("applicationLogDescription",
                JSONSerializer.parseObjectToJSON(this.applicationLogDescription, false));
        ret.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(this.applicationLogUser, false));
        ret.addProperty("memberListUploadResult",
                JSONSerializer.parseObjectToJSON(this.memberListUploadResult, false));
        ret.addProperty("shareEditors", JSONSerializer.parseObjectToJSON(this.shareEditors, false));
        ret.addProperty("shareReaders", JSONSerializer.parseObjectToJSON(this.shareReaders, false));
        ret.addProperty("files", JSONSerializer.parseObjectToJSON(this.files, false));
        ret.addProperty("owner", JSONSerializer.parseObjectToJSON(this.owner, false));
    }

    /**
     * Each call creates a new, empty return value for the server side to fill with FileTO results.
     */
    @Override
    public FileManageCommandReturnValue getCommandReturnValueInstance() {
        return new FileManageCommandReturnValue();
    }

    public MemberTO getOwner() {
        return owner;
    }

    public void setOwner(MemberTO owner) {
        this.owner = owner;
    }

    public MemberListUploadResult getMemberListUploadResult() {
        return memberListUploadResult;
    }

    public void setMemberListUploadResult(MemberListUploadResult memberListUploadResult) {
        this.memberListUploadResult = memberListUploadResult;
    }
}
