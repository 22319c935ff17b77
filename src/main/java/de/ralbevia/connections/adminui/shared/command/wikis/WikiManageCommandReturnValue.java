/*
 * Carries the result of a wiki management request: wikis, pages, comments, attachments, policies,
 * a message, and background process state as both an object and a string map.
 * initializeAdditionalJson and getJsonMapAddAditionalProperties are the hooks of the copy-result
 * base class that move these fields to and from JSON under matching keys. A list whose key does
 * not hold an array keeps its previous value. wikis, pages and comments start null and can stay
 * null after decoding, while attachments and policies start empty.
 */
package de.ralbevia.connections.adminui.shared.command.wikis;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.IDeleteCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageCommentTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WikiManageCommandReturnValue extends CopyCommandReturnValue implements IDeleteCommandReturnValue {

   private static final long serialVersionUID = 1L;
   /**
    * Has no initializer, so it is null until set or decoded; the same goes for pages and comments.
    * Callers must allow for null.
    */
   private List<WikiTO> wikis;
   private List<WikiPageTO> pages;
   private List<WikiPageCommentTO> comments;
   private List<WikiPageAttachmentTO> attachments = new ArrayList<WikiPageAttachmentTO>();
   /**
    * Starts as an empty string, not null, until a setter or decoding replaces it.
    */
   private String message = "";
   private List<PolicyTO> policies = new ArrayList<PolicyTO>();
   private BackgroundProcessTO backgroundProcess;
   /**
    * Starts null. initializeAdditionalJson assigns it from the JSON without checking for presence.
    */
   private HashMap<String, String> backgroundProcessMap;

   public void setWikis(List<WikiTO> wikis) {
      this.wikis = wikis;
   }

   public List<WikiTO> getWikis() {
      return wikis;
   }

   public List<WikiPageTO> getPages() {
      return pages;
   }

   /**
    * Named setWikiPages but paired with getPages; both work on the pages field, which travels
    * under the pages key.
    */
   public void setWikiPages(List<WikiPageTO> pages) {
      this.pages = pages;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   public List<PolicyTO> getPolicies() {
      return policies;
   }

   public void setPolicies(List<PolicyTO> policies) {
      this.policies = policies;
   }

   public BackgroundProcessTO getBackgroundProcess() {
      return backgroundProcess;
   }

   public void setBackgroundProcess(BackgroundProcessTO backgroundProcess) {
      this.backgroundProcess = backgroundProcess;
   }

   public HashMap<String, String> getBackgroundProcessMap() {
      return backgroundProcessMap;
   }

   public void setBackgroundProcessMap(HashMap<String, String> backgroundProcessMap) {
      this.backgroundProcessMap = backgroundProcessMap;
   }

   public List<WikiPageCommentTO> getComments() {
      return comments;
   }

   public void setComments(List<WikiPageCommentTO> comments) {
      this.comments = comments;
   }

   public List<WikiPageAttachmentTO> getAttachments() {
      return attachments;
   }

   public void setAttachments(List<WikiPageAttachmentTO> attachments) {
      this.attachments = attachments;
   }

   @Override
   protected void initializeAdditionalJson(JSONObject json) {
      // A new BackgroundProcessTO is assigned before the check, so after decoding this field is
      // never null. When the key is missing or not an object, it stays a default, unfilled
      // instance.
      backgroundProcess = new BackgroundProcessTO();
      JSON bckg = json.getProperty("backgroundProcess");
      if (bckg instanceof JSONObject) {
         backgroundProcess.initializeFromJson((JSONObject) bckg);
      }
      // The map and message are read without presence checks, unlike the lists below.
      backgroundProcessMap = json.getProperty("backgroundProcessMap").getStringHashMap();
      message = json.getProperty("message").getString();
      JSON page = json.getProperty("pages");
      // As with each list here, a non-array value leaves the existing list in place, which may
      // still be null.
      if (page instanceof JSONArray) {
         pages = new ArrayList<WikiPageTO>();
         for (int i = 0; i < ((JSONArray) page).size(); i++) {
            pages.add(WikiPageTO.initializeFromJSON(((JSONArray) page).getObject(i)));
         }
      }
      JSON policy = json.getProperty("policies");
      if (policy instanceof JSONArray) {
         // Replaces the initial empty list only when the policies key holds an array.
         policies = new ArrayList<PolicyTO>();
         for (int i = 0; i < ((JSONArray) policy).size(); i++) {
            policies.add(PolicyTO.initializeFromJson(((JSONArray) policy).getObject(i)));
         }
      }
      JSON wiki = json.getProperty("wikis");
      if (wiki instanceof JSONArray) {
         wikis = new ArrayList<WikiTO>();
         for (int i = 0; i < ((JSONArray) wiki).size(); i++) {
            wikis.add(WikiTO.initializeFromJSON(((JSONArray) wiki).getObject(i)));
         }
      }
      JSON comment = json.getProperty("comments");
      if (comment instanceof JSONArray) {
         comments = new ArrayList<WikiPageCommentTO>();
         for (int i = 0; i < ((JSONArray) comment).size(); i++) {
            // Comments are decoded in array order, each as a WikiPageCommentTO.
            comments.add(WikiPageCommentTO.initializeFromJson(((JSONArray) comment).getObject(i)));
         }
      }
      JSON attachment = json.getProperty("attachments");
      if (attachment instanceof JSONArray) {
         // Replaces the initial empty list only when the attachments key holds an array.
         attachments = new ArrayList<WikiPageAttachmentTO>();
         for (int i = 0; i < ((JSONArray) attachment).size(); i++) {
            attachments.add(WikiPageAttachmentTO.initializeFromJson(((JSONArray) attachment).getObject(i)));
         }
      }
   }

   @Override
   protected void getJsonMapAddAditionalProperties(JSONObject ret, boolean includechildren) throws SharedException {
      // The background process object and map always use includechildren false; each list below
      // passes the caller's value through.
      ret.addProperty("backgroundProcess", JSONSerializer.parseObjectToJSON(backgroundProcess, false));
      ret.addProperty("backgroundProcessMap", JSONSerializer.parseObjectToJSON(backgroundProcessMap, false));
      ret.addProperty("message", JSONSerializer.parseObjectToJSON(message, false));
      ret.addProperty("pages", JSONSerializer.parseObjectToJSON(pages, includechildren));
      ret.addProperty("policies", JSONSerializer.parseObjectToJSON(policies, includechildren));
      ret.addProperty("wikis", JSONSerializer.parseObjectToJSON(wikis, includechildren));
      // comments may still be null here if it was never set or decoded, and it is handed to the
      // serializer as it is.
      ret.addProperty("comments", JSONSerializer.parseObjectToJSON(comments, includechildren));
      ret.addProperty("attachments", JSONSerializer.parseObjectToJSON(attachments, includechildren));
   }
}
