/*
 * Carries a wiki management request whose mode byte selects an action such as copying, merging,
 * deleting, loading details, comments or attachments, or stopping, resuming and checking a
 * background process. It also holds the wikis, pages and a string-to-string copy configuration the
 * action works on. It builds on the background-copy base class: the logged-in user is kept as that
 * class's log user, and isCopyMode reads the inherited mode field. initializeAdditionalFields and
 * addAdditionalFieldsToJSONMap move the extra fields to and from JSON and must agree on keys.
 */
package de.ralbevia.connections.adminui.shared.command.wikis;

import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyInBackgroundProcessCommand;
import de.ralbevia.connections.adminui.shared.command.IProgressCommand;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@CommandBean("wikiManageCommandImpl")
public class WikiManageCommand extends CopyInBackgroundProcessCommand<WikiManageCommandReturnValue> implements IProgressCommand {

   private static final long serialVersionUID = 1L;
   /**
    * Named key strings, each of which also appears in BACKGROUND_PROCESS_KEYS below.
    */
   public static final String BACKGROUND_PROCESS_IMPERSONATION = "impersonation";
   public static final String BACKGROUND_PROCESS_MERGE_HIERARCHY = "mergeIntoHierarchy";
   public static final String BACKGROUND_PROCESS_COPY_COMMENTS = "copyComments";
   public static final String BACKGROUND_PROCESS_COPY_ATTACHMENTS = "copyAttachments";
   public static final String BACKGROUND_PROCESS_WIKI = "wiki";
   public static final String BACKGROUND_PROCESS_WIKI_PAGE = "wikiPage";
   public static final String BACKGROUND_PROCESS_HAS_COMMUNITY_UUIDS_TO_REPLACE = "hasCommunityUuidsToReplace";
   public static final String BACKGROUND_PROCESS_PAGES_TO_COPY = "pagesToCopy";
   /**
    * Arrays.asList returns a fixed-size list, so add or remove on it throws
    * UnsupportedOperationException. It holds 17 keys in a fixed order: the eight named constants
    * and nine plain literals.
    */
   public static final List<String> BACKGROUND_PROCESS_KEYS = Arrays.asList(
         "batchExecutionTimeMin",
         "waitBetweenBatchesSecs",
         BACKGROUND_PROCESS_COPY_ATTACHMENTS,
         BACKGROUND_PROCESS_COPY_COMMENTS,
         "delayMs",
         BACKGROUND_PROCESS_IMPERSONATION,
         "originallyPostedByHTML",
         "originallyPostedByText",
         BACKGROUND_PROCESS_PAGES_TO_COPY,
         BACKGROUND_PROCESS_WIKI,
         "logComment",
         BACKGROUND_PROCESS_MERGE_HIERARCHY,
         "logDescription",
         "userName",
         BACKGROUND_PROCESS_WIKI_PAGE,
         BACKGROUND_PROCESS_HAS_COMMUNITY_UUIDS_TO_REPLACE,
         "cloudViewId");

   /**
    * Mode values are not contiguous; 5 to 10 are not defined here. Of these values, only 3 and 13
    * are treated as copy operations by isCopyMode.
    */
   public static final byte MODE_COPY_WIKI = 3;
   public static final byte MODE_GET_PAGE_CONTENT_AS_HTML = 4;
   public static final byte MODE_LOAD_WIKI_DETAILS = 11;
   public static final byte MODE_DELETE_WIKI = 12;
   public static final byte MODE_MERGE_WIKI = 13;
   public static final byte MODE_CHECK_BACKGROUND_PROCESS = 14;
   public static final byte MODE_GET_BACKGROUND_PROCESS_DATA = 15;
   public static final byte MODE_BACKGROUND_PROCESS_STOP = 16;
   public static final byte MODE_BACKGROUND_PROCESS_RESUME = 17;
   public static final byte MODE_LOAD_COMMENTS = 18;
   public static final byte MODE_LOAD_ATTACHMENTS = 19;

