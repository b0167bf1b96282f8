/*
 * Receives the app set service's reply as a Binder transaction. It reads an optional Status and an
 * optional AppSetIdParcel from the parcel. It then passes both, with the parcel converted to an
 * AppSetIdInfo, to RoomCursorUtil.deliverResult together with the RequestCallback supplied at
 * construction. Registering the descriptor in the constructor lets queryLocalInterface find this
 * object in-process.
 */
package appset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import appsetid.AppSetIdInfo;
import appsetid.AppSetIdParcel;

import com.google.android.gms.common.api.Status;

import tasks.RequestCallback;

import util.RoomCursorUtil;

public final class AppSetIdCallbackStub extends Binder implements IInterface {
    public final RequestCallback callback;

    public AppSetIdCallbackStub(RequestCallback requestCallback) {
        super();
        this.callback = requestCallback;
        attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes up to 16777215 (Binder.LAST_CALL_TRANSACTION) are application calls and must carry
        // this interface's token. Higher codes are offered to Binder's own handling first.
        if (i <= 16777215) {
            parcel.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(i, parcel, parcel2, i2)) {
            return true;
        }
        // Only transaction 1 is understood; any other code is reported as unhandled.
        if (i != 1) {
            return false;
        }
        // transaction 1 carries an optional status followed by an optional app set id
        Parcelable.Creator<Status> statusCreator = Status.CREATOR;
        int initToken = ParcelHelper.initToken;
        // Each object is preceded by an int flag, and 0 means null. The reads must follow the
        // sender's write order, status first and then the id.
        Status status = parcel.readInt() == 0 ? null : statusCreator.createFromParcel(parcel);
        Parcelable.Creator<AppSetIdParcel> parcelCreator = AppSetIdParcel.CREATOR;
        AppSetIdParcel appSetIdParcel = parcel.readInt() == 0 ? null : parcelCreator.createFromParcel(parcel);
        // A missing id parcel is delivered as a null result, so the callback must cope with a null
        // value alongside the status.
        RoomCursorUtil.deliverResult(status, appSetIdParcel != null ? new AppSetIdInfo(appSetIdParcel.id, appSetIdParcel.scope) : null, this.callback);
        return true;
    }
}
