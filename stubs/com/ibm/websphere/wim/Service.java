// Stand-in for the application server's directory (WIM) API: the directory service over SDO data graphs.
package com.ibm.websphere.wim;

import com.ibm.websphere.wim.exception.WIMException;

import commonj.sdo.DataObject;

import java.rmi.RemoteException;

public interface Service {

    DataObject create(DataObject root) throws WIMException, RemoteException;

    DataObject get(DataObject root) throws WIMException, RemoteException;

    DataObject update(DataObject root) throws WIMException, RemoteException;

    DataObject delete(DataObject root) throws WIMException, RemoteException;

    DataObject search(DataObject root) throws WIMException, RemoteException;
}
