package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Single metrics come back as Object, so callers must cast the result themselves. fetchMetrics
 * returns a typed map but fetchMetricsFields returns a raw one. The two save methods take path and
 * interval in different orders.
 */
public interface ActivityMetricsServiceMBeanService extends AbstractJMXService {
/**
 * Fetch metric.
 * 
 * @param key
 *            the key
 * @return the object
 */
public Object fetchMetric(String key);

/**
 * Fetch metrics.
 * 
 * @return the hash map
 */
public HashMap<Object, Object> fetchMetrics();

/**
 * Fetch metrics fields.
 * 
 * @param fields
 *            the fields
 * @return the hash map
 */
@SuppressWarnings("rawtypes")
public HashMap fetchMetricsFields(String[] fields);

/**
 * Save metric to file.
 * 
 * @param key
 *            the key
 * @param interval
 *            the interval
 * @param path
 *            the path
 * @return the string
 */
public String saveMetricToFile(String key, Integer interval, String path);

/**
 * Save metrics to file.
 * 
 * @param path
 *            the path
 * @param interval
 *            the interval
 * @param keys
 *            the keys
 * @return the string
 */
@SuppressWarnings({ "rawtypes" })
public String saveMetricsToFile(String path, Integer interval, ArrayList keys);
}
