/*
 * Receives the outcome of Vuforia initialization from the manager.
 */
package com.privania.visualintuition.sdk.vuforia;

public interface VuforiaManagerListener {

    public void onInitFailed(VuforiaException e);

    public void onInitSuccessful();
}
