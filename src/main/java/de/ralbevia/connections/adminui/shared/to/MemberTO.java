/*
 * Carries one member record, flagged as a group, a community or neither, across GWT RPC and
 * through a custom JSON format, and renders it as CSV rows and as a one-line display string.
 * getJSONMap writes each field under its own name, and initializeFromJson reads the same keys
 * back, so adding a field means changing both. toString and getMemberTOFromString form a second
 * round trip: the static parser recognises the group, community and plain formats that toString
 * emits. getHeaderForCSV and getObjectAsCSV must stay aligned column for column.
 */
package de.ralbevia.connections.adminui.shared.to;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DO Object for all members
 */
public class MemberTO extends AbstractTO implements IsSerializable, Serializable {

    /**
     * Fixed serial version for java.io.Serializable; changing it stops previously serialised
     * instances from deserialising.
     */
    private static final long serialVersionUID = 4871950923972559567L;
    /**
     * Holds the same text that getObjectAsCSV compares orgId against as a literal.
     */
    public static final String DEFAULT_ORG_ID = "employee";

    public static final String STATUS_TECHNICAL_USER = "technicalUser";
    public static final String STATUS_FOLDER = "folder";

    /**
     * Defaults to the empty string, like email, lastLogin and ldapUID, so these start non-null on
     * a new instance; initializeFromJson overwrites them with whatever the JSON holds.
     */
    private String role = "";

    private String email = "";

    private String login;

    private String memberId;

    //distinguished name
    private String dName;

    private String givenName;

    private String surname;

    private String status;

    private String profUid;

    private String manager;

    private String orgId;

    private String lastLogin = "";

    /**
     * key value pairs of features
     */
    private Map<String, String> featureMap = new HashMap<String, String>();

    /**
     * Replaced wholesale by setActivity, and by initializeFromJson only when the JSON holds an
     * array; otherwise the existing list is kept.
     */
    private List<ActivityTO> activity = new ArrayList<ActivityTO>();

    private boolean group = false;

    /**
     * setTags copies into this list rather than replacing it, so a reference obtained from getTags
     * stays live across setTags calls.
     */
    private List<TagTO> tags = new ArrayList<TagTO>();

    private String ldapUID = "";

    private HashMap<String, String> attributeMap = new HashMap<String, String>();

    private String profilePictureUrl;

