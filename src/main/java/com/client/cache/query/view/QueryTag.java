package com.client.cache.query.view;

/**
 * Tells apart the queries on one path. The tag named "default" is the plain query.
 */
public class QueryTag
{
	private final String name;

	public QueryTag(String name)
	{
		this.name = name;
	}

	public boolean isDefault()
	{
		return "default".equals(this.name);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof QueryTag && ((QueryTag) o).name.equals(this.name);
	}

	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
