package com.telvatro.radiolite.util;

import java.util.Locale;

/**
 * Matching used by the station and podcast searches.
 */

public class SearchAlgorithm {

    /**
     * True when the name contains the query, ignoring case.
     * @param name the name as it is
     * @param lowerCaseQuery the query, already trimmed and lower-cased
     */
    public static boolean isStringMatches(String name, String lowerCaseQuery) {
        if (name == null) {
            return false;
        }
        return name.toLowerCase(Locale.US).contains(lowerCaseQuery);
    }
}
