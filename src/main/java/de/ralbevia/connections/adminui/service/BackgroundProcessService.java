/*
 * Controls background processes, each addressed by a byte process id. It can start a process with
 * a map of named string lists, stop and resume it, read its status, and record its progress
 * percentage and result lists. It also counts broken profiles and lists them, and lists file
 * reports, with paging, sorting and filtering.
 */
package de.ralbevia.connections.adminui.service;

import de.ralbevia.connections.adminui.shared.to.BackgroundProcessTO;
import de.ralbevia.connections.adminui.shared.to.FileReportTO;
import de.ralbevia.connections.adminui.shared.to.FilterTO;
import de.ralbevia.connections.adminui.shared.to.MemberTO;

import java.util.HashMap;
import java.util.List;

public interface BackgroundProcessService {

    public void stopProcess(byte processId) throws Exception;

    public void resumeProcess(byte processId) throws Exception;

    public HashMap<String, List<String>> getProcessDefinitionDetails(byte processId);

    public HashMap<String, String> getCopyWikisData();

    public void startProcess(byte processId, HashMap<String, List<String>> detailsData) throws Exception;

    public BackgroundProcessTO getCurrentStatus(byte processId);

    public long getBrokenProfilesCount();

    public List<MemberTO> getBrokenProfiles(int offset, int limit, String sortBy, boolean ascending, List<FilterTO> filter);

    public void saveProcessPercentage(byte processId, byte progress);

    public void saveProcessResults(byte processId, HashMap<String, List<String>> trackList) throws Exception;

    public void markInterruptedTasks();

    public List<FileReportTO> getFileReports(FilterTO filter, int offset, int limit, boolean ascending, String sortBy);

}
