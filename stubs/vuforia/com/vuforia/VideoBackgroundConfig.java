/* Stand-in for the Vuforia Engine's com.vuforia.VideoBackgroundConfig; written for this project from its callers. */
package com.vuforia;

public class VideoBackgroundConfig {

    private boolean enabled;
    private Vec2I position = new Vec2I(0, 0);
    private Vec2I size = new Vec2I(0, 0);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(Vec2I position) {
        this.position = position;
    }

    public Vec2I getPosition() {
        return position;
    }

    public void setSize(Vec2I size) {
        this.size = size;
    }
}
