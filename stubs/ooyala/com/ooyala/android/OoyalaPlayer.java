/* Stand-in for the Ooyala Android SDK's com.ooyala.android.OoyalaPlayer (not on Maven Central; the Ooyala service has
 * closed); written for this project from its callers. Like the real player it is an Observable that reports each
 * state change to its observers on the main thread. An embed code is resolved by Ooyala's content servers, which
 * can't be reached, so every embed code ends in ERROR and nothing is ever loaded to play. */
package com.ooyala.android;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

public class OoyalaPlayer extends Observable {

    /** The argument passed to observers when the state changes. */
    public static final String STATE_CHANGED_NOTIFICATION_NAME = "stateChanged";

    public enum State {
        INIT, LOADING, READY, PLAYING, PAUSED, COMPLETED, SUSPENDED, ERROR
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private State state = State.INIT;
    private int playheadTime;
    private int duration;

    /** pcode and domain identify the account and web domain to Ooyala's servers, which are not reached here. */
    public OoyalaPlayer(String pcode, PlayerDomain domain) {
    }

    /** Asks Ooyala for the item behind this embed code; returns whether it was loaded (never, here). */
    public boolean setEmbedCode(String embedCode) {
        playheadTime = 0;
        duration = 0;
        setState(State.LOADING);
        setState(State.ERROR);
        return false;
    }

    public State getState() {
        return state;
    }

    /** Plays the loaded item; with nothing loaded (INIT or ERROR) there is nothing to play. */
    public void play() {
        if (state != State.INIT && state != State.LOADING && state != State.ERROR && state != State.SUSPENDED) {
            setState(State.PLAYING);
        }
    }

    public void pause() {
        if (state == State.PLAYING) {
            setState(State.PAUSED);
        }
    }

    /** Moves the playhead, in milliseconds, within the loaded item. */
    public void seek(int timeInMillis) {
        playheadTime = Math.max(0, Math.min(timeInMillis, duration));
    }

    public int getPlayheadTime() {
        return playheadTime;
    }

    /** Duration of the loaded item in milliseconds; 0 while nothing is loaded. */
    public int getDuration() {
        return duration;
    }

    /** Stops playback to free the decoder, e.g. while the activity is in the background. */
    public void suspend() {
        if (state != State.SUSPENDED) {
            setState(State.SUSPENDED);
        }
    }

    /** Frees the player; it reports nothing more. */
    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        deleteObservers();
        state = State.INIT;
    }

    private void setState(State newState) {
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(STATE_CHANGED_NOTIFICATION_NAME);
            }
        });
    }
}
