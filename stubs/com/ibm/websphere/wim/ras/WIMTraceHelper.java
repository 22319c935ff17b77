// Stand-in for the application server's directory (WIM) API: a data object as XML text for traces.
package com.ibm.websphere.wim.ras;

import commonj.sdo.DataObject;

public class WIMTraceHelper {

    /** The data objects of SDOHelper print themselves as XML. */
    public static String printDataObject(DataObject object) {
        return String.valueOf(object);
    }
}
