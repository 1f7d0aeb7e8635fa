/*
 * Names the database path segments. toString returns the stored value, so a segment can be
 * concatenated or formatted straight into a path.
 */
package com.caltatia.tptd.lite.data;

/**
 * Path segments
 */
public enum PathSegment {

    DATA("data"),
    RANKINGS("ranking"),
    PASSINGS("passings"),
    DRIVERS("drivers"),
    EVENTS("events"),
    INFO_CONNECTED(".info/connected");

    final String value;

    PathSegment(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
