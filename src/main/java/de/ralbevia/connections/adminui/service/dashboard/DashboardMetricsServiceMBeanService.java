package de.ralbevia.connections.adminui.service.dashboard;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provides an interface to the DashboardMetricsService
 */
public interface DashboardMetricsServiceMBeanService extends AbstractJMXService {

	/**
	 * Generate default metrics data file
	 */
	@SuppressWarnings("rawtypes")
	public HashMap fetchMetrics();

	/**
	 * Generate selected metrics data
	 */
	public Object fetchMetric(String selectedMetric);

	/**
	 * Generate metrics data file, including selected metrics
	 */
	@SuppressWarnings("rawtypes")
	public HashMap fetchMetricsFields(String[] selectedMetrics);
	
	/**
	 * Save selected metric user defined time window
	 */
	public String saveMetricToFile(String selectedMetric, Integer timeWindow, String file);
	
	/**
	 * Save selected metric user defined time window
	 */
	@SuppressWarnings("rawtypes")
	public String saveMetricsToFile(String selectedMetrics, Integer timeWindow, ArrayList files);
}
