/*
 * Runs and tracks the admin UI's background jobs. Each job is picked by a byte id, which
 * getProcess maps to one of the six injected process beans. Start and resume check the stored
 * state, then reset or reuse the stored data and hand the job to runBackgroundProcess. That method
 * starts the job on a new thread only after the current transaction commits, and the job reports
 * progress, results and final state back through the DAO. Status reads come from the stored
 * process row, and the broken-profiles and copy-wiki views read the data those jobs saved under
 * their ids. The service is one shared singleton, so the markInterruptedTasks flag is shared by
 * all callers.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.background.BackgroundDAO;
import de.ralbevia.connections.adminui.background.BackgroundProcess;
import de.ralbevia.connections.adminui.background.CopyWikiPagesBackgroundProcess;
import de.ralbevia.connections.adminui.connectionsmodel.service.ProfilesModelService;
import de.ralbevia.connections.adminui.openjpa.model.BackgroundProcesses;
import de.ralbevia.connections.adminui.service.BackgroundProcessService;
import de.ralbevia.connections.adminui.shared.BackgroundProcessTypes;
import de.ralbevia.connections.adminui.shared.command.wikis.WikiManageCommand;
import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * This class is the 'main' class for the management / handling of background processes
 * and has a scope of singleton.
 * <p>
 * It handles the correct jobstate and processes the calls from the frontend.
 */
@Transactional("txManager")
@Service("backgroundProcessService")
@Scope("singleton")
public class BackgroundProcessServiceImpl implements BackgroundProcessService {

    protected Log log = LogFactory.getLog(getClass());

    @Autowired
    protected BackgroundDAO backgroundDAO;

    @Autowired
    @Qualifier("brokenProfiles")
    protected BackgroundProcess brokenProfiles;

    @Autowired
    @Qualifier("fileReport")
    protected BackgroundProcess fileReport;

    @Autowired
    @Qualifier("copyWikiPages")
    protected BackgroundProcess copyWikiPages;

    @Autowired
    @Qualifier("copyCommunity")
    protected BackgroundProcess copyCommunity;

    @Autowired
    @Qualifier("copyToCloud")
    protected BackgroundProcess copyToCloud;

    @Autowired
    @Qualifier("addWidgetToCommunities")
    protected BackgroundProcess addWidgetToCommunities;

    @Autowired
    @Qualifier("profilesModelService")
    protected ProfilesModelService profilesModelService;

