/*
 * Adapts a QuerySpec to the registration contract: it takes every event type but VALUE, turns a
 * child change into a DataEvent whose snapshot points at the changed child, and hands back
 * runnables that call the matching query callback.
 */
package com.a.cache.query;

import com.client.cache.ChildChange;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.QuerySpec;
import com.client.cache.SdkInfo;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.query.event.DataEvent;

public class ChildEventRegistration extends EventRegistration
{
	final QuerySpec query;
	
	public ChildEventRegistration(QuerySpec query)
	{
		this.query = query;
	}
	
	@Override
	public boolean respondsTo(EventType eventType) 
	{
		return eventType != EventType.VALUE;
	}
	
	@Override
	public boolean isSameListener(EventRegistration other) 
	{
		// Two child registrations match when their queries are equal, whatever object wraps them.
		return ((other instanceof ChildEventRegistration) && ((ChildEventRegistration) other).query.equals(this.query));
	}
	
	@Override
	public DataEvent createEvent(ChangeSnapshot change, QueryContext queryContext) 
	{
		// The reference path is the query path plus the child name, so query path /a and child b
		// give /a/b.
		SdkInfo ref = new SdkInfo(queryContext.getRepo(), queryContext.getPath().child(change.getChildName()));
		DataEvent event = new DataEvent(change.getEventType(), this);
		event.setSnapshot(new ChildChange(ref, change.getNode()));
		event.setPreviousName(change.getPreviousName());
		return event;
	}
	
	@Override
	public Runnable getRaiseEventRunnable(final DataEvent eventData) 
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				// CHILD_REMOVED is the one callback without a previous name; a VALUE event matches
				// no case and the runnable does nothing.
				switch (eventData.getEventType()) {
	            case CHILD_ADDED:
	                query.onChildAdded(eventData.getSnapshot(), eventData.getPreviousName());
	                break;
	            case CHILD_CHANGED:
	                query.onChildChanged(eventData.getSnapshot(), eventData.getPreviousName());
	                break;
	            case CHILD_MOVED:
	                query.onChildMoved(eventData.getSnapshot(), eventData.getPreviousName());
	                break;
	            case CHILD_REMOVED:
	                query.onChildRemoved(eventData.getSnapshot());
	                break;
	        }
			}
		};
	}
	
	@Override
	public Runnable getCancelRunnable(final DatabaseError error) 
	{
		return new Runnable() 
		{
            @Override
            public void run() 
            {
            	// The error is captured now and delivered whenever the target runs the runnable.
            	query.onCancelled(error);
            }
		};
	}
	
	@Override
    public String toString() 
	{
        return "Child Event Listener";
    }
}
