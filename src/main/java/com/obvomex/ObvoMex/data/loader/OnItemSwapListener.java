package com.obvomex.ObvoMex.data.loader;

/**
 * Told when an adapter receives a fresh copy of an item it already holds: the listener moves the
 * fresh values into the original, so references to the original stay valid.
 */
public interface OnItemSwapListener<T> {
    void swap(T original, T fresh);
}
