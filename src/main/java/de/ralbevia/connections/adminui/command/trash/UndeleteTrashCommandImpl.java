/*
 * Restores chosen trash entries. The command's transfer objects are converted into a Vector for
 * the trash-collection MBean service, whose undelete call returns a Vector of entries. That Vector
 * is converted back into transfer objects for the return value, along with a success flag.
 */
package de.ralbevia.connections.adminui.command.trash;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.trash.UndeleteTrashCommand;
import de.ralbevia.connections.adminui.shared.command.trash.UndeleteTrashCommandReturnValue;

import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class UndeleteTrashCommandImpl implements Procedure<UndeleteTrashCommand, UndeleteTrashCommandReturnValue> {

	@Autowired
	private TrashCollectionServiceMBeanService trashCollectionServiceMBeanService;
	Convertor convertor = new Convertor();
	
	public UndeleteTrashCommandImpl() {
		
	}

	@Override
	public UndeleteTrashCommandReturnValue execute(UndeleteTrashCommand command) throws SharedException {
		UndeleteTrashCommandReturnValue result = new UndeleteTrashCommandReturnValue();
		
		try {
			Vector trashVector = convertor.convertTrashEntryTOs(command.getTrashEntries());
			
			Vector undeletedList = trashCollectionServiceMBeanService.undeleteTrash(trashVector);
			// The caller sees the list the service returned rather than the list that was sent in.
			result.setUndeletedList(convertor.convertTrashEntryList(undeletedList));
			result.setSuccess(true);
			
		} catch (OpenActivitiesException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
