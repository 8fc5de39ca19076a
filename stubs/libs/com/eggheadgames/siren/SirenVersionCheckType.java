package com.eggheadgames.siren;

/**
 * Stand-in for Siren's check schedule; IMMEDIATELY checks on every call.
 */
public enum SirenVersionCheckType {
    /**
     * Siren also has DAILY and WEEKLY, which are missing here.
     */
    IMMEDIATELY
}
