// Stand-in for the forums application's checked exception, declared by its MBean operations.
package com.ibm.lconn.forum.exception;

public class ForumException extends Exception {

    public ForumException(String message) {
        super(message);
    }
}
