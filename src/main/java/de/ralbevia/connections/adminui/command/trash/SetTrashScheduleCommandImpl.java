/*
 * Answers a trash schedule command with a newly created return value that has nothing set on it.
 * The class is a prototype-scoped Spring service with the trash-collection MBean service injected.
 * execute reads nothing from the command and makes no service call, so the schedule is not changed
 * through this class.
 */
package de.ralbevia.connections.adminui.command.trash;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.activities.TrashCollectionServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.trash.SetTrashScheduleCommand;
import de.ralbevia.connections.adminui.shared.command.trash.SetTrashScheduleCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SetTrashScheduleCommandImpl implements Procedure<SetTrashScheduleCommand, SetTrashScheduleCommandReturnValue> {

	@Autowired
	private TrashCollectionServiceMBeanService trashCollectionServiceMBeanService;
	
	public SetTrashScheduleCommandImpl() {
		
	}

	@Override
	public SetTrashScheduleCommandReturnValue execute(SetTrashScheduleCommand command) throws SharedException {
		// The caller receives only whatever defaults the return value's constructor sets.
		SetTrashScheduleCommandReturnValue result = new SetTrashScheduleCommandReturnValue();
		
		return result;
	}
	
	
}
