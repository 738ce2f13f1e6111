package com.example.oyalalib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame that hosts the Ooyala player's video. A touch on it is reported to the PlayerTouchListener, which the
 * video activities use to bring up their controls.
 */
public class CustomOoyalaPlayerLayout extends FrameLayout {

    public interface PlayerTouchListener {
        void playerTouched();
    }

    private PlayerTouchListener playerTouchListener;

    public CustomOoyalaPlayerLayout(Context context) {
        super(context);
    }

    public CustomOoyalaPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomOoyalaPlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayerTouchListener(PlayerTouchListener playerTouchListener) {
        this.playerTouchListener = playerTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && playerTouchListener != null) {
            playerTouchListener.playerTouched();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
