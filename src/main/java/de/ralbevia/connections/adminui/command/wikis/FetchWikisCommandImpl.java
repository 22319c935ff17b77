/*
 * Answers three kinds of wiki requests from the admin UI, picked by the command's mode: a
 * filtered, paged list of wikis, the policy list alone, or the immediate child pages of one wiki
 * or wiki page. Each call first loads the policies into a uid-keyed map so that listed wikis can
 * be linked to their policy objects, and every mode that completes also returns the policy list.
 * Failures are logged and turned into an error message on the returned value rather than thrown.
 * Child pages come from the import service when the parent carries an import file, otherwise from
 * the wikis model service.
 */
package de.ralbevia.connections.adminui.command.wikis;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.connectionsmodel.service.WikisModelService;
import de.ralbevia.connections.adminui.service.ImportService;
import de.ralbevia.connections.adminui.shared.command.wikis.FetchWikisCommand;
import de.ralbevia.connections.adminui.shared.command.wikis.FetchWikisCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.FileTO;
import de.ralbevia.connections.adminui.shared.to.PolicyTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiPageTO;
import de.ralbevia.connections.adminui.shared.to.wikis.WikiTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/***
 * Load wikis, policies and wiki page children.
 *
 */
@Service
@Scope("prototype")
public class FetchWikisCommandImpl implements Procedure<FetchWikisCommand, FetchWikisCommandReturnValue> {

	private Log log = LogFactory.getLog(getClass());
	
	@Autowired
	private WikisModelService wikisModelService;
	
	@Autowired
	private ImportService importService;
	
	/**
	 * Lookup from policy uid to policy, filled on each execute; it is never cleared, so uids
	 * loaded by an earlier call on the same instance stay mapped.
	 */
	Map<String, PolicyTO> allPolicies = new HashMap<String, PolicyTO>();

	@Override
	public FetchWikisCommandReturnValue execute(FetchWikisCommand command) throws SharedException {
		FetchWikisCommandReturnValue result = new FetchWikisCommandReturnValue();
		log.trace("Params: Filter: "+command.getFilters()+", items per page:"+command.getPageSize()+", start: "+command.getStart()+", sortOption"+command.getSortOrder());
		
		try {
			// Policies are loaded before the mode switch because both the wiki list and the final
			// result need them.
			List<PolicyTO> policies = wikisModelService.getPolicies(null, null);
			for (PolicyTO policyTO : policies) {
				allPolicies.put(policyTO.getUid(), policyTO);
			}
			
			switch (command.getMode()) {
			case FetchWikisCommand.MODE_SUBMIT_FILTER:
				// default list of wikis
				final int count = wikisModelService.countWikis(command.getFilters());
				result.setTotalRows(count);
				List<WikiTO> wikis = wikisModelService.getWikis(command.getFilters(), command.getStart(), command.getPageSize(), command.isSortAscending(), command.getSortOrder());
				for (WikiTO w : wikis) {
					// A wiki whose policy id is not among the loaded policies gets a null policy.
					w.setPolicyTO(allPolicies.get(w.getPolicyId()));
				}
				result.setFeatures(wikis);
				break;
			case FetchWikisCommand.MODE_GET_POLICIES:
				// policies only
				result.setPolicyTOs(policies);
				break;
			case FetchWikisCommand.MODE_LOAD_CHILDREN:
				// children of a wiki or wiki page
				loadChildren(command.getWiki(), command, result);
				break;
			default:
				// This is caught below and reported through the error message like any other
				// failure.
				throw new Exception("There is no command mode "+command.getMode());
			}
			
			// Runs after every mode that completes, so policies accompany the wiki list or the
			// children too; it is skipped when an exception jumps to the catch.
			result.setPolicyTOs(policies);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// The caller learns of a failure only through this message, since nothing is rethrown.
			result.setErrorMessage("Could not execute command: "+e.getMessage());
		}
		return result;
	}
	
	/**
	 * Load the immediate child wiki pages of "parent" and add them to the result.
	 * If the wiki has an import file, the children are read from the import file,
	 * otherwise they are requested from the wikis model service.
	 */
	private void loadChildren(WikiTO parent, FetchWikisCommand command, FetchWikisCommandReturnValue result) {
        FileTO contentImportFile = parent.getContentImportFile();
        log.trace("entering("+parent+"("+contentImportFile+"))");
        try {
            // For a page parent, a WikiTO for its owning wiki is built from the page's original
            // wiki name, label and uid and given the same import file; for a wiki parent both
            // arguments to the services are the same object.
            WikiTO wiki = parent;
            if (parent instanceof WikiPageTO) {
                wiki = new WikiTO();
                wiki.setName(((WikiPageTO) parent).getOriginalWikiName());
                wiki.setLabel(((WikiPageTO) parent).getOriginalWikiLabel());
                wiki.setUid(((WikiPageTO) parent).getOriginalWikiUuid());
                wiki.setContentImportFile(contentImportFile);
            }
            if (contentImportFile != null) {
                List<WikiPageTO> children = importService.getWikiPageImmediateChildren(parent, wiki, false, new HashMap<>());
                // Children are appended to the result's feature list.
                result.getFeatures().addAll(children);
            } else {
				List<WikiPageTO> children = wikisModelService.getWikiPageImmediateChildren(parent, wiki);
				result.getFeatures().addAll(children);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Caught here, so execute's handler never sees this failure and still attaches the
            // policies.
            result.setErrorMessage("Could not load children of "+parent+": "+e.getMessage());
        }
        log.trace("leaving");
	}

}
