/*
 * Carries a request to add, remove or replace tags on a list of members, along with the logging
 * user, log date and comment, between client and server as JSON. getJSONMap writes each field
 * under its own key plus a ___className entry, and initializeFromJson reads the same keys back, so
 * a key renamed in one method must be renamed in the other. Scalar keys are read unconditionally.
 * List keys that are absent or not arrays leave the current list in place. The matching result
 * object comes from getCommandReturnValueInstance.
 */
package de.ralbevia.connections.adminui.shared.command.usermanagement;

import de.ralbevia.base.gwt.command.shared.Command;
import de.ralbevia.base.gwt.command.shared.CommandBean;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommand;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@CommandBean("userTagCommandImpl")
public class UserTagCommand implements JSONCommand<UserTagCommandReturnValue> {

   private static final long serialVersionUID = 896063257828838468L;
   /**
    * Starts empty rather than null, and initializeFromJson keeps this list when the tagsToAdd key
    * does not hold an array; the same holds for the other three lists below.
    */
   private List<TagTO> tagsToAdd = new ArrayList<TagTO>();
   private List<TagTO> tagsToRemove = new ArrayList<TagTO>();
   private List<TagTO> tagsToReplace = new ArrayList<TagTO>();
   private List<MemberTO> users = new ArrayList<MemberTO>();
   private String applicationLogUser;
   private Date applicationLogDate;
   private String comment;
   private TagTO tagForMultiple;
   private boolean keepOriginalOwnersWithReplace;
   private boolean loadTagsFromDB;

   @Override
   public void initializeFromJson(JSONSerializer.JSONObject json) {
      // Scalar keys are read without a presence check, unlike the list keys below, so the JSON has
      // to carry each of them.
      applicationLogUser = json.getProperty("applicationLogUser").getString();
      comment = json.getProperty("comment").getString();
      this.keepOriginalOwnersWithReplace = json.getProperty("keepOriginalOwnersWithReplace").getBoolean();
      this.loadTagsFromDB = json.getProperty("loadTagsFromDB").getBoolean();
      tagForMultiple = TagTO.initializeFromJSON(json.getProperty("tagForMultiple"));
      // The date travels as a long and is rebuilt with Date(long), which takes milliseconds since
      // the epoch; for example 1000 becomes one second after the epoch.
      this.applicationLogDate = new Date(json.getProperty("applicationLogDate").getLong());

      JSON addTagArray = json.getProperty("tagsToAdd");
      // Only a JSONArray replaces the list; a missing or differently typed value leaves whatever
      // the field held before. A fresh list is built so decoded items never mix with earlier
      // contents.
      if (addTagArray instanceof JSONArray) {
         tagsToAdd = new ArrayList<TagTO>();
         for (int i = 0; i < ((JSONArray) addTagArray).size(); i++) {
            // Elements are decoded in index order, so the list keeps the array's order.
            tagsToAdd.add(TagTO.initializeFromJSON(((JSONArray) addTagArray).getObject(i)));
         }
      }
      JSON remvTagArray = json.getProperty("tagsToRemove");
      if (remvTagArray instanceof JSONArray) {
         tagsToRemove = new ArrayList<TagTO>();
         for (int i = 0; i < ((JSONArray) remvTagArray).size(); i++) {
            tagsToRemove.add(TagTO.initializeFromJSON(((JSONArray) remvTagArray).getObject(i)));
         }
      }
      JSON repTagArray = json.getProperty("tagsToReplace");
      if (repTagArray instanceof JSONArray) {
         tagsToReplace = new ArrayList<TagTO>();
         for (int i = 0; i < ((JSONArray) repTagArray).size(); i++) {
            tagsToReplace.add(TagTO.initializeFromJSON(((JSONArray) repTagArray).getObject(i)));
         }
      }

      // Users are decoded the same way as the tag lists, but each element becomes a MemberTO.
      JSON userArray = json.getProperty("users");
      if (userArray instanceof JSONArray) {
         users = new ArrayList<MemberTO>();
         for (int i = 0; i < ((JSONArray) userArray).size(); i++) {
            users.add(MemberTO.initializeFromJSON(((JSONArray) userArray).getObject(i)));
         }
      }
   }

