/*
 * Contract every listener registration fulfils: filter event types, turn a change into an event,
 * and supply runnables that raise it or report cancellation.
 */
package com.a.cache.query;

import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.query.event.DataEvent;

public abstract class EventRegistration 
{
	public abstract boolean respondsTo(EventType type);
	public abstract DataEvent createEvent(ChangeSnapshot change, QueryContext queryContext);
	public abstract Runnable getRaiseEventRunnable(DataEvent eventData);
	public abstract Runnable getCancelRunnable(DatabaseError error);
	/**
	 * Used to find registrations for one listener.
	 */
	public abstract boolean isSameListener(EventRegistration other);
}
