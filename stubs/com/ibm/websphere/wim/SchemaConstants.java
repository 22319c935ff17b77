// Stand-in for the application server's directory (WIM) API: schema names.
package com.ibm.websphere.wim;

public interface SchemaConstants {

    String WIM_NS_URI = "http://www.ibm.com/websphere/wim";
}
