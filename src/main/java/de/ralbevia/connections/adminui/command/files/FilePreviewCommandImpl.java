/*
 * Loads or saves the configured photo and video file extensions used for file previews, chosen by
 * the command's mode. Load fills the return value's photo and video properties from the
 * configuration service. Save writes the new values of whichever properties were given and records
 * an audit entry with the old and new values. An unknown mode is reported on the result, while any
 * exception is logged and rethrown as a SharedException.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ConfigurationService;
import de.ralbevia.connections.adminui.shared.command.files.FilePreviewCommand;
import de.ralbevia.connections.adminui.shared.command.files.FilePreviewCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.ConfigurationPropertyTO;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FilePreviewCommandImpl implements Procedure<FilePreviewCommand, FilePreviewCommandReturnValue> {

	private final Log log = LogFactory.getLog(FilePreviewCommandImpl.class);

	@Autowired
	private ConfigurationService configurationService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	@Override
	public FilePreviewCommandReturnValue execute(FilePreviewCommand command) throws SharedException {
		log.trace("entering");
		FilePreviewCommandReturnValue ret = new FilePreviewCommandReturnValue();

		try {
			switch (command.getMode()) {
				case FilePreviewCommand.MODE_LOAD:
					loadParams(ret);
					break;
				case FilePreviewCommand.MODE_SAVE:
					saveParams(command.getPhoto(), command.getVideo(), command, ret);
					break;
				default:
					// An unknown mode is not thrown, so the caller gets a normal return value
					// carrying only this error text.
					log.error("Command mode " + command.getMode() + " is unknown");
					ret.setErrorMessage("Command mode " + command.getMode() + " is unknown");
					break;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// Unlike the unknown-mode case, failures are not put on the return value but thrown,
			// with an empty first argument.
			throw new SharedException("", "Error while executing FilePreviewCommand: " + e.getMessage());
		}

		log.trace("leaving");
		return ret;
	}

	/**
	 * Either property may be null, meaning that kind is left unchanged; for it null is passed on
	 * to the configuration service.
	 */
	private void saveParams(ConfigurationPropertyTO photo, ConfigurationPropertyTO video, FilePreviewCommand command,
							FilePreviewCommandReturnValue ret) throws Exception {
		log.trace("entering(" + photo + "," + video + ")");

		// With both null, nothing is saved and no audit entry is written.
		if (photo == null && video == null)
			return; // unchanged configuration

		configurationService.saveFilePreviewFileextensions(photo == null ? null : photo.getNewValue(),
				video == null ? null : video.getNewValue());

		String information = "";
		// Audit text is built only for the properties given, each as old value, an escaped
		// greater-than sign, then the new value in bold, ended by a line break.
		if (photo != null)
			information += "Changed photo file extensions:<b>" + photo.getValue() + " &gt; " + photo.getNewValue()
					.getValue() + "</b><br/>";
		if (video != null)
			information += "Changed video file extensions:<b>" + video.getValue() + " &gt; " + video.getNewValue()
					.getValue() + "</b><br/>";

		// The audit entry is written only after the save call returns; if saving throws, nothing
		// is logged.
		applicationLoggingService.logChanges(command.getLogDescription(), command.getLogUser(), new Date(),
				command.getLogComment(), information);

		log.trace("leaving");
	}

	/**
	 * Expects at least two properties: the first is taken off the list and, if its name contains
	 * "photo", becomes the photo property with the next as video; otherwise the roles are swapped.
	 * With fewer than two entries, remove or get throws and execute rethrows it.
	 */
	private void loadParams(FilePreviewCommandReturnValue ret) throws Exception {
		log.trace("entering");

		List<ConfigurationPropertyTO> props = configurationService.loadFilePreviewFileextensions();
		ConfigurationPropertyTO p = props.remove(0);
		// The check is case-sensitive and only looks at the first entry; the second is assumed to
		// be the other kind.
		if (p.getName().contains("photo")) {
			ret.setPhoto(p);
			ret.setVideo(props.get(0));
		} else {
			ret.setPhoto(props.get(0));
			ret.setVideo(p);
		}

		log.trace("leaving");
	}

}
