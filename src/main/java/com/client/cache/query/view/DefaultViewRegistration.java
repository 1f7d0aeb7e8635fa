package com.client.cache.query.view;

import com.a.cache.query.AppContext;
import com.a.cache.query.EventRegistration;
import com.a.cache.query.Path;
import com.a.cache.query.ViewFactory;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.snapshot.ChildrenNode;
import com.client.cache.snapshot.Node;
import com.client.cache.snapshot.NodeChildVisitor;
import com.client.cache.snapshot.NodeFactory;

import java.util.ArrayList;
import java.util.HashMap;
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
			raise(registration, initialChanges());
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
			List<ChangeSnapshot> initial = initialChanges();
			for (EventRegistration registration : new ArrayList<EventRegistration>(this.eventRegistrations))
			{
				raise(registration, initial);
			}
		}
	}

	@Override
	public void applyChanges(Node node, List<ChangeSnapshot> changes)
	{
		this.node = node;
		if (this.active)
		{
			for (EventRegistration registration : new ArrayList<EventRegistration>(this.eventRegistrations))
			{
				raise(registration, changes);
			}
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
	public Map<String, ViewState> getViewStates(Path path, final Node serverData, ViewFactory viewFactory)
	{
		final Map<String, ViewState> states = new HashMap<String, ViewState>();
		forEachChild(this.node, new NodeChildVisitor()
		{
			@Override
			public void visit(String childKey, Node child)
			{
				states.put(childKey, serverData.getChild(childKey).isEmpty() ? ViewState.LEAVING_VIEW : ViewState.IN_VIEW);
			}
		});
		forEachChild(serverData, new NodeChildVisitor()
		{
			@Override
			public void visit(String childKey, Node child)
			{
				if (!states.containsKey(childKey))
				{
					states.put(childKey, ViewState.ENTERING_VIEW);
				}
			}
		});
		return states;
	}

	private static void forEachChild(Node node, NodeChildVisitor visitor)
	{
		if (!node.isLeaf())
		{
			((ChildrenNode) node).forEachChild(visitor);
		}
	}

	private List<ChangeSnapshot> initialChanges()
	{
		return ViewUpdater.computeChanges(NodeFactory.emptyNode(), this.node);
	}

	private void raise(EventRegistration registration, List<ChangeSnapshot> changes)
	{
		for (ChangeSnapshot change : changes)
		{
			if (registration.respondsTo(change.getEventType()))
			{
				this.appContext.getEventTarget().postEvent(
						registration.getRaiseEventRunnable(registration.createEvent(change, this.context)));
			}
		}
	}
}
