/*
 * Runs one Admin UI request against the stored Cloud instances: it loads a sorted page of them,
 * creates or edits them, or deletes them, depending on the command's mode. execute stores the
 * command in a field so that the add/edit and delete steps can read its log location, user and
 * comment when recording changes. Each step writes its results and errors into the shared return
 * value instead of throwing, so the client always gets a reply. Renaming an instance that the REST
 * service factory currently holds also swaps the factory's instance object.
 */
package de.ralbevia.connections.adminui.command.preferences;

import de.ralbevia.base.gwt.command.shared.Procedure;
import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.ApplicationModelService;
import de.ralbevia.connections.adminui.shared.command.preferences.CloudInstancesCommand;
import de.ralbevia.connections.adminui.shared.command.preferences.CloudInstancesCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.CloudInstanceTO;
import de.ralbevia.connections.cloud.server.rest.impl.CloudRestServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Command implementation to interact with Cloud instances from the Admin UI
 *
 */
@Service
@Scope("prototype")
public class CloudInstancesCommandImpl implements
	Procedure<CloudInstancesCommand, CloudInstancesCommandReturnValue> {

    protected Log log = LogFactory.getLog(getClass());
    @Autowired
    private ApplicationModelService applicationModelService;
    @Autowired
    private ApplicationLoggingService applicationLoggingService;
    @Autowired
    private CloudRestServiceFactory cloudRestServiceFactory;
    /**
     * Set at the start of every execute call and read later by addEditInstances and
     * deleteInstances for the change-log fields, so those methods must only run after execute has
     * assigned it.
     */
    private CloudInstancesCommand command;

    @Override
    public CloudInstancesCommandReturnValue execute(CloudInstancesCommand command)
	    throws SharedException {
	CloudInstancesCommandReturnValue ret = new CloudInstancesCommandReturnValue();
	this.command = command;
	try {
	    switch (command.getMode()) {
	    case CloudInstancesCommand.MODE_LOAD_FILTER: {
		loadInstances(ret, command.getSortOrder(), command.getStart(),
			command.getPageSize(), command.isSortAscending());
		break;
	    }
	    case CloudInstancesCommand.MODE_ADD_EDIT: {
		addEditInstances(ret, command.getFeatures());
		break;
	    }
	    case CloudInstancesCommand.MODE_DELETE: {
		deleteInstances(ret, command.getFeatures());
		break;
	    }

	    default:
		// Thrown inside the try so the catch below reports an unknown mode in the same way as any
		// other failure, through the error message.
		throw new Exception("Unknown mode " + command.getMode());
	    }
	} catch (Exception e) {
	    String error = "Could not execute CloudInstancesCommand: "
		    + e.getMessage();
	    log.error(error, e);
	    // The error is returned in the result object, not rethrown, so the caller never sees a
	    // SharedException from this method.
	    ret.setErrorMessage(error + ". For more details, check the server logs.");
	}
	return ret;
    }

    /**
     * Create new instances or edit existing instances
     * 
     * @param ret
     *            The return value object
     * @param features
     *            A list of Cloud instances that shall be created
     */
    private void addEditInstances(CloudInstancesCommandReturnValue ret,
	    List<CloudInstanceTO> features) {
	log.trace("entering(" + features + ")");
	List<String> success = new ArrayList<String>();
	List<String> failure = new ArrayList<String>();
	// Character class of the forbidden name characters: dot, hash, slash, backslash, colon,
	// hyphen, percent and ampersand.
	String regex = "[\\.#/\\\\:\\-%&]";
	for (CloudInstanceTO cloud : features) {
	    try {
		// Splitting with limit -1 keeps trailing empty pieces, so any forbidden character yields
		// at least two parts. For example "a." gives ["a", ""] (length 2) and is rejected, while
		// "prod1" gives one part and passes. An empty name also gives one part and passes this
		// check.
		if(cloud.getName().split(regex, -1).length > 1) {
		    throw new Exception("Please do not use any of the characters '. # / \\ : - % &' in the instance name.");
		}
		applicationModelService.addEditCloudInstance(cloud);
		success.add(cloud.toString());
		// Only an instance whose name equals the one the factory currently holds is pushed to the
		// factory, and only after it has been stored successfully.
		if(cloudRestServiceFactory.getCloudInstanceTO() != null && cloud.getName().equals(cloudRestServiceFactory.getCloudInstanceTO().getName())) {
		    // the current instance has just changed => update REST service
		    cloudRestServiceFactory.setCloudInstanceTO(cloud);
		}
	    } catch (Exception e) {
		// A failure affects only this instance; the loop continues, so one request can end with
		// some items saved and others rejected.
		log.error(e.getMessage(), e);
		failure.add("<p>" + cloud.toString() + ": " + e.getMessage()
			+ "</p>");
	    }
	}
	// A change-log entry is written only when at least one instance was saved.
	if (!success.isEmpty())
	    applicationLoggingService.logChanges(command.getLogLocation(),
		    command.getLogUser(), new Date(), command.getLogComment(),
		    "Successfully added Cloud instances " + success);
	// The failure entries are already wrapped in <p> elements, so the error text is meant to be
	// shown as HTML. Saved items are listed after the failures only when there were any.
	if (!failure.isEmpty())
	    ret.setErrorMessage("Could not create / edit items " + failure + "."
		    + (success.isEmpty() ? "" : " Successfully created items " + success));
    }

    /**
     * Delete a list of Cloud instances
     * 
     * @param ret
     *            The return value object
     * @param features
     *            The Cloud instances to delete
     */
    private void deleteInstances(CloudInstancesCommandReturnValue ret,
	    List<CloudInstanceTO> features) {
	log.trace("entering(" + features + ")");

	// A null list is not an error. Nothing is deleted or logged, and the result carries no error.
	if (features != null) {
	    try {
		// The whole list is passed to the service in a single call, so a failure is reported once
		// for the entire batch and the change log is skipped.
		applicationModelService.deleteCloudInstances(features);
		applicationLoggingService.logChanges(command.getLogLocation(),
			command.getLogUser(), new Date(),
			command.getLogComment(), "Deleted Cloud instances "
				+ features);
	    } catch (Exception e) {
		log.error(e.getMessage(), e);
		ret.setErrorMessage("Could not delete cloud instances: "
			+ e.getMessage());
	    }
	}

	log.trace("leaving");
    }

    /**
     * Load the Cloud instances
     * 
     * @param ret
     *            The return value object
     * @param sortOrder
     *            The order in which the instances shall be sorted
     * @param start
     *            The first index to return to the client (concerning page
     *            navigation)
     * @param pageSize
     *            The page size of the client side table
     * @param ascending
     *            Should the instances be returned in ascending order
     */
    private void loadInstances(CloudInstancesCommandReturnValue ret,
	    final String sortOrder, int start, int pageSize,
	    final boolean ascending) {
	log.trace("entering(" + sortOrder + "," + start + "," + pageSize + ","
		+ ascending);
	List<CloudInstanceTO> inst = applicationModelService.getCloudInstances();
	// The total row count comes from the full list, before paging, so the client table can show
	// how many pages exist.
	ret.setTotalRows(inst.size());
	// With zero or one instance there is nothing to sort or page, so the list is returned whole
	// and start and pageSize are ignored.
	if (inst.size() < 2) {
	    ret.getFeatures().addAll(inst);
	    return;
	}
	Comparator<CloudInstanceTO> comp = new Comparator<CloudInstanceTO>() {
	    @Override
	    public int compare(CloudInstanceTO o1, CloudInstanceTO o2) {
		int ret = 0;
		// The recognised sort keys are "name", "url" (compares host names) and "memberNameEmail"
		// (compares administrator usernames). Any other key leaves the result at 0, and because
		// Collections.sort is stable the service's order is kept.
		if ("name".equals(sortOrder))
		    ret = o1.getName().compareTo(o2.getName());
		if ("url".equals(sortOrder))
		    ret = o1.getHostName().compareTo(o2.getHostName());
		if ("memberNameEmail".equals(sortOrder))
		    ret = o1.getAdministratorUsername().compareTo(
			    o2.getAdministratorUsername());
		// Reversing the sign of the comparison gives descending order without a second comparator.
		return ret * (ascending ? 1 : -1);
	    }
	};
	Collections.sort(inst, comp);
	// A negative start is clamped to 0. A pageSize of 0 or less means no page limit, so every row
	// from begin to the end is returned.
	int begin = (start > 0) ? start : 0;
	int stop = (pageSize > 0) ? (begin + pageSize) : inst.size();
	// The i < inst.size() test cuts off the last page. For example, with 12 rows, start 10 and
	// pageSize 5, stop is 15 but only rows 10 and 11 are added.
	for (int i = begin; i < stop && i < inst.size(); i++)
	    ret.getFeatures().add(inst.get(i));
    }
}
