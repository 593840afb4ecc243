/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

public class DataItemBuffer implements Iterable<DataItem>, Result {
    private final List<DataItem> items;

    DataItemBuffer(List<DataItem> items) {
        this.items = items;
    }

    @Override
    public Iterator<DataItem> iterator() {
        return items.iterator();
    }

    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    /**
     * Does nothing in this stub, unlike Play services, which frees the buffer's data.
     */
    public void release() {
    }
}
