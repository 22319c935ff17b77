/*
 * Base for copy commands: execute keeps the command in a field, builds the communities model
 * service, the REST service factory and the subclass-specific REST service, and in copy mode also
 * builds the old-to-new hostname handler before handing over to executeCommand. Any exception from
 * these steps is logged and stored as the error message on the return value instead of
 * propagating, and ProgressState.finish is called for the log user either way. Subclasses supply
 * the services, the import zip file and the XML file name read from it. addOldToNewDetails relies
 * on oldToNew, so it only works after the copy-mode setup ran.
 */
package de.ralbevia.connections.adminui.command;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.ProgressState;
import de.ralbevia.connections.adminui.background.CopyCommunitiesBackgroundProcess;
import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.ContentDirectoryService;
import de.ralbevia.connections.adminui.service.SystemControlService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.CopyCommand;
import de.ralbevia.connections.adminui.shared.CopyCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

/**
 * C is the incoming copy command, R its return value type and RS the specific REST service that
 * createRestService stores in targetRestService.
 */
public abstract class AbstractCopyContentCommandImpl <C extends CopyCommand<R>, R extends CopyCommandReturnValue, RS extends RestService> implements Procedure<C, R>{
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Set at the start of execute so that the initialization helpers and subclasses can read the
	 * command without it being passed along.
	 */
	protected C command;
	
	/**
	 * Either the mapping carried by the command or one built from the old and new hostnames; only
	 * filled in copy mode.
	 */
	protected CopyProcessOldToNewHandler oldToNew;
	protected RS targetRestService;
	protected CommunitiesRestService targetCommunitiesRestService;
	protected CommunitiesModelService targetCommunitiesModelService;
	private RestServiceFactory rsf;
	
    @Override
    public R execute(C command) throws SharedException {
    	// The command supplies its own return value object, so errors can be attached to it even
    	// when setup fails.
    	R ret = command.getCommandReturnValueInstance();
    	this.command = command;
    	try {
			initializeRestAndModelservice();

    		if(command.isCopyMode()){
    			initializeOldToNew();
    		}

    		executeCommand(command, ret);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			ret.setErrorMessage(e.getMessage());
		}
    	// Reached after success and after a caught failure alike, so the progress display for this
    	// user is always closed.
    	ProgressState.finish(command.getLogUser());
    	return ret;
    }

	private void initializeOldToNew() throws IOException, SAXException, ParserConfigurationException, JDOMException, TransformerException {
		// A mapping already present in the command is reused as is; a new handler is only built
		// when none was passed.
		oldToNew = command.getOldToNewMapping();
		if(oldToNew == null){
			FileTO importZipFile = getZipfileFromCopyItem();
			
			// hostname from current m2m config
			String cnxHostname = getApplicationModelService().getSystemControlValue("restHostnameAndProtocol");
			String[] split = cnxHostname.split("://");
			if(split.length>=2){
				cnxHostname = split[1];
			}		
			String oldConnectionsHostname;
			// Without an import zip the content is taken to come from the connected server, so old
			// and new hostname start out equal.
			if (importZipFile == null){
				oldConnectionsHostname = cnxHostname;
			} else {
				oldConnectionsHostname = getContentDirectoryService().getConnectionsHostnameFromZipfileXml(importZipFile,getImportXmlFileName());
			}
			String newConnectionsHostname;
			if(command.getCloudViewId()==null){ // non-cloud-enabled mode
				newConnectionsHostname = cnxHostname; // connected cnx server
			} else { // cloud enabled mode
				// Depends on targetRestService, which is why initializeRestAndModelservice runs
				// before this method in execute.
				newConnectionsHostname = targetRestService.getCNXHostname(); // cnx server for this cloud view
				split = newConnectionsHostname.split("://");
				if(split.length>=2){
					newConnectionsHostname = split[1];
				}
			}
			log.info("Old CNX Hostname: '"+oldConnectionsHostname+"', new: '"+newConnectionsHostname+"'");
			
			oldToNew = new CopyProcessOldToNewHandler(oldConnectionsHostname,newConnectionsHostname);
		}
	}

	protected abstract ContentDirectoryService getContentDirectoryService();
	protected abstract FileTO getZipfileFromCopyItem();
	protected abstract String getImportXmlFileName();
	protected abstract SystemControlService getApplicationModelService();

	/**
	 * Order matters: the cloud view id must be set on the factory and model service before the
	 * communities REST service and the typed REST service are created from them.
	 */
	protected void initializeRestAndModelservice() throws Exception {
		String cloudViewId = command.getCloudViewId();
		log.trace("entering("+cloudViewId+")");
		boolean cloud = cloudViewId!=null;
		
		rsf = getRestServiceFactory(cloud);

		targetCommunitiesModelService = getCommunitiesModelService(cloud);
		if(cloud){
			((CloudService)rsf).setCloudViewId(cloudViewId);
			// The model service may be null, in which case only the factory gets the cloud view
			// id.
			if(targetCommunitiesModelService!=null){
				((CloudService)targetCommunitiesModelService).setCloudViewId(cloudViewId);
			}
		}
		targetCommunitiesRestService = rsf.createCommunitiesRestService(targetCommunitiesModelService);
		
		createRestService();// creates the rest service matching the type of this command
	}

	/**
	 * Kept separate so subclasses can override how the typed REST service is obtained from the
	 * already configured factory.
	 */
	protected void createRestService() throws Exception {
		targetRestService = getRestserviceFromFactory(rsf);
	}
	
	protected abstract CommunitiesModelService getCommunitiesModelService(boolean cloud);
	protected abstract RestServiceFactory getRestServiceFactory(boolean cloud);
	protected abstract RS getRestserviceFromFactory(RestServiceFactory rsf) throws Exception;
	
	public abstract void executeCommand(C command, R ret) throws Exception;

	/**
	 * Records origin and target hostnames plus the UUID mapping, converted by
	 * CopyCommunitiesBackgroundProcess, into the process details; putAll overwrites entries with
	 * the same keys.
	 */
	protected void addOldToNewDetails(HashMap<String,List<String>> processDetails){
		BackgroundProcessDataSaveHelper.addSingleItemToDetailsMap(processDetails,"hostnameOrigin",oldToNew.getOldConnectionsHostname());
		BackgroundProcessDataSaveHelper.addSingleItemToDetailsMap(processDetails,"hostnameTarget",oldToNew.getNewConnectionsHostname());
		processDetails.putAll(CopyCommunitiesBackgroundProcess.getOldToNewUuidDbForm(oldToNew.getOldToNewMapping(false)));
	}
}
