/*
 * Cloud version of the files model service that only does setup work: setCloudViewId or
 * setCloudInstanceTO hands the settings to the REST service factory and builds a RestService, and
 * hasBeenInitialized reports whether that has happened. Every other operation returns null or 0,
 * or does nothing, no matter what arguments it gets, so callers must handle null lists.
 */
package de.ralbevia.connections.cloud.server.services.impl;

import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.files.FolderTO;
import de.ralbevia.connections.adminui.shared.to.generic.AbstractTO;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Cloud Implementation of {@link FilesModelService}.
 * The file operations are not implemented for the cloud.
 */
@Service("cloudFilesModelService")
@Scope(value = "prototype")
public class CloudFilesModelServiceImpl implements FilesModelService, CloudService {
	/**
	 * Set by createRestService and read only by hasBeenInitialized; no file operation here issues
	 * a request through it.
	 */
	private RestService rest;
	
	/**
	 * Injected by Spring; setCloudInstanceTO creates a factory itself when the field is null.
	 */
	@Autowired
	protected CloudRestServiceFactory cloudRestServiceFactory;
	
	@Deprecated
	@Override
	public void clearEntityManager() {
		
	}
	
	@Deprecated
	@Override
	public String deleteLogin(String guid, String login)
			throws Exception {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserTable(char letter) {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserDetailsSelect() {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLLoginTable() {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLLoginUuid() {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLLoginName() {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserUuid(char letter) {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserMail() {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserGuid(char letter) {
		return null;
	}
	
	@Deprecated
	@Override
	public String getJPQLUserState() {
		return null;
	}
	
	@Deprecated
	@Override
	public List<String> getMembersWithFileLibraries(String typeahead) {
		return null;
	}
	
	@Deprecated
	@Override
	public List<PolicyTO> getPolicies(String param, String value) {
		return null;
	}
	
	@Deprecated
	@Override
	public String convertInternalLibraryToExternal(LibraryTO communityLibrary,
			PrintWriter logWriter) {
		return null;
	}
	
	@Deprecated
	@Override
	public String convertInternalFileToExternal(FileTO file, PrintWriter logWriter) {
		return null;
	}
	
	
	@Deprecated
	@Override
	public List<String> getLibrariesDB(String query, String type) {
		return null;
	}
	
	@Deprecated
	@Override
	public List<String> getPoliciesDB(String query) {
		return null;
	}
	
	@Deprecated
	@Override
	public List<AbstractTO> getFilesLibrariesForRequestParameters(
			HttpServletRequest request) {
		return null;
	}

	@Override
	public List<FolderTO> getFolders(List<FilterTO> filters, int start, int pageSize,
			boolean sortAscending, String sortColumn) throws Exception {
		return null;
	}
	
	@Deprecated
	@Override
	public String convertInternalFolderToExternal(FolderTO folder,
			PrintWriter logWriter) {
		return null;
	}
	
	
	@Override
	public List<MemberTO> getMembersSharedWith(FolderTO folder) {
		return null;
	}
	
	@Deprecated
	@Override
	public List executeQuery(String query) {
		return null;
	}
	
	@Deprecated
	@Override
	public <T> List<T> executeNativeQuery(Class<T> resultClass, String sqlString) {
		return null;
	}
	
	@Override
	public List<String> getFilesDB(String query) {
		//not implemented
		return null;
	}
	
	@Override
	public List<String> getFileTagsDB(String tag) {
		// not implemented
		return null;
	}
	
	@Override
	public long getNumberFiles(short fileTypeToReturn, List<FilterTO> parameters) {
		return 0;
	}
	
	@Override
	public List<FileTO> getFiles(List<FilterTO> parameters, int start, int pageSize,
		String sortType, boolean sortOrderAscending) throws Exception {
		// not implemented
		return null;
	}
	
	@Override
	public List<FileTO> getFilesForFolder(FolderTO folder) {
		// not implemented
		return null;
	}
	
	/**
	 * Not implemented.
	 */
	@Override
	public void loadDetails(FileTO file) {
		
	}

	@Deprecated
	@Override
	public List<LibraryTO> getLibraries(HashMap<String, String> parameters) {
		// not implemented
		return null;
	}
	
	@Deprecated
	@Override
	public List<FileReportTO> getFileReport(boolean reportTotalSize,
			boolean reportNumberFiles) {
		return null;
	}
	
	
	@Override
	public List<MemberTO> getMembersSharedWith(FileTO detailsFile) {
		// not implemented
		return null;
	}
	
	@Deprecated
	@Override
	public String setNewFileOwner(FileTO file, String newOwnerUuid, String newLibraryId) {
		return null;
	}

	@Deprecated
	@Override
	public int getLibrariesCount(List<FilterTO> filterSets, List<String> excludedIDs) {
		return 0;
	}
	
	@Deprecated
	@Override
	public List<LibraryTO> getLibraries(List<FilterTO> filterSets,
			List<String> excludedIDs,
			int start, int length, String asc, String sortOption)
			throws Exception {
		return null;
	}
	
	@Override
	public void setCloudViewId(String cloudViewId) throws Exception {
		// Unlike setCloudInstanceTO, this method does not fall back to a new factory, so it needs
		// the injected one.
		cloudRestServiceFactory.setCloudViewId(cloudViewId);
		createRestService();
	}
	
	private void createRestService() throws Exception {
		// Built with argument 4, where the communities service passes 3; unlike that service, no
		// cloud instance is kept here.
		rest = cloudRestServiceFactory.createRestService((byte) 4);
	}
	
	@Override
	public boolean hasBeenInitialized() {
		return rest != null;
	}
	
	@Override
	public void setCloudInstanceTO(CloudInstanceTO cloudInstanceTO)
			throws Exception {
		// Autowiring only fills the field when Spring creates the object, so an instance built
		// with new gets its own factory here before it is used.
		if( cloudRestServiceFactory == null ) {
			cloudRestServiceFactory = new CloudRestServiceFactory();
		}
		cloudRestServiceFactory.setCloudInstanceTO(cloudInstanceTO);
		createRestService();
	}
}
