/*
 * Describes one event mapped from the database, used as a data set item whose identifier and
 * equality both rest on eventId. skipFromSet keeps only past events of the speedday group.
 * EventsComparator orders events by date string, newest first, then by name. getSessionOrRaceName
 * pulls the session label out of the event name.
 */
package com.caltatia.tptd.lite.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.caltatia.tptd.lite.data.DataSetItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Event extends DataSetItem {

    String eventName;
    String eventDate;
    private String eventId;
    private String maxCount;

    /**
     * Each event has its own formatter, since a SimpleDateFormat instance is not safe to share
     * across threads.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public Event() {
    }

    private String eventGroup;

    /**
     * How many events the adapter grouped under this one at the current flow step.
     */
    public int mGroupCount;

    public static final String RACE = "Wyścig";
    public static final String SESSION = "Sesja ";

    /**
     * Matches the -1 that lastIndexOf returns when the text is absent.
     */
    public static final int NOT_FOUND = -1;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(String maxCount) {
        this.maxCount = maxCount;
    }

    public String getEventGroup() {
        return eventGroup;
    }

    public void setEventGroup(String eventGroup) {
        this.eventGroup = eventGroup;
    }
    private static final long DAY_MILIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * For the name "Day Sesja 3", the prefix starts at index 4 and is 6 characters long. With
     * withPrefix false, substring(10, 11) gives "3"; with true, substring(4, 11) gives "Sesja 3".
     * Only one character after the prefix is kept. A name without "Sesja " returns RACE.
     */
    public String getSessionOrRaceName(boolean withPrefix) {
        String evName = eventName.toString();
        int sessionNumberIndex = evName.lastIndexOf(SESSION);
        if (sessionNumberIndex == Event.NOT_FOUND) {
            return RACE;
        } else {
            return evName.substring(!withPrefix ? (sessionNumberIndex + SESSION.length()) : sessionNumberIndex, sessionNumberIndex + SESSION.length() + 1); // adhoc!!!
        }
    }

    /**
     * Only include events of the "speedday" group whose date is not in the future;
     * an empty or unparsable date is skipped as well
     */
    @Override
    public boolean skipFromSet() {
        // An empty date is written back to the field as "0". It then fails to parse, so the event
        // is skipped, and EventsComparator treats it as a non-empty date.
        if (TextUtils.isEmpty(eventDate)) {
            eventDate = "0";
        }
        boolean isPast = false;
        try {
            // A date is parsed to midnight of that day, so an event dated today already counts as
            // past.
            isPast = format.parse(eventDate).getTime() < new Date().getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return !isPast || TextUtils.isEmpty(getEventGroup()) || !getEventGroup().equals("speedday");
    }

    @Override
    public void clean() {

    }

    @Override
    public void registerListener(Object listener, String tag) {

    }

    @Override
    public String getIdentifier() {
        return getEventId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;

        Event event = (Event) o;

        // Only eventId decides equality; name, date and group are ignored, in line with hashCode
        // and getIdentifier.
        return eventId.equals(event.eventId);
    }

    @Override
    public int hashCode() {
        return eventId != null ? eventId.hashCode() : 0;
    }

    public static class EventsComparator implements Comparator<Event> {

        @Override
        public int compare(Event lhs, Event rhs) {
            // Compare returns 1 when rhs has no date, so rhs sorts first: events with an empty
            // date come first. Dates in yyyy-MM-dd form order correctly as strings, and
            // rhs.compareTo(lhs) puts later dates first. Events on the same date sort by name,
            // ascending.
            int result = -1;
            if (TextUtils.isEmpty(rhs.eventDate)) {
                result = 1;
            } else if (TextUtils.isEmpty(lhs.eventDate)) {
                result = -1;
            } else {
                if (rhs.eventDate.equals(lhs.eventDate)) {
                    result = lhs.eventName.compareTo(rhs.eventName);
                } else {
                    result = rhs.eventDate.compareTo(lhs.eventDate);
                }

            }
            return result;
        }

    }
}
