package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.io.Serializable;

/**
 * Area a card is shown in. The app reads nothing from it.
 */
public class LocationBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
