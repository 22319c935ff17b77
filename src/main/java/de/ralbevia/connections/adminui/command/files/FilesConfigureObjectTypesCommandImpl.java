/*
 * Serves one administration command for file object types, choosing its action from the command's
 * mode string. Get lists the types reported by the object-type service. Delete, export and import
 * pass the command's uid or path to that service. ImportDefaults first resolves the install root
 * through the WebSphere admin service, then imports two fixed definition files from beneath it.
 * Each successful change is written to the application change log after the service call returns.
 * Every outcome goes back in one return value that is either flagged successful or carries an
 * error text, and runtime failures whose message marks a missing management bean are rewritten
 * into a readable sentence naming that bean.
 */
package de.ralbevia.connections.adminui.command.files;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.files.FilesObjectTypeMBeanService;
import de.ralbevia.connections.adminui.shared.command.files.FilesConfigureObjectTypesCommand;
import de.ralbevia.connections.adminui.shared.command.files.FilesConfigureObjectTypesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ObjectTypeTO;
import de.ralbevia.connections.adminui.shared.utils.DateParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup from the Spring context a fresh instance; this class keeps no
 * per-request data in fields, so the injected services and logger are its only fields.
 */
@Service
@Scope("prototype")
public class FilesConfigureObjectTypesCommandImpl implements Procedure<FilesConfigureObjectTypesCommand, FilesConfigureObjectTypesCommandReturnValue> {
    /**
     * Performs every list, delete, export and import against the file object types; it is
     * package-private, unlike the logging service beside it.
     */
    @Autowired
    FilesObjectTypeMBeanService filesObjectTypeMBean;

    @Autowired
    private ApplicationLoggingService applicationLoggingService;

    /**
     * Logger named after the runtime class; receives full stack traces for failures and trace
     * lines from the install-root lookup.
     */
    private Log log = LogFactory.getLog(this.getClass());

