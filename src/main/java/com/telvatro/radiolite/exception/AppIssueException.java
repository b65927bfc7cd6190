package com.telvatro.radiolite.exception;

/**
 * An issue reported by the user from the feedback screen. It is not thrown; it carries the JSON message to Crashlytics.
 */

public class AppIssueException extends Exception {

    public AppIssueException(String message) {
        super(message);
    }
}
