/*
 * Holds a passing row's three text views, kept as the row's tag.
 */
package com.caltatia.tptd.lite.adapter;

import android.widget.TextView;

class PassingViewHolder {

	public TextView timeView;
	public TextView nameView;
	public TextView positionView;
	
}
