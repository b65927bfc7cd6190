package com.telvatro.radiolite.exception;

/**
 * Feedback given by the user from the rate-us prompt. It is not thrown; it carries the JSON message to Crashlytics.
 */

public class RatingsFeedBackException extends Exception {

    public RatingsFeedBackException(String message) {
        super(message);
    }
}
