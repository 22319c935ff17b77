/*
 * Fetches the trash entries from the activities trash-collection MBean service and converts the
 * returned Vector into the entry list that the return value carries.
 */
package de.ralbevia.connections.adminui.command.trash;

import com.ibm.openactivities.exception.OpenActivitiesException;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.trash.FetchTrashCommand;
import de.ralbevia.connections.adminui.shared.command.trash.FetchTrashCommandReturnValue;

import java.util.Vector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class FetchTrashCommandImpl implements Procedure<FetchTrashCommand, FetchTrashCommandReturnValue> {

	@Autowired
	private TrashCollectionServiceMBeanService trashCollectionServiceMBeanService;
	/**
	 * Each bean instance builds its own converter, and with prototype scope the container creates
	 * a new instance for each request for the bean.
	 */
	Convertor convertor = new Convertor();
	
	public FetchTrashCommandImpl() {
	}

	@Override
	public FetchTrashCommandReturnValue execute(FetchTrashCommand command) throws SharedException {
		FetchTrashCommandReturnValue result = new FetchTrashCommandReturnValue();
		
		try {
			Vector trashVector = trashCollectionServiceMBeanService.fetchTrash();
			result.setTrashEntryList(convertor.convertTrashEntryList(trashVector));
			
		} catch (OpenActivitiesException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
}
