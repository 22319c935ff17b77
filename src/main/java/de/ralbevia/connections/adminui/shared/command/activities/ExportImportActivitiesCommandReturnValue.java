package de.ralbevia.connections.adminui.shared.command.activities;

import de.ralbevia.base.gwt.command.shared.CommandReturnValue;

/**
 * Return value of exporting or importing activities
 *
 */
public class ExportImportActivitiesCommandReturnValue implements CommandReturnValue{


	/**
	 * No fields: the result carries no exported or imported activities back.
	 */
	private static final long serialVersionUID = 8435067444952862898L;
	

}
