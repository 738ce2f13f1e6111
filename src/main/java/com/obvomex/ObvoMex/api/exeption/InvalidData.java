package com.obvomex.ObvoMex.api.exeption;

import java.io.Serializable;

/**
 * One field a request builder refused: which check failed (errorId) and the text to show.
 */
public class InvalidData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int errorId;
    private final String field;
    private final String message;

    public InvalidData(int errorId, String field, String message) {
        this.errorId = errorId;
        this.field = field;
        this.message = message;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }
}
