/*
 * Binder proxy that adds nothing to ProxyBase; its constructor forwards all three arguments
 * unchanged.
 */
package auth.status.ipc;

import android.os.IBinder;

import ipc.ProxyBase;

public final class ServiceProxy extends ProxyBase {
    public ServiceProxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }
}
