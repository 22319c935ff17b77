package de.ralbevia.connections.adminui.service.profiles;

import de.ralbevia.connections.adminui.service.AbstractJMXService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>IBM Lotus Connections custom admin JMX service to fetch application metrics.</p>
 *
 */
public interface ProfilesMetricsServiceMBeanService extends AbstractJMXService {

    /**
     * <p>Fetch all application metrics.</p>
     *
     * @return the metrics recordset.
     */
    HashMap<Object, Object> fetchMetrics();

    /**
     * <p>Fetch one application metric.</p>
     *
     * @param metricName the metric to fetch
     * @return the metric.
     */
    Object fetchMetric(String metricName);

    /**
     * <p>Fetch one or more application metrics fields.</p>
     *
     * @param metricKeys the metrics to fetch
     * @return the metrics fields.
     */
    HashMap fetchMetricsFields(String[] metricKeys);

    /**
     * <p>Save the contents of a metric to a file.</p>
     *
     * @param metricName  the metric to dump
     * @param contentForm the content form
     * @param destFile    absolute file location
     * @return status string: success or detailed error status
     */
    String saveMetricToFile(String metricName, Integer contentForm, String destFile);

    /**
     * <p>Save the contents of a select list of metrics to a file.</p>
     *
     * @param metricName    the metric name
     * @param contentForm   the content form
     * @param metricsFields Names of metrics to write to export
     * @return status string: success or detailed error status
     */
    String saveMetricsToFile(String metricName, Integer contentForm, final ArrayList metricsFields);
}
