package com.obvomex.ObvoMex.api.exeption;

import java.util.ArrayList;
import java.util.List;

/**
 * Thrown by a request builder when a field it was given does not pass its check. Carries every
 * field that failed so the form can mark them all.
 */
public class ErrorFilling extends Exception {
    private static final long serialVersionUID = 1L;

    private final List<InvalidData> errors;

    public ErrorFilling(List<InvalidData> errors) {
        super(errors.isEmpty() ? null : errors.get(0).getMessage());
        this.errors = new ArrayList<>(errors);
    }

    public List<InvalidData> getErrors() {
        return errors;
    }
}
