/*
 * Declares metric access within a scope: listing the metric names available there, and fetching
 * chosen ones between from and to, one map per result row.
 */
package de.ralbevia.connections.adminui.service.files;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.HashMap;
import java.util.List;

public interface FilesMetricsMBeanService extends AbstractJMXService {

    public List<HashMap<Object, Object>> fetchMetrics(String scope, List<String> metricNames, String from, String to);

    public String[] listMetricsAvailable(String scope);

}
