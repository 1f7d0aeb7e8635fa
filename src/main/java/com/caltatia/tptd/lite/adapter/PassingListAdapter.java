/*
 * Shows a passing list handed in by the caller, with no query behind it. Rows use the fixed
 * driver_list_item layout and show the time of day, the lap time text and the run id. The list is
 * held by reference, so changes the caller makes to it appear at the next getCount or getView.
 * setPassings swaps the list without notifying, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.caltatia.tptd.lite.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.model.Passing;

import java.util.ArrayList;

public class PassingListAdapter extends BaseAdapter {

	ArrayList<Passing> passings;
	protected LayoutInflater inflater;

	public PassingListAdapter(Activity activity, ArrayList<Passing> passings) {
		this.passings = passings;
		inflater = activity.getLayoutInflater();
	}
	
	/**
	 * The view is not notified here.
	 */
	public void setPassings(ArrayList<Passing> passings) {
		this.passings = passings;
	}

	@Override
	public int getCount() {
		return passings.size();
	}

	public Passing getPassing(int position) {
		return passings.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getPassing(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
        PassingViewHolder holder;

        if (view != null) {
            holder = (PassingViewHolder) view.getTag();
        } else {
            // The layout is fixed here, unlike the query-backed adapters, which take it as a
            // constructor argument.
            view = inflater.inflate(R.layout.driver_list_item, viewGroup, false);
            holder = new PassingViewHolder();

            holder.timeView = (TextView) view.findViewById(R.id.driver_time_tv);
            holder.nameView = (TextView) view.findViewById(R.id.driver_name_tv);
            holder.positionView = (TextView) view.findViewById(R.id.passing_position_tv);
            view.setTag(holder);
        }

        Passing passing = getPassing(position);
        String lapTime = passing.getLapTimeDisplay();

        // The name column holds the time of day, or stays empty when there is none.
        String name = "";
        if(!TextUtils.isEmpty(passing.getTimeOfDay()))
            name += passing.getTimeOfDay();

        bindText(holder.nameView, name);
        bindText(holder.timeView, lapTime);
        holder.positionView.setText(passing.runId + ".");

        return view;
	}

    public void bindText(TextView textView, String text) {
        // A row whose layout lacks one of the looked-up views is skipped here instead of being
        // written to.
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            } else {
                textView.setText("");
            }
        }
    }
}
