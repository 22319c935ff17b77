/*
 * Declares metric reads and file exports on an AbstractJMXService, each taking an orgId as its
 * last parameter.
 */
package de.ralbevia.connections.adminui.service.blogs;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

public interface BlogsMetricsServiceMBeanService extends AbstractJMXService {

	public Object fetchMetric(String key, String orgId); 
	public HashMap<Object,Object> fetchMetrics(String orgId);
	/**
	 * The wildcard map type leaves key and value types unfixed, so callers must cast entries.
	 */
	public HashMap<?, ?> fetchMetricsFields(String[] fields, String orgId);
	public String saveMetricToFile(String key, Integer interval, String path, String orgId);
	/**
	 * Any ArrayList compiles for keys, since its element type is a wildcard.
	 */
	public String saveMetricsToFile(String path, Integer interval, ArrayList<?> keys, String orgId);

}
