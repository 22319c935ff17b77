/*
 * Deletes Files libraries chosen in the admin UI. Each library's UID is put into dashed form
 * before it is passed to the library MBean service. When the list is not empty, one change-log
 * entry names all removed libraries and the result is flagged as a successful delete.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.files.FilesLibraryMBeanService;
import de.ralbevia.connections.adminui.service.files.FilesPolicyMBeanService;
import de.ralbevia.connections.adminui.shared.command.files.RemoveFilesCommand;
import de.ralbevia.connections.adminui.shared.command.files.RemoveFilesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RemoveFilesCommandImpl implements Procedure<RemoveFilesCommand, RemoveFilesCommandReturnValue> {

	private Convertor convertor = new Convertor();

	@Autowired
	private FilesLibraryMBeanService filesLibraryMBeanService;
	@Autowired
	private FilesPolicyMBeanService filesPolicyMBeanService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Override
	public RemoveFilesCommandReturnValue execute(RemoveFilesCommand command) throws SharedException {
		RemoveFilesCommandReturnValue removeFilesCommandReturnValue = new RemoveFilesCommandReturnValue();
		List<String> names = new ArrayList<>();
		// For an empty list, nothing is logged and successfulDelete is left at the result's
		// default.
		if (!command.getLibrariesToRemove().isEmpty()) {
			for (LibraryTO library : command.getLibrariesToRemove()) {
				// A failing delete propagates out of execute. This stops the loop, and no
				// change-log entry is written for the libraries already removed.
				filesLibraryMBeanService.delete(reformID(library.getUid()));
				names.add(library.getName());
			}
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), command.getApplicationLogDate(),
			                       command.getComment(),
			                       "Libraries " + " " + names + " have been removed");
			removeFilesCommandReturnValue.setSuccessfulDelete(true);
		}
		return removeFilesCommandReturnValue;
	}

	/**
	 * A 32-character ID is split 8-4-4-4-12 with dashes, for example
	 * "0123456789abcdef0123456789abcdef" becomes "01234567-89ab-cdef-0123-456789abcdef". Other
	 * lengths are returned unchanged.
	 */
	private String reformID(String id) {
		String newId = "";
		if (id.length() == 32) {
			newId += id.substring(0, 8) + "-" + id.substring(8, 12) + "-" + id.substring(12, 16) + "-" + id.substring(16, 20) + "-" + id.substring(20);
			return newId;
		} else {
			return id;
		}
	}
}
