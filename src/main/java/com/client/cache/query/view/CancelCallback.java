package com.client.cache.query.view;

/**
 * Ends the listen of a view.
 */
public interface CancelCallback
{
	void run();
}
