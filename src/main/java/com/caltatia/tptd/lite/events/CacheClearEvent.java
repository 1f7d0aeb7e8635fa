package com.caltatia.tptd.lite.events;

/**
 * Event to notify app to clear ride cache
 */
public class CacheClearEvent {

}
