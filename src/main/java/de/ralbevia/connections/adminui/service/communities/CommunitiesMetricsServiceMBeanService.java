package de.ralbevia.connections.adminui.service.communities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same five methods as the Dashboard and Dogear metrics interfaces. Here fetchMetrics declares
 * HashMap<Object,Object>, while fetchMetricsFields keeps a raw HashMap.
 */
public interface CommunitiesMetricsServiceMBeanService extends AbstractJMXService {
	/**
	 * Generate default metrics data file
	 */
	public HashMap<Object,Object> fetchMetrics();

	/**
	 * Generate selected metrics data
	 */
	public Object fetchMetric(String selectedMetric);

	/**
	 * Generate metrics data file, including selected metrics
	 */
	public HashMap fetchMetricsFields(String[] selectedMetrics);
	
	/**
	 * Save selected metric user defined time window
	 */
	public String saveMetricToFile(String selectedMetric, Integer timeWindow, String file);
	
	/**
	 * Save selected metric user defined time window
	 */
	public String saveMetricsToFile(String selectedMetrics, Integer timeWindow, ArrayList files);
	
}
