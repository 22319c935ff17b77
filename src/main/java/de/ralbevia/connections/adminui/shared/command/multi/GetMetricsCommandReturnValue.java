package de.ralbevia.connections.adminui.shared.command.multi;

import de.ralbevia.base.gwt.command.shared.SharedException;
import de.ralbevia.connections.adminui.shared.JSONCommandReturnValue;
import de.ralbevia.connections.adminui.shared.to.MetricsTO;
import de.ralbevia.connections.adminui.shared.utils.JSONSerializer;

/**
 * This is the return value of {@link GetMetricsCommand}. It is mainly a bean containing the stats data and
 * possibly some other metadata.
 * 
 * @see GetMetricsCommand
 */
public class GetMetricsCommandReturnValue implements JSONCommandReturnValue {

    private static final long serialVersionUID = 6068916384851190927L;

    /**
     * path and metrics start as null. Only errorMessage has an empty default.
     */
    private MetricsTO metrics;

    private String path;

    private String errorMessage = "";

    /*
     * (non-Javadoc)
     * 
     * @see de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#initializeFromJson(de.ralbevia.
     * connections .adminui.shared.utils.JSONSerializer.JSONObject)
     */
    @Override
    public void initializeFromJson(JSONSerializer.JSONObject jsonobject) {
        this.path = jsonobject.getProperty("path").getString();
        this.errorMessage = jsonobject.getProperty("errorMessage").getString();
        // The raw property is passed on without a type check, unlike the list fields in other
        // return values. MetricsTO decides what happens when the value is missing or is not an
        // object.
        this.metrics = MetricsTO.initializeFromJSON(jsonobject.getProperty("metrics"));
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * de.ralbevia.connections.adminui.shared.JSONCommandReturnValue#getJSONMap(boolean)
     */
    @Override
    public JSONSerializer.JSONObject getJSONMap(boolean includeRootClassName) throws SharedException {
        JSONSerializer.JSONObject map = new JSONSerializer.JSONObject();
        map.addProperty("___className", JSONSerializer.parseObjectToJSON(this.getClass().getName(), false));
        map.addProperty("path", JSONSerializer.parseObjectToJSON(path, false));
        map.addProperty("errorMessage", JSONSerializer.parseObjectToJSON(errorMessage, false));
        // All three fields are always written, even when null or empty. initializeFromJson reads
        // the same three keys back.
        map.addProperty("metrics", JSONSerializer.parseObjectToJSON(metrics, false));
        return map;
    }

    /**
     * Gets the {@link MetricsTO} with the metrics data.
     * 
     * @return
     */
    public MetricsTO getMetrics() {
        return metrics;
    }

    /**
     * Sets the {@link MetricsTO} with the metrics data.
     * 
     * @param metrics
     */
    public void setMetrics(MetricsTO metrics) {
        this.metrics = metrics;
    }

    /**
     * Gets the path to the metrics file.
     * 
     * @return
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path to the metrics file.
     * 
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Sets any error occurred while trying retrieve the metrics.
     * 
     * @param errorMessage
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Gets any error occurred while trying retrieve the metrics.
     * 
     * @return
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
