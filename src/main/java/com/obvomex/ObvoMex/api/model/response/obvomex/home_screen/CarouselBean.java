package com.obvomex.ObvoMex.api.model.response.obvomex.home_screen;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Carousel block of the home screen.
 */
public class CarouselBean implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
