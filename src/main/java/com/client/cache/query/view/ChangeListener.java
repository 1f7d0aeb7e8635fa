package com.client.cache.query.view;

import com.a.cache.query.Path;
import com.client.cache.query.event.ChangeSnapshot;
import com.client.cache.snapshot.Node;

import java.util.List;

/**
 * Told, for each view whose data changed, its new data and the changes.
 */
public interface ChangeListener
{
	void onChange(Path path, Node node, List<ChangeSnapshot> changes);
}
