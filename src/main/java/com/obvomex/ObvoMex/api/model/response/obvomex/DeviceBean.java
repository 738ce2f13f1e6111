package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.io.Serializable;

/**
 * Devices a card is shown on. The app reads nothing from it.
 */
public class DeviceBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
