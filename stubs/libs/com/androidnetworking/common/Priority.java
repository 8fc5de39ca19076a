package com.androidnetworking.common;

/**
 * Stand-in for Fast Android Networking's request priority; every request here runs on its own
 * thread, so the priority changes nothing.
 */
public enum Priority {
    /**
     * Fast Android Networking also has LOW, MEDIUM and IMMEDIATE, which are missing here.
     */
    HIGH
}
