/*
 * Bundles one LiveBus with its list of BusStop objects so both pass through a single Parcelable.
 * The fields are set only by the private Parcel constructor, which CREATOR calls; the class has no
 * public constructor, setters or getters.
 */
package com.ralvanex.mobiett.models.newmodels.liveBusInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;
import com.ralvanex.mobiett.models.oldModels.LiveBus;

import java.util.ArrayList;

public class LiveBusInfo implements Parcelable {

  private ArrayList<BusStop> stops;
  private LiveBus bus;

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the bus first and the stops list second; the reader relies on that order.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.bus, flags);
    dest.writeTypedList(this.stops);
  }

  // Read in the same order as writeToParcel writes.
  private LiveBusInfo(Parcel in) {
    this.bus = in.readParcelable(LiveBus
        .class
        .getClassLoader());
    this.stops = in.createTypedArrayList(BusStop.CREATOR);
  }

  public static final Parcelable.Creator<LiveBusInfo> CREATOR =
      new Parcelable.Creator<LiveBusInfo>() {
        @Override public LiveBusInfo createFromParcel(Parcel source) {
          return new LiveBusInfo(source);
        }

        @Override public LiveBusInfo[] newArray(int size) {
          return new LiveBusInfo[size];
        }
      };
}
