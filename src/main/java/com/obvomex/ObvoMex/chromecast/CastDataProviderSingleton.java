package com.obvomex.ObvoMex.chromecast;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.obvomex.ObvoMex.data.CardDetailsForMinibar;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one cast session, shared by the video screens, the cast minibar and its notification.
 * It keeps the card being cast, the screen that feeds the receiver (its CastInterface) and whether
 * the casting UI is shown in place of the local player.
 * <p>
 * The app carries no cast SDK, so no receiver is ever discovered: there is no session,
 * {@link #isCastConnected()} and {@link #hasCurrentSession()} stay false, and the calls that would
 * drive a device only keep the state above. The screens then take their "not casting" branches.
 */
public class CastDataProviderSingleton {

    private static CastDataProviderSingleton instance;

    private CastInterface castInterface;
    private final List<CastInterface> deviceConnectionListeners = new ArrayList<>();
    private CardDetailsForMinibar cardItem;
    private ProgressBar playerLoader;
    private boolean showCastSession;

    private CastDataProviderSingleton() {
    }

    public static synchronized CastDataProviderSingleton getInstance() {
        if (instance == null) {
            instance = new CastDataProviderSingleton();
        }
        return instance;
    }

    /**
     * The same session; the context would start device discovery, which needs a cast SDK.
     */
    public static CastDataProviderSingleton getInstance(Context context) {
        return getInstance();
    }

    // ---- session ------------------------------------------------------------------------------

    /**
     * Whether a receiver is connected.
     */
    public boolean isCastConnected() {
        return false;
    }

    /**
     * Whether a session with a receiver is running (connected and able to take media).
     */
    public boolean hasCurrentSession() {
        return isCastConnected();
    }

    /**
     * Whether the screens show the casting UI in place of their local player.
     */
    public boolean isShowCastSession() {
        return showCastSession && hasCurrentSession();
    }

    public void setShowCastSession(boolean showCastSession) {
        this.showCastSession = showCastSession;
    }

    /**
     * The screen that supplies the list to cast and hears the session's events.
     */
    public void setInterFace(CastInterface castInterface) {
        this.castInterface = castInterface;
    }

    /**
     * Adds a screen to be told when a receiver connects or disconnects (once per screen).
     */
    public void addDeviceConnectionListener(CastInterface listener) {
        if (listener != null && !deviceConnectionListeners.contains(listener)) {
            deviceConnectionListeners.add(listener);
        }
    }

    public void removeDeviceConnectionListener(CastInterface listener) {
        deviceConnectionListeners.remove(listener);
    }

    /**
     * The spinner of the screen's player; it is hidden while the receiver plays.
     */
    public void setPlayerLoader(ProgressBar playerLoader) {
        this.playerLoader = playerLoader;
    }

    // ---- the card being cast ------------------------------------------------------------------

    public void saveCardItem(CardDetailsForMinibar cardItem) {
        this.cardItem = cardItem;
    }

    public CardDetailsForMinibar getCardItem() {
        return cardItem;
    }

    /**
     * Content id of the card being cast, or -1 when none is.
     */
    public long getCastingID() {
        if (cardItem == null || cardItem.getNewsFeedItem() == null || cardItem.getNewsFeedItem().getContent() == null) {
            return -1;
        }
        return cardItem.getNewsFeedItem().getContent().getId();
    }

    /**
     * What the receiver needs to load the screen's list itself: the API and id it came from, the
     * page, the position to start at and the first card; null when no screen is set.
     */
    public JSONObject sendCustomData() {
        if (castInterface == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("end_point", castInterface.getEndPointMethodName());
            data.put("method_id", castInterface.getMethodId());
            data.put("page", castInterface.getPageNo());
            data.put("position", castInterface.getStartCastingPos());
            data.put("count", castInterface.getListCount());
            if (castInterface.getFirstCardItem() != null) {
                data.put("card_id", castInterface.getFirstCardItem().getId());
            }
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
            return null;
        }
        return data;
    }

    // ---- driving the receiver -----------------------------------------------------------------

    /**
     * Sends a message on the app's channel to the receiver; with no session there is no channel.
     *
     * @param isPagination true when the message carries a further page of the list
     */
    public void startCustomMessageChannel(String message, boolean isPagination) {
        if (!hasCurrentSession()) {
            AndroidLogger.logMessage("No cast session for message: " + message);
        }
    }

    /**
     * Loads the screen's item at its start position on the receiver.
     */
    public void loadChromeData() {
        if (!hasCurrentSession() || castInterface == null) {
            return;
        }
        startCustomMessageChannel(String.valueOf(sendCustomData()), false);
    }

    /**
     * Shows (or takes down) the casting UI of the screen: while casting the local spinner is hidden.
     */
    public void manageUiForCasting(boolean isCasting, boolean isPlaying) {
        if (playerLoader != null && isCasting) {
            playerLoader.setVisibility(View.GONE);
        }
        if (castInterface != null && isCasting) {
            castInterface.setSelectedCastPosition();
        }
    }

    /**
     * Ends casting: the screens go back to their local player.
     */
    public void stopCasting() {
        showCastSession = false;
        cardItem = null;
    }

    public void seekToPosition(long position) {
        sendCommand("seek", position);
    }

    public void play() {
        sendCommand("play", -1);
    }

    public void pause() {
        sendCommand("pause", -1);
    }

    public void playNext() {
        sendCommand("next", -1);
    }

    public void playPrevious() {
        sendCommand("previous", -1);
    }

    /**
     * Sends a playback command (with a position in ms for "seek") on the app's channel.
     */
    private void sendCommand(String command, long position) {
        JSONObject message = new JSONObject();
        try {
            message.put("command", command);
            if (position >= 0) {
                message.put("position", position);
            }
        } catch (JSONException e) {
            AndroidLogger.logException(e.getMessage());
            return;
        }
        startCustomMessageChannel(message.toString(), false);
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    /**
     * Position of the receiver's stream in ms; 0 with no session.
     */
    public long getApproxStreamPosition() {
        return 0;
    }

    /**
     * Duration of the receiver's stream in ms; 0 with no session.
     */
    public long getStreamDuration() {
        return 0;
    }
}
