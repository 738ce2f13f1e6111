package com.obvomex.ObvoMex.social;

import org.junit.rules.ExternalResource;

/**
 * Spinners as on a device, for the tests that ask for it (as a @Rule): Robolectric's own spinner reports a selection
 * to its listener at once, inside setSelection; Android reports it after the next layout. Screens that pick their
 * spinner's first entry while they build their views (BaseAPIListFragment's distance spinner) rely on that order.
 * Robolectric's setting robolectric.useRealSpinnerSelection gives Android's order; it is set for the test only.
 */
final class DeviceSpinner extends ExternalResource {

    private static final String SETTING = "robolectric.useRealSpinnerSelection";

    @Override
    protected void before() {
        System.setProperty(SETTING, "true");
    }

    @Override
    protected void after() {
        System.clearProperty(SETTING);
    }
}
