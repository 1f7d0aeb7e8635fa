package com.a.cache.query;

import com.client.cache.CompletionListener;
import com.client.cache.DatabaseError;
import com.client.cache.EventTarget;
import com.client.cache.SdkInfo;
import com.client.cache.query.view.QueryTag;
import com.client.cache.query.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Listens on the local cache: there is no server, so a listen completes at once through the event
 * target, and stays open until it is stopped or cancelled.
 */
class SyncTree
{
	private final EventTarget eventTarget;
	private final String repo;
	/** The open listens by path and tag. */
	private final Map<String, Map<QueryTag, CompletionListener>> listens = new HashMap<String, Map<QueryTag, CompletionListener>>();

	SyncTree(AppContext context, String repo)
	{
		this.eventTarget = context.getEventTarget();
		this.repo = repo;
	}

	void startListening(View view, final CompletionListener listener)
	{
		final Path path = view.getPath();
		Map<QueryTag, CompletionListener> atPath = this.listens.get(path.toString());
		if (atPath == null)
		{
			atPath = new HashMap<QueryTag, CompletionListener>();
			this.listens.put(path.toString(), atPath);
		}
		for (QueryTag tag : view.getTags())
		{
			atPath.put(tag, listener);
		}
		complete(listener, null, path);
	}

	void stopListening(String path, Set<QueryTag> tags)
	{
		String key = new Path(path).toString();
		Map<QueryTag, CompletionListener> atPath = this.listens.get(key);
		if (atPath != null)
		{
			atPath.keySet().removeAll(tags);
			if (atPath.isEmpty())
			{
				this.listens.remove(key);
			}
		}
	}

	/**
	 * Ends the listens at and below path with the error, as a server that refuses them would.
	 */
	void cancel(Path path, DatabaseError error)
	{
		for (Iterator<Map.Entry<String, Map<QueryTag, CompletionListener>>> it = this.listens.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Map<QueryTag, CompletionListener>> listen = it.next();
			Path listenPath = new Path(listen.getKey());
			if (path.contains(listenPath))
			{
				it.remove();
				for (CompletionListener listener : new HashSet<CompletionListener>(listen.getValue().values()))
				{
					complete(listener, error, listenPath);
				}
			}
		}
	}

	private void complete(final CompletionListener listener, final DatabaseError error, Path path)
	{
		final SdkInfo info = new SdkInfo(this.repo, path);
		this.eventTarget.postEvent(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onComplete(error, info);
			}
		});
	}
}
