package com.client.cache.query.event;

import com.a.cache.query.EventType;
import com.client.cache.snapshot.Node;

/**
 * One change of a view's data: its kind, the child it touches (none for VALUE), the data and the
 * name of the child before it.
 */
public class ChangeSnapshot
{
	private final EventType eventType;
	private final String childName;
	private final Node node;
	private final String previousName;

	public ChangeSnapshot(EventType eventType, String childName, Node node, String previousName)
	{
		this.eventType = eventType;
		this.childName = childName;
		this.node = node;
		this.previousName = previousName;
	}

	public EventType getEventType()
	{
		return this.eventType;
	}

	public String getChildName()
	{
		return this.childName;
	}

	public Node getNode()
	{
		return this.node;
	}

	public String getPreviousName()
	{
		return this.previousName;
	}

	@Override
	public String toString()
	{
		return this.eventType + " " + this.childName + " = " + this.node;
	}
}
