/*
 * Background job that adds one widget to matching communities in batches. The widget id and the
 * JSON filters come from stored process details, and each filter's type is set to active.
 * initProcess must run first: it reads sleep time, batch size, widget id and filters, counts
 * matching communities, and when resuming at a nonzero percentage skips ahead in proportion. Each
 * checkBatch call then fetches the next page sorted by createDate ascending and adds the widget
 * over REST. It logs successes, saves failures as process data and advances start, returning the
 * new percentage, or 100 once a page comes back empty. All batch state lives in fields of this
 * singleton bean.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.ApplicationLoggingService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.communities.CommunityBulkActionsCommand;
import de.ralbevia.connections.adminui.shared.to.CommunityTO;
import de.ralbevia.connections.adminui.shared.to.CommunityWidgetTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Adds a widget to all communities that match a filter.
 * 
 */
@Service("addWidgetToCommunities")
@Scope("singleton")
public class AddWidgetToCommunitiesBackgroundProcess extends BackgroundProcess {

	/**
	 * Actual index of the batch
	 */
	private int start;
	/**
	 * Total number of items
	 */
	private int size;
	/**
	 * Current filter
	 */
	private List<FilterTO> filters;
	/**
	 * Size of one batch
	 */
	private int batchSize;
	/**
	 * Wait time between batches in milliseconds
	 */
	protected long sleepTime;
	/**
	 * The user that started the process
	 */
	private String logUser;
	/**
	 * Target service
	 */
	@Autowired
	@Qualifier("communitiesModelService")
	private CommunitiesModelService communitiesModelService;
	/**
	 * REST service factory
	 */
	@Autowired
	@Qualifier("restServiceFactory")
	private RestServiceFactory rsf;
	/**
	 * Log client action for the changes that are done
	 */
	@Autowired
	private ApplicationLoggingService applicationLoggingService;
	/**
	 * Target service's REST interface
	 */
	private CommunitiesRestService rest;
	/**
	 * The widget to add
	 */
	private CommunityWidgetTO widget;

