package com.client.cache;

/**
 * Runs listener callbacks, one after another, away from the caller.
 */
public interface EventTarget
{
	void postEvent(Runnable runnable);
}
