package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Link from a VR card to the audio card played with it (0: none).
 */
public class VrLink implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private int audio_card;

    public int getAudio_card() {
        return audio_card;
    }
}
