/*
 * Reads Activities nodes and member profiles through the injected JPA EntityManager and turns them
 * into transfer objects. getNodeDetails looks up one node and converts it with
 * parseOaNodeToAbstractTO. It then adds ACL members and tags for activities, file bytes for type 6
 * attachments, or the full description text for other nodes. getActivityNodes converts every node
 * changed after a timestamp inside activities of one kind. getActivityUrl turns a converted node
 * back into a link string. File content is read from the directory that SystemInfo reports for
 * ACTIVITIES_CONTENT_DIR.
 */
package de.ralbevia.connections.adminui.connectionsmodel.service.intrafind;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.impl.ActivitiesModelServiceImpl;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaContentref;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaMemberprofile;
import de.ralbevia.connections.adminui.openjpa.connectionsmodel.activities.OaNode;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.TagTO;
import de.ralbevia.connections.adminui.shared.to.activities.AbstractActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityAttachmentTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEmailTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityEntryTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityNodeTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityReplyTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivitySectionTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityToDoTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntrafindActivitiesModelService {

	/**
	 * The container injects this for the "activities" unit, and every query and lookup in this
	 * class goes through it.
	 */
	@PersistenceContext(unitName="activities")
	protected EntityManager em;

	protected static Log log = LogFactory.getLog(ActivitiesModelServiceImpl.class);

	/**
	 * Throws FileNotFoundException, an IOException, when no node has the UUID, so callers treat a
	 * missing node like a missing file.
	 */
	public AbstractActivityTO getNodeDetails(String nodeUuid) throws IOException {
		log.trace("entering("+nodeUuid+")");
		OaNode node = em.find(OaNode.class, nodeUuid);
		if (node == null) {
			log.info("Did not find activity " + nodeUuid);
			throw new FileNotFoundException("Could not find an activity node with ID '"+nodeUuid+"'");
		}

		// Only the subtype chosen during parsing decides which enrichment below runs.
		AbstractActivityTO ret = parseOaNodeToAbstractTO(node);
		if (ret instanceof ActivityTO) {

			((ActivityTO)ret).setAssignedMembers(getMembersForActivity(nodeUuid));
			ret.setTags(getTagsForActivity(nodeUuid));
		}
		else if (ret instanceof ActivityAttachmentTO) {
			// Only type 6 loads file bytes; parsing also forces type 6 for "activities/file(s)"
			// node types, while other attachment types keep just their bookmark URL.
			switch(((ActivityAttachmentTO)ret).getType()) {
			case 6 :{
				((ActivityAttachmentTO)ret).setByteContent(loadActivityNodeContent((ActivityNodeTO)ret));
				break;
			}
			default:
				break;
			}
		}
		else {
			//activity entry
			if (ret.getMoreDescriptionUuid() != null && !ret.getMoreDescriptionUuid().isEmpty()) {
				// Any exception from the content directory, the file or the decoding is caught
				// below, so the node is still returned.
				try {

					byte content[] = loadActivityNodeContent((ActivityNodeTO)ret);
					ByteArrayOutputStream out = new ByteArrayOutputStream(content.length);
					out.write(content);

					// The stored content is UTF-8, whatever the platform default charset is. If
					// loading fails, the content stays the description set during parsing.
					ret.setContent(out.toString("UTF-8"));
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					log.error("Could not load the entire content of node "+ret+": "+e.getMessage()+
							". Only the first 2048 characters of the node content are posted.");
				}
			}
		}
		log.trace("leaving");
		return ret;
	}


	/**
	 * @param community set this parameter to TRUE if you want to get ONLY community related activities and entries
	 * @param lastModifiedDate All the activities that have been modified AFTER the passed date will be returned
	 */
	public List<AbstractActivityTO> getActivityNodes(boolean community, long lastModifiedDate) {
		// Results contain every node whose owning activity has the requested type, not only the
		// activity nodes themselves.
		log.trace("entering("+community+","+new Date(lastModifiedDate)+")");

		// When community is true, both community activity types match through IN; otherwise only
		// the plain activity type matches.
		String activityType = community?" in ('application/community_activity', 'application/explicit_membership_community_activity')":" ='application/activity'";
		// The self-join pairs each node with the node its activityUuid points to and also returns
		// that activity's type. The comparison is strict: with lastModifiedDate 1000, a node whose
		// lastmod is exactly 1000 ms is left out.
		String sqlString = "SELECT n, act.nodetype FROM OaNode n, OaNode act WHERE n.activityUuid = act.nodeuuid and act.nodetype "
				+ activityType
			    + " and n.lastmod > :lastMod";

		log.trace("sqlString: "+sqlString);
		Query query = em.createQuery(sqlString);
		// TIMESTAMP keeps the time of day and milliseconds, not just the date, in the comparison.
		query.setParameter("lastMod", new Date(lastModifiedDate), TemporalType.TIMESTAMP);

		List<AbstractActivityTO> ret = new ArrayList<>();
		List<Object[]> result = query.getResultList();
		for (Object[] o : result) {
			OaNode node = (OaNode)o[0];
			AbstractActivityTO act = parseOaNodeToAbstractTO(node);
			ret.add(act);

			// Concatenating with "" turns a null type into the text "null" instead of throwing.
			String nodetype = o[1]+"";
			// Parsing flags only activity nodes as community, so entries, sections and attachments
			// get the flag from their activity's type here.
			if (nodetype.equals("application/community_activity") ||
				nodetype.equals("application/explicit_membership_community_activity"))
				act.setCommunity(true);
		}

		log.trace("leaving "+ret.size());
		return ret;
	}

	/**
	 * Returns null for a null profile, so creator, modifier and assignee fields can end up null.
	 */
	private static MemberTO parseOaMemberProfileToMemberTO(OaMemberprofile member) {
		if (member == null) return null;
		MemberTO ret = new MemberTO();
		ret.setName(member.getMemberdisp());
		ret.setMemberId(member.getExid());
		ret.setEmail(member.getEmail());
		ret.setUuid(member.getMemberid());
		ret.setOrgId(member.getOrgId());
		ret.setExternal(member.isExternal());
		// State 1 is read as deleted; any other value counts as not deleted.
		ret.setDeleted(member.getState()==1);

		if (member.getDynamic() == 0) {
			ret.setStatus("technicalUser");
		}
		// A member ID shorter than 32 characters also marks a technical user; for example "admin"
		// (5 characters) does, even with a non-zero dynamic flag. Otherwise the status is left
		// unset.
		if (ret.getMemberId() != null && ret.getMemberId().length() < 32) {
			ret.setStatus("technicalUser");
		}
		return ret;
	}

	/**
	 * The node family is checked first: 0 gives an activity and 2 gives an attachment. All other
	 * families are dispatched by node type, and unknown types fall back to an entry that carries a
	 * marker text.
	 */
	private static AbstractActivityTO parseOaNodeToAbstractTO(OaNode node) {
		AbstractActivityTO ret = null;

		if (node.getNodefamily() == 0) {
			//activity node
			ret = new ActivityTO();

			String nodetype = node.getNodetype();
			((ActivityTO)ret).setType(nodetype);
			if (nodetype.equals("application/community_activity") ||
					nodetype.equals("application/explicit_membership_community_activity"))
				ret.setCommunity(true);
			// An isinternal value of 0 marks the activity as external; any other value marks it
			// internal.
			ret.setExternal(node.getIsinternal() == 0);
		}
		else if (node.getNodefamily() == 2) {
			//attachment
			ret = new ActivityAttachmentTO();

			((ActivityAttachmentTO)ret).setNodeAlias(node.getNodealias());
			((ActivityAttachmentTO)ret).setType(node.getCompletestat());
			((ActivityAttachmentTO)ret).setAssignedTo(parseOaMemberProfileToMemberTO(node.getAssignedto()));

			// The attachment type is the raw completestat value, and only types 4 and 6 copy the
			// content URI as a bookmark URL.
			if (node.getCompletestat() == 4 ||
				node.getCompletestat() == 6) {
				((ActivityAttachmentTO)ret).setBookmarkUrl(node.getCuri());
			}
		}
		else if (node.getNodetype().equals("activities/entry")) {
			ret = new ActivityEntryTO();
		}
		else if (node.getNodetype().equals("activities/section")) {
			ret = new ActivitySectionTO();
		}
		else if (node.getNodetype().equals("activities/task")) {
			ret = new ActivityToDoTO();
			// A single assignee profile is converted; a "multipeople" task gets a null placeholder
			// instead, so readers of getAssignedTo must allow null entries.
			if (node.getAssignedto() != null) {
				log.trace("string: " + node.getAssignedToString());
				((ActivityToDoTO)ret).getAssignedTo().add(parseOaMemberProfileToMemberTO(node.getAssignedto()));
			} else if (node.getAssignedToString() != null && node.getAssignedToString().contains("multipeople")) {
				log.trace("Found MULTIPEOPLE TODO!!!");
				((ActivityToDoTO)ret).getAssignedTo().add(null);
			}
			log.trace("TODO " + node.getName() + ", assignedToString: '" + node.getAssignedToString() + "'");
		}
		else if (node.getNodetype().equals("activities/reply")) {
			ret = new ActivityReplyTO();
		}
		else if (node.getNodetype().equals("activities/files") ||
				 node.getNodetype().equals("activities/file")) {
			// File node types become download attachments regardless of completestat, which the
			// type 6 checks in getNodeDetails and getActivityUrl rely on.
			ret = new ActivityAttachmentTO();
			((ActivityAttachmentTO)ret).setNodeAlias(node.getNodealias());
			((ActivityAttachmentTO)ret).setType((byte) 6);
			((ActivityAttachmentTO)ret).setBookmarkUrl(node.getCuri());
		}
		else if (node.getNodetype().equals("activities/email")) {
			ret = new ActivityEmailTO();
		}
		else if (node.getNodetype().equals("application/activitynode+template")) {
			//ignore, we're not interested in those
			return new ActivityEntryTO();
		}
		else if ("boards/meta".equals(node.getNodetype())) {
			// Board metadata is treated as a community section, but no other board-specific fields
			// are copied.
			ret = new ActivitySectionTO();
			ret.setCommunity(true);
			//TODO: Process values like completed, duedate and assignedto
		}
		else {
			log.error("Unknown node type: "+node.getNodeuuid()+" - "+ node.getNodetype());
			// Unknown types are logged and still returned, so one odd node does not break a batch
			// in getActivityNodes.
			ret = new ActivityEntryTO();	//unknown node types are treated as activity entries
			((ActivityEntryTO)ret).setUnknown("Unknown nodetype " + node.getNodetype());
		}


		// Template nodes returned earlier skip all copying below, so their object has no name, UID
		// or dates.
		ret.setName(node.getName());

		// A non-null value here makes getNodeDetails replace the short description with the full
		// stored text.
		ret.setMoreDescriptionUuid(node.getDescCrefUuid());
		ret.setUid(node.getNodeuuid());
		// A null description becomes "", so content is never null after parsing.
		ret.setContent(node.getDescription()==null?"":node.getDescription());
		// Every non-activity result is cast to ActivityNodeTO. The node's own content reference
		// wins, and the description reference is the fallback. Its store URI becomes the file URL
		// that loadActivityNodeContent resolves against the content directory.
		if(!(ret instanceof ActivityTO)) {
			((ActivityNodeTO)ret).setPosition(node.getNposition());
			OaContentref c = node.getOaContent();
			if(c == null) c = node.getDescCref();
			if(c != null) {
				((ActivityNodeTO)ret).setFileUrl(c.getStoreUri());
				((ActivityNodeTO)ret).setMimeType(c.getMimeType());
			}
		}

		if  (node.getDuedate() != null) {
			ret.setDueDate(node.getDuedate().getTime());
		}

		ret.setPrivate(node.getIsprivate()==1);
		ret.setTemplate(node.getIspattern()==1);
		ret.setDeleted(node.getIsdeleted()==1);
		ret.setOrgId(node.getOrgId());

		// The parent is only a placeholder section holding the UID, and getActivityUrl reads it
		// for link attachments.
		if (node.getParentUuid() != null) {
			ActivityNodeTO parent = new ActivitySectionTO();
			parent.setUid(node.getParentUuid());
			((ActivityNodeTO)ret).setParent(parent);
		}

		ret.setCreator(parseOaMemberProfileToMemberTO(node.getCreatedby()));
		if (node.getCreated() != null) {
			ret.setCreationDateLong(node.getCreated().getTime());
		}

		// completestat also feeds the attachment type above, so an attachment whose type is 1 also
		// reads as completed.
		ret.setCompleted(node.getCompletestat()==1);
		if (node.getLastmod() != null) {
			ret.setLastModifiedLong(node.getLastmod().getTime());
		}
		ret.setModifier(parseOaMemberProfileToMemberTO(node.getLastmodby()));

		((ActivityNodeTO)ret).setOriginalActivityUuid(node.getActivityUuid());

		return ret;
	}

	/**
	 * Each ACL entry on the node is joined to its member profile. DISTINCT covers the role too, so
	 * a member with two roles appears twice.
	 */
	private List<MemberTO> getMembersForActivity(String activityId) {
		ArrayList<MemberTO> convertedList = new ArrayList<>();
		String ejbqlString =
				"select distinct mp.memberid, mp.memberdisp, mp.email, acl.roleid, mp.membertype, mp.exid, mp.orgId, mp.isExternal, mp.state" +
				" from OaMemberprofile mp, OaAclentry acl, OaNode node " +
				" where acl.memberid = mp.memberid" +
				" and acl.objectuuid = node.nodeuuid" +
				" and node.nodeuuid = :uuid";
		Query q = em.createQuery(ejbqlString);
		q.setParameter("uuid", activityId);
		List<Object[]> members = q.getResultList();
		if (!members.isEmpty()) {
			Set<String> communityTempIds = new HashSet<>();

			for (Object[] object : members) {
				MemberTO memberTO = new MemberTO();
				String memberid = (object[0] != null)?(String)object[0]:"";
				String memberdisp = (object[1] != null)?(String)object[1]:"";
				String email = (object[2] != null)?(String)object[2]:"";
				String role = (object[3] != null)?(String)object[3]:"";
				// A missing member type falls back to 4 when there is no email, else 0, so neither
				// the group nor the community flag gets set.
				short memberType = object[4] == null?(email.isEmpty()?(short) 4:(short) 0):(Short)object[4];

				boolean isExternal;
				String extId = (object[5]==null)?"":(String)object[5];

				//community members may be referred to by <tempId> + "+" + <suffix>
				//=> detect this and collect the temp ID to resolve it later
				if (extId.contains("+")) {
					// For example, "abc+xyz" becomes "abc", which is kept as the member ID for now
					// and later looked up as a member ID in the second query.
					extId = extId.substring(0, extId.indexOf('+'));
					communityTempIds.add(extId);
				}

				String orgId = object[6]==null?"":(String)object[6];
				isExternal = (Boolean)object[7];
				Short state = (Short)object[8];

				memberTO.setMemberId(extId);
				memberTO.setUuid(memberid);
				memberTO.setName(memberdisp);

				// The ACL role "member" is reported as "author"; all other roles pass through
				// unchanged.
				memberTO.setRole(role.equals("member")?"author":role);
				memberTO.setEmail(email);
				memberTO.setOrgId(orgId);
				memberTO.setExternal(isExternal);
				memberTO.setDeleted(state == 1);

				// Type 1 marks a group and type 3 a community; any other value leaves both flags
				// false.
				switch(memberType) {
				case 1:
					memberTO.setGroup(true);
					break;
				case 3:
					memberTO.setCommunity(true);
					break;
				default:
					break;
				}
				convertedList.add(memberTO);
			}

			//if there some tempIds of usernames for community members, 1) load the TRUE exid for these usernames and 2) replace them in the member list
			if (!communityTempIds.isEmpty()) {
				log.trace("Load communityTempIds "+communityTempIds);

				String query1 = "SELECT m.exid, m.memberid FROM OaMemberprofile m WHERE m.memberid in :tempIds";
				// Each temporary ID is matched against memberid, and the true external ID is read
				// from exid.
				List<Object[]> ret = em.createQuery(query1).setParameter("tempIds", communityTempIds).getResultList();

				// If nothing resolves, the list is returned with the shortened temporary IDs still
				// in place.
				if (ret == null || ret.size() == 0) {
					log.error("Could not load the tempIds "+communityTempIds);
					return convertedList;
				}

				HashMap<String, String> communityTempToTrueExid = new HashMap<>();
				for (Object[] o : ret) {
					communityTempToTrueExid.put((String)o[1], (String)o[0]);
				}

				// Only community members are rewritten; one whose temporary ID was not found gets
				// a null member ID from the map.
				for (MemberTO m : convertedList) {
					if (m.isCommunity()) {
						m.setMemberId(communityTempToTrueExid.get(m.getMemberId()));
					}
				}
			}
		}
		return convertedList;
	}

	private List<TagTO> getTagsForActivity(String activityId) {

		// The UUID is wrapped in % wildcards, so tags on any node whose UUID merely contains
		// activityId match too. The lower-cased name column is selected but not used in the
		// mapping.
		String sql = "select distinct x.name, x.taguuid, lower(x.name) AS orderBy from OaTag x where x.oaNode.nodeuuid like :uuid";
		List<TagTO> oatags = new ArrayList();

		List<Object[]> list = em.createQuery(sql).setParameter("uuid", "%" + activityId + "%").getResultList();

		for (Object[] object : list) {
			// TagTO receives the tag UUID first and the name second.
			oatags.add(new TagTO((String)object[1], (String)object[0]));
		}

		return oatags;
	}

	/**
	 * loads the content for one single activity node
	 */
	private byte[] loadActivityNodeContent(ActivityNodeTO att) throws IOException {
		log.trace("entering("+att+")");

		if (att.getFileUrl() == null || att.getFileUrl().isEmpty()) {
			log.trace("No file URL set.");
			return null;
		}

		String actDir = SystemInfo.getContentDirectory("ACTIVITIES_CONTENT_DIR");
		if (actDir == null) {
			throw new FileNotFoundException("The Activities content directory path has not been loaded yet. " +
					"Please load it by visiting 'Help - Connections Version' and hit the 'Refresh' button!");
		}

		File activitiesContentDir = new File(actDir);
		if (!activitiesContentDir.exists()) {
			throw new FileNotFoundException("Activities content directory '" + actDir+"' not found." +
					" Please make sure that the websphere variable ACTIVITIES_CONTENT_DIR is set. " +
					"If the websphere variable has been set correctly, please reload it into CAT by visiting " +
					"'Help - Connections Version' and hit the 'Refresh' button!");
		}
		// The stored URI is used as a path relative to the content directory.
		File activity = new File(activitiesContentDir, att.getFileUrl());
		if (!activity.exists()) {
			throw new FileNotFoundException("Activity attachment file '"+activity.getAbsolutePath()+"' does not exist.");
		}

		FileInputStream fis = new FileInputStream(activity);
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The whole file is copied into memory before it is returned.
		StreamUtils.writeInputStreamToOutputStream(fis, bout);
		byte[] temp = bout.toByteArray();
		bout.close();

		log.trace("leaving ("+temp.length+")");
		return temp;
	}

	/**
	 * For root "/act", an activity with UID A gives "/act/service/html/mainpage#activitypage,A"
	 * and an entry E inside it gives "...,A,entry=E". A type 6 attachment gives
	 * "/act/service/download/forms/<uid>" instead.
	 */
	public static String getActivityUrl(ActivityNodeTO node, String activitiesContextRoot) {

		String ret = activitiesContextRoot+"/service/html/mainpage#activitypage,";

		if (node instanceof ActivityTO) {
			return ret+node.getUid();
		}

		// Every non-activity link uses the owning activity's UUID copied during parsing, not the
		// node's own UID.
		ret += node.getOriginalActivityUuid();
		if (node instanceof ActivitySectionTO) return ret;

		//Form a weblink....
		ret += ",entry=";

		if (!(node instanceof ActivityAttachmentTO)) {
			//we're a normal entry node
			return ret += node.getUid();
		}

		ActivityAttachmentTO att = (ActivityAttachmentTO)node;
		if (att.getType() == 6) {
			//an attachment should get downloaded
			return activitiesContextRoot+"/service/download/forms/"+att.getUid();
		}

		//it is a Link-Attachment => send the ID of the parent activitynode,
		//which should already contain a link to the target website, and
		//should be filled and readable for the user
		return ret += node.getParent().getUid();
	}
}