	/**
	 * Constructor
	 */
	public AddWidgetToCommunitiesBackgroundProcess() {
		// The same type constant keys the failure data that checkBatch saves through
		// backgroundDAO.
		super(BackgroundProcessTypes.PROCESS_ADD_WIDGET_TO_COMMUNITIES);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ralbevia.connections.adminui.background.BackgroundProcess#destroyProcess()
	 */
	@Override
	protected void destroyProcess() {
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.ralbevia.connections.adminui.background.BackgroundProcess#getSleepTime()
	 */
	@Override
	protected long getSleepTime() {
		// Milliseconds, set by initProcess; it is 0 until initProcess has run.
		return sleepTime;
	}

	/**
	 * Adds the widget to the next batch of communities and returns the new percentage
	 */
	@Override
	protected byte checkBatch() throws Exception {
		log.trace("entering(start:" + start + ", batchSize:" + batchSize);
		List<String> failures = new ArrayList<String>();
		List<String> successes = new ArrayList<String>();
		// The fixed ascending createDate order gives a repeatable sequence, which paging by the
		// start offset relies on to move through communities batch by batch.
		List<CommunityTO> batch = communitiesModelService.getCommunities(filters, null, start, batchSize, "ASC", "createDate");
		// An empty page ends the run at 100 even if start is still below the earlier count, for
		// example when communities were removed meanwhile.
		if (batch.size() == 0) {
			return 100;
		} else {
			for (CommunityTO community : batch) {
				try {
					rest.addCommunityWidget(widget, null, community);
					successes.add(community.toString());
				} catch (Exception e) {
					// An exception whose message contains this code is only traced, as the widget
					// already being present, and counts as neither a success nor a failure. Any
					// other exception is logged with its stack trace and the community is recorded
					// as failed.
					if (e.getMessage() != null && e.getMessage().indexOf("CLFWZ0019E") > -1) {
						log.trace("Widget " + widget.getDefId() + " already exists in community " + community);
					} else {
						log.error("Community " + community + ": " + e.getMessage(), e);
						failures.add(community.toString());
					}
				}
			}
		}
		// Writes one change-log entry per batch, listing every community the widget was added to
		// in that batch.
		if (!successes.isEmpty()) {
			applicationLoggingService.logChanges("Background Process - Add Widget to Communities", logUser, new Date(), "Added by background process",
					"Background process batch: Added widget <b>" + widget.getDefId() + "</b> to communities " + successes);
		}
		if (!failures.isEmpty()) {
			log.trace("Save " + failures.size() + " failures...");
			// Failures are stored under the key "failures" for this process type.
			HashMap<String, List<String>> save = new HashMap<String, List<String>>();
			save.put("failures", failures);
			backgroundDAO.saveProcessData(BackgroundProcessTypes.PROCESS_ADD_WIDGET_TO_COMMUNITIES, save);
		}
		// Advances by the number of rows actually returned, which may be fewer than batchSize on
		// the last page.
		this.start += batch.size();
		// For example, size 250 and start 100 give 100*100/250 = 40. start 300 with size 250 gives
		// 100. With size 0, any nonempty batch makes start exceed size, so the division is never
		// reached.
		byte percentage = (start > size ? (byte) 100 : (byte) (100 * start / size));
		log.trace("New percentage: " + percentage);
		return percentage;
	}

	/**
	 * Sets up the process
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected void initProcess(byte percentage) throws Exception {
		String sleep = de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper.getFirstValue("sleep", details);
		// A missing or empty sleep value stops the setup before any batch runs.
		if (sleep.isEmpty()) {
			throw new Exception("No wait time between batches set.");
		}

		// Seconds are converted to milliseconds, so "3" gives 3000. A non-numeric value throws
		// NumberFormatException from parseInt.
		sleepTime = Integer.parseInt(sleep) * 1000l;
		// A negative input such as "-1" (giving -1000) falls back to 2000 ms, while 0 is kept.
		if (sleepTime < 0) {
			sleepTime = 2000;
		}
		batchSize = Integer.parseInt(details.get("batchsize").get(0));
		// Reset on every init so a restarted process does not carry over the previous run's
		// offset.
		this.start = 0;

		widget = new CommunityWidgetTO();
		widget.setDefId(de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper.getFirstValue("widgetname", details));

		filters = new ArrayList<FilterTO>();
		JSONSerializer.JSONObject jsonfilters = JSONSerializer.parseStringToJSON(de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper
				.getFirstValue("filters", details));
		// The filter list is read from the "list" property; if it is missing or not a JSON array,
		// no filters are added here.
		JSONSerializer.JSON jsonFilterList = jsonfilters.getProperty("list");
		if ((jsonFilterList != null) && (jsonFilterList instanceof JSONSerializer.JSONArray)) {
			for (int i = 0; i < ((JSONSerializer.JSONArray) jsonFilterList).size(); i++) {
				filters.add(FilterTO.initializeFromJSON(((JSONSerializer.JSONArray) jsonFilterList).getObject(i)));
			}
		}
		// With no filters, one empty FilterTO is added so the type restriction below still applies
		// to the query.
		if (filters.isEmpty()) {
			FilterTO f = new FilterTO();
			filters.add(f);
		}
		// Every filter gets type "active", overwriting any type value it already had.
		for (FilterTO f : filters) {
			f.put("type", "active");
		}
		// Counted only after the filters are final, so size matches the same query that checkBatch
		// pages through.
		size = communitiesModelService.getCommunitiesCount(filters, null);
		if (percentage > 0) {
			// Resume offset: for example, size 500 and percentage 40 give start 200, so the first
			// 200 communities are skipped.
			this.start = (size * percentage) / 100;
		}
		rest = rsf.createCommunitiesRestService(communitiesModelService);

		log.info("start is " + start + ", batchsize:" + batchSize + ", size: " + size);
	}

	/**
	 * Gets the parameters that define a single Add Widget process
	 */
	@Override
	public HashMap<String, List<String>> getProcessDefinitionProperties() {

		// Copies PROCESS_KEYS into a new list so that addAll does not change the shared constant
		// list.
		List<String> keys = new ArrayList<String>(CommunityBulkActionsCommand.PROCESS_KEYS);
		keys.addAll(CommunityBulkActionsCommand.ADD_WIDGET_KEYS);

		// A null values list asks for the details of all these keys, as the BackgroundDAO contract
		// describes.
		return backgroundDAO.getDetails(this.getProcessId(), keys, null);
	}

}
