package com.obvomex.ObvoMex.api.model.response.newsubscriptionflow;

import java.io.Serializable;

/**
 * Store SKUs of one billing period of a package. The app reads nothing from it.
 */
public class PlanSkus implements Serializable {
    private static final long serialVersionUID = 1L;
}
