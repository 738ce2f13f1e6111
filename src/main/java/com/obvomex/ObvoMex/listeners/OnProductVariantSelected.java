package com.obvomex.ObvoMex.listeners;

/**
 * A product variant value (size, colour, ...) was picked, by id.
 */
public interface OnProductVariantSelected {
    void onItemSelect(int id);
}
