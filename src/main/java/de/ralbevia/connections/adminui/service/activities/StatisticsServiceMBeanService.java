package de.ralbevia.connections.adminui.service.activities;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.Hashtable;

/**
 * The Interface StatisticsServiceMBeanService.
 */
public interface StatisticsServiceMBeanService extends AbstractJMXService {

	/**
	 * Fetch statistic.
	 * 
	 * @param key
	 *            the key
	 * @return the object
	 */
	public Object fetchStatistic(String key);

	/**
	 * Fetch statistics.
	 * 
	 * @return the hashtable
	 */
	public Hashtable fetchStatistics();

	/**
	 * Fetch statistics fields.
	 * 
	 * @param fields
	 *            the fields
	 * @return the hashtable
	 */
	@SuppressWarnings({ "rawtypes" })
	public Hashtable fetchStatistics(String[] fields);

	/**
	 * Save statistics to file.
	 * 
	 * @param path
	 *            the path
	 * @param interval
	 *            the interval
	 * @param fields
	 *            the fields
	 * @return the hashtable
	 */
	public Hashtable saveStats(String path, int interval, String[] fields);

}
