package com.telvatro.radiolite.fragments;

/**
 * The prompt shown again after an earlier answer was reset. "Later" is stored as
 * StationManager.RATING_LATER_RESET and the events carry the secondary names.
 */
public class RateUsSecondaryDialog extends RateUsPrimaryDialog {

    @Override
    protected boolean isPrimary() {
        return false;
    }
}
