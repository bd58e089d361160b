package com.ralvanex.mobiett.models.newmodels.liveBusInfo;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.JsonExposed;
import unnamed.JsonKey;
import unnamed.Nullable;

/**
 * Live bus details as ten nullable strings, parcelled one after another in declaration order.
 */
public class Info implements Parcelable {

  /**
   * Returns the same instance as the static CREATOR field below.
   */
  public static Creator<Info> getCREATOR() {
    return CREATOR;
  }

  @JsonKey(value = "movementLocation") @JsonExposed @Nullable private String movementLocation;
  @JsonKey(value = "stopMotionStartTime") @JsonExposed @Nullable private String stopMotionStartTime;
  @JsonKey(value = "destinationLocation") @JsonExposed @Nullable private String destinationLocation;
  @JsonKey(value = "service") @JsonExposed @Nullable private String service;
  @JsonKey(value = "averageTime") @JsonExposed @Nullable private String averageTime;
  @JsonKey(value = "lineSchedule") @JsonExposed @Nullable private String lineSchedule;
  @JsonKey(value = "message") @JsonExposed @Nullable private String message;
  @JsonKey(value = "doorNo") @JsonExposed @Nullable private String doorNo;
  @JsonKey(value = "lastUpdatedDate") @JsonExposed @Nullable private String lastUpdatedDate;
  @JsonKey(value = "expeditionTimeSign") @JsonExposed @Nullable private String expeditionTimeSign;


  @Nullable
  public String getMovementLocation() {
    return movementLocation;
  }

  @Nullable
  public String getStopMotionStartTime() {
    return stopMotionStartTime;
  }

  @Nullable
  public String getDestinationLocation() {
    return destinationLocation;
  }

  @Nullable
  public String getService() {
    return service;
  }

  @Nullable
  public String getAverageTime() {
    return averageTime;
  }

  @Nullable
  public String getLineSchedule() {
    return lineSchedule;
  }

  @Nullable
  public String getMessage() {
    return message;
  }

  @Nullable
  public String getDoorNo() {
    return doorNo;
  }

  @Nullable
  public String getLastUpdatedDate() {
    return lastUpdatedDate;
  }

  @Nullable
  public String getExpeditionTimeSign() {
    return expeditionTimeSign;
  }



  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the ten strings in a fixed order. writeString accepts null, so absent values come back
   * as null after the round trip. A new field must be added here and in Info(Parcel) at the same
   * position.
   */
  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.movementLocation);
    dest.writeString(this.stopMotionStartTime);
    dest.writeString(this.destinationLocation);
    dest.writeString(this.service);
    dest.writeString(this.averageTime);
    dest.writeString(this.lineSchedule);
    dest.writeString(this.message);
    dest.writeString(this.doorNo);
    dest.writeString(this.lastUpdatedDate);
    dest.writeString(this.expeditionTimeSign);
  }

  /**
   * Takes all ten values in field order; any of them may be null.
   */
  public Info(@Nullable String movementLocation, @Nullable String stopMotionStartTime,
      @Nullable String destinationLocation, @Nullable String service, @Nullable String averageTime,
      @Nullable String lineSchedule, @Nullable String message, @Nullable String doorNo,
      @Nullable String lastUpdatedDate, @Nullable String expeditionTimeSign) {
    this.movementLocation = movementLocation;
    this.stopMotionStartTime = stopMotionStartTime;
    this.destinationLocation = destinationLocation;
    this.service = service;
    this.averageTime = averageTime;
    this.lineSchedule = lineSchedule;
    this.message = message;
    this.doorNo = doorNo;
    this.lastUpdatedDate = lastUpdatedDate;
    this.expeditionTimeSign = expeditionTimeSign;

  }

  /**
   * Reads in exactly the order writeToParcel writes. A mismatch shifts every later field into the
   * wrong slot.
   */
  private Info(Parcel in) {
    this.movementLocation = in.readString();
    this.stopMotionStartTime = in.readString();
    this.destinationLocation = in.readString();
    this.service = in.readString();
    this.averageTime = in.readString();
    this.lineSchedule = in.readString();
    this.message = in.readString();
    this.doorNo = in.readString();
    this.lastUpdatedDate = in.readString();
    this.expeditionTimeSign = in.readString();
  }

  /**
   * Rebuilds instances only through the private Parcel constructor.
   */
  public static final Creator<Info> CREATOR = new Creator<Info>() {
    @Override public Info createFromParcel(Parcel source) {
      return new Info(source);
    }

    @Override public Info[] newArray(int size) {
      return new Info[size];
    }
  };
}
