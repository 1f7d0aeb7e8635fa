/*
 * Holds an event row's name and date views, kept as the row's tag.
 */
package com.caltatia.tptd.lite.adapter;

import android.widget.TextView;

class EventViewHolder {
	
  	public TextView nameView;
  	public TextView dateView;
}
