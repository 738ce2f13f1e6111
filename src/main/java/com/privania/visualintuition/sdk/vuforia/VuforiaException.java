package com.privania.visualintuition.sdk.vuforia;

/**
 * An exception intended to be thrown by API methods.
 */
public class VuforiaException extends Error {
    /**
     * This extends Error, so it is unchecked. Both constructors replace "UNKNOWN" with the
     * message.
     */
    private String description = "UNKNOWN";

    VuforiaException(String detailMessage) {
        super(detailMessage);
        this.description = detailMessage;
    }

    VuforiaException(Throwable throwable, String description) {
        super(description, throwable);
        this.description = description;
    }

    /**
     * Retrieves description of the encountered exception.
     *
     * @return Exception description.
     */
    public String getDescription() {
        return description;
    }
}
