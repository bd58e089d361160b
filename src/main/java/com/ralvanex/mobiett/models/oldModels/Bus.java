/*
 * Groups one BusStop, a list of property strings and a list of LiveBus objects, passed between
 * components as a Parcelable. Instances come only from parcels, since the one constructor takes a
 * Parcel.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;

import java.util.ArrayList;

public class Bus implements Parcelable {

  private BusStop stop;
  private ArrayList<String> properties;
  private ArrayList<LiveBus> buses;

  /**
   * Reads stop, properties and buses in the order writeToParcel writes them; the buses list is
   * rebuilt element by element with LiveBus.CREATOR.
   */
  protected Bus(Parcel in) {
    stop = in.readParcelable(BusStop.class.getClassLoader());
    properties = in.createStringArrayList();
    buses = in.createTypedArrayList(LiveBus.CREATOR);
  }

  public ArrayList<LiveBus> getBuses() {
    return buses;
  }

  public ArrayList<String> getProperties() {
    return properties;
  }

  public BusStop getBusStop() {
    return stop;
  }

  public static final Creator<Bus> CREATOR = new Creator<Bus>() {
    @Override public Bus createFromParcel(Parcel in) {
      return new Bus(in);
    }

    @Override public Bus[] newArray(int size) {
      return new Bus[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.stop, flags);
    dest.writeStringList(this.properties);
    dest.writeTypedList(this.buses);
  }
}
