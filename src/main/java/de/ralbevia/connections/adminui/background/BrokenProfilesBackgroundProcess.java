/*
 * Scans profile users matching the state filter "0" in batches and stores the ids of members that
 * fail consistency checks, together with the reasons. initProcess turns the process details into a
 * batch size, a wait time and a start offset inside the chosen range. Each checkBatch call reads
 * one page from that offset, runs the checks switched on in the details, saves what it found and
 * moves the offset forward. The returned percentage also drives resuming: initProcess maps it back
 * to an offset, and an empty page returns 100.
 */
package de.ralbevia.connections.adminui.background;

import de.ralbevia.connections.adminui.SQLHelper;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.service.LdapService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.usermanagement.UserManagementCommand;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("brokenProfiles")
@Scope("singleton")
public class BrokenProfilesBackgroundProcess extends BackgroundProcess {

	@Autowired
	protected ProfilesModelService profilesModelService;
	
	public BrokenProfilesBackgroundProcess() {
		super(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES);
	}

	@Override
	protected long getSleepTime() {
		return sleepTime;
	}

	@Autowired
	private LdapService ldapService;
	
	private long sleepTime;
	private int start;
	private int batchSize;
	
	private int originalStart;
	private int size;
	
	

	@Override
	protected byte checkBatch() throws Exception {

		final int maxPercentage = 100;
		log.trace("entering(start:" + start + ", batchSize:" + batchSize);
		// Maps member id to its comma-joined reasons; it holds one batch only and is saved at the
		// end of the call.
		HashMap<String, String> brokenGUIDs = new HashMap<>();
		List<FilterTO> filters = new ArrayList<>();
		FilterTO f = new FilterTO();
		f.put("state", "0");
		filters.add(f);
		// Reads at most batchSize users starting at offset start; an empty page means the range is
		// exhausted.
		List<MemberTO> batch = profilesModelService.getUsers(filters, null, start, batchSize, "", "");
		if (batch.size() == 0) {
			return maxPercentage;
		}
		StringBuilder profMails = new StringBuilder();
		StringBuilder allProfGuids = new StringBuilder();
		HashMap<String, MemberTO> guidToMemberMapping = new HashMap<>();
		HashMap<String, MemberTO> emailToMemberMapping = new HashMap<>();
		
		// new Boolean(String) is true only for "true", ignoring case, so any other value turns the
		// check off.
		if (new Boolean(details.get("check uids").get(0))) {
			log.trace("Check " + batch.size() + " uids...");
			for (MemberTO m: batch) {
				String ldapUid = null;
				try {
					// A failed LDAP lookup leaves ldapUid null, which counts as a mismatch just
					// like a differing uid.
					ldapUid = ldapService.getLDAPUid(m, false);
				} catch (Exception e) {
					// ldapUid stays null, so the member is reported
				}
				log.trace("ldapUid: " + ldapUid + ", profUid: " + m.getProfUid()); 
				if (ldapUid == null || !ldapUid.equals(m.getProfUid())) {
					brokenGUIDs.put(m.getMemberId(), "LDAP UID");
				}
				setBatchStrings(profMails, allProfGuids, guidToMemberMapping, emailToMemberMapping, m);
			}
		} else {
			for (MemberTO m : batch) {
				setBatchStrings(profMails, allProfGuids, guidToMemberMapping, emailToMemberMapping, m);
			}
		}
		String guids = allProfGuids.toString();
		String mails = profMails.toString();
		for (String feature: UserManagementCommand.FEATURES) {
			if (new Boolean(details.get("check feature status").get(0))) {
				List<MemberTO> inactiveUsers = 
						profilesModelService.getFeatureUsersInactive (feature, guids	);
						addBrokenProfiles(inactiveUsers, brokenGUIDs, "Inactive in "+feature);
			}
			if (new Boolean(details.get("check feature GUIDs").get(0))) {
				List<MemberTO> emailUsers = profilesModelService.getFeatureUsersFromEmail (feature, mails);
				// Feature entries are matched back by lower-cased email, the key form used in
				// emailToMemberMapping. If an entry's id differs, the batch member with that email
				// is marked, not the feature entry.
				for (MemberTO m: emailUsers) {
					MemberTO originalMember = emailToMemberMapping.get(m.getEmail().toLowerCase());
					if (!originalMember.getMemberId().equals(m.getMemberId())) {
						addBrokenProfile(originalMember.getMemberId(), brokenGUIDs, "Different GUID in "+feature);
					}
				}
				List<MemberTO> duplicateGUIDs = profilesModelService.getFeatureDuplicateGUIDs (feature, guids);
				addBrokenProfiles(duplicateGUIDs, brokenGUIDs, "Duplicate GUID: there is a second entry with the same guid in "+feature);				
			}
		}
		if (new Boolean(details.get("check login values").get(0))) {
			// Each array holds a member id at index 0 and the reason text at index 1.
			Set<String[]> login = profilesModelService.getBrokenLoginUsers(batch);
			log.trace(login);
			for (String [] s: login) {
				addBrokenProfile(s[0], brokenGUIDs, s[1]);
			}
		}
		if (!brokenGUIDs.isEmpty()) {
			log.trace("Save "+brokenGUIDs+" GUIDs");
			// Stored layout: key "guid" lists every broken member id, and each id is also a key
			// whose single-element list holds its joined reasons.
			HashMap<String, List<String>> save = new HashMap<>();
			save.put("guid", new ArrayList<>(brokenGUIDs.keySet()));
			for (String guid: brokenGUIDs.keySet()) {
				List<String> values = new ArrayList<>();
				values.add(brokenGUIDs.get(guid));
				save.put(guid, values);
			}
			backgroundDAO.saveProcessData(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES, save);
		}

		// Advanced only after the save, so an exception thrown earlier leaves the offset on the
		// same page.
		start += batchSize;
		// The share of the range done so far, e.g. originalStart 0, size 1000, start now 300 gives
		// 30; a last batch that ends past the range gives maxPercentage.
		final byte percentage = (byte) Math.min(maxPercentage, 100 * (start - originalStart) / size);
		log.trace("New percentage: " + percentage);
		return percentage;
	}

