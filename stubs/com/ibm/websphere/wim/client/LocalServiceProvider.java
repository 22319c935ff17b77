// Stand-in for the application server's directory (WIM) API: hands every call to the stand-in directory registered with setDirectory.
package com.ibm.websphere.wim.client;

import com.ibm.websphere.wim.Service;
import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;
import java.util.Hashtable;

public class LocalServiceProvider implements Service {

    private static volatile Service directory;

    /** Called by the stand-in directory when it starts. */
    public static void setDirectory(Service service) {
        directory = service;
    }

    /** Local and remote environments both reach the one directory of this JVM. */
    public LocalServiceProvider(Hashtable<String, String> environment) {
    }

    private static Service directory() throws WIMException {
        Service service = directory;
        if (service == null) {
            throw new WIMException("No directory service is available.");
        }
        return service;
    }

    public DataObject create(DataObject root) throws WIMException, RemoteException {
        return directory().create(root);
    }

    public DataObject get(DataObject root) throws WIMException, RemoteException {
        return directory().get(root);
    }

    public DataObject update(DataObject root) throws WIMException, RemoteException {
        return directory().update(root);
    }

    public DataObject delete(DataObject root) throws WIMException, RemoteException {
        return directory().delete(root);
    }

    public DataObject search(DataObject root) throws WIMException, RemoteException {
        return directory().search(root);
    }
}
