/*
 * Removes Wiki policies for the admin UI. execute keeps the command in a field and dispatches on
 * its mode. Only MODE_DELETE_POLICY is handled; any other mode is reported as an exception string
 * in the result. Deletion runs through the Wikis policy MBean service, and success or failure is
 * reported through the result rather than thrown.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.wikis.WikisPolicyMBeanService;
import de.ralbevia.connections.adminui.shared.command.files.RemoveWikisCommand;
import de.ralbevia.connections.adminui.shared.command.files.RemoveWikisCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class RemoveWikisCommandImpl implements Procedure<RemoveWikisCommand, RemoveWikisCommandReturnValue> {

	@Autowired
	private WikisPolicyMBeanService wikisPolicyMBeanService;
	@Autowired
	private ApplicationLoggingService applicationLoggingService;

	/**
	 * This field is set at the start of each execute so that deleteWikiPolicies can read the log
	 * fields of the current command.
	 */
	private RemoveWikisCommand command;

	private final Log log = LogFactory.getLog(this.getClass());

	@Override
	public RemoveWikisCommandReturnValue execute(RemoveWikisCommand command) throws SharedException {
		RemoveWikisCommandReturnValue removeWikiCommandReturnValue = new RemoveWikisCommandReturnValue();
		this.command = command;

		switch (command.getMode()) {
			case RemoveWikisCommand.MODE_DELETE_POLICY:
				deleteWikiPolicies(command.getPoliciesToRemove(), removeWikiCommandReturnValue);
				break;
			default:
				removeWikiCommandReturnValue.setException("Unknown RemoveWikisCommand mode: " + command.getMode());
				break;
		}
		return removeWikiCommandReturnValue;
	}

	private void deleteWikiPolicies(List<PolicyTO> policiesToRemove, RemoveWikisCommandReturnValue removeWikiCommandReturnValue) {
		log.trace("entering(" + policiesToRemove + ")");
		ArrayList<String> name = new ArrayList<>();
		try {
			// The UIDs are passed as given, without the dashed reformatting used for Files. The
			// name is recorded before the delete, and the first exception stops the loop.
			for (PolicyTO policy : policiesToRemove) {
				String uid = policy.getUid();
				name.add(policy.getName());
				wikisPolicyMBeanService.delete(uid);
			}
			// Success is set only after every delete has returned.
			removeWikiCommandReturnValue.setSuccessfulDelete(true);
			String applicationInfo;
			// Exactly one name produces "Policy X has been removed". Zero or several names produce
			// the plural message with the list, so an empty input logs "Policies [] have been
			// removed".
			if (name.size() != 1)
				applicationInfo = "Policies " + name + " have been removed";
			else
				applicationInfo = "Policy " + name.get(0) + " has been removed";
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getUser(), command.getDate(),
			                       command.getComment(), applicationInfo);
		} catch (Exception e) {
			// When any delete fails, the result reports failure with the exception's toString, and
			// no change-log entry is written even for policies already deleted.
			removeWikiCommandReturnValue.setSuccessfulDelete(false);
			removeWikiCommandReturnValue.setException(e.toString());
		}
		log.trace("leaving");
	}

	private void deleteWikis(List<WikiTO> wikis, RemoveWikisCommandReturnValue removeWikiCommandReturnValue) {
		log.trace("entering(" + wikis + ")");

		log.trace("leaving");
	}


}
