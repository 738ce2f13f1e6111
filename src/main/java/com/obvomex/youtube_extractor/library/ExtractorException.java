package com.obvomex.youtube_extractor.library;

/**
 * A simple exception class extending the {@link Exception} class
 * thrown in cases where user might have to know what's wrong.
 */

public class ExtractorException extends Exception {
    /**
     * Package-private, so only classes in this package can create it.
     */
    ExtractorException(String message) {
        super(message);
    }
}
