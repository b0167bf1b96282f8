package app.actions;

import com.evvaro.meteogram.LocationItemHolder;

/**
 * Posted when a colour-scale row is bound: kind 10 clears the value field's "setting_up" tag once
 * the bound text has settled, so that from then on edits are saved.
 */
public final class DelayedAction implements Runnable {
    public final LocationItemHolder holder;
    public final int kind;

    public DelayedAction(LocationItemHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        holder.input.setTag(null);
    }
}
