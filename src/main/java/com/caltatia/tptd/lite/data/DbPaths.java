/*
 * Builds database path strings under the data root, each shaped as data/<eventId>/<segment>; for
 * example, passingsPath("e1") gives data/e1/passings.
 */
package com.caltatia.tptd.lite.data;

public class DbPaths {

    private static final String basePath() {
        return PathSegment.DATA.toString() + "/";
    }

    public static String passingsPath(String eventId) {
        return basePath() + String.format("%s/%s", eventId, PathSegment.PASSINGS.toString());
    }

    public static String driverPath(String eventId, String transponder) {
        // The %s format calls the enum's toString, so driverPath("e1", "T7") yields
        // data/e1/drivers/T7.
        return basePath() + String.format("%s/%s/%s", eventId, PathSegment.DRIVERS, transponder);
    }

    public static String rankingsPath(String eventId) {
        return basePath() + String.format("%s/%s", eventId, PathSegment.RANKINGS);
    }
}
