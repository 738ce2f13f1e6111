package com.obvomex.ObvoMex.social;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

/**
 * A spinner as on a device: Robolectric's own shadow reports a selection to the listener at once, inside
 * setSelection; Android reports it after the next layout. Screens that pick their spinner's first entry while they
 * build their views (BaseAPIListFragment's distance spinner) rely on that order.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinner extends ShadowAdapterView {
}
