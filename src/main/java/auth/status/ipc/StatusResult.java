/*
 * Parcelable wrapper that carries one Status as a Result, so a Status can be written into a
 * Parcel. writeToParcel emits a single field, number 1, between an opened and a closed header.
 */
package auth.status.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import api.Result;
import common.RoomCursorUtil;
import parcel.SafeParcelable;

public final class StatusResult extends SafeParcelable implements Result {
    public static final Parcelable.Creator<StatusResult> CREATOR = new StatusCreator(4);
    public final Status status;

    public StatusResult(Status status) {
        this.status = status;
    }

    @Override // api.Result
    public final Status getStatus() {
        return this.status;
    }

    @Override // parcel.SafeParcelable, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginHeader = RoomCursorUtil.beginHeader(parcel, 20293);
        RoomCursorUtil.writeParcelable(parcel, 1, this.status, i);
        // finishHeader must come after every field write, because it closes the block that
        // beginHeader opened.
        RoomCursorUtil.finishHeader(parcel, beginHeader);
    }
}
