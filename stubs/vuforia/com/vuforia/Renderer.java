/* Stand-in for the Vuforia Engine's com.vuforia.Renderer; written for this project from its callers. It keeps the
 * video background configuration; with no engine there is no camera image to draw with it. */
package com.vuforia;

public final class Renderer {

    private static final Renderer INSTANCE = new Renderer();

    private VideoBackgroundConfig videoBackgroundConfig = new VideoBackgroundConfig();

    private Renderer() {
    }

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public void setVideoBackgroundConfig(VideoBackgroundConfig config) {
        videoBackgroundConfig = config;
    }

    /** Starts a frame; with no engine nothing is tracked, so its state has no results. */
    public State begin() {
        return new State();
    }

    public void end() {
    }

    /** No camera, so there is no video background to draw. */
    public void drawVideoBackground() {
    }
}