   @Override
   public JSONObject getJSONMap(boolean includechildren) throws SharedException {
      JSONObject object = new JSONObject();

      // Stores the fully qualified class name of the runtime object; initializeFromJson does not
      // read this entry back.
      object.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
      // Every property is serialized with includechildren false, whatever value the caller passed
      // to getJSONMap.
      object.addProperty("tagsToAdd", JSONSerializer.parseObjectToJSON(tagsToAdd, false));
      object.addProperty("tagsToRemove", JSONSerializer.parseObjectToJSON(tagsToRemove, false));
      object.addProperty("tagsToReplace", JSONSerializer.parseObjectToJSON(tagsToReplace, false));
      object.addProperty("users", JSONSerializer.parseObjectToJSON(users, false));
      object.addProperty("applicationLogUser", JSONSerializer.parseObjectToJSON(applicationLogUser, false));
      object.addProperty("applicationLogDate", JSONSerializer.parseObjectToJSON(applicationLogDate, false));
      object.addProperty("comment", JSONSerializer.parseObjectToJSON(comment, false));
      object.addProperty("tagForMultiple", JSONSerializer.parseObjectToJSON(tagForMultiple, false));
      object.addProperty("keepOriginalOwnersWithReplace",
            JSONSerializer.parseObjectToJSON(keepOriginalOwnersWithReplace, false));
      object.addProperty("loadTagsFromDB", JSONSerializer.parseObjectToJSON(loadTagsFromDB, false));
      return object;
   }

   public void merge(Command command) {
   }

   /**
    * Returns the live list, so changes made through it alter the command itself.
    */
   public List<TagTO> getTagsToAdd() {
      return tagsToAdd;
   }

   /**
    * Stores the given reference as is; passing null leaves the getter returning null.
    */
   public void setTagsToAdd(List<TagTO> tagsToAdd) {
      this.tagsToAdd = tagsToAdd;
   }

   public List<TagTO> getTagsToRemove() {
      return tagsToRemove;
   }

   public void setTagsToRemove(List<TagTO> tagsToRemove) {
      this.tagsToRemove = tagsToRemove;
   }

   public List<MemberTO> getUsers() {
      return users;
   }

   public void setUsers(List<MemberTO> users) {
      // Unlike the other setters, this appends to the existing list instead of replacing it.
      // Calling it with two users and then with one leaves three. The caller's list itself is not
      // kept. ArrayList.addAll throws NullPointerException on a null argument.
      this.users.addAll(users);
   }

   public String getComment() {
      return comment;
   }

   public void setComment(String comment) {
      this.comment = comment;
   }

   public String getApplicationLogUser() {
      return applicationLogUser;
   }

   public void setApplicationLogUser(String applicationlogUser) {
      this.applicationLogUser = applicationlogUser;
   }

   public Date getApplicationLogDate() {
      return applicationLogDate;
   }

   public void setApplicationLogDate(Date date) {
      this.applicationLogDate = date;
   }

   public List<TagTO> getTagsToReplace() {
      return tagsToReplace;
   }

   public void setTagsToReplace(List<TagTO> tagsToReplace) {
      this.tagsToReplace = tagsToReplace;
   }

   public void setTagForMultiple(TagTO tagForMultiple) {
      this.tagForMultiple = tagForMultiple;
   }

   public TagTO getTagForMultiple() {
      return this.tagForMultiple;
   }

   public void setKeepOriginalOwnersWithReplace(boolean keepOriginalOwnersWithReplace) {
      this.keepOriginalOwnersWithReplace = keepOriginalOwnersWithReplace;
   }

   public boolean isKeepOriginalOwnersWithReplace() {
      return keepOriginalOwnersWithReplace;
   }

   public void setLoadTagsFromDB(boolean loadTagsFromDB) {
      this.loadTagsFromDB = loadTagsFromDB;
   }

   public boolean isLoadTagsFromDB() {
      return loadTagsFromDB;
   }

   @Override
   public UserTagCommandReturnValue getCommandReturnValueInstance() {
      // Each call returns a new, empty result object.
      return new UserTagCommandReturnValue();
   }
}
