package com.client.cache;

/**
 * The user's listener that the event registrations deliver to.
 */
public interface QuerySpec
{
	void onChildAdded(ChildChange snapshot, String previousName);

	void onChildChanged(ChildChange snapshot, String previousName);

	void onChildMoved(ChildChange snapshot, String previousName);

	void onChildRemoved(ChildChange snapshot);

	void onDataChange(ChildChange snapshot);

	void onCancelled(DatabaseError error);
}
