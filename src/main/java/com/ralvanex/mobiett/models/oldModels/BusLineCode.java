/*
 * Holds a line's code, description, journey duration, name and type as strings and carries them as
 * a Parcelable. The only constructor is private and reads a Parcel, so instances come from
 * CREATOR.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

public class BusLineCode implements Parcelable {

  private BusLineCode(Parcel parcel) {

    // Reads the five strings in the order writeToParcel writes them.
    code = parcel.readString();
    description = parcel.readString();
    journeyDuration = parcel.readString();
    name = parcel.readString();
    type = parcel.readString();
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }

  public String getJourneyDuration() {
    return journeyDuration;
  }

  public String getType() {
    return type;
  }

  public String code;
  public String description;
  /**
   * journeyDuration is a String here, unlike BusLine where it is an int, and is the only private
   * field.
   */
  private String journeyDuration;
  public String name;
  public String type;

  public static final Parcelable.Creator<BusLineCode> CREATOR =
      new Parcelable.Creator<BusLineCode>() {
        public BusLineCode createFromParcel(Parcel source) {
          return new BusLineCode(source);
        }

        public BusLineCode[] newArray(int size) {
          return new BusLineCode[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.code);
    dest.writeString(this.description);
    dest.writeString(this.journeyDuration);
    dest.writeString(this.name);
    dest.writeString(this.type);
  }
}
