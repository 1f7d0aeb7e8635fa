/*
 * Shows a list whose items come from a DataListManager that listens to a Firebase query. The
 * manager is looked up in an application-wide cache under a key made from the query text and the
 * list id, and is only created and attached when none is cached. The adapter keeps the manager's
 * own item list, so whatever the manager adds, moves or removes is what getCount and getEntry see.
 * The manager reports back through onSuccess and onFailure, which mark the adapter as loaded and
 * notify the view. Subclasses supply bindView to draw each row.
 */
package com.caltatia.tptd.lite.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.firebase.client.Query;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.data.Callback;
import com.caltatia.tptd.lite.data.DataSetItem;
import com.caltatia.tptd.lite.model.Passing;

import java.util.Comparator;
import java.util.List;

public abstract class BaseListAdapter<T extends DataSetItem> extends BaseAdapter implements Callback,
		Passing.DriverChangeListener
{
	protected boolean raceMode;
	private boolean keepExisting = false;
	protected Query query;
	private final String listId;
	private Class<T> itemClass;

	/**
	 * Internal list of items.
	 */
    protected List<T> items;

    /**
     * The layout ID for the list items
     */
    protected int layoutId;

    /**
     * Layout inflater
     */
    protected LayoutInflater inflater;

    protected boolean loaded;
	DataListManager dataManager;
	private String cacheKey;

	@Override
	public Object getItem(int i)
	{
		return getEntry(i);
	}

	/**
	 * query must be assigned before updateRaceFlag, which reads it. A cached manager has already
	 * been attached and may already hold data, so loaded is set at once. setChangeListener runs in
	 * both branches, so a reused manager sends its callbacks to this newest adapter.
	 */
	public BaseListAdapter(Query reference, Activity activity, int layout, boolean orderByPriority, boolean keepCache, String listId, Comparator comparator, Class<T> itemClass)
	{
		query = reference;
		this.listId = listId;
		this.itemClass = itemClass;
		this.keepExisting = keepCache;

        updateRaceFlag();

		// The key is the query's string form with listId appended, so two adapters on the same
		// query with the same list id share one manager.
		cacheKey = buildKey(reference.toString(), listId);

		dataManager = CaltaTiaApplication.getInstance().getCachedRide(cacheKey);

		if (dataManager == null)
		{
			dataManager = new DataListManager<T>(comparator, itemClass);
			dataManager.attach(reference, orderByPriority, keepExisting, listId, this);
			CaltaTiaApplication.getInstance().cacheRide(cacheKey, dataManager);
		} else
		{
			loaded = true;
		}

		dataManager.setChangeListener(this);
		// This is the same list object the manager edits, not a copy taken at this moment.
		this.items = dataManager.getItems();
		layoutId = layout;
		inflater = activity.getLayoutInflater();
	}

	private void updateRaceFlag() {
		// raceMode holds when the text of query.getRef() contains "race".
		raceMode = query.getRef().toString().contains("race");
	}

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }


	@Override
	public int getCount()
	{
		return items.size();
	}

	public T getEntry(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{
		return bindView(position, view, viewGroup);
	}

	public void bindText(TextView textView, String text) {
	    if (!TextUtils.isEmpty(text)) {
	        textView.setText(text);
	    } else {
	    	textView.setText("");
	    }
	}

    protected abstract View bindView(int position, View view, ViewGroup viewGroup);

    @Override
	public void onDriverChanged()
	{
		notifyDataSetChanged();
	}

    @Override
	public void onSuccess()
	{
		// loaded turns true on the first callback of either kind, so isLoaded tells whether
		// loading finished, not whether there is data.
		loaded = true;
		notifyDataSetChanged();
	}

    /**
     * The manager calls this when its list is empty or the query has no data, so the view is
     * invalidated rather than just refreshed.
     */
    @Override
	public void onFailure()
	{
		loaded = true;
		notifyDataSetInvalidated();
	}

	/**
	 * The parts are joined with no separator, for example "q1" and "x" give "q1x".
	 */
	public static String buildKey(String classifier, String ownerId) 
	{
		return classifier + ownerId;
	}
	
	@Override
	public int hashCode()
	{
		return listId.hashCode() * 31 + query.hashCode();
	}
	
	public String getCacheKey()
	{
		return cacheKey;
	}
	
	public boolean isLoaded()
	{
		return loaded;
	}
}
