/*
 * Empty marker class, usable as an event bus type, carrying no data.
 */
package com.caltatia.tptd.lite.events;

public class ListRefreshEvent {
}
