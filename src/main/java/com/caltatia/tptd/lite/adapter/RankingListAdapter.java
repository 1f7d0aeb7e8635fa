/*
 * Shows passings from a query as a ranking sorted with Passing.RankingComparator. keepCache is
 * false, so each key keeps only its newest passing. Every row after the first shows its gap to the
 * first row's lap time; in race mode, a row on an earlier lap than the leader shows a lap marker
 * instead. Ranks come from list order, not from runId. This adapter's own onDriverChanged does
 * nothing, so its refreshes come from the manager's onSuccess and onFailure.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class RankingListAdapter extends BaseListAdapter<Passing> implements Passing.DriverChangeListener {
	
	/**
	 * Both are reused on every row, so formatGap changes reusableDate on each call.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("m:ss.S");
	private final Date reusableDate = new Date();
	
	public RankingListAdapter(Query reference, Activity activity, int layout, String ownerId) {
		super(reference, activity, layout, true, false, ownerId, new Passing.RankingComparator(), Passing.class);
	}

	@Override
	public View bindView(int position, View view, ViewGroup viewGroup) {
		final Passing item; 
		final Passing first;
		
        RankingViewHolder holder;

		if (view != null) {
            holder = (RankingViewHolder) view.getTag();
		} else {
			view = inflater.inflate(layoutId, viewGroup, false);
            holder = new RankingViewHolder();

			holder.timeView = (TextView) view.findViewById(R.id.driver_time_tv);
			holder.nameView = (TextView) view.findViewById(R.id.driver_name_tv);
            holder.positionView = (TextView) view.findViewById(R.id.passing_position_tv);
			view.setTag(holder);
		}

		item = getEntry(position);
		String lapTime = item.getLapTimeDisplay();

		String name = item.getDriverName();
		String model = "";
		String sail = "";

        if(item.getDriver() != null) {
            name = item.getDriver().getDriverName();
            sail = " (" + item.getDriver().getDriverId() + ")";
            if (!TextUtils.isEmpty(item.getDriver().getModel()))
                model = ", " + item.getDriver().getModel();
        } else if(!TextUtils.isEmpty(item.getDriverId())) {
            sail = " (" + item.getDriverId() + ")";
        }
		
		// Unlike the driver list, the model is left off the name and appended to the time text
		// below.
		name += sail;

		String delta = "";
		
		// The first row is the reference, so it has no gap.
		if(position > 0) {
			first = getEntry(0);
			delta = formatGap(first, item);
		}
		
	    bindText(holder.nameView, name);
	    bindText(holder.timeView, lapTime + delta + model);
        // The rank is the list position plus one, so it follows the comparator's order.
        holder.positionView.setText(position + 1 + ".");

		return view;
	}
	
	private String formatGap(Passing first, Passing item) {
		String delta = "";
		
		// In race mode, a leader on a higher lap gets the marker: lap "5" against "4" fails 5 <=
		// 4. Otherwise both lap times are parsed as whole numbers and their difference is used as
		// milliseconds. For example "61000" and "63500" give 2500, which is two and a half
		// seconds, printed with the m:ss.S pattern after "+".
		if(raceMode && !isLapOrdered(first.lapNumber, item.lapNumber)) {
			delta = " (>1 okr.)";
		} else if(!TextUtils.isEmpty(first.lapTime) && !TextUtils.isEmpty(item.lapTime)) {
			int firstTime = Integer.parseInt(first.lapTime);
			int itemTime = Integer.parseInt(item.lapTime);
			int gap = itemTime - firstTime;

			reusableDate.setTime(gap);
			delta = " (+" + timeFormat.format(reusableDate) + ")";
		}  
		return delta;
	}
	
	private boolean isLapOrdered(String lapNumber1, String lapNumber2) {
		// A missing lap number counts as ordered. Lap numbers are compared as numbers.
		return TextUtils.isEmpty(lapNumber1) || TextUtils.isEmpty(lapNumber2)
		           || Integer.parseInt(lapNumber1) <= Integer.parseInt(lapNumber2);
	}

	@Override
	public void onDriverChanged() {
	}
}
