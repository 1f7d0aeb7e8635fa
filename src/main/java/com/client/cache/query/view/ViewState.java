package com.client.cache.query.view;

/**
 * Where a child stands against a registration's data: in it, coming in, going out, or outside.
 */
public enum ViewState
{
	IN_VIEW,
	ENTERING_VIEW,
	LEAVING_VIEW,
	OUT_OF_VIEW
}
