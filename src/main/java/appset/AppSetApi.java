/*
 * Serves app set ID requests. The static API settings are registered once under "AppSet.API".
 * getAppSetIdTask first checks that the installed services meet the same minimum version that
 * AppSetClient.getMinApkVersion declares. If they do not, it returns a failed task without
 * contacting the service. Otherwise it builds a read request that needs APPSET_FEATURE and passes
 * it to doRead.
 */
package appset;

import apicall.LocationRequestBuilder;

import flags.PriorityFlags;

import app.core.ClientSettings;

import factory.ClientFactory;

import appsetid.AppSetInterface;
import appsetid.Features;

import common.Feature;
import common.PlayServicesConstants;

import api.GoogleApi;
import api.ApiException;
import api.LocationAccuracyMode;
import api.LocationOptionsRegistry;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import tasks.LocationTask;

import taskutil.Tasks;

public final class AppSetApi extends GoogleApi implements AppSetInterface {
    public static final ClientSettings API;
    public final Context context;
    public final PlayServicesConstants availability;

    static {
        PriorityFlags priorityFlags = new PriorityFlags(7);
        ClientFactory factory = new ClientFactory(3);
        ClientSettings clientSettings = new ClientSettings("AppSet.API", factory, priorityFlags);
        API = clientSettings;
    }

    @Override
    public final LocationTask getAppSetIdTask() {
        // Any nonzero result from the availability check means the call cannot be served. The task
        // then fails at once with an ApiException carrying status 17.
        if (availability.checkAvailability(context, 212800000) != 0) {
            return Tasks.forException(new ApiException(new Status(17, null, null, null)));
        }
        LocationRequestBuilder builder = new LocationRequestBuilder();
        builder.features = new Feature[]{Features.APPSET_FEATURE};
        builder.run = new PriorityFlags(this, 23);
        // autoResolve is false, so a missing or outdated service surfaces as a failure.
        builder.autoResolve = false;
        builder.featureCode = 27601;
        return doRead(0, builder.build());
    }

    public AppSetApi(Context context, PlayServicesConstants availability) {
        super(context, API, LocationOptionsRegistry.config, LocationAccuracyMode.DEFAULT);
        this.context = context;
        this.availability = availability;
    }
}
