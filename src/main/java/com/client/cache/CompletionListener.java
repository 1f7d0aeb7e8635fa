package com.client.cache;

/**
 * Told once a listen or write is done: error is null on success.
 */
public interface CompletionListener
{
	void onComplete(DatabaseError error, SdkInfo info);
}
