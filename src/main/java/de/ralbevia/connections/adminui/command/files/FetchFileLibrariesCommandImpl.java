/*
 * Serves one page of file libraries together with the full policy list. execute first loads all
 * policies and indexes them by uid, then asks the files model service for the filtered total and
 * for the requested page, turning the ascending flag into "asc" or "desc". Any exception is
 * printed and turned into an error message on the result instead of being thrown.
 */
package de.ralbevia.connections.adminui.command.files;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.FilesModelService;
import de.ralbevia.connections.adminui.shared.command.files.FetchFileLibrariesCommand;
import de.ralbevia.connections.adminui.shared.command.files.FetchFileLibrariesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.LibraryTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class FetchFileLibrariesCommandImpl implements Procedure<FetchFileLibrariesCommand, FetchFileLibrariesCommandReturnValue> {

	@Autowired
	private FilesModelService filesModelService;

	/**
	 * Keyed by policy uid, so a later policy with the same uid replaces an earlier one; refilled
	 * on every execute call.
	 */
	Map<String, PolicyTO> allPolicies = new HashMap<String, PolicyTO>();

	@Override
	public FetchFileLibrariesCommandReturnValue execute(FetchFileLibrariesCommand command) throws SharedException {
		FetchFileLibrariesCommandReturnValue result = new FetchFileLibrariesCommandReturnValue();

		List<LibraryTO> libraries = new ArrayList<LibraryTO>();
		try {
			// Policies are fetched with both arguments null, independent of the command's filters,
			// and returned on the result next to the libraries.
			List<PolicyTO> policies = filesModelService.getPolicies(null, null);

			for (PolicyTO policyTO : policies) {
				allPolicies.put(policyTO.getUid(), policyTO);
			}
			// The count uses the same filters and excluded ids as the page query, so the total
			// matches the rows the paging walks through.
			result.setTotalRows(filesModelService.getLibrariesCount(command.getFilters(), command.getExcludeIDs()));
			// The page comes from the command's start and page size; a true ascending flag sends
			// "asc", false sends "desc".
			libraries.addAll(
					filesModelService.getLibraries(command.getFilters(), command.getExcludeIDs(), command.getStart(),
							command.getPageSize(), command.isSortAscending() ? "asc" : "desc", command.getSortOrder(),
							false));
			// Reached only when both library calls succeed; on an exception the policy list stays
			// unset on the result.
			result.setPolicyTOs(policies);
		} catch (Exception e) {
			e.printStackTrace();
			result.setErrorMessage("Could not fetch the file libraries: " + e.getMessage());
		}
		// Set outside the try, so if any service call throws, the result still carries a list
		// (empty) and the exception is reported in the result's error message.
		result.setFeatures(libraries);
		return result;
	}
}
