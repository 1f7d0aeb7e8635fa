package com.client.cache.query.view;

import com.a.cache.query.EventRegistration;
import com.client.cache.DatabaseError;
import com.client.cache.QueryContext;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.snapshot.Node;

import java.util.List;

/**
 * The event registrations of one query on a view, with the data they have seen.
 */
public interface ViewRegistration
{
	QueryContext getContext();

	QueryTag getTag();

	Node getNode();

	void addEventRegistration(EventRegistration registration);

	/**
	 * Removes the registrations that are the same listener, or all of them for null.
	 */
	void removeEventRegistration(EventRegistration registration);

	boolean isEmpty();

	boolean isComplete();

	void activate();

	void applyChanges(Node node, List<ChangeSnapshot> changes);

	void cancel(DatabaseError error);
}
