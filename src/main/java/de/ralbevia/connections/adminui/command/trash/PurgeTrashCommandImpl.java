/*
 * Purges chosen trash entries. The transfer objects from the command are converted into the Vector
 * form that the trash-collection MBean service takes and passed to its purge call, and success is
 * flagged in the return value.
 */
package de.ralbevia.connections.adminui.command.trash;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.trash.PurgeTrashCommand;
import de.ralbevia.connections.adminui.shared.command.trash.PurgeTrashCommandReturnValue;

import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class PurgeTrashCommandImpl implements Procedure<PurgeTrashCommand, PurgeTrashCommandReturnValue> {

	@Autowired
	private TrashCollectionServiceMBeanService trashCollectionServiceMBeanService;
	Convertor convertor = new Convertor();
	
	public PurgeTrashCommandImpl() {
	}

	@Override
	public PurgeTrashCommandReturnValue execute(PurgeTrashCommand command) throws SharedException {
		PurgeTrashCommandReturnValue result = new PurgeTrashCommandReturnValue();
		
		try {
			Vector trashVector = convertor.convertTrashEntryTOs(command.getTrashEntries());
			
			trashCollectionServiceMBeanService.purgeTrash(trashVector);
			// This line is reached only when the purge call returned normally, so the flag means
			// the service call did not throw.
			result.setSuccess(true);
		} catch (OpenActivitiesException e) {
			e.printStackTrace();
		}
		
		return result;
	}

}
