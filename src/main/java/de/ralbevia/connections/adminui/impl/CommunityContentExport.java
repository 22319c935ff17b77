/*
 * Builds an XML export of one community, plus its subcommunities when requested, and copies the
 * binary content of community files into a zip stream. getCommunityXml runs in two passes. The
 * first writes each community and collects its widgets along with the community that owns each
 * one. The second writes every widget and fills its data section according to the widget's
 * definition id. Events and bookmarks come from the owning community, and several widget types are
 * loaded through the command dispatcher. Files are handled by createCommunityFiles and
 * createCommunityFolders. A single members map is shared by all these steps and written at the
 * end.
 */
package de.ralbevia.connections.adminui.impl;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.exception.ExportProperties;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventCommentTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInfoTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventInstanceTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CommunityContentExport extends AbstractContentExport {

	/**
	 * Loads community files, their details and the files of each folder; set once by the
	 * constructor.
	 */
	private FilesModelService filesModelService;
	/**
	 * Executes the content commands that fetch feature ids for activities, blogs, ideation, forums
	 * and wikis widgets.
	 */
	private CommandDispatcherService commandService;

	/**
	 * Calls inf.getName() without a null check, so callers must pass a non-null info.
	 */
	private void createCommunityEventInfoNode(CommunityEventInfoTO inf, Element parentNode, Document doc) {
		Element info = XMLParsingClass.createElement(parentNode, "info", doc);
		info.setAttribute("name", inf.getName());
		info.setAttribute("location", inf.getLocation());
		info.setAttribute("imageUrl", inf.getImageUrl());
	}

	/**
	 * Writes the folder section, then one file element per file matching the community uid and
	 * state "1", and copies each file into the zip under "<community uid>/<filename>". Each file
	 * is wrapped in its own try, so one failure is logged and the remaining files are still
	 * written. An element that was already added when the failure happened stays in the document.
	 */
	private void createCommunityFiles(ZipOutputStream zipOut, Document doc, Element data, CommunityTO comm, HashMap<String, MemberTO> members) throws Exception {
		Element folders = XMLParsingClass.createElement(data, "folders", doc);

		createCommunityFolders(comm.getFolders(), folders, doc, members);

		Element files = XMLParsingClass.createElement(data, "files", doc);

		List<FilterTO> filters = new ArrayList<FilterTO>();
		FilterTO f = new FilterTO();
		f.put("community", comm.getUid());
		f.put("state", "1");
		filters.add(f);

		List<FileTO> loadedFiles = filesModelService.getFiles(filters, 0, 0, "createDate", true);

		// Holds the names already used in this call, so names are unique only within this
		// community's folder in the zip.
		HashSet<String> filenames = new HashSet<String>();

		for (FileTO file : loadedFiles) {
			try {
				filesModelService.loadDetails(file);

				Element elFile = XMLParsingClass.createElement(files, "file", doc);
				elFile.setAttribute("name", file.getName());

				String filename = file.getName();
				int i = 0;
				
				// prefix a counter until the name is unique within the zip
				String dupFilename = filename;
				// The counter starts at 0 again for every file. For three files named a.txt, the
				// first keeps "a.txt" and the second becomes "0a.txt". The third tries "a.txt",
				// then "0a.txt", and ends up as "1a.txt".
				while (filenames.contains(dupFilename)) {
					dupFilename = i + filename;
					i++;
				}
				filename = dupFilename;

				elFile.setAttribute("filename", filename);
				filenames.add(filename);

				elFile.setAttribute("id", file.getUid());
				elFile.setAttribute("mimetype", file.getMimeType());
				elFile.setAttribute("label", file.getLabel());
				elFile.setAttribute("created", file.getCreationDateLong() + "");
				elFile.setAttribute("type", file.getLibraryType() + "");
				elFile.setAttribute("libraryUuid", file.getLibraryUuid());


				writeCreator(doc, elFile, file, members);
				writeTags(file.getTags(), elFile, doc);

				createFeatureMembersRoleNode(elFile, doc, file.getSharedWith(), members);

				// copy the file

				String fileSystemUrl = Convertor.convertFileIdToFilePath("FILES_CONTENT_DIR", file.getFileId());

				File content = new File(fileSystemUrl);

				// When the file is missing on disk, "loaded" is false and the element stays in the
				// XML, but nothing is added to the zip.
				elFile.setAttribute("loaded", content.exists() + "");

				if (!content.exists()) {
					log.info("Could not load file " + file + " -- no file found at path " + fileSystemUrl);
					continue;
				}

				FileInputStream fin = new FileInputStream(content);

				// putNextEntry closes any zip entry still open, so each file's bytes land in their
				// own entry.
				zipOut.putNextEntry(new ZipEntry(comm.getUid() + "/" + filename));
				StreamUtils.writeInputStreamToOutputStream(fin, zipOut);

			} catch (Exception e) {
				log.error("Could not export file " + file + ": " + e.getMessage(), e);
			}
		}

	}

	/**
	 * Folder elements keep only the ids of their files, while the full file data is written in the
	 * separate "files" section. An error while listing a folder's files is logged, and that folder
	 * stays in the output with its details but no file ids.
	 */
	private void createCommunityFolders(List<FolderTO> communityfolders, Element folders, Document doc, HashMap<String, MemberTO> members) {

		for (FolderTO f : communityfolders) {
			Element folder = XMLParsingClass.createElement(folders, "folder", doc);
			folder.setAttribute("id", f.getUid());
			folder.setAttribute("name", f.getName());
			folder.setAttribute("createDate", f.getCreationDateLong() + "");
			folder.setAttribute("type", f.getType() + "");
			// The null check is on getParent(), but the value written comes from getParentUuid().
			if (f.getParent() != null) {
				folder.setAttribute("parentUuid", f.getParentUuid());
			}
			writeCreator(doc, folder, f, members);
			createFeatureMembersRoleNode(folder, doc, filesModelService.getMembersSharedWith(f), members);
			writeDescriptionNode(doc, folder, "description", f.getDescription(), members);

			// files / folders
			try {
				List<FileTO> files = filesModelService.getFilesForFolder(f);

				for (FileTO file : files) {
					Element elfile = XMLParsingClass.createElement(folder, "file", doc);
					elfile.setAttribute("id", file.getUid());
				}

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

	}

	public CommunityContentExport(ProfilesModelService pms, CommunitiesModelService cms, RestServiceFactory rsf, FilesModelService fms, CommandDispatcherService commandService) {
		super(pms, cms, rsf);
		this.filesModelService = fms;
		this.commandService = commandService;
	}

	/**
	 * The first pass below fills commWidgets and widgetToCommunityMap, and the second pass reads
	 * them. The second pass therefore assumes every widget uid was registered by the first. The
	 * caller owns zipOut; this method only adds entries to it through the files widget.
	 */
	public Document getCommunityXml(CommunityTO commToCopy, boolean exportSubcommunities, ExportProperties exportProperties, ZipOutputStream zipOut) {

		Document doc = XMLParsingClass.createEmptyDocumnet();

		Element content = createContentNode(doc, exportProperties);

		Element communities = XMLParsingClass.createElement(content, "communities", doc);

		List<CommunityTO> commList = new ArrayList<CommunityTO>();

		commList.add(commToCopy);

		// The parent community stays first in the list, followed by its subcommunities in the
		// order they are returned.
		if (exportSubcommunities) {
			commList.addAll(commToCopy.getSubcommunities());
		}

		HashMap<String, MemberTO> members = new HashMap<String, MemberTO>();

		List<CommunityWidgetTO> commWidgets = new ArrayList<CommunityWidgetTO>();
		HashMap<String, CommunityTO> widgetToCommunityMap = new HashMap<String, CommunityTO>();

		for (CommunityTO comm : commList) {
			Element community = XMLParsingClass.createElement(communities, "community", doc);

			community.setAttribute("id", comm.getUid());

			community.setAttribute("name", comm.getName());
			community.setAttribute("type", comm.getType());
			community.setAttribute("external", comm.isExternal() + "");
			community.setAttribute("startPage", comm.getCommunityStartPage());
			community.setAttribute("theme", comm.getCommunityTheme());
			community.setAttribute("subcommunity", comm.isSubcommunity() + "");
			// With exportSubcommunities set, the subcommunities written next can be linked to the
			// parent community through this attribute.
			community.setAttribute("parentUuid", comm.getParentUUID());

			community.setAttribute("premoderation", comm.isPreModeration() + "");
			community.setAttribute("postmoderation", comm.isPostModeration() + "");

			// A missing library is only logged; the community is still exported, just without a
			// libraryUuid.
			if (comm.getLibrary() != null) {
				community.setAttribute("libraryUuid", comm.getLibrary().getUid());
			} else {
				log.error("Community library of '" + comm + "' is null!");
			}

			writeDescriptionNode(doc, community, "description", comm.getDescription(), members);

			writeCreator(doc, community, comm, members);

			createFeatureMembersRoleNode(community, doc, comm.getMembers(), members);

			// TAGS
			writeTags(comm.getTags(), community, doc);

			Element widgets = XMLParsingClass.createElement(community, "widgets", doc);

			// WIDGET IDS
			for (CommunityWidgetTO w : comm.getWidgets()) {
				Element widget = XMLParsingClass.createElement(widgets, "id", doc);
				widget.setTextContent(w.getUid());

				commWidgets.add(w);
				// Keyed by widget uid, so the widget's handling in the second pass can read the
				// owning community's events, references or files.
				widgetToCommunityMap.put(w.getUid(), comm);
			}
		}

		// WIDGET
		Element widgets = XMLParsingClass.createElement(content, "widgets", doc);
		for (CommunityWidgetTO w : commWidgets) {
			Element widget = XMLParsingClass.createElement(widgets, "widget", doc);
			widget.setAttribute("defId", w.getDefId());
			widget.setAttribute("id", w.getUid());
			widget.setAttribute("uiLocation", w.getLocation());
			widget.setAttribute("name", w.getName());
			widget.setAttribute("communityUuid", w.getCommunityUuidWithoutZipfile());

			// WIDGET PROPERTIES
			for (String key : w.getItemSet().keySet()) {
				// The cast assumes every item in the widget's item set is a String.
				String value = (String) w.getItemSet().get(key);

				Element prop = XMLParsingClass.createElement(widget, "property", doc);
				prop.setAttribute("key", key);
				prop.setTextContent(value);
			}

			Element data = XMLParsingClass.createElement(widget, "data", doc);

			// WIDGET contents
			int index = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.indexOf(w.getDefId());

			switch (index) {

				case CommunityWidgetTO.CONNECTIONS_WIDGET_EVENTS:
					// Events come from the owning community, not from the widget itself, so every
					// events widget of a community lists all of that community's events.
					for (CommunityEventTO e : widgetToCommunityMap.get(w.getUid()).getEvents()) {
						Element event = XMLParsingClass.createElement(data, "event", doc);

						event.setAttribute("name", e.getName());
						event.setAttribute("id", e.getUid());
						event.setAttribute("createDate", e.getCreationDateLong() + "");

						event.setAttribute("recurring", e.isRecurring() + "");
						event.setAttribute("recurrenceEnd", e.getRecurrenceEnd() + "");
						event.setAttribute("recurrenceStart", e.getRecurrenceStart() + "");
						event.setAttribute("recurrenceInterval", e.getRecurrenceInterval() + "");
						event.setAttribute("recurrenceSettings", e.getRecurrenceSettings() + "");
						event.setAttribute("recurrenceType", e.getRecurrenceType() + "");
						event.setAttribute("recurrenceUntil", e.getRecurrenceUntil() + "");

						writeCreator(doc, event, e, members);
						// The event's own info is written without a null check, while instance
						// info is checked first.
						createCommunityEventInfoNode(e.getInfo(), event, doc);
						writeDescriptionNode(doc, event, "description", e.getDescription(), members);

						Element instainces = XMLParsingClass.createElement(event, "instances", doc);
						for (CommunityEventInstanceTO inst : e.getInstances()) {
							Element instance = XMLParsingClass.createElement(instainces, "instance", doc);
							instance.setAttribute("start", inst.getStartTime() + "");
							instance.setAttribute("end", inst.getEndTime() + "");

							CommunityEventInfoTO info = inst.getInfo();

							if (info != null)
								createCommunityEventInfoNode(info, instance, doc);

							for (CommunityEventCommentTO c : inst.getComments()) {
								Element comment = XMLParsingClass.createElement(instance, "comment", doc);
								comment.setAttribute("name", c.getName());
								comment.setAttribute("createDate", c.getCreationDateLong() + "");
								writeCreator(doc, comment, c, members);
								writeDescriptionNode(doc, comment, "description", c.getDescription(), members);
							}
						}

						// TAGS
						writeTags(e.getTags(), event, doc);
					}

					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES:
				case CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS:
				case CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION:
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS:
				case CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS:
					CommunityWidgetContentCommand command = new CommunityWidgetContentCommand();
					// The list index is reused as the widget type, so its order must match what
					// the command expects.
					command.setWidgetType((byte) index);
					command.setLoadDetails(false);
					command.setLoadDummyUsers(false);
					command.addSourceCommunityUuid(w.getCommunityUuidWithoutZipfile(), w.getCommunityZipfilePath(), w.getUid());

					try {
						CommunityWidgetContentCommandReturnValue ret = (CommunityWidgetContentCommandReturnValue) commandService.execute(command);

						// Only the uids of the returned features are written, as id elements under
						// data.
						writeWidgetIds(doc, data, ret.getFeatures());
					} catch (SharedException e1) {
						log.error(e1.getMessage(), e1);
					}
					break;

				case CommunityWidgetTO.CONNECTIONS_WIDGET_BOOKMARKS:
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FEEDS:

					for (CommunityBookmarkTO b : widgetToCommunityMap.get(w.getUid()).getReferences()) {
						// The same reference list feeds both widget types. The bookmarks widget
						// skips feed-type references, and the feeds widget skips every other type.
						if ((b.getType() == CommunityBookmarkTO.TYPE_FEED) ? (index == CommunityWidgetTO.CONNECTIONS_WIDGET_BOOKMARKS) : (index == CommunityWidgetTO.CONNECTIONS_WIDGET_FEEDS))
							continue;
						Element bookmark = XMLParsingClass.createElement(data, "bookmark", doc);
						bookmark.setAttribute("name", b.getName());
						bookmark.setAttribute("url", b.getUrl());
						bookmark.setAttribute("type", b.getType() + "");
						bookmark.setAttribute("tagslist", b.getTagsList());
						writeDescriptionNode(doc, bookmark, "description", b.getDescription(), members);
					}

					break;

				case CommunityWidgetTO.CONNECTIONS_WIDGET_FILES:

					CommunityTO comm = widgetToCommunityMap.get(w.getUid());

					try {
						// Any exception thrown before or around the per-file work is logged, and
						// the remaining widgets are still exported.
						createCommunityFiles(zipOut, doc, data, comm, members);

					} catch (Exception e1) {
						log.error(e1.getMessage(), e1);
					}

					break;

			}

		}

		// Runs after all widgets are written, so members seen in events, files, folders and
		// bookmarks are included.
		writeMembers(doc, content, members);

		log.trace("leaving");

		return doc;
	}

	/**
	 * Accepts any list of AbstractTO subtypes, so one method serves every feature type the content
	 * command returns.
	 */
	private void writeWidgetIds(Document doc, Element data, List<? extends AbstractTO> list) {
		for (AbstractTO l : list) {
			Element id = XMLParsingClass.createElement(data, "id", doc);
			id.setTextContent(l.getUid());
		}
	}
}
