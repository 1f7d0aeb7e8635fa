/*
 * Carries no data; DriverFragmentActivity reloads its cached passings when it receives one.
 */
package com.caltatia.tptd.lite.events;

public class PassingsUpdatedEvent {

}
