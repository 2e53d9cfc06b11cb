/*
 * Holds static status codes for the station and station-item fetches, which the settings screen
 * sets and polls across threads.
 */
package com.caldetra.xqsAscan;

public class StatusManager {
    private static int StationStatus;
    private static int StationItemStatus;
    /**
     * Each fetch resets to init first; Ready and Fail end its wait loop.
     */
    public static int init = 1;
    public static int Ready = 2;
    public static int Readying = 3;
    public static int Fail = 4;

    public static int getStationStatus() {
        return StationStatus;
    }

    public static void setStationStatus(int stationStatus) {
        StationStatus = stationStatus;
    }

    public static int getStationItemStatus() {
        return StationItemStatus;
    }

    public static void setStationItemStatus(int stationItemStatus) {
        StationItemStatus = stationItemStatus;
    }
}
