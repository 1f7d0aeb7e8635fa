package com.client.cache.query.view;

import com.a.cache.query.AppContext;
import com.client.cache.QueryContext;
import com.client.cache.snapshot.Node;

/**
 * The registration QueryManager makes for a default-tagged query.
 */
public class IndexedViewRegistration extends DefaultViewRegistration
{
	public IndexedViewRegistration(QueryContext context, Node node, AppContext appContext)
	{
		super(context, node, appContext);
	}
}
