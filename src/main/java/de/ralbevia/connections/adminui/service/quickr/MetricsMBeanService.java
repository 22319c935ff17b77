/*
 * Declares metric reads over JMX: listing the metric names available for a type, and fetching
 * selected keys of a metric as rows of String-to-Object maps, filtered and limited to the chosen
 * attributes.
 */
package de.ralbevia.connections.adminui.service.quickr;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.List;
import java.util.Map;

import javax.management.RuntimeMBeanException;

public interface MetricsMBeanService extends AbstractJMXService {
    List<Map<String, Object>> fetchMetrics(String metricName, List<String> metricKeys, String filter, String attrs)
            throws RuntimeMBeanException;

    String[] listMetricsAvailable(String metricType) throws RuntimeMBeanException;
}