	/**
	 * Appends the member's id, and its lower-cased escaped email when non-empty, as quoted
	 * comma-separated values, e.g. 'a@x','b@x'. Members without an email stay out of the email
	 * lookups.
	 */
	private void setBatchStrings(StringBuilder profMails, StringBuilder allProfGuids, HashMap<String, MemberTO> guidToMemberMapping, HashMap<String, MemberTO> emailToMemberMapping, MemberTO m) {
		allProfGuids.append((allProfGuids.length() > 0 ? "," : "")+ "'" + m.getMemberId() + "'"); 
		guidToMemberMapping.put(m.getMemberId(), m);
		if (m.getEmail() != null && !m.getEmail().isEmpty()) {
			profMails.append((profMails.length() > 0 ? "," : "") + "'" + SQLHelper.escapeString(m.getEmail().toLowerCase()) + "'");
			emailToMemberMapping.put(m.getEmail().toLowerCase(), m);
		}
	}

	/**
	 * Stores an error message for a member in the error map.
	 * If a previous message exists, the new message is appended.
	 * @param memberId
	 * @param errorMap
	 * @param errorMessage
	 */
	private void addBrokenProfile(String memberId, HashMap<String, String> errorMap, String errorMessage) {
		String value = errorMap.get(memberId);
		if (value == null) {
			value = errorMessage;
		} else {
			// Example: "LDAP UID" followed by "Inactive in X" gives "LDAP UID, Inactive in X".
			value = value+", "+errorMessage;
		}
		errorMap.put(memberId, value);
	}

	/**
	 * This is the same as calling addBrokenProfile for each user in the brokenUsers list.
	 * @param brokenUsers
	 * @param errorMap
	 * @param errorMessage
	 */
	private void addBrokenProfiles(List<MemberTO> brokenUsers, HashMap<String, String> errorMap, String errorMessage) {
		for (MemberTO m: brokenUsers) {
			addBrokenProfile(m.getMemberId(), errorMap, errorMessage);
		}
	}

	@Override
	protected void initProcess(byte percentage) {
		sleepTime = 1000 * Long.parseLong(details.get("wait seconds").get(0));
		batchSize = Integer.parseInt(details.get("batch size").get(0));

		originalStart = 0;
		boolean isRange = "range".equals(details.get("check mode").get(0));
		// Range bounds apply only in "range" check mode; otherwise the scan runs from offset 0 to
		// the people DB user count.
		if (isRange && details.containsKey("range lower")) {
			originalStart = Integer.parseInt(details.get("range lower").get(0));
		}
		int stop = profilesModelService.getPeopleDBUserCount(true);
		if (isRange && details.containsKey("range upper")) {
			stop = Math.min(stop, Integer.parseInt(details.get("range upper").get(0)));
		}
		// Example: lower 200, upper 1200 and 5000 users give stop 1200 and size 1000; a batch size
		// above size is cut down to it.
		size = stop - originalStart;
		if ((size < batchSize)) {
			batchSize = size;
		}
		// Resumes from a stored percentage, e.g. 40 with the numbers above gives start 200 + 1000
		// * 40 / 100 = 600.
		start = originalStart + size * percentage / 100;
		log.info("start is " + start + ", stop:"+ stop +", size:" + size);
	}

	@Override
	protected void destroyProcess() {
	}

	@Override
	public HashMap<String, List<String>> getProcessDefinitionProperties() {
		return backgroundDAO.getDetails(getProcessId(), BackgroundProcessTO.KEYS_BROKEN_PROFILES, null);
	}

	

}
