package com.client.cache;

/**
 * Where the cache keeps its data between runs. The memory one keeps nothing beyond the WriteTree.
 */
public interface Persistence
{
}
