/*
 * One node in a doubly linked chain of selection steps, carrying a title, an id constant and links
 * to the previous and next step. The fields are public and are also reachable through getters and
 * setters.
 */
package com.caltatia.tptd.lite.model;

public class EventFlowStep {

    /**
     * EventFlowFactory passes a null child and links it afterwards with setChild, because the
     * child does not exist yet. The first step has a null parent.
     */
    public EventFlowStep(String title, int id, EventFlowStep parent, EventFlowStep child) {
        mTitle = title;
        mId = id;
        mParent = parent;
        mChild = child;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public EventFlowStep getParent() {
        return mParent;
    }

    public void setParent(EventFlowStep parent) {
        mParent = parent;
    }

    public EventFlowStep getChild() {
        return mChild;
    }

    public void setChild(EventFlowStep child) {
        mChild = child;
    }

    public String mTitle;
    public EventFlowStep mParent;
    public EventFlowStep mChild;
    public int mId;
    public static final int DATE_GROUPING = 1;
    public static final int DATE_FILTER = 2;
    public static final int DATE_FILTER_GROUP_SESSION = 3;
    public static final int DATE_AND_SESSION_FILTER = 4;
}
