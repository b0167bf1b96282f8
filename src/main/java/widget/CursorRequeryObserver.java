/*
 * Requeries a LocationInfo's cursor when its content changes, but only if autoRequery is enabled.
 * The requery result becomes the adapter's dataValid flag.
 */
package widget;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import popup.LocationInfo;

public final class CursorRequeryObserver extends ContentObserver {
    public final LocationInfo adapter;

    public CursorRequeryObserver(LocationInfo locationInfo) {
        // new Handler() binds to the constructing thread's Looper, so construction needs a thread
        // that has one.
        super(new Handler());
        this.adapter = locationInfo;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean z) {
        LocationInfo locationInfo = this.adapter;
        if (locationInfo.autoRequery) {
            Cursor cursor = locationInfo.cursor;
            // A missing or closed cursor cannot be requeried, so the change is dropped.
            if (cursor == null || cursor.isClosed()) {
                return;
            }
            // Cursor.requery returns false on failure, which marks the adapter's data invalid.
            locationInfo.dataValid = locationInfo.cursor.requery();
        }
    }
}
