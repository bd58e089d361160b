/*
 * Two-value direction enum that Gson maps from the strings "ARRIVAL" and "DEPARTURE" and that is
 * parcelled as its ordinal.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public enum DIRECTION_TYPE implements Parcelable {

  @SerializedName(value = "ARRIVAL") ARRIVAL, @SerializedName(value = "DEPARTURE") DEPARTURE;

  public static final Parcelable.Creator<DIRECTION_TYPE> CREATOR =
      new Parcelable.Creator<DIRECTION_TYPE>() {
        @Override public DIRECTION_TYPE createFromParcel(Parcel in) {
          // Ordinal 0 reads back as ARRIVAL and any other value as DEPARTURE, so reordering or
          // adding constants would change what parcels decode to.
          return in.readInt() != 0 ? DEPARTURE : ARRIVAL;
        }

        @Override public DIRECTION_TYPE[] newArray(int size) {
          return new DIRECTION_TYPE[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(ordinal());
  }
}
