/*
 * Handles the admin UI's policy command for both Files and Wikis. execute checks that a type is
 * set, then dispatches on the action string to edit, create or delete policies, or lists them for
 * any other action. The command's type picks which of the two policy MBean services does the work.
 * Every outcome is reported through one PoliciesCommandReturnValues object rather than thrown.
 * Edit and delete work policy by policy, collect per-item errors into the result's error message,
 * and write one change-log entry naming only the policies that succeeded.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.Convertor;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.files.FilesPolicyMBeanService;
import de.ralbevia.connections.adminui.service.wikis.WikisPolicyMBeanService;
import de.ralbevia.connections.adminui.shared.command.files.PoliciesCommand;
import de.ralbevia.connections.adminui.shared.command.files.PoliciesCommandReturnValues;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PoliciesCommandImpl implements Procedure<PoliciesCommand, PoliciesCommandReturnValues> {

	@Autowired
	private FilesPolicyMBeanService filesPolicyMBeanService;

	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	@Autowired
	private WikisPolicyMBeanService wikisPolicyMBeanService;
	@Autowired
	private FilesModelService filesModelService;
	@Autowired
	private WikisModelService wikisModelService;

	private Log log = LogFactory.getLog(this.getClass());

	@Override
	public PoliciesCommandReturnValues execute(PoliciesCommand command) throws SharedException {

		PoliciesCommandReturnValues result = new PoliciesCommandReturnValues();

		try {

			// A value of -1 means no type was set. Any other value passes this check: loadPolicies
			// sends every value other than TYPE_FILES to the Wikis services, while edit and delete
			// do nothing for an unknown type.
			byte type = command.getType();
			if (type == -1) {
				result.setErrorMessage("Please set the 'type' field of the PoliciesCommand!");
				return result;
			}

			// The action is compared with constant strings, so a null or unrecognised action falls
			// through to listing.
			if ("edit".equals(command.getAction())) {
				editFilePolicy(command, result);
			} else if ("save".equals(command.getAction())) {
				newFilePolicy(command, result);
			} else if ("delete".equals(command.getAction())) {
				deletePolicy(command,result);
			} else {
				loadPolicies(command.getType(), command.getFilters(), command.getSortOrder(), command.isSortAscending(), command.getStart(),
				             command.getPageSize(), result);
			}

		} catch (Exception e) {
			// Any exception from the chosen action, such as a NumberFormatException from parsing
			// the size in newFilePolicy, ends up here. Its message becomes the result's error and
			// the result is still returned.
			log.error(e.getMessage(), e);
			result.setErrorMessage(e.getMessage());
		}

		return result;
	}

	private void deletePolicy(PoliciesCommand command,PoliciesCommandReturnValues result) {
		log.trace("entering(" + command.getEditedPolicies() + ")");
		List<String> names = new ArrayList<>();
		for (PolicyTO policy : command.getEditedPolicies()) {
			try {
				// The UID is brought into dashed form before deletion; see reformID.
				String reformedPolicyID = reformID(policy.getUid());
				switch (command.getType()) {
					case PoliciesCommand.TYPE_FILES:
						filesPolicyMBeanService.delete(reformedPolicyID);
						break;
					case PoliciesCommand.TYPE_WIKIS:
						wikisPolicyMBeanService.delete(reformedPolicyID);
						break;
					default:
						break;
				}

				// The name is recorded only after the delete returns, so the change log lists only
				// the policies that were actually removed.
				names.add(policy.getName());
			} catch (Exception e) {
				String error = "Could not remove Policy " + policy + ": " + e.getMessage();
				log.error(error, e);
				// A failure skips just this policy; the loop continues and each error is appended
				// after a <br> separator.
				result.setErrorMessage(result.getErrorMessage() + "<br>" + error);
			}
		}
		// No change-log entry is written when nothing was removed, including when the list of
		// policies is empty.
		if (!names.isEmpty())
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), command.getApplicationLogDate(),
			                       command.getApplicationLogComment(), "Policies  " + names + " have been removed");
		log.trace("leaving");
	}

	/**
	 * A 32-character ID is split 8-4-4-4-12 with dashes, so "0123456789abcdef0123456789abcdef"
	 * becomes "01234567-89ab-cdef-0123-456789abcdef". Any other length is returned unchanged, and
	 * a null ID throws a NullPointerException.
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

	/**
	 * Picks one of three lookups in order of precedence: a non-empty name filter, then a non-empty
	 * uid filter, then a paged browse. The chosen list is stored in the result.
	 */
	private void loadPolicies(byte type, List<FilterTO> filters, String sortOrder, boolean sortAscending, int pageStart, int pageSize,
	                          PoliciesCommandReturnValues result) {
		List<PolicyTO> convertedPolicies = null;

		// Use only 1st filter. Any other filters are ignored
		FilterTO filter = (filters.size() > 0 ? filters.get(0) : new FilterTO());
		String policyName = filter.get("name");
		String policyID = filter.get("uid");

		log.trace("entering(" + policyName + "," + policyID + "," + type + "," + sortOrder + "," + sortAscending + "," + pageStart + "," + pageSize + ")");

		// A name search keeps only the first policy whose title matches, so the list holds one
		// element or none.
		if (policyName != null && !policyName.equals("")) { //search by name
			convertedPolicies = new ArrayList<>();
			List<PolicyTO> policies = (type == PoliciesCommand.TYPE_FILES ?
			                           filesModelService.getPolicies("title", policyName) :
									   wikisModelService.getPolicies("title", policyName));
			if (!policies.isEmpty())
				convertedPolicies.add(policies.get(0));
		} else if (policyID != null && !policyID.equals("")) { // search by UUID
			convertedPolicies = new ArrayList<>();
			// A UID search converts the single map returned by getById, so the list always holds
			// exactly one element.
			Map<String, Object> policies = (type == PoliciesCommand.TYPE_FILES ? filesPolicyMBeanService.getById(policyID) : wikisPolicyMBeanService.getById(policyID));
			convertedPolicies.add(Convertor.convertPolicy(policies));
		} else { // Normal search
			// "maxSize" sorts by "maximumSize"; any other sort order, including null, sorts by
			// "title".
			String sortColumn = "maxSize".equals(sortOrder) ? "maximumSize" : "title";

			// The boolean is passed as the string "true" or "false".
			List<java.util.Map<String, Object>> filesPolicies = (type == PoliciesCommand.TYPE_FILES ?
			                                                     filesPolicyMBeanService
					                                                     .browse(sortColumn, sortAscending + "", pageSize, pageStart) :
			                                                     wikisPolicyMBeanService
					                                                     .browse(sortColumn, sortAscending + "", pageStart, pageSize));
			convertedPolicies = Convertor.convertPolicies(filesPolicies);
		}
		result.setFeatures(convertedPolicies);
		// The row count is the size of the list built above.
		result.setTotalRows(convertedPolicies.size());
	}

	private void newFilePolicy(PoliciesCommand command, PoliciesCommandReturnValues result) {
		// The size is parsed before anything is created, so a non-numeric size throws to execute's
		// catch and no policy is added.
		long maxSize = Long.parseLong(command.getMaxSize());
		String newPolicy =
				(command.getType() == PoliciesCommand.TYPE_FILES ? filesPolicyMBeanService.add(command.getPolicyName(), maxSize) : wikisPolicyMBeanService.add(command.getPolicyName(), maxSize));
		// The ID returned by the service is combined with the requested name and the unparsed size
		// string to form the new policy sent back to the client.
		result.setNewPolicy(new PolicyTO(newPolicy, command.getPolicyName(), command.getMaxSize()));
		applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(),
		                       command.getApplicationLogComment(), "New Policy " + command.getPolicyName() + " has been created");
	}

	private void editFilePolicy(PoliciesCommand command, PoliciesCommandReturnValues result) {
		log.trace("entering(" + command.getEditedPolicies() + ")");

		List<String> names = new ArrayList<>();
		for (PolicyTO policyTO : command.getEditedPolicies()) {
			try {
				// A size that does not parse skips only this policy, through the catch below.
				long maxSize = Long.parseLong(policyTO.getMaximumSize());
				switch (command.getType()) {
					case PoliciesCommand.TYPE_FILES:
						filesPolicyMBeanService.edit(policyTO.getUid(), policyTO.getName(), maxSize);
						break;
					case PoliciesCommand.TYPE_WIKIS:
						wikisPolicyMBeanService.edit(policyTO.getUid(), policyTO.getName(), maxSize);
						break;
					default:
						break;
				}
				// Only policies whose edit call returned are named in the single log entry written
				// after the loop.
				names.add(policyTO.getName());
			} catch (Exception e) {
				String error = "Could not edit policy " + policyTO + ": " + e.getMessage();
				log.error(error, e);
				result.setErrorMessage(result.getErrorMessage() + "<br>" + error);
			}
		}
		if (!names.isEmpty())
			applicationLoggingService.logChanges(command.getApplicationLogDescription(), command.getApplicationLogUser(), new Date(),
			                       command.getApplicationLogComment(), "Policies " + names + " have been edited");
		log.trace("leaving");
	}
}