   /**
    * Starts empty, but initializeAdditionalFields replaces it unconditionally with the map read
    * from JSON.
    */
   private HashMap<String, String> copyWikiConfiguration = new HashMap<String, String>();
   private List<WikiTO> wikis = new ArrayList<WikiTO>();
   private List<WikiPageTO> pages = new ArrayList<WikiPageTO>();
   private boolean useImpersonation = false;

   @Override
   public String getLoggedInUser() {
      // Delegates to the base class's log user rather than keeping a field of its own; the setter
      // below does the same.
      return super.getLogUser();
   }

   @Override
   public void setLoggedInUser(String loggedInUser) {
      super.setLogUser(loggedInUser);
   }

   public void setWikis(List<WikiTO> wikis) {
      this.wikis = wikis;
   }

   public List<WikiTO> getWikis() {
      return wikis;
   }

   public void setWikiPages(List<WikiPageTO> pages) {
      this.pages = pages;
   }

   public List<WikiPageTO> getWikiPages() {
      return pages;
   }

   @Override
   public boolean isAbortable() {
      // Returns true for every mode, not only for copy or merge.
      return true;
   }

   public HashMap<String, String> getCopyWikiConfiguration() {
      // Returns the live map, so edits through it change the command.
      return copyWikiConfiguration;
   }

   public void setCopyWikiConfiguration(HashMap<String, String> copyWikiConfiguration) {
      this.copyWikiConfiguration = copyWikiConfiguration;
   }

   public boolean isUseImpersonation() {
      return useImpersonation;
   }

   public void setUseImpersonation(boolean useImpersonation) {
      this.useImpersonation = useImpersonation;
   }

   @Override
   public WikiManageCommandReturnValue getCommandReturnValueInstance() {
      return new WikiManageCommandReturnValue();
   }

   @Override
   public boolean isCopyMode() {
      // For example, mode 13 yields true and mode 12 yields false.
      return this.mode == WikiManageCommand.MODE_COPY_WIKI || this.mode == WikiManageCommand.MODE_MERGE_WIKI;
   }

   @Override
   protected void initializeAdditionalFields(JSONObject json) {
      // The configuration is replaced without any check, while pages and wikis below are replaced
      // only when their keys hold arrays.
      copyWikiConfiguration = json.getProperty("copyWikiConfiguration").getStringHashMap();
      JSON page = json.getProperty("pages");
      if (page instanceof JSONArray) {
         // A fresh list is built, so decoded pages keep the array's order and never mix with
         // earlier contents.
         pages = new ArrayList<WikiPageTO>();
         for (int i = 0; i < ((JSONArray) page).size(); i++) {
            pages.add(WikiPageTO.initializeFromJSON(((JSONArray) page).getObject(i)));
         }
      }
      // Read as a boolean without a presence check.
      useImpersonation = json.getProperty("useImpersonation").getBoolean();
      JSON folder = json.getProperty("wikis");
      // If the wikis key is missing or not an array, the current list, initially empty, is kept.
      if (folder instanceof JSONArray) {
         wikis = new ArrayList<WikiTO>();
         for (int i = 0; i < ((JSONArray) folder).size(); i++) {
            wikis.add(WikiTO.initializeFromJSON(((JSONArray) folder).getObject(i)));
         }
      }
   }

   @Override
   protected void addAdditionalFieldsToJSONMap(JSONObject ret, boolean includechildren) throws SharedException {
      ret.addProperty("copyWikiConfiguration", JSONSerializer.parseObjectToJSON(copyWikiConfiguration, false));
      // Pages and wikis pass includechildren through, while the configuration map and the
      // impersonation flag always use false.
      ret.addProperty("pages", JSONSerializer.parseObjectToJSON(pages, includechildren));
      ret.addProperty("useImpersonation", JSONSerializer.parseObjectToJSON(useImpersonation, false));
      ret.addProperty("wikis", JSONSerializer.parseObjectToJSON(wikis, includechildren));
   }
}
