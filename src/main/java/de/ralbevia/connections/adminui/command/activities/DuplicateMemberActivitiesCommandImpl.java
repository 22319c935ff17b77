/*
 * Serves the DuplicateMemberActivitiesCommand as a prototype-scoped Spring Procedure: each call to
 * execute builds a fresh return value and hands it straight back, without reading the command.
 */
package de.ralbevia.connections.adminui.command.activities;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.activities.ActivityServiceMBeanService;
import de.ralbevia.connections.adminui.shared.command.activities.DuplicateMemberActivitiesCommand;
import de.ralbevia.connections.adminui.shared.command.activities.DuplicateMemberActivitiesCommandReturnValue;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Class DuplicateMemberActivitiesCommandImpl.
 * 
 * Currently returns an empty result.
 */
@Service
@Scope("prototype")
public class DuplicateMemberActivitiesCommandImpl implements
		Procedure<DuplicateMemberActivitiesCommand, DuplicateMemberActivitiesCommandReturnValue> {

	/**
	 * Set by Spring when each prototype instance is created.
	 */
	@Autowired
    private ActivityServiceMBeanService activityServiceMBeanService;

	/**
	 * Each instance builds its own Convertor when it is constructed.
	 */
	private Convertor convertor = new Convertor();

	@Override
	public DuplicateMemberActivitiesCommandReturnValue execute(
			DuplicateMemberActivitiesCommand command) throws SharedException {

		// A new return value per call keeps results from being shared between calls.
		DuplicateMemberActivitiesCommandReturnValue result = new DuplicateMemberActivitiesCommandReturnValue();

		// Returned with only the defaults its constructor sets; nothing is filled in here.
		return result;

	}

}