    // mark interrupted processes on initial start.
    private boolean markInterruptedTasks = true;

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#markInterruptedTasks()
      */
    @Override
    public void markInterruptedTasks() {

        // Only the first call after the service is created reaches the DAO; the flag is cleared
        // below whether or not it was set, so each later call does nothing.
        if (markInterruptedTasks) {
            // mark running tasks as interrupted.
            backgroundDAO.markInterruptedTasks();
        }
        markInterruptedTasks = false;
    }
    
    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#saveProcessResults(byte, java.util.HashMap)
      */
    public void saveProcessResults(byte processId, HashMap<String, List<String>> results) throws Exception {
        log.trace("entering");
        backgroundDAO.saveProcessData(processId, results);
        log.trace("leaving");
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#saveProcessPercentage(byte, byte)
      */
    public void saveProcessPercentage(byte processId, byte percentage) {
        backgroundDAO.saveProcessPercentage(processId, percentage);
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#stopProcess(byte)
      */
    public void stopProcess(byte processId) throws Exception {
        log.trace("entering(" + processId + ")");
        BackgroundProcessTO status = getCurrentStatus(processId);
        // only a running process (state 1) can be stopped
        if (1 != status.getState()) {
            throw new Exception("The task is already stopping or stopped.");
        }
        // getProcess throws for an id with no matching bean, so such an id fails here before any
        // stop request reaches a process.
        BackgroundProcess process = getProcess(processId);
        process.stopProcess();
        log.trace("leaving");
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#resumeProcess(byte)
      */
    public void resumeProcess(byte processId) throws Exception {
        log.trace("entering(" + processId + ")");
        BackgroundProcessTO status = getCurrentStatus(processId);
        if (status.getState() == BackgroundProcessTO.STATE_IS_RUNNING ||
                status.getState() == BackgroundProcessTO.STATE_IS_STOPPING) {
            // running or stopping, this is not allowed
            throw new Exception("There is a background process still running. Please make sure it has stopped first.");
        } else if (status.getState() == BackgroundProcessTO.STATE_DONE) {
            throw new Exception("The process has already been marked complete.");
        }
        // The job receives the stored progress percentage instead of 0, and its details come from
        // the process bean's definition properties rather than from the data stored for the last
        // run.
        runBackgroundProcess(processId, status.getProgressPercentage(), getProcessDefinitionDetails(processId));
        log.trace("leaving");
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getProcessDefinitionDetails(byte)
      */
    public HashMap<String, List<String>> getProcessDefinitionDetails(byte processId) {
        log.trace("entering(" + processId + ")");
        HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
        // Any failure, including an unknown id, is logged and gives an empty map rather than an
        // exception, so callers such as resumeProcess still go on with empty details.
        try {
            BackgroundProcess p = getProcess(processId);
            ret = p.getProcessDefinitionProperties();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        log.trace("leaving");
        return ret;
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#startProcess(byte, java.util.HashMap)
      */
    public void startProcess(byte processId, HashMap<String, List<String>> processDetails) throws Exception {
        log.trace("entering(" + processId + ", " + processDetails + ")");
        // Only the running state blocks a new start; a job that is stopping, stopped or done is
        // reset and started again from 0.
        byte state = backgroundDAO.getProcessState(processId);
        if (BackgroundProcessTO.STATE_IS_RUNNING == state) {
            throw new Exception("There is a background process still running. Please make sure it has stopped first.");
        }

        // The reset happens inside this transaction and the thread starts only after it commits,
        // so the new run sees a freshly created row holding only the given details.
        resetProcess(processId, processDetails);

        runBackgroundProcess(processId, (byte) 0, processDetails);
        log.trace("leaving");
    }

    /**
     * Method reset the given process to its a valid base state
     *
     * @param processId      the selected process id
     * @param processDetails the process details
     * @throws Exception somthing else went wrong
     */
    @Transactional("txManager")
    public void resetProcess(byte processId, HashMap<String, List<String>> processDetails) throws Exception {
        log.trace("entering(" + processId + ", " + processDetails + ")");
        // reset this background task
        int numberDeleted = backgroundDAO.deleteAllProcessData(processId);
        log.trace("Deleted " + numberDeleted + " from BackgroundData");
        backgroundDAO.createProcess(processId);
        backgroundDAO.saveProcessData(processId, processDetails);
        log.trace("leaving");
    }

    /**
     * Run the given process for the given percentage and details.
     *
     * @param processId
     * @param percentage
     * @param details
     * @throws Exception
     */
    private void runBackgroundProcess(final byte processId, final byte percentage, final HashMap<String, List<String>> details) throws Exception {
        log.trace("entering");
        // An unknown id throws here, before any thread is built, so this failure does reach the
        // caller, unlike failures inside the job.
        final BackgroundProcess process = getProcess(processId);
        if (process == null) {
            throw new NullPointerException("Background process is null.");
        }
        // The process runs on its own thread, started once this transaction has committed so that
        // it sees the process row; this method does not wait for it.
        // Failures never reach the caller; they are stored as state 3 with the exception message and
        // a done date, as a run that ends does.
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    process.startProcess(percentage, details);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                    try {
                        backgroundDAO.saveProcessState(processId, BackgroundProcessTO.STATE_WAS_STOPPED, e.getMessage());
                        backgroundDAO.saveProcessDoneDate(processId, new Timestamp(new Date().getTime()));
                    } catch (Exception e1) {
                        // If the error record itself cannot be saved, the failure is left only in
                        // the log and the stored state is not updated.
                        log.error("Cannot save the error message: " + e1.getMessage(), e1);
                    }
                }
            }

        });
        // registerSynchronization needs an active transaction synchronization, which the
        // class-level @Transactional provides for calls made through the Spring proxy; if the
        // transaction rolls back, afterCommit is not called and the thread never starts.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                background.start();
            }
        });
        log.trace("leaving");
    }

    private BackgroundProcess getProcess(byte processId) throws Exception {
        // An id with no case below throws.
        switch (processId) {
            // Each id maps to one fixed injected bean, so every run and stop request for that id
            // goes to the same process object.
            case BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES:
                return brokenProfiles;
            case BackgroundProcessTypes.PROCESS_GENERATE_FILES_REPORT:
                return fileReport;
            case BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES:
                return copyWikiPages;
            case BackgroundProcessTypes.PROCESS_COPY_COMMUNITY:
                return copyCommunity;
            case BackgroundProcessTypes.PROCESS_COPY_TO_CLOUD:
                return copyToCloud;
            case BackgroundProcessTypes.PROCESS_ADD_WIDGET_TO_COMMUNITIES:
                return addWidgetToCommunities;
        }
        throw new Exception("There is no process with ID " + processId);
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getCurrentStatus(byte)
      */
    public BackgroundProcessTO getCurrentStatus(byte processId) {
        log.trace("entering(" + processId + ")");
        // The process row is looked up by its primary key, which is the process id itself.
        BackgroundProcesses entry = backgroundDAO.find(BackgroundProcesses.class, processId);
        BackgroundProcessTO ret = new BackgroundProcessTO();
        // With no stored row the caller gets a status object carrying only its default values.
        if (entry == null) {
            log.trace("leaving empty");
            return ret;
        }
        ret.setState(entry.getState());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // A missing start date counts as 0, which selects the never-started text below.
        long startTime = entry.getLastStarted() != null ? entry.getLastStarted().getTime() : 0;
        if (startTime > 0) {
            ret.setLastStartDate(sdf.format(entry.getLastStarted()));
        } else {
            ret.setLastStartDate(" - never started - ");
        }
        long endTime = entry.getDoneDate() != null ? entry.getDoneDate().getTime() : 0;
        // The done date is shown only when it is later than the last start: with a start at 5000
        // ms and a done date of 3000 ms left from an earlier run, "-" is shown.
        ret.setDoneDate((endTime > 0 && endTime > startTime ? sdf.format(entry.getDoneDate()) : "-"));
        ret.setProgressPercentage(entry.getPercentage());
        // The name is the id as a decimal string, so id 3 gives "3".
        ret.setName(processId + "");
        ret.setError(entry.getErrorMessage());
        log.trace("leaving");
        return ret;
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getBrokenProfilesCount()
      */
    public long getBrokenProfilesCount() {
        return backgroundDAO.getBrokenProfilesCount();
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getBrokenProfiles(int, int, java.lang.String, boolean, java.util.List)
      */
    public List<MemberTO> getBrokenProfiles(int start, int pageSize,
                                            final String sortOrder, final boolean sortAscending, List<FilterTO> filters) {
        log.trace("entering(" + start + "," + pageSize + "," + sortOrder + "," + sortAscending + "," + filters + ")");
        // load all broken profiles; paging is applied after sorting.
        List<String> values = backgroundDAO.getBrokenProfiles(-1, -1);
        List<MemberTO> ret = new ArrayList<MemberTO>();
        // GUIDs are resolved in chunks of 100; 250 GUIDs give three calls, covering indices 0–99,
        // 100–199 and 200–249.
        for (int i = 0; i < values.size(); i += 100) {
            ret.addAll(profilesModelService.getUsersFromGuids(values.subList(i, Math.min((i + 100), values.size()))));
        }
        log.trace("Found " + ret.size() + " broken profiles.");

        // sort now by the sort order.
        Collections.sort(ret, new Comparator<MemberTO>() {
            @Override
            public int compare(MemberTO o1, MemberTO o2) {
                // An unknown or null sortOrder leaves ret at 0 for every pair, and because
                // Collections.sort is stable the load order is then kept.
                int ret = 0;
                if ("name".equals(sortOrder)) {
                    ret = o1.getName().compareTo(o2.getName());
                } else if ("memberNameEmail".equals(sortOrder)) {
                    ret = o1.getEmail().compareTo(o2.getEmail());
                } else if ("type".equals(sortOrder)) {
                    // In ascending order internal members come before external ones, and two
                    // members of the same kind compare equal.
                    ret = (o1.isExternal() && !o2.isExternal() ? 1 : (!o1.isExternal() && o2.isExternal() ? -1 : 0));
                } else if ("createDate".equals(sortOrder)) {
                    // The long difference is clamped to the int range so that its sign survives; a
                    // difference of 3,000,000,000 ms becomes Integer.MAX_VALUE instead of wrapping
                    // to a negative int.
                    ret = getIntValue(o1.getCreationDateLong() - o2.getCreationDateLong());
                } else if ("modifiedDate".equals(sortOrder)) {
                    ret = getIntValue(o1.getLastModifiedLong() - o2.getLastModifiedLong());
                } else if ("startDate".equals(sortOrder)) {
                    // In ascending order members with no last login sort after those that have
                    // one, and two members without a login compare equal.
                    ret = (o1.getLastLogin() == null ? (o2.getLastLogin() == null ?
                            0 : 1) : (o2.getLastLogin() == null ? -1 : o1.getLastLogin().compareTo(o2.getLastLogin())));
                }
                // Descending order is produced by negating each comparison result.
                return (sortAscending ? ret : -1 * ret);
            }

            private int getIntValue(long value) {
                return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value);
            }

        });

        // filter according to the list of filters.
        if (filters != null && !filters.isEmpty()) {
            // The members of ret are copied before clearing it. A member is
            // kept if any one filter matches its name or email.
            List<MemberTO> temp = new ArrayList<MemberTO>(ret);
            ret.clear();
            for (MemberTO m : temp) {
                for (FilterTO f : filters) {
                    // A filter that sets neither key matches no member, because a null filter
                    // value never matches.
                    if ((matchesFilter(f.get("name"), m.getName()) ||
                            matchesFilter(f.get("memberNameEmail"), m.getEmail()))) {
                        ret.add(m);
                        break;
                    }
                }
            }
        }
        // Paging happens after filtering, so a page holds only matching members. A start past
        // the filtered members gives an empty page.
        if (start > 0) {
            ret = ret.subList(Math.min(start, ret.size()), ret.size());
        }
        if (pageSize > 0) {
            // With 45 matches, start 20 and pageSize 10, the page holds members 20–29; with only
            // 25 matches it holds members 20–24.
            ret = ret.subList(0, Math.min(pageSize, ret.size()));
        }
        // Reasons are fetched only for the members on the page, keyed by member id.
        List<String> realGuids = new ArrayList<String>();
        for (MemberTO m : ret) {
            realGuids.add(m.getMemberId());
        }
        HashMap<String, List<String>> reasons = backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_CHECK_BROKEN_PROFILES, realGuids, null);
        for (MemberTO m : ret) {
            List<String> detail = reasons.get(m.getMemberId());
            if (detail != null && !detail.isEmpty()) {
                // Only the first stored reason becomes the member's description; members with no
                // stored reason keep their description unchanged.
                m.setDescription(detail.get(0));
            }
        }
        log.trace("Return " + ret.size() + " entries");
        // The result is copied into a new list because ret may be a subList view of the sorted
        // list at this point.
        return new ArrayList<MemberTO>(ret);
    }

    /**
     * Checks that the user entry matches the members name or email address.
     *
     * @param filterValue The filter value given by the user.
     * @param matches     The actual value that should be matched
     * @return true if there is a match, else false.
     */
    private boolean matchesFilter(String filterValue, String matches) {
        if (matches == null) {
            return false;
        }
        if (filterValue != null) {
            // convert filter into regular expression.
            String[] parts = filterValue.toLowerCase().split("\\*", -1);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    sb.append(".*");
                }
                sb.append(Pattern.quote(parts[i]));
            }
            String nameRegex = sb.toString();
            log.trace(matches + " matches " + nameRegex + " (user entry: " + filterValue + ")");
            // Both sides are lowercased, so matching ignores case, and the pattern must cover the
            // whole value: "jo*n" matches "John" but not "Johnny", and a filter without '*' needs
            // an exact match.
            if (matches.toLowerCase().matches(nameRegex)) {
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getFileReports(de.ralbevia.connections.adminui.shared.to.FilterTO, int, int, boolean, java.lang.String)
      */
    public List<FileReportTO> getFileReports(FilterTO filter, int start, int pagesize, boolean sortAscending, String sortOrder) {
        // Filtering, sorting and paging are all left to the DAO here, unlike in getBrokenProfiles.
        return backgroundDAO.getFileReports(filter, start, pagesize, sortAscending, sortOrder);
    }

    /* (non-Javadoc)
      * @see de.ralbevia.connections.adminui.service.BackgroundProcessService#getCopyWikisData()
      */
    public HashMap<String, String> getCopyWikisData() {
        log.trace("entering");
        try {
            // Reads the copy-wiki job's saved details, passing the command's key list to the DAO;
            // each entry's list is then parsed into a map of markers.
            HashMap<String, List<String>> data =
                    backgroundDAO.getDetails(BackgroundProcessTypes.PROCESS_COPY_WIKI_PAGES, null, WikiManageCommand.BACKGROUND_PROCESS_KEYS);
            // this also checks if data is complete or not.
            HashMap<String, String> ret = new HashMap<String, String>();
            for (String key : data.keySet()) {
                HashMap<String, String> parsedData = CopyWikiPagesBackgroundProcess.parseDataListToMap(data.get(key));
                // The status follows the furthest marker present: "done" wins, then
                // "createComplete", then "newUuid". An entry with none of these is reported as an
                // error, which reads just "error: " when no error text was saved.
                if (parsedData.containsKey("done")) {
                    ret.put(key, "done");
                } else {
                    String error = parsedData.get("error");
                    if (error == null) {
                        error = "";
                    }
                    if (parsedData.containsKey("createComplete")) {
                        ret.put(key, "create complete" + (error.isEmpty() ? "" : " - error: " + error));
                    } else if (parsedData.containsKey("newUuid")) {
                        ret.put(key, "posted, waiting for attachments + comments" + (error.isEmpty() ? "" : " - error: " + error));
                    } else {
                        ret.put(key, "error: " + error);
                    }
                }

            }
            log.trace("leaving " + ret.size());
            return ret;
        } catch (Exception e) {
            // Any failure gives null rather than an empty map, so callers have to check for null.
            log.error(e.getMessage(), e);
            return null;
        }

    }

}
