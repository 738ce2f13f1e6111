package com.obvomex.ObvoMex.api.model.response.obvomex;

import java.io.Serializable;

/**
 * Analytics tags of a card. The app reads nothing from it.
 */
public class CleverTapMetaValue implements Serializable {
    private static final long serialVersionUID = 1L;
}
