/*
 * Carries one event for one registration. Its type and registration are fixed at construction,
 * while the snapshot and previous name are set afterwards and stay null until their setters run,
 * and toString prints the snapshot as it stands at that moment.
 */
package com.client.cache.query.event;

import com.a.cache.query.EventRegistration;
import com.a.cache.query.EventType;
import com.client.cache.ChildChange;

/**
 * An event ready to raise to one event registration.
 */
public class DataEvent
{
	private final EventType eventType;
	private final EventRegistration registration;
	private ChildChange snapshot;
	private String previousName;

	public DataEvent(EventType eventType, EventRegistration registration)
	{
		this.eventType = eventType;
		this.registration = registration;
	}

	public EventType getEventType()
	{
		return this.eventType;
	}

	public ChildChange getSnapshot()
	{
		return this.snapshot;
	}

	public void setSnapshot(ChildChange snapshot)
	{
		this.snapshot = snapshot;
	}

	public String getPreviousName()
	{
		return this.previousName;
	}

	public void setPreviousName(String previousName)
	{
		this.previousName = previousName;
	}

	@Override
	public String toString()
	{
		return this.eventType + " to " + this.registration + ": " + this.snapshot;
	}
}
