package com.telvatro.radiolite.exception;

/**
 * A station suggested by the user. It is not thrown; it carries the JSON message to Crashlytics.
 */

public class SuggestionException extends Exception {

    public SuggestionException(String message) {
        super(message);
    }
}
