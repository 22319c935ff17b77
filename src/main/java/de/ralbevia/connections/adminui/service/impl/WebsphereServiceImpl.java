/*
 * Reads information from a WebSphere deployment manager over a JMX connection from the inherited
 * getConnection: module build numbers, module context roots, WebSphere variables, MBean methods
 * and search nodes. The two map-building methods key their results by the byte index into a module
 * list of JmxConnection and put placeholder text where a value is missing, so each list item gets
 * one entry. Most methods connect through getJmxConnection, which stores the connection in a
 * shared field. getSearchNodes reuses that stored connection when one is set.
 */
package de.ralbevia.connections.adminui.service.impl;

import de.ralbevia.connections.adminui.service.WebsphereService;
import de.ralbevia.connections.jmx.JmxConnection;
import de.ralbevia.connections.jmx.was.exceptions.AmbiguousConnectionException;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service("websphereService")
@Scope("singleton")
public class WebsphereServiceImpl extends AbstractJMXServiceImpl implements WebsphereService {

    private static final Log log = LogFactory.getLog(WebsphereServiceImpl.class);
    /**
     * Holds the last connection obtained. getSearchNodes reuses it, while the other methods fetch
     * a fresh one.
     */
    private JmxConnection connection;

    /**
     * An AmbiguousConnectionException becomes a ConnectException. No instances means no config
     * repository was found; otherwise several were found.
     */
    private JmxConnection getJmxConnection() throws ConnectException {
        try {
            // The field is assigned before the null check, so a null result is stored even though
            // the method then throws.
            connection = getConnection();
        } catch (AmbiguousConnectionException e) {
            if (e.getInstances() == null) {
                throw new ConnectException(
                        "Deployment Manager Config-Repository not found. Please make sure the dmgr host name and bootstrap port are correct.");
            } else {
                throw new ConnectException("Multiple config-repositories found on the Deployment Manager: " +
                        e.getInstances());
            }
        }
        if (connection == null) {
            throw new ConnectException("The connection is null.");
        }
        return connection;
    }

    @Override
    public HashMap<Byte, String> getConnectionsModuleVersions() throws ConnectException {
        log.trace("entering");
        // This local shadows the field, but getJmxConnection still updates the field.
        JmxConnection connection;
        try {
            connection = getJmxConnection();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // The rethrown ConnectException carries only the message. The original cause appears
            // only in the log.
            throw new ConnectException(e.getMessage());
        }
        HashMap<String, String> versionNumbers = connection.getConnectionsModuleBuildNumbers();
        HashMap<Byte, String> ret = new HashMap<Byte, String>();
        // A null map is logged, not thrown. The loop then gives every module the placeholder text.
        if (versionNumbers == null) {
            log.error("Could not load the Connections build version numbers.");
        }
        // Key i is the position in MODULES, so key 0 holds the value for MODULES.get(0).
        for (byte i = 0; i < JmxConnection.MODULES.size(); i++) {
            String value = versionNumbers == null ? null : versionNumbers.get(JmxConnection.MODULES.get(i));
            if (value == null) {
                value = "Could not load the version number.";
            }
            ret.put(i, value);
        }
        log.trace("leaving with " + ret.size() + " modules.");
        return ret;
    }

    @Override
    public String getWebsphereVariable(String variable) throws ConnectException {
        log.trace("entering(" + variable + ")");
        // A connection failure propagates as ConnectException. A failure while reading the
        // variable is logged and turned into a null return.
        JmxConnection connection = getJmxConnection();
        try {
            String value = connection.getWebSphereVariable(variable);
            log.trace("Returned " + value);
            return value;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public HashMap<Byte, String> getConnectionsModuleContextRoots() throws Exception {
        log.trace("entering");
        JmxConnection connection = null;
        try {
            // This calls getConnection directly, so the shared field is not updated here, and
            // AmbiguousConnectionException gets no special message.
            connection = getConnection();
            if (connection == null) {
                throw new Exception("The connection is null.");
            }
        } catch (Exception e) {
            // Every failure here, including a null connection, is wrapped with the original
            // exception kept as the cause.
            throw new Exception("Cannot establish the connection to the websphere admin client.", e);
        }
        HashMap<String, String> versionNumbers = connection
                .getConnectionsModuleContextRoots(JmxConnection.WEBMODULES_CONTEXTROOT);
        HashMap<Byte, String> ret = new HashMap<Byte, String>();
        if (versionNumbers == null) {
            log.error("Could not load the Connections build version numbers.");
        }
        // Keys are positions in WEBMODULES_CONTEXTROOT, and that same list is passed to the JMX
        // call above.
        for (byte i = 0; i < JmxConnection.WEBMODULES_CONTEXTROOT.size(); i++) {
            String value = versionNumbers == null ? null : versionNumbers.get(JmxConnection.WEBMODULES_CONTEXTROOT.get(i));
            if (value == null) {
                value = "Could not load the context root.";
            }
            ret.put(i, value);
        }
        log.trace("leaving with " + ret.size() + " context roots.");
        return ret;
    }

    public HashMap<String, List<String>> getConnectionsMbeanMethods() throws Exception {
        log.trace("entering");
        JmxConnection connection;
        try {
            connection = getJmxConnection();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new ConnectException(e.getMessage());
        }

        return connection.getConnectionsMBeanMethods();
    }

    /**
     * Connects only when no connection is cached yet. Otherwise the stored connection is reused.
     */
    public List<String> getSearchNodes() throws Exception {
        log.trace("entering");
        if (connection == null) {
            // The return value is ignored because getJmxConnection stores the connection in the
            // field used on the next line.
            getJmxConnection();
        }
        return connection.getAllSearchNodes();
    }

}
