/*
 * Builds the three selection steps: choose a date, then a session, then an event. Each step is
 * created with its parent and then linked forward with setChild, so the chain can be walked both
 * ways. The returned map is keyed by each step's id constant. DATE_FILTER has no entry, so looking
 * it up returns null.
 */
package com.caltatia.tptd.lite.data;

import android.content.Context;

import com.caltatia.speedday.R;
import com.caltatia.tptd.lite.model.EventFlowStep;

import java.util.HashMap;

public class EventFlowFactory {

    public static HashMap<Integer, EventFlowStep> buildFlowSteps(Context c) {
        EventFlowStep dateGrouping = new EventFlowStep(c.getString(R.string.choose_date), EventFlowStep.DATE_GROUPING, null, null);
        EventFlowStep dateFilterAndGroupingStep = new EventFlowStep(c.getString(R.string.choose_session), EventFlowStep.DATE_FILTER_GROUP_SESSION, dateGrouping, null);
        // The child can only be linked after it exists, because its constructor takes this step as
        // its parent.
        dateGrouping.setChild(dateFilterAndGroupingStep);
        EventFlowStep dateAndSessionFilterStep = new EventFlowStep(c.getString(R.string.choose_event), EventFlowStep.DATE_AND_SESSION_FILTER, dateFilterAndGroupingStep, null);
        dateFilterAndGroupingStep.setChild(dateAndSessionFilterStep);

        HashMap<Integer, EventFlowStep> eventFlowSteps = new HashMap<>();
        eventFlowSteps.put(dateGrouping.mId, dateGrouping);
        eventFlowSteps.put(dateFilterAndGroupingStep.mId, dateFilterAndGroupingStep);
        eventFlowSteps.put(dateAndSessionFilterStep.mId, dateAndSessionFilterStep);

        return eventFlowSteps;
    }
}
