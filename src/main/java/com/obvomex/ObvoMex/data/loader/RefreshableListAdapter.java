package com.obvomex.ObvoMex.data.loader;

import java.util.List;

/**
 * A list adapter that takes batches: addItems appends, addOrUpdateItems replaces items it already
 * holds and appends the rest.
 */
public interface RefreshableListAdapter<T> {
    void addItems(List<T> items);

    void addOrUpdateItems(List<T> items);
}
