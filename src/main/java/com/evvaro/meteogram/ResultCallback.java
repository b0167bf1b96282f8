/*
 * Single-method callback that receives a result as an untyped Object.
 */
package com.evvaro.meteogram;

public interface ResultCallback {
    void onValue(Object obj);
}
