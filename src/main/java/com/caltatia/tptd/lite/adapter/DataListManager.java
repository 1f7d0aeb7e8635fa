/*
 * Keeps a live list of items decoded from a Firebase query's child events, together with a map
 * from snapshot key to item. attach must run before setChangeListener or reset, because both use
 * the query it stores. Each child event updates the list and the map, cleans an item that is being
 * replaced, registers the manager as listener on each item it stores, and ends in dispatchChanged.
 * dispatchChanged reports onFailure for an empty list, and otherwise onSuccess plus a
 * PassingsUpdatedEvent on the default EventBus. A separate value listener reports onFailure when
 * the query holds no data at all.
 */
package com.caltatia.tptd.lite.adapter;

import android.util.Log;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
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

public class DataListManager<T extends DataSetItem> implements Passing.DriverChangeListener
{
	protected List<T> items;
	/**
	 * Keyed by dataSnapshot.getKey(). With keepExisting, a key maps to the newest object while older
	 * ones may stay in items.
	 */
	protected Map<String, T> itemsByKey;
	/**
	 * When true, every add, change and move re-sorts the whole list with comparator, which
	 * overrides the position taken from previousChildName.
	 */
	boolean sorted;
	String ownerId;
	/**
	 * When true, a key that is added or moved again keeps its earlier item in items next to the
	 * new one.
	 */
	boolean keepExisting;
	protected ChildEventListener childListener;
	Class<T> itemClass;
	private Query query;
	private ValueEventListener valueListener;
	private Callback changeListener;

	protected Comparator comparator;

	public DataListManager(Comparator comparator, Class<T> itemClass)
	{
		this.itemClass = itemClass;
		items = new ArrayList<T>();
		itemsByKey = new HashMap<String, T>();
		this.comparator = comparator;
	}

	public List<T> attach(Query reference, boolean orderByPriority, boolean keepOldCache, String listViewId, Callback loadCallback)
	{
		query = reference;
		ownerId = listViewId;
		sorted = orderByPriority;
		changeListener = loadCallback;
		keepExisting = keepOldCache;

		// The listener handle is kept so that reset can detach it.
		childListener = query.addChildEventListener(new ChildEventListener()
		{
			public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName)
			{
				T child = dataSnapshot.getValue(itemClass);
				// A skipped child is never stored, but the callback still fires so the view can
				// refresh.
				if (child.skipFromSet())
				{
					dispatchChanged();
					return;
				}

				T oldChild = itemsByKey.get(dataSnapshot.getKey());
				// Without keepExisting, a repeated key replaces the old item: it is cleaned and
				// taken out of both the map and the list first.
				if (oldChild != null && !keepExisting)
				{
					oldChild.clean();
					itemsByKey.remove(dataSnapshot.getKey());
					items.remove(oldChild);
				}

				child.registerListener(DataListManager.this, ownerId);
				itemsByKey.put(dataSnapshot.getKey(), child);
				// A null previousChildName puts the child first; otherwise it goes right after its
				// predecessor. For [A,B], predecessor A gives index 0 and inserts at 1, giving
				// [A,C,B]; predecessor B gives nextIndex 2, which equals the size, so C is
				// appended. An unknown predecessor has index -1, so C goes to the front.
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
			public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName)
			{
				T newChild = dataSnapshot.getValue(itemClass);
				String oldKey = dataSnapshot.getKey();

				T oldChild = itemsByKey.get(oldKey);
				int oldIndex = items.indexOf(oldChild);

				// An unknown key with a value that is not skipped is added at the front and then
				// handled as new. An unknown key with a skipped value is ignored.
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

					// A known item is replaced at the same index, so it keeps its place when
					// sorting is off.
					if (!addAtFront)
					{
						oldChild.clean();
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
			public void onChildRemoved(DataSnapshot dataSnapshot)
			{
				T dataItem = dataSnapshot.getValue(itemClass);
				String key = dataSnapshot.getKey();

				T oldChild = itemsByKey.get(key);
				// oldChild is null when the key was never stored, for example for a skipped child,
				// so clean is only called on a stored item.
				if (oldChild != null)
				{
					oldChild.clean();
				}
				items.remove(oldChild);
				itemsByKey.remove(key);
				dispatchChanged();
			}

            @Override
			public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName)
			{
				T newChild = dataSnapshot.getValue(itemClass);
				String key = dataSnapshot.getKey();

				T oldChild = itemsByKey.get(key);
				if (oldChild != null && !keepExisting)
				{
					oldChild.clean();
					itemsByKey.remove(dataSnapshot.getKey());
					items.remove(oldChild);
				}

				// A moved child always goes to the front, whatever previousChildName is; only
				// sorting restores the order. With keepExisting the old item stays in the list as
				// well.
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
			public void onCancelled(FirebaseError firebaseError)
			{
				Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
			}
		});

		return items;
	}

	/**
	 * An empty list counts as failure; the bus event is posted only when there are items.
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
	 * Only the child listener is removed; a value listener set through setChangeListener stays
	 * attached.
	 */
	public void reset()
	{
		items.clear();
		itemsByKey.clear();
		query.removeEventListener(childListener);
		dispatchInvalidated();
	}

	public List<T> getItems()
	{
		return items;
	}

	/**
	 * Only one valueListener is kept. A previous one is removed from the query before the new one is
	 * made.
	 */
	public void setChangeListener(Callback callback)
	{
		if (valueListener != null)
		{
			query.removeEventListener(valueListener);
		}
		changeListener = callback;
		// The listener only reacts to missing data; when data exists, the child events carry the
		// updates.
		valueListener = new ValueEventListener()
		{
            @Override
			public void onDataChange(DataSnapshot snapshot)
			{
				// When snapshot.exists() is false, the callback gets onFailure.
				if (!snapshot.exists())
				{
					dispatchInvalidated();
				}
			}

            @Override
			public void onCancelled(FirebaseError error)
			{
			}
		};
		query.addValueEventListener(valueListener);
	}
}
