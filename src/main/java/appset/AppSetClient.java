/*
 * Describes how to bind to the remote app set service: its start action, interface descriptor,
 * required features and minimum service version. asInterface turns the bound IBinder into the
 * service interface the rest of the client calls through.
 */
package appset;

import api.ConnectionCallbacks;
import api.ConnectionFailedListener;

import chart.BaseGmsClient;
import app.chart.ChartSettingsProvider;

import appsetid.Features;

import common.Feature;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class AppSetClient extends BaseGmsClient {
    @Override
    public final int getMinApkVersion() {
        return 212800000;
    }

    @Override
    public final IInterface asInterface(IBinder iBinder) {
        // A null binder, for example after a failed bind, yields no interface.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // A same-process binder already implements the interface and is reused; any other binder
        // gets wrapped in a new AppSetService proxy.
        return queryLocalInterface instanceof AppSetService ? (AppSetService) queryLocalInterface : new AppSetService(iBinder);
    }

    @Override
    public final Feature[] getFeatures() {
        return Features.FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override
    public final boolean requiresGooglePlayServices() {
        // Returning true makes Google Play services a hard requirement for this client.
        return true;
    }

    public AppSetClient(Context context, Looper looper, int i, ChartSettingsProvider chartSettingsProvider, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, i, chartSettingsProvider, connectionCallbacks, onConnectionFailedListener);
    }
}
