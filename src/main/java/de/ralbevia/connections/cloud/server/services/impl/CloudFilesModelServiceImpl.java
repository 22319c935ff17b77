/*
 * Implements the files and libraries model service for a cloud instance, but apart from REST setup
 * every method returns null or 0 or does nothing, whatever arguments it gets. setCloudViewId or
 * setCloudInstanceTO hands the target to the factory and then calls createRestService, which
 * stores the files REST service in rest. hasBeenInitialized only reports whether that has
 * happened. No method here sends a request, so filters, paging and sort arguments have no effect.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.UrlGetter;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.communities.CommunityRichContentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileCommentTO;
import de.ralbevia.connections.adminui.shared.to.files.FileVersionTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.io.PrintWriter;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Implements the interface for the Cloud REST API model service for files and libraries
 * Methods which are database queries are not supported and return nothing
 *
 */
@Service("cloudFilesModelService")
@Scope("prototype")
public class CloudFilesModelServiceImpl implements FilesModelService, CloudService {

	/**
	 * REST service created using factory bean
	 */
	private RestService rest;
	
	/**
	 * Most methods here return null, 0 or nothing, so callers must handle null results.
	 */
	@Autowired
	protected CloudRestServiceFactory cloudRestServiceFactory;
	
	/* ------ DATABASE OPERATIONS --------- */
	
	@Deprecated
	public List executeQuery(final String sqlString) {
		// Returns null rather than an empty list, so a caller that iterates the result without a
		// null check gets a NullPointerException.
		return null;
	}

	@Deprecated
	public void clearEntityManager() {
	}

	@Deprecated
	public String deleteLogin(String tableName, String fieldNameUuid) throws Exception {
		return null;
	}
	
	@Deprecated
	public String getJPQLUserTable(char chartType) {
		return null;
	}

	@Deprecated
	public String getJPQLUserDetailsSelect() {
		return null;
	}

	@Deprecated
	public String getJPQLLoginTable() {
		return null;
	}

	@Deprecated
	public String getJPQLLoginUuid() {
		return null;
	}

	@Deprecated
	public String getJPQLLoginName() {
		return null;
	}

	@Deprecated
	public String getJPQLUserUuid(char charType) {
		return null;
	}
	
	@Deprecated
	public String getJPQLUserMail() {
		return null;
	}

	@Deprecated
	public String getJPQLUserGuid(char charType) {
		return null;
	}

	@Deprecated
	public <T> List<T> executeNativeQuery( final Class<T> classType, final String sqlString ) {
		return null;
	}
	
	@Deprecated
	public List<FileReportTO> getFileReport(boolean ignoreDeleted, boolean crawlFolder) {
		return null;
	}

	@Deprecated
	public String getJPQLUserState() {
		return null;
	}



	/* ------------ PAGINATION --------- */


	public List<String> getFilesDB(String query) {
		return null;
	}

	public List<String> getFileTagsDB(String tab) {
		return null;
	}

	/**
	 * Makes no request and ignores filterSets, start, length and both sort arguments. The result
	 * is null even for a valid filter such as an empty FilterTO.
	 */
	public List<FileTO> getFiles(List<FilterTO> filterSets, int start, int length, String asc, boolean ascending) throws Exception {
		return null;
	}

	@Deprecated
	public List<PolicyTO> getPolicies(final String guid, String guidField) {
		return null;
	}

	@Deprecated
	public List<String> getLibrariesDB(String query, short type) {
		return null;
	}

	@Deprecated
	public List<String> getPoliciesDB(String query) {
		return null;
	}

	/**
	 * The count is 0 for any filter sets or selected ids, so it never agrees with a non-empty
	 * library list from another service.
	 */
	@Deprecated
	public int getLibrariesCount(List<FilterTO> filterSets, List<String> selectedIds) {
		return 0;
	}

	@Deprecated
	public List<LibraryTO> getLibraries(List<FilterTO> filterSets, List<String> selectedIds, int start, int length, String orderBy,
			String sortType, boolean fetchFiles) throws Exception {
		return null;
	}
	
	



