package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;

/**
 * Platforms a package is sold on. The app reads nothing from it.
 */
public class Platform implements Serializable {
    private static final long serialVersionUID = 1L;
}
