/*
 * Eagerly created singleton with no instance state; it only carries two static strings for a
 * sample booking id and its JSON.
 */
package com.daldetia.theride.global;

public class DebugManager {
    private static DebugManager ourInstance = new DebugManager();

    public static DebugManager getInstance() {
        return ourInstance;
    }

    private DebugManager() {
    }

    /* Sample Booking */
    public static String sampleBookingID;

    public static String sampleJson;

}