	/**
	 * Returns null rather than an empty list, so "no members" and "not supported" look the same to
	 * a caller.
	 */
	public List<MemberTO> getMembersSharedWith(FileTO fileTO) {
		return null;
	}

	
	@Deprecated
	public String setNewFileOwner(FileTO file, String fileOwnerUuid, String fileOwnerName) {
		return null;
	}


	@Deprecated
	public List<String> getMembersWithFileLibraries(String accessId) {
		return null;
	}


	@Deprecated
	public String convertInternalLibraryToExternal(LibraryTO communitiesLibraryTO, PrintWriter logWriter) {
		return null;
	}

	@Deprecated
	public String convertInternalFileToExternal(FileTO file, PrintWriter logWriter) {
		return null;
	}

	public List<FolderTO> getFolders(List<FilterTO> filterSets, int start, int length, boolean passedOnly, String orderBy) throws Exception {
		return null;
	}

	public List<FileTO> getFilesForFolder(FolderTO folder) {
		return null;
	}

	public List<MemberTO> getMembersSharedWith(FolderTO folderTO) {
		return null;
	}

	/**
	 * Leaves fileTO unchanged, so any detail fields the caller expects stay as they were before
	 * the call.
	 */
	public void loadDetails(FileTO fileTO) {
	}

	/**
	 * Unlike the communities service, this rebuilds the REST service on every call, even for the
	 * same instance.
	 */
	public void setCloudViewId(String cloudViewId) throws Exception {
		// The view id must reach the factory before createRestService runs, because the service is
		// built from the factory's current target. If this call throws, rest keeps its previous
		// value and hasBeenInitialized may still return true.
		cloudRestServiceFactory.setCloudViewId(cloudViewId);
		createRestService();
	}
	
	private void createRestService() throws Exception {
		// Only rest is set here. No CloudInstanceTO is kept, which is why setCloudViewId cannot
		// skip rebuilding for an unchanged instance the way the communities service does.
		rest = cloudRestServiceFactory.createRestService( UrlGetter.FILES );
	}

	/**
	 * True once setCloudViewId or setCloudInstanceTO has run without throwing.
	 */
	public boolean hasBeenInitialized() {
		return rest!=null;
	}

	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO) throws Exception {
		// A factory is created here when none has been injected, so this method works without
		// Spring wiring. setCloudViewId has no such fallback.
		if (cloudRestServiceFactory==null) {
			// A factory created here holds no view or instance until the next line sets one.
			cloudRestServiceFactory = new CloudRestServiceFactory();
		}
		cloudRestServiceFactory.setCloudInstanceTO( cloudInstanceTO );
		// If createRestService throws, rest keeps any earlier service, so the instance set on the
		// factory and the service held here can differ.
		createRestService();
	}

	/**
	 * Always 0, even with no filters, so a total computed from this call never matches the files
	 * that exist.
	 */
	public long getNumberFiles(List<FilterTO> filterSets) {
		return 0;
	}

	public String convertInternalFoldersToExternal(String referer, PrintWriter logWriter) {
		return null;
	}

	@Override
	public List<CommunityRichContentTO> getCommunityRichtextWidgetFiles(String communityId) {
		return null;
	}

	@Override
	public List<FileTO> getCommunityRichtextWidgetContentFiles(String widgetProperty) {
		return null;
	}

	public long getNumberFolders(List<FilterTO> filterSets) {
		return 0;
	}

	public FolderTO getFolderLibraries(FolderTO folder) {
		return null;
	}

	public List<String> getFoldersDB(String query) {
		return null;
	}


	public List<FileCommentTO> getCommentsForFile(FileTO detailsFile) {
		return null;
	}

	/**
	 * Does nothing and never throws, even though the signature allows it, so a caller cannot tell
	 * that no user was converted.
	 */
	public void makeExternalUserToInternal(String userName, PrintWriter logWriter) throws Exception {
		
	}
	

	public List<FileVersionTO> getFilesWithAllVersions(List<FilterTO> filterSets) throws Exception {
		return null;
	}

	/**
	 * Leaves folderTO unchanged, in the same way as the FileTO overload.
	 */
	@Override
	public void loadDetails(FolderTO folderTO) {
		
	}
	
}
