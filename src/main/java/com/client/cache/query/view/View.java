package com.client.cache.query.view;

import com.a.cache.query.Path;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The queries on one path, one registration a tag, and the listen that feeds them.
 */
public class View
{
	private final Path path;
	private final Map<QueryTag, ViewRegistration> registrations = new LinkedHashMap<QueryTag, ViewRegistration>();
	private CancelCallback cancelCallback;
	private boolean queryComplete;

	public View(Path path)
	{
		this.path = path;
	}

	public Path getPath()
	{
		return this.path;
	}

	public boolean isCompleteFor(QueryTag tag)
	{
		return this.registrations.containsKey(tag);
	}

	public ViewRegistration getRegistration(QueryTag tag)
	{
		return this.registrations.get(tag);
	}

	public void putRegistration(QueryTag tag, ViewRegistration registration)
	{
		this.registrations.put(tag, registration);
	}

	public Collection<ViewRegistration> getRegistrations()
	{
		return this.registrations.values();
	}

	/**
	 * The tags in use. Removing one here removes its registration.
	 */
	public Set<QueryTag> getTags()
	{
		return this.registrations.keySet();
	}

	public void clearRegistrations()
	{
		this.registrations.clear();
	}

	/**
	 * A registration that has its data, or null.
	 */
	public ViewRegistration getCompleteRegistration()
	{
		for (ViewRegistration registration : this.registrations.values())
		{
			if (registration.isComplete())
			{
				return registration;
			}
		}
		return null;
	}

	public boolean isComplete()
	{
		return getCompleteRegistration() != null;
	}

	/**
	 * A view left with no registration serves nobody.
	 */
	public boolean isCancelled()
	{
		return this.registrations.isEmpty();
	}

	public boolean isQueryComplete()
	{
		return this.queryComplete;
	}

	/**
	 * The view's data is complete, so each registration can raise its events.
	 */
	public void markComplete()
	{
		this.queryComplete = true;
		for (ViewRegistration registration : this.registrations.values())
		{
			registration.activate();
		}
	}

	public CancelCallback getCancelCallback()
	{
		return this.cancelCallback;
	}

	public void setCancelCallback(CancelCallback cancelCallback)
	{
		this.cancelCallback = cancelCallback;
	}

	public boolean hasCancelCallback()
	{
		return this.cancelCallback != null;
	}

	@Override
	public String toString()
	{
		return "View " + this.path + " " + this.registrations.keySet();
	}
}
