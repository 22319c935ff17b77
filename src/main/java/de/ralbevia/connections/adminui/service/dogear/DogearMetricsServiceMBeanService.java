package de.ralbevia.connections.adminui.service.dogear;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Same signatures as CommunitiesMetricsServiceMBeanService. saveMetricsToFile takes the metrics as
 * one String but the target files as a raw ArrayList.
 */
public interface DogearMetricsServiceMBeanService extends AbstractJMXService {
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
