package com.obvomex.ObvoMex.api.model.response;

import java.io.Serializable;

/**
 * A like on a card. The app reads nothing from it.
 */
public class Like implements Serializable {
    private static final long serialVersionUID = 1L;
}
