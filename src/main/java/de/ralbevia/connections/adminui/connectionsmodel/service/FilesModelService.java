package de.ralbevia.connections.adminui.connectionsmodel.service;

import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileCommentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileVersionTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;

import java.io.PrintWriter;
import java.util.List;

/**
 * Normalizes access to all Files and Contentmanager features to be provided by any whitelabel implementations.
 *
 */
public interface FilesModelService extends AbstractDatabaseAccessService {

	/**
	 * Find all files of a community
	 * 
	 * @param query the file title pattern to look for
	 * @return list of file UUIDs
	 */
	public List<String> getFilesDB(String query);
	
	/**
	 * Find all folders of a community
	 * 
	 * @param query the folder title pattern to look for
	 * @return list of folder UUIDs
	 */
	public List<String> getFoldersDB(String query);
	
	/**
	 * Find all tags of a community of type file
	 * 
	 * @param tag the tag pattern to look for
	 * @return list of tag name (label) as List of String
	 */
	public List<String> getFileTagsDB(String tag);
	
	/**
	 * Returns a list of files depending on the given filters.
	 * @param rows 
	 * @param first 
	 * @param sortOrderAscending 
	 * 
	 * @param filters
	 * @return
	 * @throws Exception 
	 */
	public List<FileTO> getFiles(List<FilterTO> filters, int first, int rows, String sortField, boolean sortOrderAscending) throws Exception;

	/**
	 * Gets all libraries that contain the given folder.
	 * 
	 * @param folder
	 * @return
	 */
	public FolderTO getFolderLibraries(FolderTO folder);
	
	/**
	 * Find all richtext files of a community
	 * 
	 * @param communityUuid community UUID
	 * @return list of CommunityRichContentTO
	 */
	public List<CommunityRichContentTO> getCommunityRichtextWidgetFiles(String communityUuid);
	
	/**
	 * Get files of given community that are referenced by a richtext widget
	 * 
	 * @param richtextWidgetFileLabel
	 * @return list of FileTO
	 */
	public List<FileTO> getCommunityRichtextWidgetContentFiles(String richtextWidgetFileLabel);
	
	/**
	 * Find all files policies
	 * 
	 * @param param 
	 * @param value 
	 * 
	 * @return
	 */
	public List<PolicyTO> getPolicies(String param, String value);
	
	/**
	 * Find all libraries of a community
	 * 
	 * @param query the library title pattern to look for
	 * @param type
	 * @return list of library UUIDs
	 */
	public List<String> getLibrariesDB(String query, short type);
	
	/**
	 * Find all files policies of a community
	 * 
	 * @param query the policy title pattern to look for
	 * @return list of policy UUIDs of a community
	 */
	public List<String> getPoliciesDB(String query);
	
	/**
	 * Returns count of libraries depending on filters and tags.
	 * @param filters
	 * @param excludedIDs
	 * @return
	 */
	public int getLibrariesCount(List<FilterTO> filters, List<String> excludedIDs);
	
	/**
	 * Returns libraries depending on filters and tags.
	 * 
	 * @param filters
	 * @param excludedIDs
	 * @param start
	 * @param maxResults
	 * @param asc
	 * @param sortOption
	 * @param getRichContentLibs
	 * @return List of libraries
	 * @throws Exception 
	 */
	public List<LibraryTO> getLibraries(List<FilterTO> filters, List<String> excludedIDs, int start, int maxResults, String asc, String sortOption,
			boolean getRichContentLibs) throws Exception;
	
	/**
	 * Returns a list of users the file is shared with.
	 * 
	 * @param file the file to query
	 * @return list of MemberTO containing the shared members of a file
	 */
	public List<MemberTO> getMembersSharedWith(FileTO file);
	
	/**
	 * Gets all non-deleted comments of a file and it's versions.
	 * 
	 * @param file the FileTO containing it's UUID
	 * @return list of FileCommentTO
	 */
	public List<FileCommentTO> getCommentsForFile(FileTO file);

	/**
	 * Sets a new owner. Performs all needed steps.
	 * 
	 * @param file
	 * @param newOwnerUuid
	 * @param newLibraryId
	 * @return
	 */
	public String setNewFileOwner(FileTO file, String newOwnerUuid, String newLibraryId);
	
	/**
	 * Find all files for Blob Store and Thumbnail Cleanup
	 * 
	 * @param typeahead
	 * @return list of file owners guids
	 */
	public List<String> getMembersWithFileLibraries(String typeahead);
	
	/**
	 * Converts an internal library to an external one by deleting the library
	 * 
	 * @param library
	 * @param diff
	 * @return
	 */
	public String convertInternalLibraryToExternal(LibraryTO library, PrintWriter diff);
	
	/**
	 * Converts an internal file to an external one by deleting the file
	 * 
	 * @param file
	 * @param diff
	 * @return
	 */
	public String convertInternalFileToExternal(FileTO file, PrintWriter diff);

	/**
	 * Returns one page of folders matching the filters, starting at start with at most maxResults
	 * entries. Note the parameter order. Here sortAscending comes before sortColumn, but in getLibraries
	 * getRichContentLibs follows sortOption, and in getFiles the sort field precedes it. Both are plain booleans
	 * and Strings next to ints, so swapped arguments still compile. It declares Exception, so
	 * callers must handle or propagate it.
	 */
	List<FolderTO> getFolders(List<FilterTO> filters, int start, int maxResults, boolean sortAscending, String sortColumn) throws Exception;

	/**
	 * Total number of folders matching the same filters, for paging through getFolders. It returns
	 * long, while getLibrariesCount and several other counts return int. Callers that feed it into
	 * int paging values must narrow it explicitly, and a count above Integer.MAX_VALUE would not
	 * fit.
	 */
	long getNumberFolders(List<FilterTO> filters);
	
	/**
	 * Converts an internal folder to an external one by deleting the folder
	 * 
	 * @param communityUuid
	 * @param diff
	 * @return
	 */
	public String convertInternalFoldersToExternal(String communityUuid, PrintWriter diff);
	
	/**
	 * Get a List of Files that are referenced in a Folder
	 * Used for ReferencedFiles
	 * 
	 * @param folder
	 * @return List of FileTO
	 */
	public List<FileTO> getFilesForFolder(FolderTO folder);
	
	/**
	 * Get a List of Members a Folder is shared with
	 * 
	 * @param folder
	 * @return List of MemberTO
	 */
	public List<MemberTO> getMembersSharedWith(FolderTO folder);

	/**
	 * Loads the details and shared with members of a file
	 * 
	 * @param file
	 */
	public void loadDetails(FileTO file);

	/**
	 * Gets the number of files in the db
	 * @param filters
	 * @return number of files
	 */
	long getNumberFiles(List<FilterTO> filters);

	/**
	 * Returns file versions for all files matching the filters. Unlike getFiles, the signature has
	 * no start or row count, so it cannot ask the implementation for a single page. Whatever the
	 * filters match comes back in one list. It declares Exception.
	 */
	List<FileVersionTO> getFilesWithAllVersions(List<FilterTO> filters) throws Exception;

	/**
	 * Overload of loadDetails(FileTO). The overload is chosen at compile time from the argument's
	 * declared type, so a bare null argument is ambiguous and will not compile without a cast. It
	 * returns nothing, so any loaded details can only reach the caller through the passed
	 * FolderTO.
	 */
	public void loadDetails(FolderTO to);
}
