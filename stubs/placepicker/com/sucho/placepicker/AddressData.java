/*
 * Carries a position and its addresses through a Parcel; CREATOR reads latitude, longitude and the
 * address list in writeToParcel's order.
 */
package com.sucho.placepicker;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the map place picker library's result: a position and its geocoded addresses. */
public class AddressData implements Parcelable {
    public final double latitude;
    public final double longitude;
    public final List<Address> addressList;

    public AddressData(double latitude, double longitude, List<Address> addressList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressList = addressList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(addressList);
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            ArrayList<Address> list = new ArrayList<>();
            in.readTypedList(list, Address.CREATOR);
            return new AddressData(latitude, longitude, list);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
