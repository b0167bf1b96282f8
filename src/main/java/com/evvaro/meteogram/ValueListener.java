/*
 * Callback for a selected value code, and for a range change with responseFromEdit.
 */
package com.evvaro.meteogram;

public interface ValueListener {
    void onItemSelected(int valueCode);

    void onRangeChanged(int valueCode, int responseFromEdit);
}
