package com.alrevel.utilites;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that records the horizontal direction of the last gesture. It never consumes the
 * event, so the list still delivers the item click, whose handler then reads the gesture.
 */
public class SwipeDetector implements View.OnTouchListener {

    public enum Action {
        LR, // left to right
        RL, // right to left
        None
    }

    /**
     * Minimum horizontal travel, in pixels, for a gesture to count as a swipe.
     */
    private static final int MIN_DISTANCE = 100;

    private float downX;
    private Action mSwipeDetected = Action.None;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public Action getAction() {
        return mSwipeDetected;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                mSwipeDetected = Action.None;
                break;
            case MotionEvent.ACTION_UP:
                float deltaX = downX - event.getX();
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    mSwipeDetected = deltaX > 0 ? Action.RL : Action.LR;
                }
                break;
        }
        return false;
    }
}
