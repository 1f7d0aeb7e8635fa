package com.client.cache;

import com.client.cache.snapshot.Node;

/**
 * A snapshot handed to a listener: where it was taken and the data found there.
 */
public class ChildChange
{
	private final SdkInfo ref;
	private final Node node;

	public ChildChange(SdkInfo ref, Node node)
	{
		this.ref = ref;
		this.node = node;
	}

	public Node getNode()
	{
		return this.node;
	}

	@Override
	public String toString()
	{
		return this.ref.getPath() + " = " + this.node;
	}
}
