/*
 * Exports or imports a chosen set of activities between the archive service and one fixed
 * directory, then records the change in the application log. execute turns each ActivityTO into a
 * map holding only its uid for the archive call and gathers the names into a comma-separated list
 * for the log text. Any exception on the way, including one from the archive or logging services,
 * is printed and rethrown as a SharedException carrying its message.
 */
package de.ralbevia.connections.adminui.command.activities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.activities.ArchiveServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.activities.ExportImportActivitiesCommand;
import de.ralbevia.connections.adminui.shared.command.activities.ExportImportActivitiesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.activities.ActivityTO;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 *  Export or import selected Activities to or from the file system.
 * 
 */
@Service
@Scope( "session" )
public class ExportImportActivitiesCommandImpl implements Procedure <ExportImportActivitiesCommand, ExportImportActivitiesCommandReturnValue> {
	Convertor convertor = new Convertor();
	
	@Autowired
	private ArchiveServiceMBeanService archiveServiceMBeanService;
	
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	
	/**
	 * The directory is created before the archive call; logging happens only after the archive
	 * call returns normally.
	 */
	@Override
	public ExportImportActivitiesCommandReturnValue execute(ExportImportActivitiesCommand command) throws SharedException {
		ExportImportActivitiesCommandReturnValue result = new ExportImportActivitiesCommandReturnValue();
		
		try {
			String dirName="C:\\activities";
			File f = new File(dirName);
			if(!f.isDirectory())
				f.mkdir();
			// For activities named "A" and "B" this builds "A, B": the separator is added only
			// once the buffer is non-empty.
			StringBuffer activityNames= new StringBuffer();
			Vector<Object> activities = new  Vector<Object>();
			for ( ActivityTO activityTOId : command.getActivities()){
				// Each activity is passed to the archive service as a map with one "activityId"
				// entry.
				Hashtable<Object,Object> hashtable= new Hashtable<Object,Object>();
				hashtable.put("activityId", activityTOId.getUid());
				activities.add(hashtable);
				activityNames.append(activityNames.length() > 0 ? ", " : "").append(activityTOId.getName());
			}
			
			// Only the exact string "export" exports; any other value imports, and a null
			// direction throws inside the try.
			if(command.getDirection().equals("export"))
				archiveServiceMBeanService.exportActivities(dirName, activities);
			else
				archiveServiceMBeanService.importActivities(dirName, activities);
			
						
			// The direction word is used as is, e.g. "Activities A, B are export to the directory
			// …".
			String logMessage="Activities "+activityNames +" are "+command.getDirection()+" to the directory "+dirName;
			applicationLoggingService.logChanges("Activities - Manage", command.getApplicationLogUser(), command.getApplicationLogDate(),
                    command.getComment(), logMessage);
		
			
		}catch(Exception e){e.printStackTrace(); throw new SharedException("", e.getMessage());}

		// The result object is returned with nothing set on it.
		return result;
	}

}
