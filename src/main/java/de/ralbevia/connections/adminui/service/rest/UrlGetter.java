/*
 * Builds the relative request paths for the REST calls, by static string concatenation with no
 * scheme or host. Most paths start with an entry of CONTEXT_ROOTS chosen by one of the byte
 * constants. A few builders use fixed absolute prefixes instead. Identifiers are appended as
 * given; only postCommunityFiles URL-encodes a parameter. Several builders call another builder
 * and extend its result, so changing a base path also changes the member, delete and container
 * paths built from it.
 */
package de.ralbevia.connections.adminui.service.rest;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class UrlGetter {
	/**
	 * Indices into CONTEXT_ROOTS, one per service. Each value must equal the position of its root
	 * in that list, e.g. FILES = 4 selects "/files".
	 */
	public static final byte ACTIVITIES = 0;
	public static final byte BLOGS = 1;
	public static final byte BOOKMARKS = 2;
	public static final byte COMMUNITIES = 3;
	public static final byte FILES = 4;
	public static final byte FORUMS = 5;
	public static final byte HOMEPAGE = 6;
	public static final byte PROFILES = 7;
	public static final byte WIKIS = 8;
	
	/**
	 * Fixed-size list from Arrays.asList, ordered to match the byte constants above; BOOKMARKS (2)
	 * maps to "/dogear". Inserting or reordering an entry shifts every path built with a later
	 * index.
	 */
	public static final List<String> CONTEXT_ROOTS = Arrays.asList(
			"/activities", "/blogs", "/dogear", 
			"/communities", "/files", "/forums",
			"/homepage", "/profiles", "/wikis");
	
	/**
	 * Addresses a document inside a library, e.g. library L and document D give
	 * "/files/basic/api/library/L/document/D/entry".
	 */
	public static String getPutDeleteFileUrl(final String libraryUid, final String documentUid) {
		return CONTEXT_ROOTS.get(FILES) +"/basic/api/library/" + libraryUid +"/document/"+ documentUid + "/entry";
	}

	/**
	 * Same library prefix as getPutDeleteFileUrl, but it goes through the recycle bin view and so
	 * addresses the trashed copy of the document.
	 */
	public static String getPutDeleteFileTrashUrl(final String libraryUid, final String documentUid) {
		return CONTEXT_ROOTS.get(FILES) +"/basic/api/library/" + libraryUid +"/view/recyclebin/" + documentUid + "/entry";
	}

	public static String getPutDeleteFolderUrl(final String folderUid) {
		return CONTEXT_ROOTS.get(FILES) +"/basic/api/collection/" + folderUid + "/entry";
	}

	/**
	 * Equals getPutDeleteFileTrashUrl with the query undelete=true appended.
	 */
	public static String getRestoreFileFromTrashUrl(final String libraryUid, final String documentUid) {
		return CONTEXT_ROOTS.get(FILES) +"/basic/api/library/" + libraryUid +"/view/recyclebin/" + documentUid + "/entry?undelete=true";
	}

	// Activities
	public static String getPostActivitiesUrl() {
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/service/atom2/activities";
	}

	public static String getPostActivityNodes(final String activityUuid) {
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/service/atom2/activity?activityUuid=" + activityUuid;
	}

	public static String getDeleteActivitiesUrl(final String activityUuid) {
		// The activity id is sent under the query name activityNodeUuid, not activityUuid.
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/service/atom2/activitynode?activityNodeUuid=" + activityUuid;
	}

	public static String getActivityNodeDescriptionDownloadUrl(final String desccrefuuid) {
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/service/download/" + desccrefuuid + "/activitiesExtendedDescription.html";
	}

	public static String getActivitiesGroupIdFromNameFragmentUrl(final String groupnameFragment, final int maxSearchResults) {
		// The name fragment is appended unencoded as the member parameter, and maxSearchResults
		// becomes searchLimit, e.g. 10 gives searchLimit=10.
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/groupselection/getGroups?browsingChildGroups=false&groupTypeahead=true&searchLimit=" + maxSearchResults
				+ "&member=" + groupnameFragment;
	}

	// Communities
	public static String getCommunitiesGroupIdFromNameFragmentUrl(final String groupnameFragment, final int maxSearchResults) {
		// Same query as getActivitiesGroupIdFromNameFragmentUrl, only under the communities root.
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/groupselection/getGroups?browsingChildGroups=false&groupTypeahead=true&searchLimit=" + maxSearchResults
				+ "&member=" + groupnameFragment;
	}

	public static String getCommunitMembersUrl(final String communityUuid) {
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/community/members?communityUuid=" + communityUuid;
	}

	public static String getCommunitMembersDeleteUrl(final String communityUuid, final String memberUuid) {
		// The members URL already carries a query string, so the member id is joined with & rather
		// than ?.
		return getCommunitMembersUrl(communityUuid) + "&userid=" + memberUuid;
	}

	// Profiles
	public static String getProfilesTagsUrl(final String targetKey, final String sourceKey) {
		String urlBase =  CONTEXT_ROOTS.get(PROFILES) + "/admin/atom/profileTags.do?targetKey=" + targetKey;
		// sourceKey is added only when it is non-null and non-empty; otherwise the URL holds only
		// targetKey.
		if (sourceKey != null && sourceKey != "" && !sourceKey.isEmpty()) {
			urlBase += "&sourceKey=" + sourceKey;
		}
		return urlBase;
	}

	// Wiki
	public static String postWikiPageUrl(String wikiUUID, String parentPageUUID){
		String url = CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUUID;
		// A null or empty parent selects the wiki feed, e.g. "/wikis/basic/api/wiki/W/feed". A
		// parent P gives "/wikis/basic/api/wiki/W/page/P/entry".
		if(parentPageUUID != null && !parentPageUUID.equals(""))
			url += "/page/"+parentPageUUID+"/entry";
		else
			url += "/feed";
		return url;
	}

	public static String postWikiUrl(){
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wikis/feed";
	}

	public static String getWikiPageContentAsHtml(final String wikiUUID, final String pageUUID){
		// Same path as getPutWikiPageXHtmlContentUrl, with the convertTo=html query added.
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" +wikiUUID+ "/page/" + pageUUID + "/media?convertTo=html";
	}

	public static String getPutDeleteWikiPage(final String wikiUUID, final String pageUUID){
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUUID + "/page/" + pageUUID + "/entry";
	}

	public static String getPutWikiPageXHtmlContentUrl(final String wikiUuid, final String pageUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid +"/page/" + pageUuid + "/media";
	}

	public static String postWikiPageCommentUrl(final String wikiUuid, final String pageUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid +"/page/" + pageUuid + "/feed";
	}

	public static String getPutDeleteWikiPageAttachmentUrl(final String wikiUuid, final String pageUuid, final String attachmentUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid + "/page/" + pageUuid + "/attachment/" + attachmentUuid + "/entry";
	}

	public static String postFileUrl(final String libraryUuid){
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/library/" + libraryUuid + "/feed";
	}

	public static String postWikiPageAttachmentUrl(final String wikiUuid, final String pageUuid) {
		// Builds exactly the same path as postWikiPageCommentUrl, so the two cannot be told apart
		// by URL.
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid + "/page/" + pageUuid + "/feed";
	}

	public static String getWikisNonceKeySelf() {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/nonce";
	}

	public static String getPutDeleteWikiPageAttachmentContentUrl(final String wikiUuid, final String pageUuid, final String attachmentUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid + "/page/" + pageUuid + "/attachment/" + attachmentUuid + "/media";
	}

	public static String getPutDeleteWikiMembersUrl(final String wikiUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid + "/roles";
	}

	public static String getPutDeleteWikiUrl(final String wikiUuid) {
		return CONTEXT_ROOTS.get(WIKIS) + "/basic/api/wiki/" + wikiUuid + "/entry";
	}

	public static String contentReferenceWikiPageAttachmentUrl(final String wikiUuid, final String pageUuid, final String attachmentUuid) {
		// Uses /form/api where the other wiki attachment builders use /basic/api; the rest of the
		// path matches getPutDeleteWikiPageAttachmentContentUrl.
		return CONTEXT_ROOTS.get(WIKIS) + "/form/api/wiki/" + wikiUuid + "/page/" + pageUuid + "/attachment/" + attachmentUuid + "/media";
	}

	// Blogs
	public static String postBlogUrl(final String homeblog){
		// The blog handle is the path segment right after /blogs, e.g. handle h gives
		// "/blogs/h/api/blogs".
		return CONTEXT_ROOTS.get(BLOGS) + "/" + homeblog + "/api/blogs";
	}

	public static String postBlogEntryUrl(final String blogHandle) {
		return CONTEXT_ROOTS.get(BLOGS) + "/" + blogHandle + "/api/entries";
	}

	public static String putDeleteBlogEntryUrl(final String blogHandle, final String entryUuid) {
		return CONTEXT_ROOTS.get(BLOGS) + "/" + blogHandle + "/api/entries/" + entryUuid;
	}

	public static String postBlogCommentUrl(final String blogHandle) {
		return CONTEXT_ROOTS.get(BLOGS) + "/" + blogHandle + "/api/comments";
	}

	public static String postBlogMediaUrl(final String blogHandle) {
		return CONTEXT_ROOTS.get(BLOGS) + "/" + blogHandle + "/api/media";
	}

	public static String putDeleteBlogUrl(final String homeblog, final String uuid) {
		return CONTEXT_ROOTS.get(BLOGS) + "/" + homeblog + "/api/blogs/" + uuid;
	}

	// Forums
	public static String getPostForumsUrl(final String communityUuid) {
		String ret = CONTEXT_ROOTS.get(FORUMS) + "/atom/forums";
		// Without a non-empty communityUuid, the plain "/forums/atom/forums" is returned with no
		// query.
		if (communityUuid != null && !communityUuid.isEmpty()) {
			ret += "?communityUuid=" + communityUuid;
		}
		return ret;
	}

	public static String getPutDeleteForumUrl(final String forumUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/forum?forumUuid=" + forumUuid;
	}

	public static String getPostForumTopicsUrl(final String forumUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/topics?forumUuid=" + forumUuid;
	}

	public static String getPutDeleteForumTopicUrl(final String topicUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/topic?topicUuid=" + topicUuid;
	}

	public static String getPostForumRepliesToTopicUrl(final String topicUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/replies?topicUuid=" + topicUuid;
	}

	public static String getPutDeleteForumReplyUrl(final String replyUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/reply?replyUuid=" + replyUuid;
	}

	public static String getPostForumRepliesToReplyUrl(final String replyUuid) {
		// Same replies collection as getPostForumRepliesToTopicUrl, keyed by replyUuid instead of
		// topicUuid.
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/replies?replyUuid=" + replyUuid;
	}

	public static String getEditForumMembersUrl(final String forumUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/acl?forumUuid=" + forumUuid;
	}

	// Files
	public static String getPostFolderMembersUrl(final String folderUuid) {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/collection/" + folderUuid + "/roles";
	}

	public static String getDeleteFolderMembersUrl(final String folderUuid, final String memberRole, final String memberUUID) {
		// Maps the role code to a path segment: "4" gives manager, "1" gives reader, and any other
		// value, null included, gives contributor. Example: folder F, role "1" and member M yield
		// "/files/basic/api/collection/F/roles/reader/members/M".
		final String roleString = "4".equals(memberRole) ? "manager" : ("1".equals(memberRole) ? "reader" : "contributor");
		String urlString = getPostFolderMembersUrl(folderUuid);
		urlString += "/" + roleString + "/members/" + memberUUID;
		return urlString;
	}

	public static String getLoadForumAttachmentUrl(final String attachmentName, final String attachmentUuid) {
		return CONTEXT_ROOTS.get(FORUMS) + "/atom/download?nodeId=" + attachmentUuid;
	}

	public static String getCommunityUrl(final String communityUuid) {
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/community/instance?communityUuid=" + communityUuid;
	}

	// Activities
	public static String getPostActivityCommunityContainerURL(final String communityUuid) {
		// Returns the community instance URL unchanged; no separate activities path is built for a
		// community container.
		return getCommunityUrl(communityUuid);
	}						

	
	public static String getKudosBoardsPostMetadata(final String activityNodeUuid) {
		// Absolute path outside CONTEXT_ROOTS, with the node id as the last segment.
		return "/kudosboards/node/" + activityNodeUuid;
	}

	// Communities
	public static String postCommunityUrl(final String parentCommunityUuid) {
		// A null parent selects the communities/my feed. Any non-null value, even an empty one,
		// selects the subcommunities path of that parent.
		if(parentCommunityUuid==null){
			return CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/communities/my";
		}else{
			return CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/community/subcommunities?communityUuid="+parentCommunityUuid;
		}
	}

	public static String getPutDeleteProfileEntry(final String id, final boolean guid) {
		// guid picks the query key: true sends the id as userid, false sends it as key. For
		// example, ("42", false) gives "/profiles/admin/atom/profileEntry.do?key=42".
		return CONTEXT_ROOTS.get(PROFILES) + "/admin/atom/profileEntry.do?"+ (guid ? "userid" : "key") +"=" + id;
	}

	// Files
	public static String getShareURL() {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/shares/feed?direction=outbound";		
	}

	public static String getDeleteShareURL(final String fileUid, final String guids) {
		String url = CONTEXT_ROOTS.get(FILES) + "/basic/api/shares/feed?sharedWhat=" + fileUid;
		// A null guids leaves out sharedWith, but an empty string still adds "&sharedWith=" with
		// no value.
		if (guids != null) {
			url += "&sharedWith=" + guids;
		}
		return url;
	}

	// Communities
	public static String getCommunityWidgetsUrl(final String uid, final String widgetInstanceId) {
		String ret =  CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/community/widgets?communityUuid=" + uid;
		// widgetInstanceId is appended only when it is non-null and non-empty.
		if( widgetInstanceId !=null && !widgetInstanceId.isEmpty() ){
			ret += "&widgetInstanceId="+ widgetInstanceId;
		}
		return ret;
	}

	// Files
	public static String getCommunityFolderUrl(final String communityUuid) {
		// Uses /form/api, while postCommunityFolder builds the same communitycollection feed under
		// /basic/api.
		return CONTEXT_ROOTS.get(FILES) + "/form/api/communitycollection/"+ communityUuid +"/feed";
	}

	// Ideation blogs
	public static String postIdeationBlogUrl(final String communityUuid, final String widgetUuid) {
		// The community id is sent as asscoId and the widget id as widgetId.
		return CONTEXT_ROOTS.get(BLOGS) + "/roller-services/json/createIdeationBlog?asscoId="+ communityUuid +"&widgetId="+ widgetUuid;
	}

	// Bookmarks
	public static String postCommunityBookmarkUrl(final String uid, final boolean feed) {
		// feed true selects the community feeds collection and false selects the bookmarks
		// collection; both take the id as communityUuid.
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/service/atom/community/"+ (feed ? "feeds" : "bookmarks") +"?communityUuid="+ uid;
	}

	// Communities
	public static String postCommunityEventUrl(final String communityUuid) {
		// The community id is passed as calendarUuid.
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/calendar/atom/calendar/event?calendarUuid=" + communityUuid;
	}

	public static String putDeleteEventInstance(final String eventInstanceUuid) {
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/calendar/atom/calendar/event?eventInstUuid=" + eventInstanceUuid;
	}

	public static String postCommunityEventCommentUrl(final String eventInstanceUuid) {
		return CONTEXT_ROOTS.get(COMMUNITIES) + "/calendar/atom/calendar/event/comment?eventInstUuid=" + eventInstanceUuid;
	}
	
	public static String postCommunityStatusUpdate(final String communityUuid) {
		// Absolute path outside CONTEXT_ROOTS: the community id is suffixed to a fixed URN prefix
		// and followed by /@all.
		return "/connections/opensocial/rest/ublog/urn:lsid:lconn.ibm.com:communities.community:" + communityUuid+ "/@all";
	}

	public static String postCommunityStatusUpdateComment(final String statusUpdateUuid) {
		// Absolute path outside CONTEXT_ROOTS: the status update id is suffixed to a fixed note
		// URN prefix and followed by /comments.
		return "/connections/opensocial/rest/ublog/@all/@all/urn:lsid:lconn.ibm.com:communities.note:" + statusUpdateUuid + "/comments";
	}

	public static String postCommunityFolder(final String communityUuid) {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/communitycollection/" +communityUuid + "/feed";
	}

	public static String postFilesToFolder(final String folderUuid) {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/collection/" + folderUuid + "/feed";
	}

	public static String postCommunityFiles(final String communityUuid, final String nonce, final List<String> tags, final long created) {
		// Both notification flags are always off. After that, nonce, tags and created are added
		// only when present.
		String ret = CONTEXT_ROOTS.get(FILES) + "/basic/api/communitylibrary/" + communityUuid + "/feed?commentNotification=off&mediaNotification=off";
		if (nonce != null && !nonce.isEmpty()) {
			ret += "&nonce=" + nonce;
		}

		if (tags != null) {
			// Each tag is URL-encoded as UTF-8, e.g. "a b" becomes "&tag=a+b". If encoding fails,
			// for example on a null tag, the loop stops and the tags already appended stay. The
			// error is printed to standard out, and building continues with created.
			try {
				for (String tag : tags) {
					ret += "&tag=" + URLEncoder.encode(tag, "UTF-8");
				}
			} catch(Exception e) {
				System.out.println("ERROR UrlGetter.postCommunityFiles: Could not add tags " + tags + " to url " + ret + ". " + e.getMessage());
				e.printStackTrace(System.out);
			}
		}

		// A created value of zero or below counts as absent and is omitted.
		if (created > 0) {
			ret += "&created=" + created;
		}
		return ret;
	}

	public static String postFolderStandalone() {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/collections/feed";
	}

	public static String getForumAttachmentDownloadLink(final String attachmentNodeUuid) {
		// Same nodeId query as getLoadForumAttachmentUrl, but under /ajax/download instead of
		// /atom/download.
		return CONTEXT_ROOTS.get(FORUMS) + "/ajax/download?nodeId=" + attachmentNodeUuid;
	}

	// Communities
	public static String postCommunityRichContentWidgetContent(final String communityUuid, final String contentWidgetId, final boolean initialize) {
		// Absolute path under /connections/rte rather than a context root.
		String ret =  "/connections/rte/community/"+ communityUuid;
		// initialize takes precedence over contentWidgetId and always gives the libraries feed.
		// Otherwise a null widget id gives the community feed, and widget X gives
		// ".../page/X/entry?inline=true&source=external".
		if (initialize) {
			return ret + "/libraries/feed";
		}
		
		if (contentWidgetId == null) {
			return ret + "/feed?source=external";
		}

		return ret + "/page/" + contentWidgetId + "/entry?inline=true&source=external";
	}

	// Blogs
	public static String getBlogentryLikeUrl(final String blogHandle, final String entryUuid) {
		return CONTEXT_ROOTS.get(BLOGS) +"/" + blogHandle + "/api/recommend/entries/" + entryUuid;
	}
	

	// Activities
	public static String getPostActivityMembers(final String activityUuid) {
		return CONTEXT_ROOTS.get(ACTIVITIES) + "/service/atom2/acl?activityUuid=" + activityUuid;
	}

	public static String getDeleteActivityMembers(final String activityUuid, final String uid) {
		// The ACL URL already has activityUuid in its query, so the member is joined as &memberid.
		return getPostActivityMembers(activityUuid) + "&memberid=" + uid;
	}

	public static String getMyFilesFeed() {
		return CONTEXT_ROOTS.get(FILES) + "/basic/api/myuserlibrary/feed";
	}
}