    @Override
    public FilesConfigureObjectTypesCommandReturnValue execute(FilesConfigureObjectTypesCommand command) throws SharedException {

        // Setup the return value object
        FilesConfigureObjectTypesCommandReturnValue result = new FilesConfigureObjectTypesCommandReturnValue();
        // Stays empty only until the null check below; every later branch compares against the
        // command's own value.
        String mode= "";


        // If the command does not have a mode, we throw an error back to the GUI
        if(command.getMode() == null){
        	result.setError("Please set a command mode.");

        	return result;
        }else{
        	// Modes are matched case-sensitively against get, delete, export, import and
        	// importDefaults; any other non-null string reaches the end with neither the success
        	// flag nor an error set.
        	mode = command.getMode();
		}

        // The command was send with the mode "get"
        if(mode.equals("get")){
        	// The result carries the list only if every entry converts; one failing entry sends
        	// control to a catch block and no partial list is set.
        	try{
        		// Browse the configured object types in the Connections SDK
        		List<HashMap<String, Object>> objectTypesRaw = filesObjectTypeMBean.browseTypes("lastUpdate", "false", 20, 1);

        		// At this point we know that we did get a usable response from the mBean...
        		// Setup a list to hold the objects
        		List<ObjectTypeTO> objectTypes = new ArrayList<ObjectTypeTO>();

        		// Iterate the returned list of the mBean...
        		for (HashMap<String,Object> objectType : objectTypesRaw) {
        			// Each map must hold id, title, localName, propertyCount, created and updated;
        			// a missing key makes toString throw NullPointerException, which the
        			// RuntimeException handler below reports.
        			ObjectTypeTO to = new ObjectTypeTO();
        			// Setup an object to transmit to the GUI
        			to.setUid(objectType.get("id").toString());
        			to.setTitle(objectType.get("title").toString());
        			to.setName(objectType.get("localName").toString());
        			to.setPropertyCount(objectType.get("propertyCount").toString());

        			// Handle the created timestamp the right way...
        			Object created = objectType.get("created");
        			// Timestamps may arrive either as Date objects or as text; both become epoch
        			// milliseconds, the Date form via getTime and the text form via DateParser.
        			if(created instanceof Date){
                        to.setCreationDateLong(((Date) created ).getTime());
        			}else{
                        to.setCreationDateLong(DateParser.timestampToLongTime(created.toString()));
        			}

        			// Handle the updated timestamp the right way...
        			Object updated = objectType.get("updated");
        			// Same conversion as for created, so both fields carry the same unit.
        			if(updated instanceof Date){
                        to.setLastModifiedLong(((Date) updated).getTime());
        			}else{
                        to.setLastModifiedLong(DateParser.timestampToLongTime(updated.toString()));
        			}

        			// Add the object to the result list
        			objectTypes.add(to);
        		}

        		// Add the object list to the result object
        		result.setObjectTypes(objectTypes);
        		// Set only after the whole list is attached, so a successful get result always
        		// comes with its types.
        		result.setSuccessful(true);
        	}catch(RuntimeException re){
        		// Logged with the stack trace before the message is inspected, so the raw cause
        		// stays in the log even when the GUI gets the rewritten text.
        		log.error(re.getMessage(),re);
                // Map a missing mBean to a readable error message
                String error = re.getMessage();
                // Only messages containing this marker become the readable text; other runtime
                // failures pass their own message, or the exception text, to the GUI.
                if (error != null && error.contains("mBean could not be found:")){
                    // lastIndexOf picks the final colon and the +2 skips it and one following
                    // space: for the message "mBean could not be found: FilesTypes" the bean name
                    // is "FilesTypes"; a name that itself holds a colon is cut to the text after
                    // its last colon.
                    int idx = error.lastIndexOf(":");
                    String bean = error.substring(idx+2);
                    error = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM  Connections feature is down. The object that could not be accessed is: " + bean;
                    result.setError(error);
                } else {
                    result.setError(error != null ? error : re.toString());
                }
        	}catch(Exception e){
        		// Checked exceptions skip the bean-name rewrite and pass their message through
        		// unchanged, which can be null.
        		log.error(e.getMessage(),e);
                result.setError(e.getMessage());
        	}
        }else if(mode.equals("delete")){
        	try{
        		// Deletion uses only the uid; the name is read solely for the change-log text, and
        		// the command's object type must be non-null for this mode.
        		filesObjectTypeMBean.deleteType(command.getObjectType().getUid());
                // Logged only after deleteType returns; if the logging call throws, the type is
                // already deleted yet the result carries an error.
                applicationLoggingService.logChanges("Files -> Configure -> Object Types: Object Type Deleted",command.getApplicationLogUser(),command.getApplicationLogDate(),command.getComment(),"The Object Type \"" + command.getObjectType().getName() + "\", ID " + command.getObjectType().getUid() + " has been deleted.");
        		result.setSuccessful(true);
        	}catch(RuntimeException re){
        		log.error(re.getMessage(),re);
                // Map a missing mBean to a readable error message
                String error = re.getMessage();
                if (error != null && error.contains("mBean could not be found:")){
                    int idx = re.getMessage().lastIndexOf(":");
                    String bean = re.getMessage().substring(idx+2);
                    error = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM  Connections feature is down. The object that could not be accessed is: " + bean;
                    result.setError(error);
                } else {
                    result.setError(error != null ? error : re.toString());
                }
        	}catch(Exception e){
        		log.error(e.getMessage(),e);
                result.setError(e.getMessage());
        	}
        }else if(mode.equals("export")){
        	try{
        		// The command's full output path is handed to the service as the export target,
        		// together with the type's uid.
        		filesObjectTypeMBean.exportType(command.getObjectType().getUid(), command.getFullPathForOutput());
                applicationLoggingService.logChanges("Files -> Configure -> Object Types: Object Type Exported",command.getApplicationLogUser(),command.getApplicationLogDate(),command.getComment(),"Object Type \"" + command.getObjectType().getName() + "\", ID " + command.getObjectType().getUid() + " has been exported to " + command.getFullPathForOutput() + ".");
        		result.setSuccessful(true);
        	}catch(RuntimeException re){
        		log.error(re.getMessage(),re);
                // Map a missing mBean to a readable error message
                String error = re.getMessage();
                if (error != null && error.contains("mBean could not be found:")){
                    int idx = re.getMessage().lastIndexOf(":");
                    String bean = re.getMessage().substring(idx+2);
                    error = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM  Connections feature is down. The object that could not be accessed is: " + bean;
                    result.setError(error);
                } else {
                    result.setError(error != null ? error : re.toString());
                }
        	}catch(Exception e){
        		log.error(e.getMessage(),e);
                result.setError(e.getMessage());
        	}
        }else if(mode.equals("import")){
        	try{
        		// Import reads the same full-path field that export writes to; no object type is
        		// needed in this mode.
        		filesObjectTypeMBean.importType(command.getFullPathForOutput());
                applicationLoggingService.logChanges("Files -> Configure -> Object Types: Object Type Imported",command.getApplicationLogUser(),command.getApplicationLogDate(),command.getComment(),"The object type \"" + command.getFullPathForOutput() + "\" has been imported.");
        		result.setSuccessful(true);
        	}catch(RuntimeException re){
        		log.error(re.getMessage(),re);
                // Map a missing mBean to a readable error message
                String error = re.getMessage();
                if (error != null && error.contains("mBean could not be found:")){
                    int idx = re.getMessage().lastIndexOf(":");
                    String bean = re.getMessage().substring(idx+2);
                    error = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM  Connections feature is down. The object that could not be accessed is: " + bean;
                    result.setError(error);
                } else {
                    result.setError(error != null ? error : re.toString());
                }
        	}catch(Exception e){
        		log.error(e.getMessage(),e);
                result.setError(e.getMessage());
        	}
        }else if(mode.equals("importDefaults")){



			// Remains empty unless the lookup below succeeds; the empty string later selects the
			// error branch instead of any import.
			String path  = "";
			try {

                // The variable is passed as "${USER_INSTALL_ROOT}" to expandVariable, which
                // resolves it on the server side.
                String variableName = "USER_INSTALL_ROOT";
            	AdminService adminService = AdminServiceFactory.getAdminService();
            	// The pattern fixes process to this server's own process name, so the query
            	// returns only AdminOperations beans of the running process.
            	ObjectName queryName = new ObjectName("WebSphere:*,type=AdminOperations,process=" + adminService.getProcessName());
            	Set<ObjectName> objs = adminService.queryNames(queryName, null);

            	log.trace(" Objects Size: \"" + objs.size() + "\"");

               for (ObjectName thisObj:objs){
                	log.trace(" Object \"" + thisObj.toString() + "\"");
                	// Lowercasing makes the dmgr test case-insensitive; because the query already
                	// restricted process to this server's name, a match occurs only when that
                	// name, lowercased, begins with dmgr, and if several beans match, the last
                	// one's value wins.
                	if(thisObj.toString().toLowerCase().contains("process=dmgr")){

                	   String opName = "expandVariable";
                	   String[] signature = { "java.lang.String" };
                	   String[] params = { "${" + variableName + "}" };

                	   // invoke takes parameter values and their type names as parallel arrays, so
                	   // params and signature must keep the same length and order.
                	   Object retVal = adminService.invoke(thisObj, opName, params, signature);

                	   log.trace(" Variable " + variableName + ": " + retVal.toString());
                	   // A null return makes toString throw; that is caught below and leaves path
                	   // empty.
                	   path = retVal.toString();

                	}
                }



            } catch (Exception e) {
            	// Any lookup failure is only traced and printed to standard error, not returned;
            	// control continues with path still empty.
            	log.trace(" System variable failed.");

                 e.printStackTrace(System.err);

            }

                // Both definition files are imported in order; if the first import throws, the
                // second is not attempted and no change-log entry is written.
                if(!path.equals("")){
            		try{
            		// Path parts are joined with forward slashes.
            		filesObjectTypeMBean.importType(path + "/config/bin_lc_admin/MediaPhoto.xml");
            		filesObjectTypeMBean.importType(path + "/config/bin_lc_admin/MediaVideo.xml");
                    applicationLoggingService.logChanges("Files -> Configure -> Object Types: Defaults Imported",command.getApplicationLogUser(),command.getApplicationLogDate(),command.getComment(),"The default object types have been imported.");
            		result.setSuccessful(true);
            	}catch(RuntimeException re){
            		log.error(re.getMessage(),re);
                    // Map a missing mBean to a readable error message
                    String error = re.getMessage();
                    if (error != null && error.contains("mBean could not be found:")){
                        int idx = re.getMessage().lastIndexOf(":");
                        String bean = re.getMessage().substring(idx+2);
                        error = "Your request could not be processed because an IBM Connections system resource is not available. A possible cause could be that an IBM  Connections feature is down. The object that could not be accessed is: " + bean;
                        result.setError(error);
                    } else {
                        result.setError(error != null ? error : re.toString());
                    }
            	}catch(Exception e){
            		log.error(e.getMessage(),e);
                    result.setError(e.getMessage());
            	}
        	}else{
        		// No install root path was resolved
        		result.setError("Please set a valid command mode.");
        	}
        }

        // Return the result
        return result;

	}
}
