/*
 * Answers a request for the content of one kind of community widget by merging items from the live
 * database with items read from import zip files, then returning one sorted page of them. execute
 * splits the requested communities into database ones and zip-file ones, then dispatches on the
 * widget type to one loader per content kind. Most loaders follow the same path: query the model
 * service, optionally load details, import from the zip files and keep only the requested items,
 * sort by name, and copy the page window into the shared return value. Failures are logged and
 * appended to the return value's error message rather than thrown, so partial results still come
 * back.
 */
package de.ralbevia.connections.adminui.command.communities;

import de.ralbevia.base.gwt.command.server.CommandDispatcherService;
import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.ActivitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.BlogsModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ForumModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.service.impl.ImportServiceImpl;
import de.ralbevia.connections.adminui.service.rest.XMLParsingClass;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ActivityManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommand;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityWidgetContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommand;
import de.ralbevia.connections.adminui.shared.command.contentManage.ImportContentCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommand;
import de.ralbevia.connections.adminui.shared.command.forums.FetchForumsCommandReturnValue;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CommunityBookmarkTO;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;
import de.ralbevia.connections.adminui.shared.to.blogs.BlogTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityEventTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.forums.ForumTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;
import de.ralbevia.connections.adminui.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Prototype scope makes Spring hand out a new instance on each lookup; the class keeps no
 * per-request state in fields, only injected services and the name comparator.
 */
@Service("communityWidgetContentCommandImpl")
@Scope("prototype")
public class CommunityWidgetContentCommandImpl implements Procedure<CommunityWidgetContentCommand, CommunityWidgetContentCommandReturnValue> {

	/**
	 * Uses getClass(), so a subclass logs under its own name.
	 */
	protected Log		log	= LogFactory.getLog(getClass());

	@Autowired
	protected ActivitiesModelService			activitiesModelService;
	@Autowired
	protected BlogsModelService					blogsModelService;
	@Autowired
	@Qualifier("communitiesModelService")
	protected CommunitiesModelService			communitiesModelService;
	@Autowired
	protected FilesModelService					filesModelService;
	@Autowired
	protected ImportService						importService;
	/**
	 * Dispatches nested commands (wiki and activity detail loading, forum fetching, zip imports),
	 * so this command reuses their handlers instead of calling them directly.
	 */
	@Autowired
	protected CommandDispatcherService			commandService;
	@Autowired
	protected ForumModelService					forumModelService;
	@Autowired
	protected WikisModelService wikisModelService;
	@Autowired
	protected ContentDirectoryService contentDirectoryService;



