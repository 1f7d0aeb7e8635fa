/*
 * Holds a ranking row's three text views, kept as the row's tag.
 */
package com.caltatia.tptd.lite.adapter;

import android.widget.TextView;

class RankingViewHolder {
	public TextView timeView;
	public TextView nameView;
	public TextView positionView;
}
