// Stand-in for the application server's directory (WIM) API: a failed directory call.
package com.ibm.websphere.wim.exception;

public class WIMException extends Exception {

    public WIMException(String message) {
        super(message);
    }
}
