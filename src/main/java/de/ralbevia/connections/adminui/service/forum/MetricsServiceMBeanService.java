/*
 * Declares forum metrics access: all metrics as one HashMap, or a single metric by name. A metric
 * can also be saved at an Integer interval, to one file path as a String or with a raw ArrayList
 * passed in the path's place.
 */
package de.ralbevia.connections.adminui.service.forum;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

public interface MetricsServiceMBeanService extends AbstractJMXService {
    public HashMap<Object, Object> fetchMetrics();

    public Object fetchMetric(String metric);

    public String saveMetricToFile(String metric, Integer interval, String filePath);
    public String saveMetricsToFile(String metric, Integer interval, ArrayList filePath);

}
