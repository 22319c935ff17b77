/*
 * A transfer object for a wiki that GWT RPC and Java serialization can both carry. It holds
 * members, tags, role settings for all authenticated and anonymous users, a storage policy with
 * sizes, and a tree of WikiPageTO pages. WikiPageTO is a subtype, so pages reuse much of this
 * code. Pages are attached through addChild, which links each page back to this wiki; rendering,
 * cloning, sorting, time estimates, counting and name collection then recurse down the tree.
 * getJSONMap and initializeFromJson form a JSON round trip over the same keys. The static
 * initializeFromJSON uses the "___className" property to choose whether a WikiTO or a WikiPageTO
 * is built.
 */
package de.ralbevia.connections.adminui.shared.to.wikis;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.to.AbstractChildrenTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSON;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONArray;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class WikiTO extends AbstractChildrenTO<WikiPageTO> implements IsSerializable, Serializable{
	
	private static final long serialVersionUID = -134800267014568516L;

	public static final String ROLE_ALL = "";
	public static final String ROLE_CREATOR = "creator";
	public static final String ROLE_MANAGER = "manager";
	public static final String ROLE_READER = "reader";
	public static final String ROLE_EDITOR = "editor";
	public static final String TYPE_ALL = "";
	public static final String TYPE_WIKI = "w";
	public static final String TYPE_COMMUNITY = "c";
	
	private List<MemberTO> members = new ArrayList<MemberTO>();
	private List<TagTO> tags = new ArrayList<TagTO>();
	
	/**
	 * The setters turn null into an empty string, but initializeFromJson assigns these fields
	 * directly, so getMembers checks for both null and empty before adding technical entries.
	 */
	private String roleAnonymous = "";
	private String roleAllAuthenticated = "";
	
	String themeName;
	
	/**
	 * These totals are stored as given and carried through JSON; no method here recomputes them
	 * from the page tree.
	 */
	private int totalNumberChildren = 0;
	private int totalNumberComments = 0;
	private int totalNumberAttachments = 0;
	
	/**
	 * The community or owner container this wiki belongs to.
	 */
	String externalContainerId;
	
	/**
	 * This field is a kind of e.g internal and naming reference field for the wiki
	 */
	String label;
	
	/**
	 * getChildren returns this list itself rather than a copy, so sortChildrenByPosition and
	 * addChild change the list that callers hold.
	 */
	private List<WikiPageTO> wikisChildren = new ArrayList<WikiPageTO>(); 
	
	/**
	 * The file used to import the wiki content.
	 */
	private FileTO contentImportFile;

	String ownerUserId;
	
	private String type;

	String externalInstanceId;

	String policyId;

	private String maximumSize;
	
	private PolicyTO policyTO;

	private String size;
	
	

	public String toString() {
		return getName() + " (" + getUid() + ")";
	}
	
	

	public String toHtmlStringIncludingChildren(){
		return toHtmlStringIncludingChildren(false,false,false);
	}
	public List<WikiPageTO> getChildren(){
		return wikisChildren;
	}
	
	/**
	 * Builds the HTML by string concatenation: toString first, then a tag list, then a nested list
	 * in which each page renders itself with only the comment and attachment flags. After that
	 * come the member, role and community lines.
	 */
	public String toHtmlStringIncludingChildren(boolean showComments, boolean showAttachments, boolean showMembers){
		
		String ret = toString();
		
		if(tags.size() > 0){
			ret += "<br/><b>Tags: </b><ul>";
			for (TagTO tag : tags) {
				ret += "<li>"+tag.getName()+"</li>";
			}
			ret += "</ul>";
		}
		
		if(getChildren().size() > 0){
			ret += "<ul>";
			for (WikiPageTO child : getChildren()) {
				ret += "<li>"+child.toHtmlStringIncludingChildren(showComments, showAttachments)+"</li>";
			}
			ret += "</ul>";
		}
		
		// Pages run this same method, and returning here keeps member, role and community lines
		// off every page; only the wiki itself shows them.
		if(this instanceof WikiPageTO){
			return ret;
		}
		
		if(showMembers){
			
			if(members.size() > 0){
				ret += "<br/><b>Members:</b><ul>";
				for (MemberTO member : members) {
					ret += "<li>"+member+" - "+member.getRole()+"</li>";
				}
				ret += "</ul>";
			}
			
			ret += "<br/><b>All authenticated: "+getRoleAllAuthenticated()+"</b>";
			ret += "<br/><b>Anonymous: "+getRoleAnonymous()+"</b>";
			
		}
		ret += "<br/><b>Community wiki? "+isCommunity()+"</b>";
		
		return ret;
		
	}
	

	/**
	 * Copies this object's state into a fresh WikiTO through copy(clone, false), then, if asked,
	 * clones each page recursively. If a SharedException is thrown, it is printed and the partly
	 * filled clone is still returned.
	 */
	public WikiTO clone(boolean includeChildren){
		WikiTO clone = new WikiTO();
		
		try {
			this.copy(clone, false);
			if(includeChildren){
				for (WikiPageTO p : this.getChildren()) {
					WikiPageTO pclone = p.clone(includeChildren);
					//addChild also sets the wiki on the cloned page
					clone.addChild(pclone);
				}
			}
		} catch (SharedException e) {
			e.printStackTrace();
		}
		
		return clone;
	}
	
	/**
	 * One request is counted for the wiki itself, plus each page's own estimate. Example: 200 ms
	 * per request with pages estimating 300 and 500 gives 200 + 300 + 500 = 1000. The flags and
	 * the timeout are only passed down to the pages.
	 */
	public long estimeatePostingTime(boolean postComments, boolean postAttachments, int millisecondsPerRestRequest, int timeoutMilliseconds){
		
		long ret = millisecondsPerRestRequest;
		
		for (WikiPageTO child : this.getChildren()) {
			ret += child.estimeatePostingTime(postComments, postAttachments, millisecondsPerRestRequest, timeoutMilliseconds);
		}
		
		return ret;
		
	}

	@Override
	public JSONObject getJSONMap(boolean includeChildren) throws SharedException{
		// Adds this class's fields to the superclass map, each serialized with
		// parseObjectToJSON(value, false). The key names must match the ones initializeFromJson
		// reads back.
		JSONObject ret = super.getJSONMap(includeChildren);
		
		ret.addProperty("size", JSONSerializer.parseObjectToJSON(size, false));
		ret.addProperty("policyTO", JSONSerializer.parseObjectToJSON(policyTO, false));
		
		ret.addProperty("maximumSize", JSONSerializer.parseObjectToJSON(maximumSize, false));
		ret.addProperty("policyId", JSONSerializer.parseObjectToJSON(policyId, false));
		ret.addProperty("externalInstanceId", JSONSerializer.parseObjectToJSON(externalInstanceId, false));
		ret.addProperty("ownerUserId", JSONSerializer.parseObjectToJSON(ownerUserId, false));
		ret.addProperty("externalContainerId", JSONSerializer.parseObjectToJSON(externalContainerId, false));
		ret.addProperty("themeName", JSONSerializer.parseObjectToJSON(themeName, false));
		ret.addProperty("label", JSONSerializer.parseObjectToJSON(label, false));
		ret.addProperty("tags", JSONSerializer.parseObjectToJSON(tags, false));
		ret.addProperty("members", JSONSerializer.parseObjectToJSON(members, false));
		
		ret.addProperty("roleAllAuthenticated", JSONSerializer.parseObjectToJSON(roleAllAuthenticated, false));
		ret.addProperty("roleAnonymous", JSONSerializer.parseObjectToJSON(roleAnonymous, false));
		ret.addProperty("type", JSONSerializer.parseObjectToJSON(type, false));
		ret.addProperty("contentImportFile", JSONSerializer.parseObjectToJSON(contentImportFile, false));
		ret.addProperty("totalNumberAttachments", JSONSerializer.parseObjectToJSON(totalNumberAttachments, false));
		ret.addProperty("totalNumberChildren", JSONSerializer.parseObjectToJSON(totalNumberChildren, false));
		ret.addProperty("totalNumberComments", JSONSerializer.parseObjectToJSON(totalNumberComments, false));
		
		// Without children the "wikisChildren" key is absent, so reading this map back leaves the
		// receiver's existing page list untouched.
		if(includeChildren){
			ret.addProperty("wikisChildren", JSONSerializer.parseObjectToJSON(wikisChildren, false));
		}

		return ret;
	}
	
	@Override
	public void initializeFromJson(de.ralbevia.connections.adminui.shared.utils.JSONSerializer.JSONObject json) {
		// Scalar fields are overwritten from their keys. The tags, pages and members lists are
		// replaced only when their property is a JSONArray; otherwise the current lists stay.
		super.initializeFromJson(json);
		
		size = json.getProperty("size").getString();
		maximumSize = json.getProperty("maximumSize").getString();
		
		policyId = json.getProperty("policyId").getString();
		externalInstanceId = json.getProperty("externalInstanceId").getString();
		
		ownerUserId = json.getProperty("ownerUserId").getString();
		externalContainerId = json.getProperty("externalContainerId").getString();
		themeName = json.getProperty("themeName").getString();
		roleAllAuthenticated = json.getProperty("roleAllAuthenticated").getString();
		roleAnonymous = json.getProperty("roleAnonymous").getString();
		label = json.getProperty("label").getString();
		
		totalNumberComments = json.getProperty("totalNumberComments").getInt();
		totalNumberChildren = json.getProperty("totalNumberChildren").getInt();
		totalNumberAttachments = json.getProperty("totalNumberAttachments").getInt();
		
		type = json.getProperty("type").getString();
		contentImportFile = FileTO.initializeFromJSON(json.getProperty("contentImportFile"));
		
		JSON tagArray = json.getProperty("tags");
		if(tagArray != null && tagArray instanceof JSONArray){
			tags = new ArrayList<TagTO>();
			for (int i = 0; i < ((JSONArray)tagArray).size(); i++) {
				tags.add(TagTO.initializeFromJSON(((JSONArray)tagArray).getObject(i))); 
			}
		}
		
		JSON childrenArray = json.getProperty("wikisChildren");
		if(childrenArray instanceof JSONArray){
			// Pages are added through addChild rather than straight into the list, so each rebuilt
			// page gets its wiki back reference set to this object.
			wikisChildren = new ArrayList<WikiPageTO>();
			for (int i = 0; i < ((JSONArray)childrenArray).size(); i++) {
				addChild(WikiPageTO.initializeFromJSON(((JSONArray)childrenArray).getObject(i))); 
			}
		}

		// The local variable shadows the field, hence this.policyTO. Assigning directly instead of
		// calling setPolicyTO keeps policyId and maximumSize as read from their own keys.
		JSON policyTO = json.getProperty("policyTO");
		this.policyTO = PolicyTO.initializeFromJSON(policyTO);
		
		JSON memberArray = json.getProperty("members");
		if(memberArray instanceof JSONArray){
			members = new ArrayList<MemberTO>();
			for (int i = 0; i < ((JSONArray)memberArray).size(); i++) {
				members.add(MemberTO.initializeFromJSON(((JSONArray)memberArray).getObject(i))); 
			}
		}
		
	}

	
	
	/**
	 * Matches on memberId, ignoring case, and stops at the first hit. An empty member list gives
	 * false.
	 */
	public boolean containsMember(MemberTO member) {
		for (MemberTO m : members) {
			if(m.getMemberId().equalsIgnoreCase(member.getMemberId())){
				return true;
			}
		}
		return false;
	}

	public void addTag(TagTO tag){
		tags.add(tag);
	}



	public PolicyTO getPolicyTO() {
		return policyTO;
	}



	/**
	 * A non-null policy overwrites policyId and maximumSize from its uid and maximum size. A null
	 * policy clears only this field and leaves both of them as they were.
	 */
	public void setPolicyTO(PolicyTO policyTO) {
		this.policyTO = policyTO;
		
		if(policyTO != null){
			setPolicyId(policyTO.getUid());
			setMaximumSize(policyTO.getMaximumSize());
		}
	}
	
	/**
	 * Returns a new list containing the members.
	 * 
	 * @param addAuthenticated can be used to add the all authenticated and anonymous roles also to the list.
	 */
	public List<MemberTO> getMembers(boolean addAuthenticated){
		
		// The list is copied so that adding technical entries never changes the stored members;
		// the MemberTO objects themselves are shared with the stored list.
		List<MemberTO> ret = new ArrayList<MemberTO>(members);
		
		if(addAuthenticated){
			if(roleAllAuthenticated != null && !roleAllAuthenticated.isEmpty()){
				//Technical member object
				MemberTO anon = new MemberTO();
				// Random uuid and memberId values make each technical entry distinct and new on
				// every call, so containsMember will not match them against real members.
				anon.setName("All Authenticated");
				anon.setUuid(Math.random()+"");
				anon.setEmail(" - Wikis role - ");
				anon.setMemberId(Math.random()+"");
				anon.setRole(roleAllAuthenticated);
				anon.setStatus("technicalUser");
				ret.add(anon);
			}
				
			if(roleAnonymous != null && !roleAnonymous.isEmpty()){
				//Technical member object
				MemberTO anon = new MemberTO();
				anon.setName("Anonymous");
				anon.setUuid(Math.random()+"");
				anon.setMemberId(Math.random()+"");
				anon.setEmail(" - Wikis role - ");
				anon.setRole(roleAnonymous);
				anon.setStatus("technicalUser");
				ret.add(anon);
			}
		}
		
		return ret;
	}



	/**
	 * Stores the given list itself; later addMember calls add to the caller's list.
	 */
	public void setMembers(List<MemberTO> members) {
		this.members = members;
	}



	public String getThemeName() {
		return themeName;
	}



	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	
	/**
	 * Translation to description
	 */
	public String getSummary(){
		return getDescription();
	}


	
	/**
	 * Translation to description
	 */
	public void setSummary(String summary){
		setDescription(summary);
	}


	public String getExternalContainerId() {
		return externalContainerId;
	}



	public void setExternalContainerId(String externalContainerId) {
		this.externalContainerId = externalContainerId;
	}



	public String getLabel() {
		return label;
	}



	public void setLabel(String label) {
		this.label = label;
	}



	public String getOwnerUserId() {
		return ownerUserId;
	}



	public void setOwnerUserId(String ownerUserId) {
		this.ownerUserId = ownerUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExternalInstanceId() {
		return externalInstanceId;
	}

	public void setExternalInstanceId(String externalInstanceId) {
		this.externalInstanceId = externalInstanceId;
	}
	
	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}
	
	@Override
	public List<String> getHeaderForCSV() {
		// Appends six columns after the superclass header; their order must match the values
		// appended in getObjectAsCSV.
		List<String> stringBuffer = super.getHeaderForCSV();
		stringBuffer.add("used size");
		stringBuffer.add("maximum size");
		stringBuffer.add("label");
		stringBuffer.add("external container id");
		stringBuffer.add("external instance id");
		stringBuffer.add("url");
		return stringBuffer;
	}
	@Override
	public List<String> getObjectAsCSV() {
		List<String> stringBuffer = super.getObjectAsCSV();
		// Sizes are written in MB through PolicyTO.convertToMB, in the same column order as
		// getHeaderForCSV.
		stringBuffer.add(this.getSizeStringWithMB());
		stringBuffer.add(this.getMaximumSizeStringWithMB());
		stringBuffer.add(this.getLabel());
		stringBuffer.add(this.getExternalContainerId());
		stringBuffer.add(this.getExternalInstanceId());
		stringBuffer.add(this.getConnectionsUrl());
		return stringBuffer;
	}

	
	/**
	 * A relative path built from the uid alone; no host is included.
	 */
	public String getConnectionsUrl(){
		return "/wikis/home/wiki/"+this.getUid();
	}

	public void setMaximumSize(String maximumSize) {
		this.maximumSize = maximumSize;
	}



	public String getMaximumSize() {
		return maximumSize;
	}



	public void setSize(String size) {
		this.size = size;
	}



	public String getSize() {
		return size;
	}
	

	
	/**
	 * Size and maximum size are kept as strings; conversion and the percentage are left to
	 * PolicyTO.
	 */
	public String getSizeStringWithMB(){
		return PolicyTO.convertToMB(size);
	}

	public String getMaximumSizeStringWithMB(){
		return PolicyTO.convertToMB(this.maximumSize);
	}
	
	public String getPercentUsed(){
		return PolicyTO.calcPercentUsed(size, maximumSize);
	}
	
	public void sortChildrenByPosition(){
		// Sorts ascending by position, in place, then recurses into each page. Example: positions
		// 3 and 1 give 3 - 1 = 2, so the page at position 1 comes first.
		Collections.sort(getChildren(), new Comparator<WikiPageTO>() {
			public int compare(WikiPageTO object1, WikiPageTO object2) {
				return object1.getPosition() - object2.getPosition();
			}
		});
		for (WikiPageTO child : getChildren()) {
			child.sortChildrenByPosition();
		}
	
	}



	/**
	 * Collects the names of every page at any depth; pages with the same name anywhere in the tree
	 * give a single entry.
	 */
	public HashSet<String> getAllPagesNameMap() {
		HashSet<String> ret = new HashSet<String>();
		for (WikiPageTO p : this.getChildren()) {
			ret.add(p.getName());
			ret.addAll(p.getAllPagesNameMap());
		}
		return ret;
	}



	/**
	 * A null child is still added to the list, but only a non-null page gets this wiki set as its
	 * owner.
	 */
	public void addChild(WikiPageTO child) {
		wikisChildren.add(child);
		if(child != null){
			child.setWiki(this);
		}
	}



	public void setTags(List<TagTO> tags) {
		this.tags = tags;
	}
	public List<TagTO> getTags() {
		return tags;
	}



	public void setRoleAnonymous(String roleAnonymous) {
		// Null is stored as an empty string, which getMembers treats as no role.
		this.roleAnonymous = roleAnonymous == null ? "" : roleAnonymous;
	}



	public String getRoleAnonymous() {
		return roleAnonymous;
	}



	/**
	 * Same null handling as setRoleAnonymous.
	 */
	public void setRoleAllAuthenticated(String roleAllAuthenticated) {
		this.roleAllAuthenticated = roleAllAuthenticated == null ? "" : roleAllAuthenticated;
	}



	public String getRoleAllAuthenticated() {
		return roleAllAuthenticated;
	}



	public void addMember(MemberTO member) {
		members.add(member);
	}

	public FileTO getContentImportFile() {
		return contentImportFile;
	}

	public void setContentImportFile(FileTO contentImportFile) {
		this.contentImportFile = contentImportFile;
	}

	/**
	 * Flattens the whole page tree into one set: each direct page, then everything below it.
	 */
	public HashSet<WikiPageTO> getAllChildren() {
		HashSet<WikiPageTO> ret = new HashSet<WikiPageTO>();
		for (WikiPageTO p : this.getChildren()) {
			ret.add(p);
			ret.addAll(p.getAllChildren()); 
		}
		return ret;
	}

	/**
	 * Each page counts itself plus all its descendants. Example: two pages, one with three
	 * subpages, gives (3 + 1) + (0 + 1) = 5.
	 */
	public int getChildrenCountAllChildren() {
		int ret = 0;

		for (WikiPageTO page : this.getChildren()) {
			ret += page.getChildrenCountAllChildren() + 1;
		}

		return ret;
	}
	
	/**
	 * Returns null when the JSON is not an object or when "___className" names neither class. The
	 * match is against fully qualified class names, and the chosen instance then fills itself from
	 * the same object.
	 */
	public static WikiTO initializeFromJSON(JSON object) {
		if(object instanceof JSONObject){
			
			String className = ((JSONObject)object).getProperty("___className").getString();
			WikiTO ret;
			if(WikiTO.class.getName().equals(className)){
				ret = new WikiTO();
			}else if(WikiPageTO.class.getName().equals(className)){
				ret = new WikiPageTO();
			}else{
				return null;
			}
			
			ret.initializeFromJson((JSONObject) object);
			return ret;
			
		}else{
			return null;
		}
	}
	
	public int getTotalNumberChildren() {
		return totalNumberChildren;
	}



	public void setTotalNumberChildren(int totalNumberChildren) {
		this.totalNumberChildren = totalNumberChildren;
	}



	public int getTotalNumberComments() {
		return totalNumberComments;
	}



	public void setTotalNumberComments(int totalNumberComments) {
		this.totalNumberComments = totalNumberComments;
	}



	public int getTotalNumberAttachments() {
		return totalNumberAttachments;
	}



	public void setTotalNumberAttachments(int totalNumberAttachments) {
		this.totalNumberAttachments = totalNumberAttachments;
	}



	/**
	 * Stores the list as given without setting each page's wiki back reference, unlike addChild
	 * and initializeFromJson.
	 */
	public void setChildren(List<WikiPageTO> children) {
		this.wikisChildren = children;
	}



}
