package com.eggheadgames.siren;

/**
 * Stand-in for Siren's alert types: FORCE, a dialog that can't be dismissed with one "Update"
 * button; OPTION, "Update" and "Next time"; NONE, no dialog.
 */
public enum SirenAlertType {
    /**
     * Siren also has SKIP, a dialog with a skip button, which is missing here, so onSkipVersion is
     * never called.
     */
    FORCE, OPTION, NONE
}
