// Stand-in for the application server's admin client API: a failed connection to the cell.
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {

    public ConnectorException(String message) {
        super(message);
    }
}
