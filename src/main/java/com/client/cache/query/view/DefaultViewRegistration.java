package com.client.cache.query.view;

import com.a.cache.query.AppContext;
import com.a.cache.query.EventRegistration;
import com.a.cache.query.Path;
import com.a.cache.query.ViewFactory;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the data one query has seen and, once active, raises each change to every event
 * registration that responds to it, on the context's event target.
 */
public class DefaultViewRegistration implements ViewRegistration
{
	private final QueryContext context;
	private final AppContext appContext;
	private final List<EventRegistration> eventRegistrations = new ArrayList<EventRegistration>();
	private Node node;
	private boolean active;

	public DefaultViewRegistration(QueryContext context, Node node, AppContext appContext)
	{
		this.context = context;
		this.node = node;
		this.appContext = appContext;
	}

	@Override
	public QueryContext getContext()
	{
		return this.context;
	}

	@Override
	public QueryTag getTag()
	{
		return this.context.getTag();
	}

	@Override
	public Node getNode()
	{
		return this.node;
	}

	@Override
	public void addEventRegistration(EventRegistration registration)
	{
		this.eventRegistrations.add(registration);
		if (this.active)
		{
			raise(Collections.singletonList(registration), initialChanges());
		}
	}

	@Override
	public void removeEventRegistration(EventRegistration registration)
	{
		for (int i = this.eventRegistrations.size() - 1; i >= 0; i--)
		{
			if (registration == null || this.eventRegistrations.get(i).isSameListener(registration))
			{
				this.eventRegistrations.remove(i);
			}
		}
	}

	@Override
	public boolean isEmpty()
	{
		return this.eventRegistrations.isEmpty();
	}

	@Override
	public boolean isComplete()
	{
		return this.active;
	}

	/**
	 * The first call raises the initial events: each child as added, then the value.
	 */
	@Override
	public void activate()
	{
		if (!this.active)
		{
			this.active = true;
			raise(new ArrayList<EventRegistration>(this.eventRegistrations), initialChanges());
		}
	}

	@Override
	public void applyChanges(Node node, List<ChangeSnapshot> changes)
	{
		this.node = node;
		if (this.active)
		{
			raise(new ArrayList<EventRegistration>(this.eventRegistrations), changes);
		}
	}

	@Override
	public void cancel(DatabaseError error)
	{
		for (EventRegistration registration : this.eventRegistrations)
		{
			this.appContext.getEventTarget().postEvent(registration.getCancelRunnable(error));
		}
	}

	/**
	 * Whether a child lies in this registration's data: all do once it is complete.
	 */
	public boolean matches(String childKey)
	{
		return this.active || !this.node.getChild(childKey).isEmpty();
	}

	/**
	 * Each child of the seen data or of the server data: in both IN_VIEW, only on the server
	 * ENTERING_VIEW, only seen LEAVING_VIEW.
	 */
	public Map<String, ViewState> getViewStates(Path path, Node serverData, ViewFactory viewFactory)
	{
		Map<String, ViewState> states = new HashMap<String, ViewState>();
		for (Iterator<Map.Entry<String, Node>> it = ViewUpdater.children(this.node); it.hasNext();)
		{
			String key = it.next().getKey();
			states.put(key, serverData.getChild(key).isEmpty() ? ViewState.LEAVING_VIEW : ViewState.IN_VIEW);
		}
		for (Iterator<Map.Entry<String, Node>> it = ViewUpdater.children(serverData); it.hasNext();)
		{
			String key = it.next().getKey();
			if (!states.containsKey(key))
			{
				states.put(key, ViewState.ENTERING_VIEW);
			}
		}
		return states;
	}

	private List<ChangeSnapshot> initialChanges()
	{
		return ViewUpdater.computeChanges(NodeFactory.emptyNode(), this.node);
	}

	/**
	 * Change by change, to each registration that responds to it.
	 */
	private void raise(List<EventRegistration> registrations, List<ChangeSnapshot> changes)
	{
		for (ChangeSnapshot change : changes)
		{
			for (EventRegistration registration : registrations)
			{
				if (registration.respondsTo(change.getEventType()))
				{
					this.appContext.getEventTarget().postEvent(
							registration.getRaiseEventRunnable(registration.createEvent(change, this.context)));
				}
			}
		}
	}
}
