package com.caltatia.tptd.lite.data;

/**
 * Base class for items kept in a data set
 */
public abstract class DataSetItem<T> {

    /**
     * allows modifiers to skip certain values depending on valid state
     */
    public abstract boolean skipFromSet();
    /**
     * clears all related resources
     */
    public abstract void clean();
    /**
     * contains steps to execute on register
     */
    public abstract void registerListener(T listener, String tag);
    /**
     * a unique key based on which we differentiate one item from another
     */
    public abstract String getIdentifier();
}
