/*
 * Shows passings from a query, sorted with Passing.PassingsComparator. keepCache is true, so a key
 * that is sent again keeps its earlier passings in the list. Each row shows a driver label, the
 * lap time text and the run id followed by a dot.
 */
package com.caltatia.tptd.lite.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.Query;
import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.model.Passing;

public class DriverListAdapter extends BaseListAdapter<Passing> implements Passing.DriverChangeListener
{

	public DriverListAdapter(Query reference, Activity activity, int layout, String ownerId)
	{
		// orderByPriority true makes the manager re-sort after each change, and the
		// empty-string-free listId becomes part of the cache key.
		super(reference, activity, layout, true, true, ownerId, new Passing.PassingsComparator(), Passing.class);
	}

	@Override
	public View bindView(int position, View view, ViewGroup viewGroup)
	{
        DriverViewHolder holder;

		// A recycled row carries its holder as the tag that was set when it was inflated, so the
		// lookups run only once per row view.
		if (view != null)
		{
            holder = (DriverViewHolder) view.getTag();
		} else
		{
			view = inflater.inflate(layoutId, viewGroup, false);
            holder = new DriverViewHolder();

			holder.timeView = (TextView) view.findViewById(R.id.driver_time_tv);
			holder.nameView = (TextView) view.findViewById(R.id.driver_name_tv);
            holder.positionView = (TextView) view.findViewById(R.id.passing_position_tv);
			view.setTag(holder);
		}

        Passing passing = getEntry(position);
		String lapTime = passing.getLapTimeDisplay();

		String name = passing.getDriverName();
		String model = "";
		String sail = "";

        // A linked driver's name, id and model replace the passing's own name. For name "Ann", id
        // "7" and model "X" the row reads "Ann (7), X". Without a driver but with a driverId it
        // reads "<passing name> (7)".
        if(passing.getDriver() != null) {
            name = passing.getDriver().getDriverName();
            sail = " (" + passing.getDriver().getDriverId() + ")";
            if (!TextUtils.isEmpty(passing.getDriver().getModel()))
                model = ", " + passing.getDriver().getModel();
        } else if(!TextUtils.isEmpty(passing.getDriverId())) {
            sail = " (" + passing.getDriverId() + ")";
        }

		name += sail + model;
		bindText(holder.nameView, name);
	    bindText(holder.timeView, lapTime);
        holder.positionView.setText(passing.runId + ".");

		return view;
	}

}
