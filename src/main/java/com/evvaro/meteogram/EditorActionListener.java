/*
 * Clears focus from the wrapped field's inner edit text when the keyboard's Done action fires. Any
 * other action id changes nothing, and the event is never consumed.
 */
package com.evvaro.meteogram;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class EditorActionListener implements TextView.OnEditorActionListener {

    public final CompoundEditText editText;

    public EditorActionListener(CompoundEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only actionId is checked. The KeyEvent argument is not read and may be null for editor
        // actions.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            editText.editText.clearFocus();
        }
        return false; // leave the default handling in place
    }
}
