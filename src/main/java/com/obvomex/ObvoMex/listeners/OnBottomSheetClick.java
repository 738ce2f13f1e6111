package com.obvomex.ObvoMex.listeners;

/**
 * A choice in a bottom sheet was tapped, so the sheet can close.
 */
public interface OnBottomSheetClick {
    void onClicked();
}
