package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import java.io.Serializable;

/**
 * Event button of the home screen. The app reads nothing from it.
 */
public class EventCTAButtonBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
