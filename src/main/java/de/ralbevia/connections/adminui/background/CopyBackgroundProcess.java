/*
 * Abstract base for copy processes that write content to a target, which is either the on-premises
 * services or a cloud view named by the "cloudViewId" detail. initProcess reads the shared details
 * into fields and sets up the old-to-new handler with the origin and target hostnames. It then
 * loads the UUID pairs stored by earlier batches and calls initCopyProcess last, so a subclass can
 * add its own setup. Target REST services are built on demand from the factory that setting
 * selects. Subclasses persist new UUID pairs with saveNewOldToNewMappings so a resumed run reads
 * them back.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.connectionsmodel.service.CommunitiesModelService;
import de.ralbevia.connections.adminui.service.CloudService;
import de.ralbevia.connections.adminui.service.rest.CommunitiesRestService;
import de.ralbevia.connections.adminui.service.rest.FilesRestService;
import de.ralbevia.connections.adminui.service.rest.RestServiceFactory;
import de.ralbevia.connections.adminui.service.rest.WikisRestService;
import de.ralbevia.connections.adminui.service.utils.BackgroundProcessDataSaveHelper;
import de.ralbevia.connections.adminui.shared.utils.CopyProcessOldToNewHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public abstract class CopyBackgroundProcess extends BackgroundProcess {
	

	/**
	 * Separator in stored entries, e.g. "old:_:new"; it has no regex metacharacters, so it also
	 * works as the split pattern.
	 */
	protected static final String OLD_TO_NEW_SEPARATOR = ":_:";
	
	protected CopyProcessOldToNewHandler oldToNewHandler;
	
	protected long sleepTime;
	

	protected long batchRunTimeMs;

	protected String logUser;
	protected String logComment;
	protected String logDescription;
	
	
	protected int waitAfterRESTCalls;
	
	protected WikisRestService targetWikisRestService;
	protected CommunitiesRestService targetCommunitiesRestService;
	
	protected int delayMs;
	
	
	/**
	 * Creates the process with the given id.
	 * @param processid
	 */
	public CopyBackgroundProcess(byte processid) {
		super(processid);
	}
	
	
	@Override
	protected long getSleepTime() {
		return sleepTime;
	}
	
	@Autowired
	@Qualifier("restServiceFactory")
	private RestServiceFactory onPremRestServiceFactory;
	
	@Autowired
	@Qualifier("cloudRestServiceFactory")
	private RestServiceFactory cloudrsf;
	
	@Autowired
	@Qualifier("communitiesModelService")
	private CommunitiesModelService onPremCommunitiesModelService;
	@Autowired
	@Qualifier("cloudCommunitiesModelService")
	private CommunitiesModelService cloudCommunitiesModelService;
	

	
	/**
	 * Sets the configured view id on the cloud factory before returning it, so the factory serves
	 * this process's view.
	 */
	protected RestServiceFactory getTargetRestServiceFactory() throws Exception {
		if (targetCloudViewId != null && !"null".equals(targetCloudViewId) && !targetCloudViewId.isEmpty()) {
			((CloudService)cloudrsf).setCloudViewId(targetCloudViewId);
			return cloudrsf;
		} else {
			return onPremRestServiceFactory;
		}
	}
	
	
	/**
	 * cloudViewId definition
	 * - read from background process detail "cloudViewId"
	 * - null if the target is on premises
	 */
	protected String targetCloudViewId;
	protected boolean targetIsCloud;

	protected String originallyPostedHtml;
	protected String originallyPostedText;
	
	
	protected FilesRestService targetFilesRestService;
	
	@Override
	protected void initProcess(byte percentage) throws Exception {
		targetCloudViewId = BackgroundProcessDataSaveHelper.getFirstValue("cloudViewId", details);
		// An empty value or the text "null" means no cloud view, so the target is on premises.
		if (targetCloudViewId != null) {
			if (targetCloudViewId.isEmpty() || "null".equals(targetCloudViewId)) {
				targetCloudViewId = null;
			}
		}
		targetIsCloud = targetCloudViewId != null; 
		
		// Mandatory detail; e.g. "5" gives 5000 ms, and a negative number falls back to 2000 ms.
		String sleep = BackgroundProcessDataSaveHelper.getFirstValue("waitBetweenBatchesSecs", details);
		if (sleep == null || sleep.isEmpty()) {
			throw new Exception("No wait time between batches set.");
		}
		sleepTime = Integer.parseInt(sleep) * 1000L;
		if (sleepTime < 0) {
			sleepTime = 2000;
		}
		
		String batchRunTimeMinutes = BackgroundProcessDataSaveHelper.getFirstValue("batchExecutionTimeMin", details);
		// One minute applies when the detail is missing, is not a number or is not positive; e.g.
		// "3" gives 180000 ms.
		batchRunTimeMs =60 * 1000 /*1 minute*/;
		try {
			int mins = Integer.parseInt(batchRunTimeMinutes);
			if (mins > 0) {
				batchRunTimeMs = mins * 60 * 1000L;
			}
		} catch (Exception e) {
			log.error("undefined batch execution time: '" + batchRunTimeMinutes + "'");
		}
		log.trace("Batch run time: " + batchRunTimeMs);
		
		String delay = BackgroundProcessDataSaveHelper.getFirstValue("delayMs", details);
		// A missing or unparsable value is logged and leaves the delay at 0; negatives are raised
		// to 0.
		delayMs = 0;
		try {
			delayMs = Integer.parseInt(delay);
			if (delayMs < 0) {
				delayMs = 0;
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		logUser = BackgroundProcessDataSaveHelper.getFirstValue("userName", details);
		logDescription = BackgroundProcessDataSaveHelper.getFirstValue("logDescription", details);
		logComment = BackgroundProcessDataSaveHelper.getFirstValue("logComment", details);
		
		String oldHostname = BackgroundProcessDataSaveHelper.getFirstValue("hostnameOrigin", details);
		String newHostname = BackgroundProcessDataSaveHelper.getFirstValue("hostnameTarget", details);
		oldToNewHandler = new CopyProcessOldToNewHandler(oldHostname, newHostname);

		// Must follow the handler's creation, since the stored pairs are loaded into it.
		loadOldToNewUuids(getProcessId());
		
		originallyPostedHtml = BackgroundProcessDataSaveHelper.getFirstValue("originallyPostedByHTML", details);
		if (originallyPostedHtml == null) {
			originallyPostedHtml = "";
		}
		// Both templates always end up containing the "($content)" placeholder; e.g. "Posted by X"
		// becomes "Posted by X($content)".
		if (!originallyPostedHtml.contains("($content)")) {
			originallyPostedHtml += "($content)";
		}
		originallyPostedText = BackgroundProcessDataSaveHelper.getFirstValue("originallyPostedByText", details);
		if (originallyPostedText == null) {
			originallyPostedText = "";
		}
		if (!originallyPostedText.contains("($content)")) {
			originallyPostedText += "($content)";
		}

		// Runs last, so subclasses see every field above already set.
		initCopyProcess(percentage);
		
	}

	/**
	 * Each copy process is extended using this method.
	 * @param percentage 
	 * @throws Exception 
	 */
	protected abstract void initCopyProcess(byte percentage) throws Exception;




	protected void loadOldToNewUuids(byte processId) {
		List<String> oldToNewUuids = backgroundDAO.getDetails(processId, "oldToNewUuid");
		log.trace("Found "+oldToNewUuids+" old to new UUID mappings");
		for (String s : oldToNewUuids) {
			String[] split = s.split(OLD_TO_NEW_SEPARATOR);
			// Entries that do not split into exactly two parts are skipped; e.g. "a:_:" gives one
			// part, because String.split drops trailing empty strings.
			if (split.length == 2) {
				oldToNewHandler.loadPairIntoOldValues(split);
			} else {
				log.trace("Could not split the UUIDs properly: " + s);
			}
		}
	}
	
	/**
	 * Saves the new mappings oldToNewHandler to the DB
	 */
	protected void saveNewOldToNewMappings() throws Exception {
		HashMap<String, String> oldToNew = oldToNewHandler.getOldToNewMapping(true);
		log.trace("saving " + oldToNew.size() + " old-to-new file and folder uuid mappings");
		// Writes nothing when there are no mappings to save.
		if (oldToNew.size() > 0 ) {
			backgroundDAO.saveProcessData(getProcessId(), getOldToNewUuidDbForm(oldToNew));
		}
	}
	
	/**
	 * Builds the stored form: one list under key "oldToNewUuid" holding "old:_:new" strings, the
	 * format loadOldToNewUuids reads back.
	 */
	public static HashMap<String, List<String>> getOldToNewUuidDbForm(HashMap<String, String> oldToNew) {
	
		HashMap<String, List<String>> ret = new HashMap<>();
		List<String> oldToNewDetails = new ArrayList<>();
		for (String oldUuid: oldToNew.keySet()) {
				oldToNewDetails.add(oldUuid + OLD_TO_NEW_SEPARATOR + oldToNew.get(oldUuid));
		}
		ret.put("oldToNewUuid", oldToNewDetails);

		return ret;
	}
	
	
	/**
	 * Keeps the existing wikis service unless forceNew is set; then it builds a new one from the
	 * current target factory.
	 */
	public void createWikisTargetRestService(boolean forceNew) throws Exception {
		if (targetWikisRestService == null || forceNew) {
			RestServiceFactory fact = getTargetRestServiceFactory();
			targetWikisRestService = fact.createWikisRestService();
		}			
	}
	
	/**
	 * Built once, and given the communities model service that matches the on-premises or cloud
	 * target.
	 */
	public void createCommunitiesTargetRestService() throws Exception {
		if (targetCommunitiesRestService == null) {
			CommunitiesModelService targetModelService = getTargetCommunitiesModelService();
			targetCommunitiesRestService = getTargetRestServiceFactory().createCommunitiesRestService(targetModelService);
		}
	}
	
	public void createFilesTargetRestService() throws Exception {
		if (targetFilesRestService == null) {
			targetFilesRestService = getTargetRestServiceFactory().createFilesRestService();
		}
	}
	
	protected CommunitiesModelService getTargetCommunitiesModelService() throws Exception {
		if (!targetIsCloud) {
			return onPremCommunitiesModelService;
		} else {
			((CloudService)cloudCommunitiesModelService).setCloudViewId(targetCloudViewId);
			return cloudCommunitiesModelService;
		}
	}
}
