/*
 * Builds a files report one feature per batch. Each checkBatch call asks the current feature's
 * database service, or the content manager service, for its report rows, fills user rows with
 * profile details and saves them. Profile members are cached by GUID and by UID across batches,
 * and rows whose member is not cached are grouped and looked up in bulk. destroyProcess empties
 * the caches. The returned percentage is the share of features done, and initProcess turns it back
 * into a feature index on resume.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.SystemInfo;
import de.ralbevia.connections.adminui.connectionsmodel.service.AbstractDatabaseAccessService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ContentmanagerModelService;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("fileReport")
@Scope("singleton")
public class FileReportBackgroundProcess extends BackgroundProcess {
	
	public FileReportBackgroundProcess() {
		super(BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT);
	}

	/**
	 * Filled by loadGuids and kept for the whole run, so a user seen in one feature is not looked
	 * up again for the next.
	 */
	private HashMap<String, MemberTO> guidToUserMapping = new HashMap<>(); 
	private HashMap<String, MemberTO> uidToUserMapping = new HashMap<>(); 
	
	@Autowired
	protected ProfilesModelService profilesModelService;
	
	@Autowired
	protected ContentmanagerModelService contentManagerModelService;
	
	
	private boolean reportTotalSize;
	private boolean reportNumberFiles;
	private List<String> features;
	
	private int currentFeature;
	

	private int sleepTime;

	/**
	 * Looks up the waiting keys by GUID when loadGuids is true, otherwise by UID. Every returned
	 * member is cached under both keys, its details are copied into each row waiting under its
	 * key, and that key is removed. Keys with no returned member stay in the map with their rows
	 * unfilled.
	 */
	private void loadGuids(boolean loadGuids, HashMap<String, List<FileReportTO>> unloaded) {
		List<MemberTO> newMembers = null;
		if (unloaded.isEmpty()) {
			return;
		}
		if (loadGuids) {
			newMembers = profilesModelService.getUsersFromGuids(new ArrayList<>(unloaded.keySet()));
		} else {
			newMembers = profilesModelService.getUsersFromUids(new ArrayList<>(unloaded.keySet()));
		}
		for (MemberTO m: newMembers) {
			guidToUserMapping.put(m.getMemberId(), m);
			uidToUserMapping.put(m.getProfUid(), m);
			String key = loadGuids ? m.getMemberId() : m.getProfUid();
			if (unloaded.containsKey(key)) {
				for (FileReportTO f: unloaded.remove(key)) {
					f.setDistinguishedName(m.getDName());
					f.setUid(m.getProfUid());
					if (!loadGuids) {
						//then it is the UID list, so we need to set the GUID !!!
						f.setGuid(m.getMemberId());
					}
					f.setEmail(m.getEmail());
					f.setName(m.getGivenName());
					f.setProfUid(m.getProfUid());
					f.setSurname(m.getSurname());
					// Rows count as active users only when the profile status is exactly "active";
					// any other status marks them inactive.
					f.setType(m.getStatus().equals("active") ? FileReportTO.TYPE_USER_ACTIVE : FileReportTO.TYPE_USER_INACTIVE);
				}
			}
		}
	}

	@Override
	protected long getSleepTime() {
		return sleepTime;
	}
	
	
	

	@Override
	protected byte checkBatch() throws Exception {
	
		String feature = features.get(currentFeature);

		log.trace("entering(" + feature + ", totalsize:" + reportTotalSize + ", numberFiles: " + reportNumberFiles + ")");

		boolean isContentManager = feature.equals("contentmanager");
		List<FileReportTO> report = null;
		if (!isContentManager) {
			AbstractDatabaseAccessService service = profilesModelService
					.getDatabaseService(feature);
			report = service.getFileReport(reportTotalSize, reportNumberFiles);
		} else if (SystemInfo.isContentmanagerInstalled()) {
			report = contentManagerModelService.getFileReport(reportTotalSize,
					reportNumberFiles);
		}
		
		if (report == null) {
			currentFeature++;
			return (byte)(100 * currentFeature / features.size());
		} 
		
		HashMap<String, List<FileReportTO>> unloaded = new HashMap<>();
									
		//now we have to load name etc out of profiles DB
		for (FileReportTO f: report) {
			// Community and blog rows carry no user. Content manager rows are keyed by UID, the
			// others by GUID.
			if (f.getType() != FileReportTO.TYPE_COMMUNITY && f.getType() != FileReportTO.TYPE_BLOG) {
				//not a simple number or total size, so we get the member, and possibly add the info
				String key = isContentManager ? f.getUid() : f.getGuid();
				MemberTO m = 
						isContentManager ?
								uidToUserMapping.get(key) : 
								guidToUserMapping.get(key);
				if (m == null) {
					// we have to write this guid in a map and load the information from profiles db.
					List<FileReportTO> l = unloaded.get(key);
					if (l == null) {
						l = new ArrayList<>();
						unloaded.put(key, l);
					}
					l.add(f);
					// Looks up the pending keys early once the map holds 100 distinct keys,
					// instead of waiting for the end of the report.
					if (unloaded.size() == 100) {
						loadGuids(!isContentManager, unloaded);
					}
				} else {
					f.setDistinguishedName(m.getDName());
					f.setUid(m.getProfUid());
					if (isContentManager) {
						// we have to set the GUID!
						f.setGuid(m.getMemberId());
					}
					f.setEmail(m.getEmail());
					f.setProfUid(m.getProfUid());
					f.setName(m.getGivenName());
					f.setSurname(m.getSurname());
					f.setType(m.getStatus().equals("active") ? FileReportTO.TYPE_USER_ACTIVE : FileReportTO.TYPE_USER_INACTIVE);
				}
			}
		}
		// Looks up the keys still pending before the rows are saved.
		loadGuids (!isContentManager, unloaded);
		if (report != null) {
			backgroundDAO.saveFileReports(report);
		}
		
		currentFeature++;
		return (byte)(100 * currentFeature / features.size());
		
	}
	

	@Override
	protected void initProcess(byte percentage) {
		// Only a fresh start empties the report table; a resume keeps the rows of the features done.
		if (percentage == 0)
			backgroundDAO.clearFileReportTable();
		log.trace("entering");
		features = null;
		String feature = details.get(
				"features").get(
				0);
		// An empty value or "all" selects every feature, plus "contentmanager" when it is
		// installed; otherwise the value is split on commas and used as given.
		if (feature.isEmpty() || feature.equals("all")) {
			features = new ArrayList<>(UserManagementCommand.FEATURES);
			if (SystemInfo.isContentmanagerInstalled())
				features.add("contentmanager");
		} else {
			features = Arrays.asList(feature.split(","));
		}
		sleepTime = 1000 * Integer.parseInt(details.get(
				"wait seconds").get(0));
		
		String totalSize = details.get(
				"size user files").get(0);
		String numberFiles = details.get(
				"sum user files").get(0);
		// Missing or empty flags mean false.
		if (totalSize == null || totalSize.isEmpty()) {
			totalSize = "false";
		}
		if (numberFiles == null || numberFiles.isEmpty()) {
			numberFiles = "false";
		}
		reportTotalSize = Boolean.parseBoolean(totalSize);
		reportNumberFiles = Boolean.parseBoolean(numberFiles);
		
		currentFeature = 0;
		if (percentage > 0) {
			// Rounds up so a resumed run skips the features already done: with 3 features, the
			// first batch returns 100 * 1 / 3 = 33, and (33 * 3 + 99) / 100 = 1 resumes at the
			// second feature.
			currentFeature = (percentage * features.size() + 99) / 100;
		}
		
	}

	@Override
	protected void destroyProcess() {

		guidToUserMapping.clear();
		uidToUserMapping.clear();
	}

	@Override
	public HashMap<String, List<String>> getProcessDefinitionProperties() {
		return backgroundDAO.getDetails(getProcessId(), null, null);
	}

	


}
