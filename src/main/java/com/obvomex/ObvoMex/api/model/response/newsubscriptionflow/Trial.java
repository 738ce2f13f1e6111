package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;

/**
 * Free trial of a package. The app reads nothing from it.
 */
public class Trial implements Serializable {
    private static final long serialVersionUID = 1L;
}
