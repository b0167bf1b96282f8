package com.evvaro.meteogram;

/**
 * A list row that a drag or swipe ends on: confirm when it settles, cancel when the gesture is
 * undone.
 */
public interface ResultCallback3 {
    void onConfirm();

    void onCancel();
}