    /**
     * CLONE
     */
    @Override
    public MemberTO clone() {
        // Builds a fresh instance and lets the base class fill it through copy(clone, false); if
        // that throws SharedException, the stack trace is printed and the possibly partly filled
        // instance is still returned, so callers never see the exception.
        MemberTO clone = new MemberTO();
        try {
            super.copy(clone, false);
        } catch (SharedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Serialises the base properties and then each member field under a key equal to its field
     * name. includeChildren is not forwarded, so the base map and each nested value, such as
     * activity, tags and both maps, are built with false.
     */
    @Override
    public JSONObject getJSONMap(boolean includeChildren) throws SharedException {
        JSONObject ret = super.getJSONMap(false);

        ret.addProperty("activity", JSONSerializer.parseObjectToJSON(activity, false));
        ret.addProperty("orgId", JSONSerializer.parseObjectToJSON(orgId, false));
        ret.addProperty("profUid", JSONSerializer.parseObjectToJSON(profUid, false));
        ret.addProperty("surname", JSONSerializer.parseObjectToJSON(surname, false));
        ret.addProperty("givenName", JSONSerializer.parseObjectToJSON(givenName, false));
        ret.addProperty("dName", JSONSerializer.parseObjectToJSON(dName, false));
        ret.addProperty("email", JSONSerializer.parseObjectToJSON(email, false));
        ret.addProperty("group", JSONSerializer.parseObjectToJSON(group, false));
        ret.addProperty("lastLogin", JSONSerializer.parseObjectToJSON(lastLogin, false));
        ret.addProperty("ldapUID", JSONSerializer.parseObjectToJSON(ldapUID, false));
        ret.addProperty("login", JSONSerializer.parseObjectToJSON(login, false));
        ret.addProperty("manager", JSONSerializer.parseObjectToJSON(manager, false));
        ret.addProperty("memberId", JSONSerializer.parseObjectToJSON(memberId, false));
        ret.addProperty("profilePictureUrl", JSONSerializer.parseObjectToJSON(profilePictureUrl, false));
        ret.addProperty("role", JSONSerializer.parseObjectToJSON(role, false));
        ret.addProperty("status", JSONSerializer.parseObjectToJSON(status, false));
        ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
        ret.addProperty("role", JSONSerializer.parseObjectToJSON(role, false));
        ret.addProperty("featureMap", JSONSerializer.parseObjectToJSON(featureMap, false));
        ret.addProperty("attributeMap", JSONSerializer.parseObjectToJSON(attributeMap, false));

        return ret;
    }

    /**
     * Inits the object from JSON map.
     *
     * @param json the json
     */
    @Override
    public void initializeFromJson(JSONObject json) {
        super.initializeFromJson(json);
        // Scalars are read without any type check, unlike the lists and maps below, which are each
        // guarded by an instanceof test.
        orgId = json.getProperty("orgId").getString();
        profUid = json.getProperty("profUid").getString();
        surname = json.getProperty("surname").getString();
        givenName = json.getProperty("givenName").getString();
        dName = json.getProperty("dName").getString();
        email = json.getProperty("email").getString();
        group = json.getProperty("group").getBoolean();
        lastLogin = json.getProperty("lastLogin").getString();
        ldapUID = json.getProperty("ldapUID").getString();

        login = json.getProperty("login").getString();
        manager = json.getProperty("manager").getString();
        memberId = json.getProperty("memberId").getString();
        profilePictureUrl = json.getProperty("profilePictureUrl").getString();
        role = json.getProperty("role").getString();
        status = json.getProperty("status").getString();
        role = json.getProperty("role").getString();

        JSON tagArray = json.getProperty("tags");
        // Only a JSONArray replaces the tag list; any other value leaves the current list
        // untouched, which on a new instance is the empty default. Each element is rebuilt through
        // TagTO.initializeFromJSON.
        if (tagArray instanceof JSONArray) {
            tags = new ArrayList<TagTO>();
            for (int i = 0; i < ((JSONArray) tagArray).size(); i++) {
                tags.add(TagTO.initializeFromJSON(((JSONArray) tagArray).getObject(i)));
            }
        }

        JSON memberArray = json.getProperty("activity");
        if (memberArray instanceof JSONArray) {
            activity = new ArrayList<ActivityTO>();
            for (int i = 0; i < ((JSONArray) memberArray).size(); i++) {
                activity.add((ActivityTO) ActivityTO.initializeFromJSON(((JSONArray) memberArray).getObject(i)));
            }
        }

        JSON featureMapJson = json.getProperty("featureMap");
        // Both maps are likewise replaced only when the property is a JSONObject, and the previous
        // map is kept otherwise.
        if (featureMapJson instanceof JSONObject) {
            featureMap = featureMapJson.getStringHashMap();
        }

        JSON attributeMapJson = json.getProperty("attributeMap");
        if (attributeMapJson instanceof JSONObject) {
            attributeMap = attributeMapJson.getStringHashMap();
        }

    }

    /**
     * Inits the userfrom json.
     *
     * @param json JSON
     * @return the user to
     */
    public static MemberTO initializeFromJSON(JSON json) {
        // No ___className check happens here, unlike the factories of the other TO classes: any
        // JSONObject is accepted, and anything else, including null, yields null.
        if (json instanceof JSONObject) {

            MemberTO ret = new MemberTO();
            ret.initializeFromJson((JSONObject) json);

            return ret;

        }
        return null;
    }

    /**
     * Compares display strings case-insensitively, so members with the same toString output count
     * as equal, for example the same name, email, flags and memberId. It overloads rather than
     * overrides Object.equals, so hash-based collections don't use it, and a null argument throws
     * NullPointerException.
     */
    public boolean equals(MemberTO equal) {
        return toString().toLowerCase().equals(equal.toString().toLowerCase());
    }

    /**
     * gets the CSV header
     */
    @Override
    public List<String> getHeaderForCSV() {
        // Fourteen column titles. getObjectAsCSV must add its values in exactly this order; for
        // example, Uid is filled from profUid and External ID (GUID) from memberId.
        List<String> headers = new ArrayList<String>();
        headers.add("Name");
        headers.add("Given Name");
        headers.add("Surname");
        headers.add("Email");
        headers.add("Uid");

        headers.add("Login ID");
        headers.add("External ID (GUID)");
        headers.add("Distinguished Name");
        headers.add("State");
        headers.add("External");
        headers.add("Interact with External");
        headers.add("Last Login");
        headers.add("Last Modified");
        headers.add("Description");
        return headers;
    }

    /**
     * get Object as CSV String List
     */
    @Override
    public List<String> getObjectAsCSV() {
        List<String> headers = new ArrayList<String>();
        headers.add(getName());
        headers.add(getGivenName());
        headers.add(getSurname());
        headers.add(getEmail());
        headers.add(getProfUid());

        headers.add(getLogin());
        headers.add(getMemberId());
        headers.add(getDName());
        // Deleted members are reported as inactive and all others as active.
        headers.add(isDeleted() ? "inactive" : "active");
        headers.add(isExternal() + "");
        // External members get a literal quoted dash in this column. For others, the value is
        // false when orgId is exactly employee and true for any other orgId, including null. For
        // example, a member that is not external and has orgId "other" gives "true".
        headers.add(isExternal() ? "\"-\"" : ("employee".equals(getOrgId()) ? "false" : "true"));
        headers.add(getLastLogin());
        headers.add(DateParser.longTimeToTimestamp(getLastModifiedLong()));
        headers.add(getDescription());

        return headers;
    }

    /**
     * Gets the member id.
     *
     * @return the member id
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * Gets the email.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the email.
     *
     * @param email the new email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Gets the login
     *
     * @return the login
     */
    public String getLogin() {
        return login;
    }

    /**
     * Sets the login
     *
     * @param login the new login
     */
    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * Sets the member id.
     *
     * @param memberId the new member id
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * Gets the role.
     *
     * @return the role
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the role.
     *
     * @param role the new role
     */
    public void setRole(String role) {
        this.role = role;
    }

    public List<ActivityTO> getActivity() {
        return activity;
    }

    public void setActivity(List<ActivityTO> activity) {
        this.activity = activity;
    }

    public String getDName() {
        return dName;
    }

    public void setDName(String name) {
        dName = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    /**
     * Alias for the base class uid: getUuid and setUuid read and write the same value as getUid
     * and setUid.
     */
    public String getUuid() {
        return getUid();
    }

    public void setUuid(String uuid) {
        setUid(uuid);
    }

    public Map<String, String> getFeatureMap() {
        return featureMap;
    }

    public void setFeatureMap(Map<String, String> featureMap) {
        this.featureMap = featureMap;
    }

    /**
     * @return the tags
     */
    public List<TagTO> getTags() {
        return tags;
    }

    /**
     * @param tags the tags to set
     */
    public void setTags(List<TagTO> tags) {
        // Copies the entries into the existing list instead of storing the argument, so later
        // changes to the caller's list don't show here. A null argument throws
        // NullPointerException from addAll after the list has already been cleared.
        this.tags.clear();
        this.tags.addAll(tags);
    }

    /**
     * Produces one of three formats, checked in the order group, community, plain. They look like
     * "Team (group) [7]", "Club (community) [c1]" (which uses uid) and "Ann [m] {42}". A plain
     * member shows inactive in place of the email when deleted, and (external) is inserted right
     * after the closing bracket. getMemberTOFromString parses these formats back.
     */
    @Override
    public String toString() {
        return (isGroup() ? getName() + " (group)" + (getMemberId() == null ? "" : " [" + getMemberId() + "]")
                : (isCommunity() ? getName() + " (community)" + (getUid() == null ? "" : " [" + getUid() + "]")
                : getName() + " [" + (!isDeleted() ? email : "inactive") + "]" + (isExternal() ? "(external)" : "") + " {"
                + memberId + "}"));
    }

    /**
     * Parses the strings that toString emits. Name, email and memberId default to empty, so any
     * part missing from the string stays non-null. memberString must not be null.
     */
    public static MemberTO getMemberTOFromString(String memberString) {
        MemberTO ret = new MemberTO();
        // defaults
        ret.setName("");
        ret.setEmail("");
        ret.setMemberId("");

        // The external flag is detected anywhere in the string, independently of the branch taken
        // below.
        if (memberString.contains("(external)")) {
            ret.setExternal(true);
        }

        // Group and community strings set both memberId and uid from the first bracketed text. For
        // example, "Team (group) [7]" gives name Team, memberId 7 and uid 7.
        if (memberString.contains("(group)")) {
            ret.setGroup(true);
            int groupIndex = memberString.indexOf("(group)");
            ret.setName(memberString.substring(0, groupIndex).trim());
            if (memberString.contains("[")) {
                ret.setMemberId(memberString.substring(memberString.indexOf('[') + 1, memberString.indexOf(']')));
                ret.setUid(ret.getMemberId());
            }
        } else if (memberString.contains("(community)")) {
            ret.setCommunity(true);
            ret.setName(memberString.substring(0, memberString.indexOf("(community)")).trim());
            if (memberString.contains("[")) {
                ret.setMemberId(memberString.substring(memberString.indexOf('[') + 1, memberString.indexOf(']')));
                ret.setUid(ret.getMemberId());
            }
        } else {
            // Plain format: the name is taken from before '[', the memberId from the braces if
            // present, and the email from the brackets. "Ann [m] {42}" yields name Ann, email m
            // and memberId 42, while "Ann [inactive] {42}" marks the member deleted and leaves the
            // email empty.
            if (memberString.contains("[")) {
                String name = memberString.substring(0, memberString.indexOf('[')).trim();
                ret.setName(name);
                String guid = memberString.contains("{") ? memberString.substring(memberString.indexOf('{') + 1, memberString.indexOf('}')) : "";
                ret.setMemberId(guid);
                String mail = memberString.substring(memberString.indexOf('[') + 1, memberString.indexOf(']'));
                if (memberString.contains("[inactive]")) {
                    ret.setDeleted(true);
                } else {
                    ret.setEmail(mail);
                }
            } else {
                // Without brackets, the whole string serves as both name and email.
                ret.setName(memberString);
                ret.setEmail(memberString);
            }
        }

        return ret;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getLdapUID() {
        return ldapUID;
    }

    public void setLdapUID(String ldapUID) {
        this.ldapUID = ldapUID;
    }

    public void setAttributeMap(HashMap<String, String> attributeMap) {
        this.attributeMap = attributeMap;
    }

    public HashMap<String, String> getAttributeMap() {
        return attributeMap;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isGroup() {
        return group;
    }

    public void setProfUid(String profUid) {
        this.profUid = profUid;
    }

    public String getProfUid() {
        return profUid;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Builds name[email](inactive) with no separating spaces, for example "Ann[m]", or
     * "Ann[m](inactive)" for a deleted member; the bracket part is dropped when email is null.
     */
    public String toOriginallyPostedByString() {
        return getName() + (email == null ? "" : "[" + email + "]") + (isDeleted() ? "(inactive)" : "");
    }

}
