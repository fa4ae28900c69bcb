package com.evratia.util;

/**
 * Thrown when the user refuses to go on with a task.
 */
public class UserCanceledException extends Exception {

    public UserCanceledException() {
        super("Canceled by the user");
    }
}
