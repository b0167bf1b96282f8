/*
 * Binder callback interface that receives a StatusResult and, separately, a completion signal.
 */
package auth.status.ipc;

import android.os.IInterface;

public interface ResultCallbacks extends IInterface {
    void deliverResult(StatusResult statusResult);

    void onComplete();
}
