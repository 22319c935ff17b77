/*
 * Declares metric retrieval for a JMX service and lists the metric names that are available.
 */
package de.ralbevia.connections.adminui.service.wikis;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.List;

public interface WikisMetricsMBeanService extends AbstractJMXService {

	/**
	 * The start and end dates are passed as plain strings, and their names mark them as optional.
	 */
	public List<HashMap<Object, Object>> fetchMetrics(
			String returnFormat, List<String> metricNames,
			String optionalStartDate,
			String optionalEndDate);

	public String[] listMetricsAvailable(String sortedBy);
}
