/*
 * Runs blog management commands against a target system through a blogs REST service: loading blog
 * details (optionally with image bytes read from a local content directory), posting blogs with
 * their entries, media, comments and likes, deleting entries, updating tags and members, and
 * copying ideation blogs into communities. executeCommand picks one flow from the command mode.
 * The posting flows share one order: postBlogMedia uploads media first, then postBlogEntries posts
 * each entry and, after it, that entry's comment tree and likes. The inherited oldToNew mapping
 * records each original object next to its posted copy, so text posted later has its URLs
 * rewritten to the new targets. Failures are mostly collected as HTML fragments, either in a
 * StringBuilder or in the return value's error message, instead of being thrown.
 */
package de.ralbevia.connections.adminui.command.blogs;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.command.AbstractCopyContentCommandImpl;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.LoadService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.BlogsRestService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommand;
import de.ralbevia.connections.adminui.shared.command.blogs.BlogManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.exception.StatusCodeException;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogCommentTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogEntryTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogMediaTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.utils.URLHexEncoder;
import de.ralbevia.connections.adminui.utils.StreamUtils;
import de.ralbevia.connections.adminui.utils.impersonation.BlogsImpersonationHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance, so instance fields such as the GUID
 * cache below start empty for each one.
 */
@Service
@Scope("prototype")
public class BlogManageCommandImpl
		extends AbstractCopyContentCommandImpl<BlogManageCommand, BlogManageCommandReturnValue, BlogsRestService> {

	@Autowired
	protected BlogsModelService blogsModelService;

	/**
	 * Non-cloud communities service; postBlogEntriesPerhapsToCommunityBlog also uses it directly
	 * to look up the source community.
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService communitiesModelService;

	/**
	 * Returned by getCommunitiesModelService(true) for cloud targets.
	 */
	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	protected CommunitiesModelService cloudCommunitiesModelService;

	/**
	 * Returned by getRestServiceFactory(false).
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	protected RestServiceFactory restServiceFactory;

	/**
	 * Returned by getRestServiceFactory(true).
	 */
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	protected RestServiceFactory cloudRestServiceFactory;

	@Autowired
	protected ProfilesModelService profilesModelService;

	/**
	 * Handed to the base class through getApplicationModelService.
	 */
	@Autowired
	protected SystemControlService applicationModelService;
	
	@Autowired
	protected ConfigurationService configurationService;

	@Autowired
	protected ApplicationLoggingService applicationLoggingService;

	@Autowired
	protected ContentDirectoryService contentDirectoryService;

	@Autowired
	protected LoadService loadService;

	/**
	 * Caches profile lookups by GUID for postPlogEntryLike. A null result is cached as well, so a
	 * GUID that was not found is not looked up again while this instance lives.
	 */
	private HashMap<String, MemberTO> guidToMemberMapping = new HashMap<String, MemberTO>();

	/**
	 * Finds the target community and its first widget of the ideation type. If there is none, it
	 * creates one in column "col2", using the definition id at index 2 of
	 * SystemInfo.COMMUNITY_WIDGET_LIST, and stores the uid the REST call returns. A failure here
	 * replaces the error message instead of appending to it.
	 */
	private void copyIdeationBlogToCommunity(String communityUuid, List<BlogTO> blogs,
			BlogManageCommandReturnValue ret, BlogsImpersonationHelper impersonationHandler) {

		this.log.trace("entering(" + communityUuid + "," + blogs + ")");

		CommunityWidgetTO ideationBlogWidget = null;
		CommunityTO targetCommunity = null;

		try {
			targetCommunity = this.targetCommunitiesModelService.getCommunity("communityUuid", communityUuid);

			List<CommunityWidgetTO> widgets = this.targetCommunitiesModelService.getCommunityWidgets(communityUuid);
			for (CommunityWidgetTO w : widgets) {
				if (w.getType() == CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION) {
					ideationBlogWidget = w;
					break;
				}
			}

			if (ideationBlogWidget == null) {
				ideationBlogWidget = new CommunityWidgetTO();
				ideationBlogWidget.setType(CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION);
				ideationBlogWidget.setDefId(SystemInfo.COMMUNITY_WIDGET_LIST.get(2));
				ideationBlogWidget.setLocation("col2");
				ideationBlogWidget.setCommunityUuidWithoutZipfile(communityUuid);

				String newWidgetUuid = this.targetCommunitiesRestService.addCommunityWidget(ideationBlogWidget, null,
						targetCommunity);
				ideationBlogWidget.setUid(newWidgetUuid);
			}
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not find / create ideation blog widget in community " + communityUuid + ": "
					+ e.getMessage());
		}

		// The widget is still null only when the lookup or creation above threw. The error is
		// already recorded, so no blog is copied.
		if (ideationBlogWidget == null) {
			return;
		}
		copyIdeationBlogToCommunity(ideationBlogWidget, targetCommunity, blogs, ret, impersonationHandler);

		this.log.trace("leaving");
	}

	/**
	 * Waits three seconds, then posts each blog as an ideation blog inside the widget, logs the
	 * change and posts the blog's entries with the REST user as owner. A failure on one blog is
	 * appended to the error message and the loop moves on to the next blog.
	 */
	private void copyIdeationBlogToCommunity(CommunityWidgetTO ideationBlogWidget, CommunityTO community,
			List<BlogTO> blogs, BlogManageCommandReturnValue ret, BlogsImpersonationHelper impersonationHandler) {
		this.log.trace("entering(" + ideationBlogWidget + "," + blogs + ")");

		String error = "";
		try {
			// The pause happens before the loop. If it is interrupted, no blog in the list is
			// copied and only the interruption note is appended.
			Thread.sleep(3000L);
			for (BlogTO blog : blogs) {
				try {
					// Only non-cloud runs, where the command has no cloud view id, replace the
					// handle with a unique one from the model service before posting.
					boolean cloud = this.command.getCloudViewId() != null;
					if (!cloud) {
						blog.setHandle(this.blogsModelService.getUniqueBlogHandle(blog.getHandle()));
					}
					BlogTO ideationBlog = this.targetRestService.postIdeationBlog(ideationBlogWidget, blog);

					this.applicationLoggingService.logChanges(this.command.getLogDescription(),
							this.command.getLogUser(), new Date(), this.command.getLogComment(),
							"Created ideation blog " + ideationBlog + " in community " + community);

					StringBuilder errorBuilder = new StringBuilder();
					postBlogEntries(ideationBlog, blog, errorBuilder, this.targetRestService.getRESTUser(),
							impersonationHandler);
					if (errorBuilder.length() > 0) {
						ret.setErrorMessage(ret.getErrorMessage() + errorBuilder);
					}
				} catch (Exception e) {
					this.log.error(e.getMessage(), e);
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not copy ideation blog " + blog
							+ " to community " + ideationBlogWidget.getCommunityUuidWithoutZipfile() + ": "
							+ e.getMessage());
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			error = "Wait was interrupted. Some pictures might not have been posted correctly as a result.";
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
			error = "Could not copy ideation blogs to community: " + e.getMessage();
		}

		if (!error.isEmpty()) {
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		this.log.trace("leaving");
	}

	/**
	 * Uses the command's own log date and information only when no error occurred and a log
	 * description is set. Otherwise it logs at the current time with the error text put in front,
	 * so an empty description with no error still takes the second branch and records "<br>"
	 * followed by the information.
	 */
	private void createLogEntry(BlogManageCommand command, BlogManageCommandReturnValue ret) {
		if ((ret.getErrorMessage().isEmpty()) && (!command.getLogDescription().isEmpty()))
			this.applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(),
					command.getLogDate(), command.getLogComment(), command.getLogInformation());
		else
			this.applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
					command.getLogComment(), ret.getErrorMessage() + "<br>" + command.getLogInformation());
	}

	/**
	 * Maps a blog handle to its folder under the Blogs content directory. For "abcd" the path is
	 * /a/b/c/abcd. For "ab" the index stops at the last character, giving /a/b/b/ab, and for "x"
	 * it is /x/x/x/x. An empty handle fails at charAt(0). loadImageByteContent rules that case out
	 * before calling.
	 */
	protected File getBlogContentDirectory(String blogHandle) throws Exception {
		if (blogHandle == null) {
			throw new Exception("Blog handle is null");
		}
		File blogDir = new File(SystemInfo.getContentDirectory("BLOGS_CONTENT_DIR"));
		if (!blogDir.exists()) {
			String error = "Could not load image byte content: The Blogs content directory '"
					+ blogDir.getAbsolutePath() + "' does not exist.";
			throw new Exception(error);
		}

		// Three directory levels named after the first characters of the handle, then the handle itself
		StringBuilder pathBuilder = new StringBuilder();
		int charIndex = 0;
		for (int i = 0; i < 3; i++) {
			pathBuilder.append(File.separator + blogHandle.charAt(charIndex));
			if (blogHandle.length() > charIndex + 1) {
				charIndex++;
			}
		}

		pathBuilder.append(File.separator + blogHandle);
		File imageDir = new File(blogDir, pathBuilder.toString());
		// Rejects handles whose resolved path leaves the content directory, for example one
		// containing "..".
		if (!isWithinDirectory(blogDir, imageDir)) {
			throw new Exception("Invalid blog handle '" + blogHandle + "'");
		}

		return imageDir;
	}

	/**
	 * Compares canonical paths, which resolve "." and "..". A base that does not already end in a
	 * separator gets one added, so /data/blogs2 is not counted as inside /data/blogs, while the
	 * directory itself counts as inside.
	 */
	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Replaces the blog's media list with every file found under its content folder. A missing
	 * folder only logs at info level and leaves the media list as it was. The errors set here
	 * overwrite the return value's message instead of appending, and callers that need the earlier
	 * text have to restore it themselves.
	 */
	private void loadImageByteContent(BlogTO blog, BlogManageCommandReturnValue ret) {
		this.log.trace("entering(" + blog + ")");

		String blogHandle = blog.getHandle();
		if ((blog.getHandle() != null) && (!blog.getHandle().isEmpty())) {
			File imageDir = null;

			try {
				imageDir = getBlogContentDirectory(blogHandle);
			} catch (Exception e) {
				ret.setErrorMessage(e.getMessage());
				this.log.error(e.getMessage(), e);
				return;
			}

			if (imageDir.exists()) {
				HashMap<String, BlogMediaTO> blogMediaMap = getBlogMediaTOFromDisk("", imageDir);

				blog.getMedia().clear();
				blog.getMedia().addAll(blogMediaMap.values());

				this.log.trace("Return " + blog.getMedia().size() + " media.");
			} else {
				String error = "The blog " + blog + " does not contain any images";
				this.log.info(error);
			}
		} else
			ret.setErrorMessage("Please set a handle for the blog " + blog + "!");
	}

	/**
	 * Walks the folder recursively and keys each file by its path relative to the starting folder,
	 * with each name segment hex-encoded, for example "/" + encode("img") + "/" + encode("x.png").
	 * The same path goes into the media's filePath, and its href is "/resource" followed by that
	 * path. Files that cannot be read are logged and skipped.
	 */
	protected HashMap<String, BlogMediaTO> getBlogMediaTOFromDisk(String prepend, File imageDir) {
		HashMap<String, BlogMediaTO> ret = new HashMap<String, BlogMediaTO>();

		if (imageDir == null) {
			this.log.error("File " + imageDir + " is null!");
			return ret;
		}

		for (File f : imageDir.listFiles()) {
			// The leading "/" on every path is what loadMediaContent strips with substring(1) to
			// resolve the file against the blog folder again.
			String filePath = prepend + "/" + URLHexEncoder.encode(f.getName());
			if (f.isDirectory()) {
				ret.putAll(getBlogMediaTOFromDisk(filePath, f));
			} else {
				BlogMediaTO media = new BlogMediaTO();

				media.setFilePath(filePath);
				media.setName(f.getName());
				try {
					FileInputStream in = new FileInputStream(f);
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					StreamUtils.writeInputStreamToOutputStream(in, out);

					media.setByteContent(out.toByteArray());
					out.close();
				} catch (Exception e) {
					this.log.error("Could not load byte content of file " + filePath + ": " + e.getMessage(), e);
					continue;
				}

				media.setContentType(StreamUtils.getMimetypeFromFile(f));
				media.setHref("/resource" + filePath);

				ret.put(filePath, media);
			}
		}

		this.log.trace("found " + ret.size() + " files.");
		return ret;
	}

	/**
	 * Used only for cloud targets in MODE_POST_BLOGENTRIES. For a community blog it takes the
	 * community uuid from the owner community or, failing that, from the model service, then
	 * checks that the community exists. Only when both succeed does it wait three seconds before
	 * posting the entries. In every other case it posts the entries directly.
	 */
	private void postBlogEntriesPerhapsToCommunityBlog(BlogTO blogToPostTo, BlogTO blogOriginal,
			BlogManageCommandReturnValue ret, MemberTO targetBlogOwner, BlogsImpersonationHelper impersonationHandler) {
		try {
			boolean justTryTransferWithoutCommunity = true;
			StringBuilder error = new StringBuilder();
			if (blogOriginal.isCommunity()) {
				justTryTransferWithoutCommunity = false;

				String communityUuid = blogOriginal.getOwnerCommunity() == null
						? this.blogsModelService.getCommunityUuidForCommunityBlog(blogOriginal.getUid())
						: blogOriginal.getOwnerCommunity().getUid();

				if ((communityUuid == null) || (communityUuid.isEmpty())) {
					this.log.error("There was an error trying to find the community-Uuid for blog " + blogOriginal);
					justTryTransferWithoutCommunity = true;
				}

				CommunityTO blogCommunity = this.communitiesModelService.getCommunity("communityUuid", communityUuid);
				if (blogCommunity == null) {
					this.log.error("Community with Uuid " + communityUuid + " could not be found.");
					justTryTransferWithoutCommunity = true;
				}

				if (!justTryTransferWithoutCommunity) {
					this.log.trace("Trying to make REST-User owner of Community " + blogCommunity + " first");

					// An interrupted wait still posts the entries and adds a note that media may
					// be incomplete.
					try {
						Thread.sleep(3000L);
						postBlogEntries(blogToPostTo, blogOriginal, error, targetBlogOwner, impersonationHandler);
					} catch (InterruptedException e) {
						e.printStackTrace();
						postBlogEntries(blogToPostTo, blogOriginal, error, targetBlogOwner, impersonationHandler);
						error.append(
								"<br>Wait was interrupted. Some pictures might not have been posted correctly as a result.");
					}

					if (error.length() > 0) {
						ret.setErrorMessage(ret.getErrorMessage() + error);
					}
				}
			}

			if (justTryTransferWithoutCommunity)
				postBlogEntries(blogToPostTo, blogOriginal, error, targetBlogOwner, impersonationHandler);
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not post the blog entries: " + e.getMessage());
		}
	}

	/**
	 * Sends the blog's tags and members to the target. A non-empty string from the REST call
	 * counts as an error and is appended. When the REST user is among the members, an info note is
	 * set, because the API does not let that user add or remove themselves.
	 */
	private void updateBlog(BlogTO blog, BlogManageCommandReturnValue ret) {
		this.log.trace("entering (" + blog + ")");
		try {
			String error = this.targetRestService.updateBlog(blog);
			if ((error != null) && (!error.isEmpty())) {
				ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
			}
			if (blog.containsMember(this.targetRestService.getRESTUser()))
				ret.setInfo("The members list contains the REST Runas user " + this.targetRestService.getRESTUser()
						+ ". The API does not allow a user adding or deleting themselves from the blog.");
		} catch (Exception e) {
			String error = "Could not update tags and members of blog " + blog.getName() + ". Reason: " + e.getMessage();
			this.log.error(error);
			ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
		}
		this.log.trace("leaving");
	}

	/**
	 * Fallback for when likes could not be posted: it appends a line counting all likers to the
	 * entry text and updates the entry, so three likers give "<hr>This entry was liked by 3
	 * people.". An empty liker list leaves the entry untouched.
	 */
	private void updateBlogEntryWithLikerText(BlogEntryTO postedEntry, String handle, List<String> likers,
			StringBuilder errorBuilder, BlogsImpersonationHelper impersonationHelper) {
		this.log.trace("entering(" + postedEntry + "," + handle + "," + likers + ")");

		if (likers.isEmpty()) {
			return;
		}

		StringBuilder likersText = new StringBuilder("<hr>This entry was liked by " + likers.size() + " people.");

		postedEntry.setText(postedEntry.getText() + likersText.toString());
		String error = this.targetRestService.updateBlogEntry(handle, postedEntry, impersonationHelper, true);
		if (!error.isEmpty()) {
			errorBuilder.append("<br>" + error);
		}
		this.log.trace("leaving " + error);
	}

	/**
	 * Resolves the liker through the GUID cache. If the liker is unknown it returns null and
	 * appends nothing, so the caller counts that like as posted. When the REST service is not form
	 * based, no like is sent and the liker is returned. Otherwise the REST response text is
	 * appended to errorBuilder for the caller to judge.
	 */
	private MemberTO postPlogEntryLike(BlogEntryTO entry, String blogHandle, String likerGUID,
			StringBuilder errorBuilder) {
		if (!this.guidToMemberMapping.containsKey(likerGUID)) {
			MemberTO user = this.profilesModelService.getUserFromGuid(likerGUID);
			this.guidToMemberMapping.put(likerGUID, user);
		}
		MemberTO liker = this.guidToMemberMapping.get(likerGUID);

		if (liker == null) {
			this.log.info("User " + likerGUID + " cannot like blog entry " + entry
					+ " because he was not found in the Profiles database.");
			return null;
		}

		if (!((BlogsRestService) this.targetRestService).useFormBased) {
			return liker;
		}

		errorBuilder.append(this.targetRestService.postBlogentryLike(entry, blogHandle, liker));

		return liker;
	}

	/**
	 * Tries three sources in order and stops at the first one that succeeds: the zip entry at
	 * blogUuid plus filePath, then the local content folder, then an HTTP GET of the media href.
	 * Messages from the failed attempts gather in a local builder and are copied to error1 only
	 * when the URL attempt fails as well, so a success by URL discards them.
	 */
	private boolean loadMediaContent(BlogMediaTO att, String blogUuid, String blogHandle, FileTO contentImportFile,
			StringBuilder error1) {
		this.log.trace("entering(" + att + "," + att.getFilePath() + "," + contentImportFile + ")");

		// The content type guessed from the name here is kept for zip and disk loads. A URL load
		// replaces it with the content type of the response.
		att.setContentType(StreamUtils.getMimetypeFromFile(att.getName()));

		StringBuilder error = new StringBuilder();
		if (contentImportFile != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				StreamUtils.writeInputStreamToOutputStream(this.contentDirectoryService.getIndividualFileFromZip(
						contentImportFile, blogUuid + att.getFilePath()), out);

				att.setByteContent(out.toByteArray());
				out.close();

				this.log.trace("leaving czip-file ");
				return true;
			} catch (IOException e) {
				error.append(" Couldn't load attachment " + att + " byte content from content zip file "
						+ contentImportFile + ": " + e.getMessage() + "<br>");
			}
		}

		try {
			File imageDir = getBlogContentDirectory(blogHandle);
			if (imageDir.exists()) {
				File imageFile = null;
				if ((att.getFilePath() != null) && (!att.getFilePath().isEmpty())) {
					// filePath begins with "/" (see getBlogMediaTOFromDisk), so dropping the first
					// character makes it relative to imageDir. Without a path, the file is found
					// by name anywhere below the folder.
					imageFile = new File(imageDir, att.getFilePath().substring(1));
				} else
					imageFile = findBlogFile(att.getName(), imageDir);
				// A path that resolves outside the blog folder is treated as not found, so the
				// method falls through to the URL attempt.
				if ((imageFile != null) && (!isWithinDirectory(imageDir, imageFile))) {
					imageFile = null;
				}
				if ((imageFile != null) && (imageFile.exists())) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					StreamUtils.writeInputStreamToOutputStream(new FileInputStream(imageFile), out);
					out.flush();

					att.setByteContent(out.toByteArray());
					out.close();
					return true;
				}

				this.log.info("Could not load attachment " + att + " byte content from hard disk.");
			}
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
		}

		error.append("<br>Could not read byte content of medium '" + att + "' from hard disk.");

		String url = att.getHref();
		this.log.trace("GETting content from " + url);

		String httpsUrl = url.replace("http://", "https://");

		RestService.HttpRESTResponse content = this.targetRestService.getMediaContentFromUrl(httpsUrl);

		if (content.getStatus() != 200) {
			error.append("Could not read content from URL '" + httpsUrl + "': " + content);
			error1.append(error);
			return false;
		}

		InputStream in = content.getStreamResponse();
		if (in == null) {
			error.append("InputStream is null");
			error1.append(error);
			return false;
		}

		// The name runs from just after the last '/' up to the last '.', so a URL ending in
		// /picture.png yields "picture". When no dot follows the last slash, the end falls back to
		// two characters past the slash, so a URL ending in /abcdef yields "ab".
		String mediaName = url.substring(url.lastIndexOf('/') + 1,
				Math.max(url.lastIndexOf('.'), url.lastIndexOf('/') + 3));

		String contentType = content.getContentType();

		att.setName(mediaName);
		att.setContentType(contentType);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			StreamUtils.writeInputStreamToOutputStream(in, out);
			out.flush();

			att.setByteContent(out.toByteArray());
			out.close();
		} catch (IOException e) {
			this.log.error(e.getMessage(), e);
			error1.append(error);
			error1.append("Could not transfer fileInputStream of media " + att + ": " + e.getMessage());
			return false;
		}

		this.log.trace("leaving");
		return true;
	}

	/**
	 * Depth-first search that looks into each subdirectory before comparing that directory's own
	 * name, and returns the first file or directory whose name matches. The order follows
	 * listFiles, and the result is null when nothing matches.
	 */
	private File findBlogFile(String name, File blogDir) {
		this.log.trace("entering(" + name + ", " + blogDir + ")");

		for (File f : blogDir.listFiles()) {
			if (f.isDirectory()) {
				File search = findBlogFile(name, f);
				if (search != null)
					return search;
			}
			if (name.equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Posts a comment tree. Each comment's URLs are rewritten, it is posted under the given
	 * parent, the pair is registered in oldToNew and the posted copy is added to the entry. Its
	 * children are then posted recursively with the posted copy as their parent, so the nesting is
	 * kept. Any exception stops the remaining comments at that level and overwrites ret's error
	 * message.
	 */
	private void postBlogComments(BlogTO blog, BlogEntryTO postedEntry, BlogCommentTO parent,
			List<BlogCommentTO> comments, BlogManageCommandReturnValue ret,
			BlogsImpersonationHelper impersonationHelper) {
		this.log.trace("entering " + blog + ", " + postedEntry + ", commetsize: " + comments);

		try {
			for (BlogCommentTO comment : comments) {
				comment.setText(this.oldToNew.replaceUrls(comment.getText(), false));
				BlogCommentTO postedComment = this.targetRestService.postBlogComment(blog.getHandle(),
						postedEntry.getUid(), parent, comment, impersonationHelper);
				this.oldToNew.registerOldToNew(comment, postedComment);

				postedEntry.getComments().add(postedComment);

				List<BlogCommentTO> children = comment.getComments();
				if ((children != null) && (!children.isEmpty())) {
					postBlogComments(blog, postedEntry, postedComment, children, ret, impersonationHelper);
				}

				// wait() requires the monitor of this object, so it must run inside synchronized
				// (this). It serves as a 100 ms pause between comments.
				synchronized (this) {
					wait(100L);
				}
			}
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not post the comment. Reason: " + e.getMessage() + "<br/>");
		}
		this.log.trace("leaving");
	}

	/**
	 * Deletes, one by one and by uid, the entries listed on the blog that is passed in; it does
	 * not fetch the entry list from the target. A non-empty REST response is appended as an error
	 * and the loop continues. A null handle throws and ends in the catch, which overwrites the
	 * message.
	 */
	private void deleteAllEntries(BlogTO blog, BlogManageCommandReturnValue ret) {
		this.log.trace("entering " + blog);

		try {
			String handle = blog.getHandle();
			if (handle.isEmpty()) {
				ret.setErrorMessage("Delete all entries: blog-handle is empty");
				return;
			}

			for (BlogEntryTO entry : blog.getEntries()) {
				String error = this.targetRestService.deleteBlogEntry(handle, entry.getUid());
				if (!error.isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage() + " " + error);
					this.log.trace(error);
				}
			}
		} catch (Exception e) {
			this.log.trace(e.getMessage(), e);
			ret.setErrorMessage("Could not delete entries. Reason: " + e.getMessage());
		}

		this.log.trace("leaving");
	}

	/**
	 * A blog that loads as null gets a note appended and the next blog is tried. An exception
	 * overwrites the message and skips all remaining blogs.
	 */
	private void loadMultipleBlogDetails(List<BlogTO> blogs, BlogManageCommandReturnValue ret) {
		this.log.trace("entering");
		try {
			for (BlogTO blog : blogs) {
				BlogTO loaded = this.blogsModelService.getBlogDetails(blog, true);
				if (loaded == null) {
					ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load blog " + blog + ". ");
				} else
					ret.getBlogs().add(loaded);
			}
		} catch (Exception e) {
			ret.setErrorMessage("Could not load the blogs. Reason: " + e.getMessage());
			this.log.trace(e.getMessage(), e);
		}

		this.log.trace("leaving");
	}

	/**
	 * Adds a copy of the REST user with role "15", the role makeSureRestuserIsAdmin checks for, as
	 * a member and as creator, then posts the blog with type 0. On success the posted blog is
	 * stored in ret, and the original's entries and media are posted into it.
	 */
	private void postBlog(BlogTO blog, BlogManageCommandReturnValue ret, BlogsImpersonationHelper impersonationHandler) {
		this.log.trace("entering " + blog);

		try {
			MemberTO restOwner = this.targetRestService.getRESTUser().clone();
			restOwner.setRole("15");

			blog.getMemberTO().add(restOwner);
			blog.setCreator(restOwner);
			blog.setType((short) 0);

			BlogTO postedBlog = this.targetRestService.postBlog(blog);
			if (postedBlog == null) {
				ret.setErrorMessage(
						"There was an error during the blog-posting. For more information, please check the server logs on TRACE-level.<br/>");
			} else {
				ret.setBlog(postedBlog);
				StringBuilder errorBuilder = new StringBuilder();
				postBlogEntries(postedBlog, blog, errorBuilder, this.targetRestService.getRESTUser(),
						impersonationHandler);
				ret.setErrorMessage(ret.getErrorMessage() + errorBuilder.toString());
			}
		} catch (Exception e) {
			this.log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not post the blog. Reason: " + e.getMessage() + "<br/>");
		}

		this.log.trace("leaving");
	}

	/**
	 * Media go first because postBlogMedia registers each original-to-posted media pair in
	 * oldToNew, and replaceUrls below needs those pairs to point image links in entry text at the
	 * uploaded copies.
	 */
	private void postBlogEntries(BlogTO blogToPostTo, BlogTO blogOriginal, StringBuilder errorBuilder,
			MemberTO targetBlogOwner, BlogsImpersonationHelper impersonationHandler) {
		List<BlogEntryTO> entries = blogOriginal.getEntries();
		this.log.trace("enter (" + blogToPostTo + ", #entries: " + entries.size() + ")");

		postBlogMedia(blogToPostTo, targetBlogOwner, blogOriginal, errorBuilder);

		// Entries are posted from the end of the list to the start: with three entries the order
		// is index 2, then 1, then 0.
		for (int i = entries.size(); i > 0; i--) {
			BlogEntryTO entry = entries.get(i - 1);
			try {
				// Maps a stub of the entry's original blog (handle and name) to the target blog,
				// so links to the source blog in the text are rewritten to the target.
				BlogTO originalBlog = new BlogTO();
				originalBlog.setHandle(entry.getOriginalBlogHandle());
				originalBlog.setName(entry.getOriginalBlogName());

				this.oldToNew.registerOldToNew(originalBlog, blogToPostTo);

				boolean allowComments = entry.isCommentsEnabled();
				// Commenting is switched on for the post whenever comments exist, so they can be
				// added. The original setting is saved in allowComments and restored further down.
				if (entry.getComments().size() > 0) {
					entry.setCommentsEnabled(true);
				}

				entry.setText(this.oldToNew.replaceUrls(entry.getText(), true));

				BlogEntryTO postedEntry = this.targetRestService.postBlogEntry(blogToPostTo.getHandle(), entry,
						impersonationHandler);
				this.oldToNew.registerOldToNew(entry, postedEntry);

				blogToPostTo.addBlogEntry(postedEntry);

				if (entry.getComments().size() > 0) {
					// A separate return value keeps comment errors apart, so they can be reported
					// with the entry they belong to.
					BlogManageCommandReturnValue commentRet = new BlogManageCommandReturnValue();
					postBlogComments(blogToPostTo, postedEntry, null, entry.getComments(), commentRet,
							impersonationHandler);

					if (!commentRet.getErrorMessage().isEmpty()) {
						errorBuilder.append("<br> Could not post comments to entry " + entry + ": "
								+ commentRet.getErrorMessage());
					}

					// To switch commenting off again, the update is built from a copy of the
					// original entry that carries the posted uid and the original creator.
					if (!allowComments) {
						String uuid = postedEntry.getUid();
						postedEntry = entry.clone(false);
						postedEntry.setUid(uuid);
						postedEntry.setCommentsEnabled(false);
						postedEntry.setCreator(entry.getCreator());
						String error = this.targetRestService.updateBlogEntry(blogToPostTo.getHandle(), postedEntry,
								impersonationHandler, true);
						if (!error.isEmpty()) {
							errorBuilder.append("<br>Could not update the entry " + postedEntry
									+ " to reflect that commenting is disabled: " + error);
						}
					}
				}

				if (entry.getLikers().size() > 0)
					try {
						boolean allLikesPosted = true;
						for (String guid : entry.getLikers()) {
							StringBuilder errorBuilder1 = new StringBuilder();
							postPlogEntryLike(postedEntry, blogToPostTo.getHandle(), guid, errorBuilder1);

							String error = errorBuilder1.toString();
							// Responses starting with "409" do not count as failures. For example
							// "409 ..." is accepted, while "500 ..." marks the likes as not all
							// posted.
							if ((!error.isEmpty()) && (error.indexOf("409") != 0)) {
								allLikesPosted = false;
							}
						}

						// One failed like is enough to append the count of all likers to the entry
						// text, not just the count of the failed ones.
						if (!allLikesPosted) {
							errorBuilder.append(
									"<br>Could not post all likes. Number of likes will be appended to blog text.");
							updateBlogEntryWithLikerText(postedEntry, blogToPostTo.getHandle(), entry.getLikers(),
									errorBuilder, impersonationHandler);
						}
					} catch (Exception e) {
						this.log.error(e.getMessage(), e);
						errorBuilder
								.append("<br>Unexpected exception while posting likes to " + postedEntry + ": "

										+ e.getMessage());
					}
			} catch (Exception e) {
				this.log.error(e.getMessage(), e);
				errorBuilder.append("<br> Could not post entry " + entry + ". Reason: " + e.getMessage());
			}
		}
		this.log.trace("leaving");
	}

	/**
	 * Returns false if any medium could not be loaded or posted. Each failure is appended to
	 * errorBuilder and the next medium is tried.
	 */
	private boolean postBlogMedia(BlogTO targetBlog, MemberTO targetBlogOwner, BlogTO blog,
			StringBuilder errorBuilder) {
		this.log.trace("entering(" + targetBlog + "," + blog.getMedia() + ")");

		boolean ret = true;
		// Without an import zip, the blog's media list is rebuilt from disk. It takes the media of
		// every distinct source blog handle named by the entries, leaving out the target's own
		// handle.
		if (blog.getContentImportFile() == null) {
			HashSet<String> blogsToHandle = new HashSet<String>();
			for (BlogEntryTO entry : blog.getEntries()) {
				blogsToHandle.add(entry.getOriginalBlogHandle());
			}
			blogsToHandle.remove(targetBlog.getHandle());

			blog.getMedia().clear();

			for (String handle : blogsToHandle) {
				BlogTO load = new BlogTO();
				load.setHandle(handle);

				BlogManageCommandReturnValue returnValue = new BlogManageCommandReturnValue();
				loadImageByteContent(load, returnValue);
				if (!returnValue.getErrorMessage().isEmpty()) {
					errorBuilder.append("<br>Could not load media of blog '" + handle + "': "
							+ returnValue.getErrorMessage());
				}
				blog.getMedia().addAll(load.getMedia());
			}
		}

		for (BlogMediaTO media : blog.getMedia()) {
			try {
				if (media == null) {
					errorBuilder.append("<br>null value in " + blog + " getMedia");
					ret = false;
				}

				else {
					// Media without bytes, such as those listed in an import, are filled in by
					// loadMediaContent before the upload.
					if (media.getByteContent() == null) {
						boolean success = loadMediaContent(media, media.getBlogUuid(), blog.getHandle(),
								media.getZipContentFile(), errorBuilder);
						if (!success) {
							String error = "Could not load Blog image " + media + " byte content.";
							errorBuilder.append("<br>" + error);
							this.log.info(error);
							ret = false;
							continue;
						}
					}

					// On a name conflict (409) retry with a numeric prefix, up to 10 attempts
					int i = 0;
					while (i < 10) {
						String mediaName = media.getName();
						if (i > 0)
							mediaName = i + mediaName;
						try {
							BlogMediaTO result = this.targetRestService.postBlogMedia(targetBlog.getHandle(),
									media.getContentType(), media.getByteContent().length + "", mediaName,
									new ByteArrayInputStream(media.getByteContent()), targetBlogOwner);

							this.oldToNew.registerOldToNew(media, result);
							break;
						} catch (StatusCodeException e) {
							// Any status other than 409 is rethrown to the outer catch, which
							// records it and moves on to the next medium.
							if (e.getStatusCode() != 409) {
								throw e;
							}
							i++;
						}
					}
					// The counter reaches 10 only when all ten names (name, 1name, …, 9name) were
					// rejected with 409.
					if (i >= 10) {
						errorBuilder.append("<br>Could not post blog medium " + media
								+ ": the name was taken in all 10 attempts.");
						ret = false;
					}
				}
			} catch (Exception e) {
				this.log.error(e.getMessage(), e);
				errorBuilder.append("<br>Could not post blog medium " + media + ": " + e.getMessage());
				ret = false;
			}

		}

		return ret;
	}

	/**
	 * The passed-in blog's entry list is emptied before the details are loaded. On an exception
	 * that emptied blog is returned; otherwise the object from the model service is returned.
	 */
	private BlogTO loadBlogDetails(BlogTO blog, BlogManageCommandReturnValue ret) {
		this.log.trace("entering(" + blog + ")");
		try {
			blog.setEntries(new ArrayList<BlogEntryTO>());

			blog = this.blogsModelService.getBlogDetails(blog, true);
		} catch (Exception e) {
			ret.setErrorMessage(ret.getErrorMessage() + "<br>Could not load Details: " + e.getMessage());
			this.log.error(e.getMessage(), e);
		}

		this.log.trace("leaving");
		return blog;
	}

	@Override
	protected ContentDirectoryService getContentDirectoryService() {
		return this.contentDirectoryService;
	}

	/**
	 * Uses the single blog when one is set, otherwise the first blog of the list.
	 */
	@Override
	protected FileTO getZipfileFromCopyItem() {
		BlogTO blog = this.command.getBlog();
		if (blog == null) {
			blog = (BlogTO) this.command.getBlogs().get(0);
		}
		return blog.getContentImportFile();
	}

	@Override
	protected SystemControlService getApplicationModelService() {
		return this.applicationModelService;
	}

	/**
	 * Builds one impersonation helper for the run from the REST user and the command's "originally
	 * posted by" HTML and text. The modes that change data finish with createLogEntry.
	 */
	@Override
	public void executeCommand(BlogManageCommand command, BlogManageCommandReturnValue ret) throws Exception {
		BlogsImpersonationHelper impersonationHandler = new BlogsImpersonationHelper(this.targetRestService.getRESTUser());
		impersonationHandler.setOriginallyPostedByHtml(command.getOriginallyPostedByHTML());
		impersonationHandler.setOriginallyPostedByText(command.getOriginallyPostedByText());

		switch (command.getMode()) {
		case BlogManageCommand.MODE_LOAD_BLOGDETAILS:
			BlogTO loadedBlog = loadBlogDetails(command.getBlog(), ret);
			ret.setBlog(loadedBlog);
			break;
		case BlogManageCommand.MODE_POST_BLOG:
			postBlog(command.getBlog(), ret, impersonationHandler);

			this.log.trace("old to new values:\n" + this.oldToNew);

			createLogEntry(command, ret);
			break;
		case BlogManageCommand.MODE_LOAD_MULTIPLE_BLOGDETAILS:
			loadMultipleBlogDetails(command.getBlogs(), ret);

			break;
		case BlogManageCommand.MODE_DELETE_ALL_ENTRIES:
			createRestService();
			deleteAllEntries(command.getBlog(), ret);

			createLogEntry(command, ret);
			break;
		case BlogManageCommand.MODE_POST_BLOGENTRIES:
			// The target is a shallow copy of the command's blog, while the entries to post are
			// still read from command.getBlog(). Because of that, makeSureRestuserIsAdmin emptying
			// the copy's entries does not lose any posts.
			BlogTO blog = command.getBlog().clone(false);
			makeSureRestuserIsAdmin(blog, ret);

			if (command.getCloudViewId() == null) {
				StringBuilder errorBuilder = new StringBuilder();
				postBlogEntries(blog, command.getBlog(), errorBuilder, this.targetRestService.getRESTUser(),
						impersonationHandler);
				if (errorBuilder.length() > 0)
					ret.setErrorMessage(ret.getErrorMessage() + "<br>" + errorBuilder);
			} else {
				postBlogEntriesPerhapsToCommunityBlog(blog, command.getBlog(), ret, this.targetRestService.getRESTUser(),
						impersonationHandler);
			}

			this.log.trace("old to new values:\n" + this.oldToNew);

			createLogEntry(command, ret);

			break;
		case BlogManageCommand.MODE_UPDATE_BLOG_TAGSANDMEMBERS:
			createRestService();
			if (command.getBlog() != null)
				updateBlog(command.getBlog(), ret);
			else
				for (BlogTO b : command.getBlogs()) {
					updateBlog(b, ret);
				}

			createLogEntry(command, ret);

			break;
		// A single blog is always stored in ret even if loading reported errors. From a list, only
		// blogs whose steps left the error message empty are kept.
		case BlogManageCommand.MODE_LOAD_BLOGDETAILS_INCLUDING_BYTE_CONTENT:
			if (command.getBlog() != null) {
				BlogTO blogg = command.getBlog();
				blogg = loadBlogDetails(blogg, ret);
				loadImageByteContent(blogg, ret);
				ret.setBlog(blogg);
				ret.getBlogs().add(blogg);
			}

			else if (command.getBlogs() != null) {
				List<BlogTO> loaded = new ArrayList<BlogTO>();
				for (BlogTO blogg : command.getBlogs()) {
					blogg = loadBlogDetails(blogg, ret);
					// loadImageByteContent overwrites the message instead of appending. The text
					// saved here is appended back on failure so it is not lost.
					String error = ret.getErrorMessage();

					loadImageByteContent(blogg, ret);

					if ((error.isEmpty()) && (ret.getErrorMessage().isEmpty())) {
						loaded.add(blogg);
						// When several blogs load, ret's single blog ends up as the last one that
						// succeeded.
						ret.setBlog(blogg);
					} else {
						ret.setErrorMessage(ret.getErrorMessage() + "<br>" + error);
					}
				}
				ret.setBlogs(loaded);
			}

			else {
				ret.setErrorMessage("Please set either the 'blog' or the 'blogs' of the command!");
			}
			this.log.trace(
					"Leaving blog " + ret.getBlog() + ", #children: "
							+ (ret.getBlog() == null ? 0 : ret.getBlog().getEntries().size()));

			break;
		case BlogManageCommand.MODE_COPY_IDEATIONBLOG_TO_COMMUNITY:
			// With a widget given, the blogs go straight into it. Otherwise the widget is looked
			// up or created from the community uuid.
			if (command.getCommunityWidget() != null)
				copyIdeationBlogToCommunity(command.getCommunityWidget(), command.getCommunity(), command.getBlogs(),
						ret, impersonationHandler);
			else {
				copyIdeationBlogToCommunity(command.getCommunityUuid(), command.getBlogs(), ret, impersonationHandler);
			}

			break;
		default:
			this.log.trace("Command mode " + command.getMode() + " not recognized.");
			ret.setErrorMessage("Command mode " + command.getMode() + " not recognized");
		}
	}

	/**
	 * For a community blog, it only checks whether the REST user is a member of the owner
	 * community, comparing emails without regard to case, and adds a warning if not; nothing is
	 * changed. For any other blog, the REST user is added with role "15" and the blog is updated,
	 * unless a member with the same member id already holds that role.
	 */
	private void makeSureRestuserIsAdmin(BlogTO blog, BlogManageCommandReturnValue ret) {
		this.log.trace("entering(" + blog + ")");

		MemberTO restUser = this.targetRestService.getRESTUser();

		if (blog.isCommunity()) {
			this.log.trace("Blog is community blog - must add as community member!");

			CommunityTO community = blog.getOwnerCommunity();
			if (community == null) {
				this.log.error("This is a community blog, but no community has been loaded...");
				return;
			}

			List<MemberTO> members = this.targetCommunitiesModelService.getMembersForCommunity(community.getUid(), null);
			boolean foundRestUser = false;
			for (MemberTO m : members) {
				if (m.getEmail().toLowerCase().equals(restUser.getEmail().toLowerCase())) {
					foundRestUser = true;
					break;
				}
			}

			if (!foundRestUser) {
				ret.setErrorMessage(ret.getErrorMessage() + "<br>This is a community blog, and the REST RunAS USer "
						+ restUser
						+ " is not a member of the parent community. It cannot be guaranteed that all operations can be executed. Please check whether the copying process was executed successfully!");
			}
			return;
		}

		else {
			// The returned copy is not kept, so the member check below reads the members of the
			// blog that was passed in. This call only leaves that blog's entry list empty.
			loadBlogDetails(blog, ret);

			List<MemberTO> members = blog.getMemberTO();
			for (MemberTO m : members) {
				if ((m.getMemberId().equals(restUser.getMemberId())) && ("15".equals(m.getRole()))) {
					this.log.trace("REST-User is already owner of the blog.");
					return;
				}

			}

			// This changes the role on the user object the REST service returned, not on a copy.
			restUser.setRole("15");
			members.add(restUser);

			updateBlog(blog, ret);
		}
		this.log.trace("leaving");
	}

	/**
	 * Chooses the cloud or on-premises communities service for the base class.
	 */
	@Override
	protected CommunitiesModelService getCommunitiesModelService(boolean cloud) {
		if (cloud) {
			return this.cloudCommunitiesModelService;
		}
		return this.communitiesModelService;
	}

	/**
	 * Chooses the cloud or on-premises REST factory for the base class.
	 */
	@Override
	protected RestServiceFactory getRestServiceFactory(boolean cloud) {
		if (cloud) {
			return this.cloudRestServiceFactory;
		}
		return this.restServiceFactory;
	}

	/**
	 * Supplies the blogs-specific REST service that becomes targetRestService.
	 */
	@Override
	protected BlogsRestService getRestserviceFromFactory(RestServiceFactory rsf) throws Exception {
		return rsf.createBlogsRestService();
	}

	@Override
	protected String getImportXmlFileName() {
		return "blog.xml";
	}
}
