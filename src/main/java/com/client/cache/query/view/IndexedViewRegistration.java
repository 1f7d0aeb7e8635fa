package com.client.cache.query.view;

import com.a.cache.query.AppContext;
import com.client.cache.QueryContext;
import com.client.cache.snapshot.Node;

/**
 * The registration QueryManager makes for a query with a tag other than the default one.
 */
public class IndexedViewRegistration extends DefaultViewRegistration
{
	public IndexedViewRegistration(QueryContext context, Node node, AppContext appContext)
	{
		super(context, node, appContext);
	}
}