	/**
	 * Never throws for content problems: every exception, including an unknown widget type, is
	 * caught and turned into an error message on the returned value, which may still hold features
	 * added before the failure.
	 */
	@Override
	public CommunityWidgetContentCommandReturnValue execute(CommunityWidgetContentCommand command) throws SharedException {
		CommunityWidgetContentCommandReturnValue ret = new CommunityWidgetContentCommandReturnValue();
		try {
			// Maps each distinct zip path to one FileTO, so every community from the same zip
			// shares a single FileTO instance as its key in fileToUuids.
			HashMap<String, FileTO> pathToZipFile = new HashMap<String, FileTO>();
			// Zip file to the community uuids requested from it; loaders use the key set as the
			// files to import and the values as the filter on imported items.
			HashMap<FileTO, List<String>> fileToUuids = new HashMap<FileTO, List<String>>();
			List<String> uuidsInDB = new ArrayList<String>();
			List<String> widgetIds = new ArrayList<String>();
			// Each entry is read as [community uuid, zip path, widget id]. Example: (A,"",""),
			// (B,"x.zip","w1"), (C,"x.zip","") gives uuidsInDB=[A], fileToUuids={x.zip: [B,C]},
			// widgetIds=[w1].
			for (String[] commInfo : command.getSourceCommunityUuidsParsed()) {
				String commUuid = commInfo[0];
				String zipFilePath = commInfo[1];
				String widgetId = commInfo[2];
				// An empty zip path means the community lives in the database.
				if (zipFilePath.isEmpty()) {
					uuidsInDB.add(commUuid);
				} else {
					// Reusing the FileTO from pathToZipFile keeps the fileToUuids lookup on the
					// same instance, so repeated paths add to one list instead of creating a
					// second entry.
					FileTO zipFile = pathToZipFile.get(zipFilePath);
					if (zipFile == null) {
						zipFile = new FileTO();
						zipFile.setFileSystemUrl(zipFilePath);
						pathToZipFile.put(zipFilePath, zipFile);
					}
					List<String> fileUuids = fileToUuids.get(zipFile);
					if (fileUuids == null) {
						fileUuids = new ArrayList<String>();
						fileToUuids.put(zipFile, fileUuids);
					}
					fileUuids.add(commUuid);
				}
				// Widget ids are collected regardless of source, and only the rich content loader
				// uses them.
				if (!widgetId.isEmpty()) {
					widgetIds.add(widgetId);
				}
			}
			// Loaders pass the inverse of this flag on to each import command as its dummy-user
			// setting, together with the member map supplied by the caller.
			boolean loadMembersFromSystem = !command.isLoadDummyUsers();
			HashMap<String, MemberTO> loadedMembersMap = command.getLoadedMembersMap();
			log.trace("uuids: "+uuidsInDB+", zipfiles: "+fileToUuids+", widgetIds: "+widgetIds);
			log.trace("Type: "+command.getWidgetType()+", load details? "+command.isLoadDetails());
			// Bookmarks, feeds and subcommunities share loadCommunityBookmarks and differ only in
			// its two flags; blogs and ideation blogs share loadCommunityBlogs.
			switch(command.getWidgetType()) {
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FOLDERS: // folders
					loadCommunityFolders(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS: // blogs
					loadCommunityBlogs(command, ret, uuidsInDB, fileToUuids, false, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION: // ideation blogs
					loadCommunityBlogs(command, ret, uuidsInDB, fileToUuids, true, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_BOOKMARKS: // bookmarks
					loadCommunityBookmarks(command, ret, uuidsInDB, fileToUuids, false, false, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_EVENTS: // events
					loadCommunityEvents(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FEEDS: // feeds
					loadCommunityBookmarks(command, ret, uuidsInDB, fileToUuids, true, false, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FILES: // files
					loadCommunityFiles(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS: // forums
					loadCommunityForums(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES: // activities
					loadCommunityActivities(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_SUBCOMMUNITIES: // subcommunities
					loadCommunityBookmarks(command, ret, uuidsInDB, fileToUuids, false, true, loadMembersFromSystem, loadedMembersMap);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_RICHCONTENT: // rich content
					loadRichContent(command, ret, uuidsInDB, fileToUuids, widgetIds);
					break;
				case CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS: // wiki widget
					loadCommunityWikis(command, ret, uuidsInDB, fileToUuids, loadMembersFromSystem, loadedMembersMap);
					break;
				// The thrown exception goes straight to the catch below and ends up as the error
				// message.
				default:
					throw new Exception("Unknown widget type "+command.getWidgetType());
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not execute CommunityWidgetContentCommand: "+e.getMessage());
		}
		log.trace("leaving "+ret.getFeatures().size());
		return ret;
	}



	/**
	 * Has two modes chosen by isLoadDetails: with details it returns the widget's files with their
	 * bytes (plus image files from zips); without details it returns one CommunityRichContentTO
	 * per rich content widget, with the text loaded as its description and, optionally, filtered
	 * by widget id.
	 */
	private void loadRichContent(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, List<String> widgetIds) {
		if (command.isLoadDetails()) {
			// load rich content files
			String widgetInternalName = command.getSortOrder();
			// The service lookup takes only the widget name, not the community, so the loop stops
			// at the first community whose load succeeds; a failure records an error and goes on
			// to the next uuid.
			for (String communityUuid : uuidsInDB) {
				try {
					List<FileTO> files = filesModelService.getCommunityRichtextWidgetContentFiles(widgetInternalName);
					for (FileTO f : files) {
						f.setByteContent(StreamUtils.getFileContentFromFilesystem(f.getFileSystemUrl()));
					}
					ret.getFeatures().addAll(files);	// no filtering for rich content as the widget itself is the filter
					break;
				} catch(Exception e) {
					log.error(e.getMessage(), e);
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load rich content "+widgetInternalName+" of community "+communityUuid+": "+e.getMessage());
				}
			}
			// Zip content is read per requested community from the folder
			// "<communityUuid>/RichContent/<widgetName>" inside each zip.
			if (!fileToUuids.isEmpty()) {	// import from zip file
				for (FileTO zipFile : fileToUuids.keySet()) {
					List<String> communityUuids = fileToUuids.get(zipFile);
					for (String commUuid : communityUuids) {
						// load the actual image files
						try {
							String internalPath = commUuid+"/RichContent/"+widgetInternalName;
							List<FileTO> loadedFiles = contentDirectoryService.loadAllFilesInFolder(zipFile, internalPath, true);
							log.trace("loaded  "+internalPath+": "+loadedFiles.size());
							for (FileTO loadedFile : loadedFiles) {
								try {
									log.trace("add "+loadedFile);
									// file names are "<uid>_<name>"
									int separatorIndex = loadedFile.getName().indexOf('_');
									String uid = loadedFile.getName().substring(0, separatorIndex);
									String name = loadedFile.getName().substring(separatorIndex+1);
									loadedFile.setUid(uid);
									loadedFile.setName(name);
									ret.getFeatures().add(loadedFile);	// no filtering for rich content as the widget itself is the filter
								} catch(Exception e) {
									log.error(e.getMessage(), e);
									ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load image "+loadedFile);
								}
							}
						} catch(IOException e) {
							log.error(e.getMessage(), e);
							ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load rich content "+widgetInternalName+" of community "+commUuid+": "+e.getMessage());
						}
					}
				}
			}
			log.trace("loaded details: "+ret.getFeatures().size());
			return;
		} else {
			// Collects from the database and the zips before filtering, so the widget-id filter
			// below applies to both sources alike.
			List<CommunityRichContentTO> richContent = new ArrayList<CommunityRichContentTO>();
			for (String communityUuid : uuidsInDB) {
				List<CommunityWidgetTO> widgets = communitiesModelService.getCommunityWidgets(communityUuid);
				HashMap<String, String> richtextFileIdToWidgetIdMap = new HashMap<String, String>();
				for (CommunityWidgetTO widget : widgets) {
					// Only widgets of type 19 are inspected; their "wikicommunity" item holds JSON
					// whose parsed uid links a rich content file to the widget that shows it.
					if (widget.getType()==19) {
						String json = widget.getItemSet().get("wikicommunity");
						if (json != null) {
							CommunityRichContentTO c = ImportServiceImpl.parseRichContentWidgetJson(json);
							richtextFileIdToWidgetIdMap.put(c.getUid(), widget.getUid());
						}
					}
				}
				// Files get their widget id from the map built above; a file with no matching
				// widget gets a null widget id.
				List<CommunityRichContentTO> files = filesModelService.getCommunityRichtextWidgetFiles(communityUuid);
				for (CommunityRichContentTO f : files) {
					f.setWidgetId(richtextFileIdToWidgetIdMap.get(f.getUid()));
					try {
						InputStream in = StreamUtils.getFileInputStreamFromFilesystem(f.getFileSystemUrl());
						// The stored file is read as UTF-8 text into the description; a read
						// failure drops only that file and appends an error.
						f.setDescription(StreamUtils.writeInputStreamToString(in, "UTF-8"));
						richContent.add(f);
					} catch(Exception e) {
						log.error(e.getMessage(), e);
						ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load widget content of "+f+" in community "+communityUuid+": "+e.getMessage());
					}
				}
			}
			// The import service receives the whole zip-to-communities map and returns the rich
			// content of those communities.
			if (!fileToUuids.isEmpty()) {	// import from zip file
				try {
					richContent.addAll(importService.loadRichContentWidgets(fileToUuids));
				} catch(Exception e) {
					log.error(e.getMessage(), e);
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load rich content: "+e.getMessage());
				}
			}
			// With widget ids given, only content whose widget id is in the list is returned; an
			// empty list returns everything loaded.
			if (widgetIds != null && !widgetIds.isEmpty()) {
				for (CommunityRichContentTO c : richContent) {
					if (widgetIds.contains(c.getWidgetId())) {
						ret.getFeatures().add(c);
					}
				}
			} else {
				ret.getFeatures().addAll(richContent);
			}
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Database wikis are fetched by community filter, optionally expanded through a dispatched
	 * WikiManageCommand; zip wikis are the imported wikis whose uid appears under a wiki widget of
	 * a requested community in community.xml.
	 */
	private void loadCommunityWikis(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, 
			List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<WikiTO> features = new ArrayList<WikiTO>();
		// A negative start is treated as 0.
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			filters.add(f);
		}
		try {
			if (!filters.isEmpty()) {
				// Fetches rows 0 to start+pageSize rather than just the page, because zip items
				// are merged in and the whole list is re-sorted before slicing. Example: start 10,
				// pageSize 5 fetches the first 15.
				features = wikisModelService.getWikis(filters, 0, start+command.getPageSize(), true, "name");
			}
			// The detail command receives the list even when no database communities were asked
			// for, and its returned list replaces the fetched one.
			if (command.isLoadDetails()) {
				WikiManageCommand c = new WikiManageCommand();
				c.setMode(WikiManageCommand.MODE_LOAD_WIKI_DETAILS);
				c.setWikis(features);
				WikiManageCommandReturnValue cRet = (WikiManageCommandReturnValue)commandService.execute(c);
				features = cRet.getWikis();
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community activities from database: "+e.getMessage());
		}
		
		// Stays empty when there are no zip files, so the addAll below is a no-op in that case.
		List<WikiTO> zipfileActivities = new ArrayList<WikiTO>();
		if (!fileToUuids.isEmpty()) {
			try {
				Set<String> activityUuids = new HashSet<String>();
				// Builds the set of wiki ids that the requested communities' wiki widgets
				// reference in each zip's community.xml; only imported wikis with these uids are
				// kept.
				for (FileTO f : fileToUuids.keySet()) {
					activityUuids.addAll(getWidgetContentIdsFromCommunityXml(f, fileToUuids.get(f), CommunityWidgetTO.CONNECTIONS_WIDGET_WIKIS));
				}
				// The sample item tells the import command which content type to read from the zip
				// files; it imports from every zip in the key set at once.
				ImportContentCommand<WikiTO> impCommand = new ImportContentCommand<WikiTO>();
				impCommand.setSampleItem(new WikiTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<WikiTO> impRet = (ImportContentCommandReturnValue<WikiTO>)commandService.execute(impCommand);
				// Import errors are appended, but whatever the import returned is still filtered
				// and used.
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load WikiTO from import zip-file: "+impRet.getErrorMessage());
				}
				// add all which where asked for
				for (WikiTO act : impRet.getImportedFeatures()) {
					if (activityUuids.contains(act.getUid())) {
						zipfileActivities.add(act);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading WikiTO from import zip-file: "+e.getMessage());
			}
		}
		features.addAll(zipfileActivities);
		// sort them by name
		Collections.sort(features, compare);
		// Copies indexes start to start+pageSize-1 of the sorted list; a pageSize of 0 or less
		// copies everything from start. Example: 12 items, start 10, pageSize 5 copies indexes 10
		// and 11.
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Database folders are fetched for the requested communities, filtered by type and optionally
	 * filled with their files recursively; zip folders come from the import service, then all are
	 * sorted and paged.
	 */
	private void loadCommunityFolders(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<FolderTO> features = new ArrayList<FolderTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			filters.add(f);
		}
		try {
			List<FolderTO> folders = new ArrayList<FolderTO>();
			if (!filters.isEmpty()) {
				// Passes -1 and 0 instead of the start+pageSize bound used by other loaders, so
				// the full result is fetched before paging.
				folders = filesModelService.getFolders(filters, 0, -1, true, "name");
			}
			for (FolderTO f : folders) {
				// Folders of type 2 are left out of the result; the detail loading below still
				// runs for every fetched folder.
				if (f.getType() != 2) {
					features.add(f);
				}
				if (command.isLoadDetails()) {
					loadFilesForFolderAndChildren(f);
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community folders from database: "+e.getMessage());
		}
		if (!fileToUuids.isEmpty()) {	// import from zip file
			try {
				// Zip folders are appended after the database ones and are not passed through the
				// type filter above.
				features.addAll(importService.importFolders(fileToUuids, loadMembersFromSystem, loadedMembersMap, ""));
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load community folders from zip-file: "+e.getMessage());
			}
		}
		// Sorting happens after merging, so database and zip folders are interleaved by name
		// before the page is cut.
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}

	
	/**
	 * Depth first: sets a folder's files, then recurses into each child, so the whole subtree
	 * under a folder gets its files loaded.
	 */
	private void loadFilesForFolderAndChildren(FolderTO f) {
		f.setFiles(filesModelService.getFilesForFolder(f));
		for (FolderTO child : f.getChildrens()) {
			loadFilesForFolderAndChildren(child);
		}
	}



	/**
	 * Database forums are filtered as community forums and, unless deleted ones are wanted, by
	 * state; details come from a dispatched FetchForumsCommand. Zip forums are matched against the
	 * forum widget ids in community.xml.
	 */
	private void loadCommunityForums(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, 
				List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<ForumTO> features = new ArrayList<ForumTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			// Both keys go into the same FilterTO, one FilterTO per community.
			f.put("type", "community");
			if (!command.isLoadDeleted()) {
				f.put("state", "0");// not deleted
			}
			filters.add(f);
		}
		try {
			List<ForumTO> forums = new ArrayList<ForumTO>();
			if (!filters.isEmpty()) {
				// The null argument is passed through as the service's second parameter, as in the
				// other model calls here.
				forums = forumModelService.fetchForums(filters, null, 0, start+command.getPageSize(), true, "name");
			}
			// With details, the list from the fetch command replaces the plain forums; without
			// details, the plain forums are used.
			if (command.isLoadDetails()) {
				FetchForumsCommand c = new FetchForumsCommand();
				c.setForums(forums);
				c.setMode("loadAllDetails");
				FetchForumsCommandReturnValue cRet = (FetchForumsCommandReturnValue)commandService.execute(c);
				log.trace("Returned features: "+cRet.getFeatures());
				features.addAll(cRet.getFeatures());
			} else {
				features.addAll(forums);
			}
			log.trace("There are "+features.size()+" forums in DB.");
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community forums from database: "+e.getMessage());
		}
		
		List<ForumTO> zipfileActivities = new ArrayList<ForumTO>();
		if (!fileToUuids.isEmpty()) {
			try {
				Set<String> activityUuids = new HashSet<String>();
				for (FileTO f : fileToUuids.keySet()) {
					activityUuids.addAll(getWidgetContentIdsFromCommunityXml(f, fileToUuids.get(f), CommunityWidgetTO.CONNECTIONS_WIDGET_FORUMS));
				}
				ImportContentCommand<ForumTO> impCommand = new ImportContentCommand<ForumTO>();
				impCommand.setSampleItem(new ForumTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<ForumTO> impRet = (ImportContentCommandReturnValue<ForumTO>)commandService.execute(impCommand);
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load activities from import zip-file: "+impRet.getErrorMessage());
				}
				// add all which where asked for
				for (ForumTO act : impRet.getImportedFeatures()) {
					// Every imported forum is marked as a community forum before the uid check,
					// including ones then skipped.
					act.setCommunity(true);
					if (activityUuids.contains(act.getUid())) {
						zipfileActivities.add(act);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading activities from import zip-file: "+e.getMessage());
			}
		}
		features.addAll(zipfileActivities);
		log.trace("features: "+features.size());
		// sort them by name
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Database files are fetched per community, with state filtering unless deleted files are
	 * wanted, and optionally have their details loaded one by one; zip files come from the import
	 * service, then all are sorted and paged.
	 */
	private void loadCommunityFiles(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<FileTO> features = new ArrayList<FileTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			if (!command.isLoadDeleted()) {
				f.put("state", "1");// not deleted
			}
			filters.add(f);
		}
		try {
			if (!filters.isEmpty()) {
				// Note the argument order differs from the folder query: sort field then ascending
				// flag.
				features = filesModelService.getFiles(filters, 0, -1, "name", true);
			}
			// Only database files get details; files imported from zips are added afterwards
			// without this step.
			if (command.isLoadDetails()) {
				for (FileTO f : features) {
					filesModelService.loadDetails(f);
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community files from database: "+e.getMessage());
		}
		if (!fileToUuids.isEmpty()) {	// import from zip file
			try {
				// Zip files are appended after the database files and are not filtered by deletion
				// state.
				features.addAll(importService.importFiles(fileToUuids, loadMembersFromSystem, loadedMembersMap, ""));
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load community files from zip-file: "+e.getMessage());
			}
		}
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Events are not a separate content type: database events come per community from the
	 * community model, and zip events come from the imported communities that were requested.
	 */
	private void loadCommunityEvents(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<CommunityEventTO> features = new ArrayList<CommunityEventTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		// load events from DB
		for (String uuid : uuidsInDB) {
			// This loop has no try block, so a failing event query leaves the method and is
			// handled by execute's catch, which replaces the error message and returns no events.
			features.addAll(communitiesModelService.getCommunityEvents(uuid));
		}
		if (!fileToUuids.isEmpty()) {	// import from zip file
			try {
				// Imports whole communities from every zip file; the events are taken from them
				// below.
				ImportContentCommand<CommunityTO> impCommand = new ImportContentCommand<CommunityTO>();
				impCommand.setSampleItem(new CommunityTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<CommunityTO> impRet = (ImportContentCommandReturnValue<CommunityTO>)commandService.execute(impCommand);
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load CommunityTO from import zip-file: "+impRet.getErrorMessage());
				}
				// Flattens all requested zip communities into one set, so a community uuid
				// requested from one zip also matches a same-uid community found in another zip.
				Set<String> commUuids = new HashSet<String>();
				for (List<String> wantedCommunityUuids : fileToUuids.values()) {
					commUuids.addAll(wantedCommunityUuids);
				}
				log.trace("Communities to check: "+commUuids);
				// Communities that were not requested are skipped; the events of each requested
				// one are added in full.
				for (CommunityTO c : impRet.getImportedFeatures()) {
					if (!commUuids.contains(c.getUid())) {
						continue;
					}
					log.trace(c + ": add "+c.getEvents().size()+" events.");
					features.addAll(c.getEvents());
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading CommunityTO from import zip-file: "+e.getMessage());
			}
		}
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Serves three widget types from the same community references: feedWidget false and
	 * subcommunityWidget false gives bookmarks, feedWidget true gives feeds, subcommunityWidget
	 * true gives subcommunities, which takes precedence over feedWidget.
	 */
	private void loadCommunityBookmarks(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean feedWidget, boolean subcommunityWidget, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+", feedWidget?"+feedWidget+", subcomm?"+subcommunityWidget+")");
		List<CommunityTO> communities = new ArrayList<CommunityTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		// load all needed communities and then process them
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			// Filters on the community's own uid, unlike the other loaders, which filter content
			// by the owning community.
			f.put("uid", uuid);
			filters.add(f);
		}
		try {
			if (!filters.isEmpty()) {
				// Fetches every matching community; paging is applied later to the extracted
				// bookmarks, not to the communities.
				communities = communitiesModelService.getCommunities(filters, null, 0, -1, "ASC", "name");
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community activities from database: "+e.getMessage());
		}
		// Imported communities are kept only if their uid was requested from any of the zip files.
		if (!fileToUuids.isEmpty()) {	// import from zip file
			try {
				ImportContentCommand<CommunityTO> impCommand = new ImportContentCommand<CommunityTO>();
				impCommand.setSampleItem(new CommunityTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<CommunityTO> impRet = (ImportContentCommandReturnValue<CommunityTO>)commandService.execute(impCommand);
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load CommunityTO from import zip-file: "+impRet.getErrorMessage());
				}
				Set<String> commUuids = new HashSet<String>();
				for (List<String> wantedCommunityUuids : fileToUuids.values()) {
					commUuids.addAll(wantedCommunityUuids);
				}
				// add communities which where asked for
				for (CommunityTO c : impRet.getImportedFeatures()) {
					if (commUuids.contains(c.getUid())) {
						communities.add(c);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading CommunityTO from import zip-file: "+e.getMessage());
			}
		}
		// extract bookmarks
		List<AbstractTO> features = new ArrayList<AbstractTO>();
		for (CommunityTO c : communities) {
			// Subcommunities are added as they are, with no type filtering.
			if (subcommunityWidget) {
				features.addAll(c.getSubcommunities());
			} else {
				for (CommunityBookmarkTO bm : c.getReferences()) {
					// Feed widgets keep only TYPE_FEED references and bookmark widgets keep every
					// other type, so each reference lands in exactly one of the two widgets.
					if (feedWidget && bm.getType()==CommunityBookmarkTO.TYPE_FEED) {
						features.add(bm);
					} else if (!feedWidget && bm.getType()!=CommunityBookmarkTO.TYPE_FEED) {
						features.add(bm);
					}
				}
			}
		}
		// sort them by name
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Database blogs are fetched by community and a type list chosen by ideationBlog, optionally
	 * with details; zip blogs are the imported blogs whose uid appears under the matching blog or
	 * ideation widget in community.xml.
	 */
	private void loadCommunityBlogs(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean ideationBlog, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+", ideation?"+ideationBlog+")");
		List<BlogTO> features = new ArrayList<BlogTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			// The two type lists split ordinary blogs from ideation blogs, so the two widgets
			// return disjoint sets from the database.
			f.put("type", ideationBlog ? "9;137" : "0;1;129");
			filters.add(f);
		}
		try {
			if (!filters.isEmpty()) {
				features = blogsModelService.getBlogs(filters, null, 0, start+command.getPageSize(), "ASC", "name");
			}
			// Details are loaded into each database blog in place; zip blogs added later do not
			// get this step.
			if (command.isLoadDetails()) {
				for (BlogTO b : features) {
					blogsModelService.getBlogDetails(b, true);
				}
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community activities from database: "+e.getMessage());
		}
		
		List<BlogTO> zipfileActivities = new ArrayList<BlogTO>();
		if (!fileToUuids.isEmpty()) {
			try {
				Set<String> activityUuids = new HashSet<String>();
				for (FileTO f : fileToUuids.keySet()) {
					// The widget type for the XML lookup follows the same flag, so ideation
					// content ids come from ideation widgets only.
					activityUuids.addAll(getWidgetContentIdsFromCommunityXml(f, fileToUuids.get(f), ideationBlog ? CommunityWidgetTO.CONNECTIONS_WIDGET_IDEATION : CommunityWidgetTO.CONNECTIONS_WIDGET_BLOGS));
				}
				ImportContentCommand<BlogTO> impCommand = new ImportContentCommand<BlogTO>();
				impCommand.setSampleItem(new BlogTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<BlogTO> impRet = (ImportContentCommandReturnValue<BlogTO>)commandService.execute(impCommand);
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load BlogTO from import zip-file: "+impRet.getErrorMessage());
				}
				// add all which where asked for
				for (BlogTO act : impRet.getImportedFeatures()) {
					if (activityUuids.contains(act.getUid())) {
						zipfileActivities.add(act);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading BlogTO from import zip-file: "+e.getMessage());
			}
		}
		features.addAll(zipfileActivities);
		// sort them by name
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Database activities are fetched by community, optionally replaced by the detailed list from
	 * a dispatched ActivityManageCommand; zip activities are the imported activities whose uid
	 * appears under an activity widget of a requested community in community.xml.
	 */
	private void loadCommunityActivities(CommunityWidgetContentCommand command, CommunityWidgetContentCommandReturnValue ret, List<String> uuidsInDB, HashMap<FileTO, List<String>> fileToUuids, boolean loadMembersFromSystem, HashMap<String, MemberTO> loadedMembersMap) {
		log.trace("entering("+command.getPageSize()+","+command.getStart()+","+uuidsInDB+","+fileToUuids+")");
		List<ActivityTO> features = new ArrayList<ActivityTO>();
		int start = command.getStart()<0 ? 0 : command.getStart();
		List<FilterTO> filters = new ArrayList<FilterTO>();
		for (String uuid : uuidsInDB) {
			FilterTO f = new FilterTO();
			f.put("community", uuid);
			filters.add(f);
		}
		try {
			if (!filters.isEmpty()) {
				features = activitiesModelService.getActivities(filters, null, 0, start+command.getPageSize(), "ASC", "name");
			}
			// The detail command's returned list replaces the fetched one, so anything it drops is
			// gone from the result.
			if (command.isLoadDetails()) {
				ActivityManageCommand c = new ActivityManageCommand();
				c.setMode(ActivityManageCommand.MODE_LOAD_DETAILS);
				c.setActivities(features);
				ActivityManageCommandReturnValue r = (ActivityManageCommandReturnValue)commandService.execute(c);
				features = r.getActivities();
			}
		} catch(Exception e) {
			log.error(e.getMessage(), e);
			ret.setErrorMessage("Could not load community activities from database: "+e.getMessage());
		}
		
		List<ActivityTO> zipfileActivities = new ArrayList<ActivityTO>();
		if (!fileToUuids.isEmpty()) {
			try {
				Set<String> activityUuids = new HashSet<String>();
				for (FileTO f : fileToUuids.keySet()) {
					activityUuids.addAll(getWidgetContentIdsFromCommunityXml(f, fileToUuids.get(f), CommunityWidgetTO.CONNECTIONS_WIDGET_ACTIVITIES));
				}
				ImportContentCommand<ActivityTO> impCommand = new ImportContentCommand<ActivityTO>();
				impCommand.setSampleItem(new ActivityTO());
				impCommand.setFilesToLoad(fileToUuids.keySet());
				impCommand.setLoadDummyUsers(!loadMembersFromSystem);
				impCommand.setLoadedMembersMap(loadedMembersMap);
				ImportContentCommandReturnValue<ActivityTO> impRet = (ImportContentCommandReturnValue<ActivityTO>)commandService.execute(impCommand);
				if (!impRet.getErrorMessage().isEmpty()) {
					ret.setErrorMessage(ret.getErrorMessage()+"<br>Could not load activities from import zip-file: "+impRet.getErrorMessage());
				}
				// add all which where asked for
				for (ActivityTO act : impRet.getImportedFeatures()) {
					// Every imported activity is flagged as a community activity before the uid
					// check.
					act.setCommunity(true);
					if (activityUuids.contains(act.getUid())) {
						zipfileActivities.add(act);
					}
				}
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				ret.setErrorMessage(ret.getErrorMessage()+"<br>Unexpected error loading activities from import zip-file: "+e.getMessage());
			}
		}
		features.addAll(zipfileActivities);
		// sort them by name
		Collections.sort(features, compare);
		for (int i=start; i<features.size() && (i<(command.getPageSize()>0?start+command.getPageSize():features.size())); i++) {
			ret.getFeatures().add(features.get(i));
		}
		log.trace("leaving "+ret.getFeatures().size());
	}



	/**
	 * Reads community.xml from the zip and returns the text of each data/id element under the
	 * widgets whose community uuid and definition id match; duplicates collapse in the set, and
	 * communities without a matching widget add nothing.
	 */
	private Set<String> getWidgetContentIdsFromCommunityXml(FileTO importZipFile, List<String> communityUuids, byte connectionsWidgetType) throws IOException, SAXException, ParserConfigurationException, TransformerException {
		Document doc = XMLParsingClass.parseXMLFeed(contentDirectoryService.getIndividualFileFromZip(importZipFile, "community.xml"));
		Set<String> ret = new HashSet<String>();
		// Turns the numeric widget type into the definition id stored in community.xml through the
		// CONNECTIONS_WIDGET_NAMES lookup.
		String widgetDefId = CommunityWidgetTO.CONNECTIONS_WIDGET_NAMES.get(connectionsWidgetType);
		for (String communityUuid : communityUuids) {
			// The uuid and definition id are placed inside quoted XPath literals, one query per
			// community.
			String xpath = "/content/widgets/widget[@communityUuid='"+communityUuid+"' and @defId='"+widgetDefId+"']/data/id";
			NodeList nodes = XPathAPI.selectNodeList(doc, xpath);
			// Skips the community when no node list is returned; an empty list also adds nothing
			// through the loop below.
			if (nodes == null) {
				continue;
			}			
			for (int i=0; i<nodes.getLength(); i++) {
				Node n = nodes.item(i);
				ret.add(n.getTextContent());
			}
		}
		return ret;
	}


	/**
	 * Orders by name with String.compareTo, which is case sensitive, so "Zeta" sorts before
	 * "alpha"; every loader sorts with it just before cutting its page.
	 */
	private Comparator<AbstractTO> compare = new Comparator<AbstractTO> () {
		@Override
		public int compare(AbstractTO o1, AbstractTO o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

}
