/*
 * One timing passing of a transponder at an event, mapped from the database.
 * registerDriverListener attaches a value listener at that transponder's driver path, keeps the
 * ref and listener, and updates mDriver on each change; clean removes that listener again.
 * PassingsComparator orders passings by time of day, latest first. RankingComparator orders them
 * by priority, lowest first, with nulls last.
 */
package com.caltatia.tptd.lite.model;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.caltatia.tptd.lite.CaltaTiaApplication;
import com.caltatia.tptd.lite.data.DataSetItem;
import com.caltatia.tptd.lite.data.DbPaths;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Passing extends DataSetItem {

    public Passing() {
    }

    public String transponder;
    public String eventId;
    public String runId;
    public String driverName;
    public String driverId;
    public String lapNumber;
    public String lapTime;
    public String lapTimeDisplay;
    public String timeOfDay;
    /**
     * An Integer, so it can be null; RankingComparator sorts null priorities after all others.
     */
    public Integer priority;

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getLapNumber() {
        return lapNumber;
    }

    public void setLapNumber(String lapNumber) {
        this.lapNumber = lapNumber;
    }

    public String getLapTime() {
        return lapTime;
    }

    public void setLapTime(String lapTime) {
        this.lapTime = lapTime;
    }

    public String getLapTimeDisplay() {
        return lapTimeDisplay;
    }

    public void setLapTimeDisplay(String lapTimeDisplay) {
        this.lapTimeDisplay = lapTimeDisplay;
    }

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getTimeOfDay() {
        return timeOfDay;
    }

    public void setTimeOfDay(String timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public String getTransponder() {
        return transponder;
    }

    public void setTransponder(String transponder) {
        this.transponder = transponder;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    private ValueEventListener mValueEventListener;
    @JsonIgnoreProperties(ignoreUnknown = true)
    private Firebase mFireBaseRef;
    @JsonIgnoreProperties(ignoreUnknown = true)
    Driver mDriver;

    public Driver getDriver() {
        return mDriver;
    }

    @Override
    public boolean skipFromSet() {
        // A passing with no transponder, no lap time, or a lap time of "0" is left out of the set.
        return TextUtils.isEmpty(getTransponder()) || TextUtils.isEmpty(getLapTime()) || getLapTime().equals("0");
    }

    @Override
    public void clean() {
        // Both fields are null if registration never happened, for example when the transponder
        // was empty.
        if (mFireBaseRef != null && mValueEventListener != null) {
            mFireBaseRef.removeEventListener(mValueEventListener);
        }
    }

    @Override
    public void registerListener(Object listener, String tag) {
        // The tag is used as the event id of the driver path. The listener must be a
        // DriverChangeListener, or the cast throws.
        registerDriverListener((Passing.DriverChangeListener) listener, tag);
    }

    public void registerDriverListener(final DriverChangeListener listener, String eventId) {
        // Without a transponder there is no driver path, so nothing is attached and getDriver
        // stays null.
        if (!TextUtils.isEmpty(transponder)) {
            final String url = DbPaths.driverPath(eventId, transponder);
            // A second registration overwrites the stored ref and listener, so clean then removes
            // only the latest one.
            mFireBaseRef = CaltaTiaApplication.getInstance().getFirebaseRefByPath(url);
            mValueEventListener = new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.d("Driver", url);
                    // mDriver is replaced before the listener is notified, so getDriver inside
                    // onDriverChanged already returns the new record.
                    mDriver = dataSnapshot.getValue(Driver.class);
                    listener.onDriverChanged();
                }

                // A cancelled read leaves mDriver unchanged and does not notify the listener.
                @Override
                public void onCancelled(FirebaseError err) {
                }
            };
            mFireBaseRef.addValueEventListener(mValueEventListener);
        }
    }

    @Override
    public String getIdentifier() {
        // The transponder is the identifier, so passings of the same transponder share one.
        return getTransponder();
    }

    public static class PassingsComparator implements Comparator<Passing> {

        @Override
        public int compare(Passing lhs, Passing rhs) {
            // Compares timeOfDay as strings in descending order; for equal-width values, "10:05"
            // sorts before "09:59".
            return rhs.timeOfDay.compareTo(lhs.timeOfDay);
        }
    }

    public static class RankingComparator implements Comparator<Passing> {

        @Override
        public int compare(Passing lhs, Passing rhs) {
            // For priorities 2, null and 1, the order becomes 1, 2, null; two nulls compare as
            // equal.
            int result = 0;
            if (lhs.priority == null && rhs.priority == null) {
                result = 0;
            } else if (lhs.priority == null) {
                result = 1;
            } else if (rhs.priority == null) {
                result = -1;
            } else {
                result = lhs.priority.compareTo(rhs.priority);
            }
            return result;
        }

    }

    /**
     * Called each time the driver record under the passing's transponder changes.
     */
    public interface DriverChangeListener {
        void onDriverChanged();
    }
}
