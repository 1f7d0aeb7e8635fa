package com.client.cache.collection;

/**
 * Link colors of the red-black tree. PASSTHRU asks a copy to keep the node's current color.
 */
public enum NodeColor
{
	RED,
	BLACK,
	PASSTHRU
}
