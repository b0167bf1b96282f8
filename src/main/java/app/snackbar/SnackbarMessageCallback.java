/*
 * Handles Handler messages for snackbar records. A what-0 message whose record is still the
 * current or next one gets deliverMessage(record, 2) under the shared lock, while stale records
 * are consumed without action.
 */
package app.snackbar;

import app.core.TaskHandler;

import android.os.Handler;
import android.os.Message;

public final class SnackbarMessageCallback implements Handler.Callback {
    public final TaskHandler manager;

    public SnackbarMessageCallback(TaskHandler manager) {
        this.manager = manager;
    }

    @Override
    public final boolean handleMessage(Message message) {
        // Returning false lets the Handler process any other message type itself.
        if (message.what != 0) {
            return false;
        }
        TaskHandler taskHandler = this.manager;
        SnackbarRecord record = (SnackbarRecord) message.obj;
        Object target = taskHandler.target;
        synchronized (target) {
            if ((SnackbarRecord) taskHandler.params != record && (SnackbarRecord) taskHandler.body != record) {
                return true;
            }
            taskHandler.deliverMessage(record, 2);
            return true;
        }
    }
}
