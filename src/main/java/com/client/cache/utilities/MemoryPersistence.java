package com.client.cache.utilities;

import com.a.cache.query.AppContext;
import com.client.cache.Persistence;

/**
 * Keeps nothing on disk: the cache lives in memory only, for as long as the process.
 */
public class MemoryPersistence implements Persistence
{
	public MemoryPersistence(AppContext context)
	{
		context.getLogger("Persistence").debug("Using memory persistence");
	}
}
