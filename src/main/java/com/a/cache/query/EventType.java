/*
 * The four child kinds plus VALUE, which child registrations ignore.
 */
package com.a.cache.query;

public enum EventType
{
	CHILD_ADDED,
	CHILD_REMOVED,
	CHILD_CHANGED,
	CHILD_MOVED,
	VALUE
}
