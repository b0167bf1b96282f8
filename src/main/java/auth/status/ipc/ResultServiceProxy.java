/*
 * Typed ProxyBase wrapper declared as ResultCallbacks; its constructor passes the binder,
 * descriptor and int unchanged to ProxyBase.
 */
package auth.status.ipc;

import android.os.IBinder;

import ipc.ProxyBase;

public final class ResultServiceProxy extends ProxyBase implements ResultCallbacks {
    public ResultServiceProxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }
}
