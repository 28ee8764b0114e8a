/*
 * Stand-in for the store's game-services SDK (see StandInServer): the items a load answered with.
 */
package com.quadavel.android.sdk.common.api;

import java.util.List;

public class DataBuffer<T> {
    private final List<T> items;

    public DataBuffer(List<T> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }

    /** The single item of a one-item answer, or null when there is none. */
    public T get() {
        return items.isEmpty() ? null : items.get(0);
    }
}
