/*
 * Describes an alarm tied to a bus line, stop and direction, with an active flag, alarm time,
 * start and end times, repeat days and an id, all set through setters after the empty constructor.
 * writeToParcel and the private Parcel constructor move the fields in one fixed sequence, and
 * CREATOR exposes that constructor to the platform.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.BusStop;

public class AdvanceAlarm implements Parcelable {

  private boolean isActive;
  private int alarmTime;
  private String languageCode;
  private Line busLine;
  private BusStop busStop;
  private Device device;
  private int id;
  private DIRECTION_TYPE direction;
  private String startTime;
  private String endTime;
  private String repeatedDays;

  public AdvanceAlarm(){

  }

  public boolean getIsActive() {
    return isActive;
  }

  public void setIsActive(boolean isActive) {
    this.isActive = isActive;
  }

  public int getAlarmTime() {
    return alarmTime;
  }

  public void setAlarmTime(int alarmTime) {
    this.alarmTime = alarmTime;
  }

  public void setLanguageCode(String languageCode) {
    this.languageCode = languageCode;
  }

  public Line getBusLine() {
    return busLine;
  }

  public void setBusLine(Line busLine) {
    this.busLine = busLine;
  }

  public BusStop getBusStop() {
    return busStop;
  }

  public void setBusStop(BusStop busStop) {
    this.busStop = busStop;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public DIRECTION_TYPE getDirection() {
    return direction;
  }

  public void setDirection(DIRECTION_TYPE direction) {
    this.direction = direction;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getRepeatedDays() {
    return repeatedDays;
  }

  public void setRepeatedDays(String repeatedDays) {
    this.repeatedDays = repeatedDays;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {

    // Stores the flag as one byte, 1 for true and 0 for false.
    parcel.writeByte((byte) (this.isActive ? 1 : 0));
    parcel.writeInt(this.alarmTime);
    parcel.writeString(this.languageCode);
    parcel.writeParcelable(this.busLine, flags);
    // direction goes through DIRECTION_TYPE's own writeToParcel, which stores its ordinal.
    parcel.writeParcelable(this.direction, flags);
    parcel.writeParcelable(this.busStop, flags);
    parcel.writeString(this.startTime);
    parcel.writeString(this.endTime);
    parcel.writeString(this.repeatedDays);
    parcel.writeInt(this.id);

  }

  /**
   * Reads in the same sequence as writeToParcel: byte, int, string, three parcelables, three
   * strings, then the int id; any change to one side must be mirrored on the other.
   */
  private AdvanceAlarm(Parcel in) {
    // Any non-zero byte reads back as true.
    this.isActive = in.readByte() != 0;
    this.alarmTime = in.readInt();
    this.languageCode = in.readString();
    // Each class loader is passed so readParcelable can find the concrete class while unpacking.
    this.busLine = in.readParcelable(Line.class
        .getClassLoader());
    this.direction = in.readParcelable(DIRECTION_TYPE.class
        .getClassLoader());
    this.busStop = in.readParcelable(BusStop.class
        .getClassLoader());
    this.startTime = in.readString();
    this.endTime = in.readString();
    this.repeatedDays = in.readString();
    // id is written last, so it is read last.
    this.id= in.readInt();
  }

  /**
   * Lets the platform rebuild AdvanceAlarm objects and arrays from parcels.
   */
  public static final Parcelable.Creator<AdvanceAlarm> CREATOR =
      new Parcelable.Creator<AdvanceAlarm>() {
        public AdvanceAlarm createFromParcel(Parcel source) {
          return new AdvanceAlarm(source);
        }

        public AdvanceAlarm[] newArray(int size) {
          return new AdvanceAlarm[size];
        }
      };
}
