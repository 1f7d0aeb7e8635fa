package com.caltatia.tptd.lite.adapter;

import android.util.Log;

import com.a.a.a_2;
import com.a.a.c_2;
import com.a.a.h;
import com.a.a.m;
import com.a.a.s;
import com.caltatia.tptd.lite.events.PassingsUpdatedEvent;
import com.caltatia.tptd.lite.data.Callback;
import com.caltatia.tptd.lite.data.DataSetItem;
import com.caltatia.tptd.lite.model.Passing;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps an ordered list and a key map of items in step with the query's callbacks, and reports
 * every change to a single Callback.
 */
public class DataListManager<T extends DataSetItem> implements Passing.DriverChangeListener
{
	protected List<T> items;
	/**
	 * Keyed by dataSnapshot.c(). With keepExisting, a key maps to the newest object while older
	 * ones may stay in items.
	 */
	protected Map<String, T> itemsByKey;
	boolean sorted;
	String ownerId;
	boolean keepExisting;
	protected a_2 childListener;
	Class<T> itemClass;
	private m query;
	private s valueListener;
	private Callback changeListener;

	protected Comparator comparator;

	public DataListManager(Comparator comparator, Class<T> itemClass)
	{
		this.itemClass = itemClass;
		items = new ArrayList<T>();
		itemsByKey = new HashMap<String, T>();
		this.comparator = comparator;
	}

	public List<T> attach(m reference, boolean orderByPriority, boolean keepOldCache, String listViewId, Callback loadCallback)
	{
		query = reference;
		ownerId = listViewId;
		sorted = orderByPriority;
		changeListener = loadCallback;
		keepExisting = keepOldCache;

		childListener = query.a(new a_2()
		{
			public void a(c_2 dataSnapshot, String previousChildName)
			{
				T child = dataSnapshot.a(itemClass);
				// A skipped item is never stored, but the listener is still notified.
				if (child.skipFromSet())
				{
					dispatchChanged();
					return;
				}

				T oldChild = itemsByKey.get(dataSnapshot.c());
				if (oldChild != null && !keepExisting)
				{
					oldChild.clean();
					itemsByKey.remove(dataSnapshot.c());
					items.remove(oldChild);
				}

				child.registerListener(DataListManager.this, ownerId);
				itemsByKey.put(dataSnapshot.c(), child);
				// A null previous name puts the item first; otherwise it goes right after that
				// item. For example, previous at index 2 puts it at 3, and an unknown previous
				// gives indexOf -1, so index 0. Sorting overrides this position.
				if (previousChildName == null)
				{
					items.add(0, child);
				} else
				{
					T previousChild = itemsByKey.get(previousChildName);
					int previousIndex = items.indexOf(previousChild);
					int nextIndex = previousIndex + 1;
					if (nextIndex == items.size())
					{
						items.add(child);
					} else
					{
						items.add(nextIndex, child);
					}
				}

				if (sorted)
				{
					Collections.sort(items, comparator);
				}

				dispatchChanged();
			}

            @Override
			public void b(c_2 dataSnapshot, String previousChildName)
			{
				T newChild = dataSnapshot.a(itemClass);
				String oldKey = dataSnapshot.c();

				// Falls back to the entry stored under previousChildName when the key is unknown.
				T oldChild = itemsByKey.get(oldKey);
				if (oldChild == null)
				{
					oldChild = itemsByKey.get(previousChildName);
				}
				int oldIndex = items.indexOf(oldChild);

				// An unknown item is added at the front unless it is skipped. An unknown skipped
				// item is ignored.
				boolean addAtFront = oldIndex < 0 && !newChild.skipFromSet();
				if (addAtFront)
				{
					items.add(0, newChild);
				} else if (oldIndex < 0)
				{
					return;
				}
				// Remove from items
				if (newChild.skipFromSet())
				{
					oldChild.clean();
					items.remove(oldChild);
					itemsByKey.remove(oldKey);
					dispatchChanged();
				} else
				{
					newChild.registerListener(DataListManager.this, ownerId);

					if (!addAtFront)
					{
						// Replaced in place, keeping its position until sorting.
						items.set(oldIndex, newChild);
					}
					itemsByKey.put(oldKey, newChild);
					if (sorted)
					{
						Collections.sort(items, comparator);
					}
					dispatchChanged();
				}

			}

            @Override
			public void a(c_2 dataSnapshot)
			{
				T dataItem = dataSnapshot.a(itemClass);
				String key = dataSnapshot.c();

				T oldChild = itemsByKey.get(key);
				if (oldChild != null)
				{
					oldChild.clean();
				}
				// Removing a missing key is harmless, and the listener is notified either way.
				items.remove(oldChild);
				itemsByKey.remove(key);
				dispatchChanged();
			}

            @Override
			public void c(c_2 dataSnapshot, String previousChildName)
			{
				T newChild = dataSnapshot.a(itemClass);
				String key = dataSnapshot.c();

				T oldChild = itemsByKey.get(key);
				if (oldChild != null && !keepExisting)
				{
					oldChild.clean();
					itemsByKey.remove(dataSnapshot.c());
					items.remove(oldChild);
				}

				// Always inserted first, even with keepExisting, then placed by sorting when
				// sorted is set.
				items.add(0, newChild);

				newChild.registerListener(DataListManager.this, ownerId);
				itemsByKey.put(key, newChild);
				if (sorted)
				{
					Collections.sort(items, comparator);
				}
				dispatchChanged();
			}

            @Override
			public void a(h firebaseError)
			{
				Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
			}
		});

		return items;
	}

	/**
	 * An empty list is reported as onFailure. Only a non-empty list posts PassingsUpdatedEvent on
	 * the default EventBus.
	 */
	final void dispatchChanged()
	{
		if (items.isEmpty())
		{
			changeListener.onFailure();
		} else {
			changeListener.onSuccess();
			EventBus.getDefault().post(new PassingsUpdatedEvent());
		}
	}

	final void dispatchInvalidated()
	{
		changeListener.onFailure();
	}

	@Override
	public void onDriverChanged()
	{
		dispatchChanged();
	}

	/**
	 * Clears both collections and reports onFailure to the current callback.
	 */
	public void reset()
	{
		items.clear();
		itemsByKey.clear();
		query.b(childListener);
		dispatchInvalidated();
	}

	public List<T> getItems()
	{
		return items;
	}

	/**
	 * Only one valueListener is kept. A previous one is passed to query.c before the new one is
	 * made.
	 */
	public void setChangeListener(Callback callback)
	{
		if (valueListener != null)
		{
			query.c(valueListener);
		}
		changeListener = callback;
		valueListener = new s()
		{
            @Override
			public void onDataChange(c_2 snapshot)
			{
				// When snapshot.a() is false, the callback gets onFailure.
				if (!snapshot.a())
				{
					dispatchInvalidated();
				}
			}

            @Override
			public void onCancelled(h error)
			{
			}
		};
		query.b(valueListener);
	}
}
