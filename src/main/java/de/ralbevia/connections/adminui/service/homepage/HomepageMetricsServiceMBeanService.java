/*
 * Adds homepage metrics calls to the JMX service contract: fetch all metrics, one named metric or
 * a listed set of them, and save one or several metrics to files, each save returning a string.
 */
package de.ralbevia.connections.adminui.service.homepage;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.Map;

public interface HomepageMetricsServiceMBeanService extends AbstractJMXService {

	public Map<Object, Object> fetchMetrics();
	
	
	public Object fetchMetric(String metric);
	
	public Map fetchMetricsFields(String[] comMetricsList);


	public String saveMetricToFile(String metricName, Integer iteration,	String destFile);


	public String saveMetricsToFile(String metricNameString, Integer iteration,	ArrayList destFile);

}
