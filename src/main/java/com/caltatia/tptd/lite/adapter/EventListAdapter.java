/*
 * Shows events from a query through visibleEvents, a list derived from the manager's items by the
 * current flow step. The steps are: group by date; filter by selected date; group by session name
 * within the selected date; filter by date and name text. selectedDate, filterText and flowStep
 * are static, so every instance shares them and they outlive each instance. applyFlowStep rebuilds
 * visibleEvents and notifies the view; it runs on construction, on setFlowStep, and before each
 * onSuccess and onFailure. setSelectedDate and setFilterText only store values, which take effect
 * at the next rebuild.
 */
package com.caltatia.tptd.lite.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.client.Query;
import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.util.UiHelper;
import com.caltatia.tptd.lite.model.Event;
import com.caltatia.tptd.lite.model.EventFlowStep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class EventListAdapter extends BaseListAdapter<Event> {

	private TreeMap<String, Event> groupedEvents = new TreeMap<String, Event>();
	private Event.EventsComparator eventComparator = new Event.EventsComparator();
	protected List<Event> visibleEvents = new ArrayList<Event>();
	public static String selectedDate;
	public static String filterText;
	public static EventFlowStep flowStep;

	public EventListAdapter(Query eventsRef, Activity activity, int layoutId, boolean persist, String selectedDate) {
		// persist is passed as orderByPriority, cached items are not kept, and listId is "", so
		// the cache key is just the query text.
		super(eventsRef, activity, layoutId, persist, false, "", new Event.EventsComparator(), Event.class);
		// A date already held in the static field wins over the one passed in; the passed date is
		// only used when none is set.
		if(TextUtils.isEmpty(EventListAdapter.selectedDate))
			EventListAdapter.selectedDate = selectedDate;
		if(flowStep == null)
            flowStep = CaltaTiaApplication.getInstance().getEventFlowStep(EventFlowStep.DATE_GROUPING);

        applyFlowStep();
	}

    @Override
    public boolean isEmpty() {
        return visibleEvents.isEmpty();
    }


	/**
	 * An empty visible list invalidates the view; otherwise the view is told the data changed.
	 */
	private void refreshView() {
        if (isEmpty()) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
	}

	/**
	 * Keeps the events whose date equals selectedDate. With filterByName it also requires the
	 * session or race name to contain filterText, unless filterText is "empty_filter". filterText
	 * is read before filterByName is checked, so it must be set even for the date-only filter.
	 */
	private void filterEvents(boolean filterByName) {
		if(items != null) {
			List<Event> selectedEvents = new ArrayList<Event>();
			for(Event e : items) {
				if(e.getEventDate().equals(selectedDate)) {
					if(filterText.equals("empty_filter") || !filterByName) {
						selectedEvents.add(e);
					} else {
						if(e.getSessionOrRaceName(true).contains(filterText))
							selectedEvents.add(e);
					}
				}
			}
			visibleEvents.clear();
			visibleEvents.addAll(selectedEvents);
		}
	}
	
	/**
	 * One row per date: the first event seen for a date stands for the whole group, and its
	 * mGroupCount counts the events sharing that date. For example three events on d1 and one on
	 * d2 give two rows with counts 3 and 1. The rows are then ordered with EventsComparator.
	 */
	private void groupByDate() {
		if(items != null) {
			groupedEvents.clear();
			for(Event e : items) {
				Event existing = groupedEvents.get(e.getEventDate());
                if (existing != null) {
                   // mGroupCount lives on the item objects shared with the manager; each rebuild
                   // resets it to 1 on the representative before counting.
                   existing.mGroupCount++;
                } else {
                	e.mGroupCount = 1;
                    groupedEvents.put(e.getEventDate(), e);
                }
			}
		}

        visibleEvents.clear();
        List<Event> rides = new ArrayList<Event>(groupedEvents.values());
        Collections.sort(rides, eventComparator);
        visibleEvents.addAll(rides);
	}
	
	/**
	 * Works like groupByDate but only for selectedDate, and groups by session or race name. Rows
	 * come in the TreeMap's key order, with no comparator.
	 */
	public void groupBySessionName() {
		if(items != null) {
			groupedEvents.clear();
			for(Event e : items) {
				if(e.getEventDate().equals(selectedDate)) {
					String key = e.getSessionOrRaceName(true);
					Event existing =  groupedEvents.get(key);
					if (existing != null) {
						existing.mGroupCount++;
					} else {
						e.mGroupCount = 1;
						groupedEvents.put(key, e);
					}
				}
			}
		}
        visibleEvents.clear();
		visibleEvents.addAll(groupedEvents.values());
	}
	
	private void applyFlowStep() {
		// An unknown step leaves visibleEvents as it was, but the view is still refreshed.
		switch (flowStep.mId) {
		case EventFlowStep.DATE_GROUPING:
			groupByDate();
			break;
			
		case EventFlowStep.DATE_FILTER:
			filterEvents(false);
			break;
			
		case EventFlowStep.DATE_FILTER_GROUP_SESSION:
			groupBySessionName();
			break;
		case EventFlowStep.DATE_AND_SESSION_FILTER:
			filterEvents(true);
			break;
			
		default:
			break;
		}

        refreshView();
	}

	/**
	 * Positions index visibleEvents, not the manager's full item list.
	 */
	@Override
	public Object getItem(int i) {
		return getEvent(i);
	}

	@Override
	public int getCount() {
		return visibleEvents.size();
	}

	@Override
	public Event getEntry(int position) {
		return getEvent(position);
	}

	public Event getEvent(int position) {
		return visibleEvents.get(position);
	}

	@Override
	protected View bindView(int position, View convertView, ViewGroup viewGroup) {
        EventViewHolder holder;

        if (convertView != null) {
            holder = (EventViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(layoutId, viewGroup, false);
            holder = new EventViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.event_name_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.event_date_tv);

            convertView.setTag(holder);
        }
        Event event = getEvent(position);
        // The date view is shown again on every bind, because a recycled row may have been hidden
        // by the session-grouping case.
        UiHelper.setViewVisible(holder.dateView, true);
		switch (flowStep.mId) {
		case EventFlowStep.DATE_GROUPING:
			// A date group with one event shows that event's name and date; a larger group shows
			// the date with a session count.
			if(event.mGroupCount == 1) {
	            bindText(holder.nameView, event.getEventName());
	            bindText(holder.dateView, event.getEventDate());
			} else {
				bindText(holder.nameView, event.getEventDate());
				bindText(holder.dateView, formatSessionCount(event.mGroupCount));
			}
			break;
			
		case EventFlowStep.DATE_FILTER:
		case EventFlowStep.DATE_AND_SESSION_FILTER:
			bindText(holder.nameView, event.getEventName());
			bindText(holder.dateView, event.getEventDate());
			break;
			
		case EventFlowStep.DATE_FILTER_GROUP_SESSION:
			bindText(holder.nameView, event.getSessionOrRaceName(false));
            UiHelper.setViewVisible(holder.dateView, false);
			break;

		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Formats the passed count of sessions into the correct unit.
	 *
	 * @param count
	 *            the number of sessions
	 * @return a formatted quantity
	 */
	private String formatSessionCount(int count) {
		// For example 1 gives "1 sesja", 3 gives "3 sesje", and 12 or 5 give "12 sesji" or "5
		// sesji".
		return UiHelper.formatWithPlural(count, "sesja", "sesje", "sesji");
	}
	
    @Override
    public void bindText(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
        	textView.setText("");
        }
    }
    
    /**
     * The step is static, so this changes it for every instance, but only this instance is rebuilt
     * at once.
     */
    public void setFlowStep(EventFlowStep flowStep) {
    	EventListAdapter.flowStep = flowStep;
        applyFlowStep();
    }

    public EventFlowStep getFlowStep() {
       return EventListAdapter.flowStep;
    }

    /**
     * visibleEvents must be rebuilt before super notifies the view. applyFlowStep also notifies,
     * so the view gets two notifications.
     */
    @Override
	public void onSuccess() {
		applyFlowStep();
		super.onSuccess();
	}

    @Override
	public void onFailure() {
		applyFlowStep();
		super.onFailure();
	}
    
    /**
     * Nothing is rebuilt here; the new date is used at the next setFlowStep or data callback.
     */
    public void setSelectedDate(String selectedDate) {
    	EventListAdapter.selectedDate = selectedDate;
    }
    
    public void setFilterText(String filterText) {
    	EventListAdapter.filterText = filterText;
    }
}
