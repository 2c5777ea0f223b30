/*
 * Stand-in for AKPlacePicker's AddressData (com.app.akplacepicker.models), written from this app's
 * caller (SearchByLocationActivity): the picker's result, returned as the Parcelable extra
 * "ADDRESS_INTENT"; getAddressList() gives the android.location.Address list Geocoder found for
 * the picked position.
 */
package com.app.akplacepicker.models;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AddressData implements Parcelable {

    private final List<Address> addressList;

    public AddressData(List<Address> addressList) {
        this.addressList = new ArrayList<>(addressList);
    }

    public List<Address> getAddressList() {
        return addressList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(addressList);
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            return new AddressData(in.createTypedArrayList(Address.CREATOR));
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
