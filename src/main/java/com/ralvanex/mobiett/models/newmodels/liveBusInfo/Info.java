/*
 * Carries the text fields of one live bus report, filled by Gson from JSON keys of the same names
 * and able to move between Android components as a Parcelable. Every field is a nullable String
 * with a getter and no setter, so the object is read-only once built. writeToParcel and the
 * private Parcel constructor move the ten strings in one fixed order, and CREATOR hands that
 * constructor to the platform when it rebuilds an Info.
 */
package com.ralvanex.mobiett.models.newmodels.liveBusInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Nullable;

public class Info implements Parcelable {

  /**
   * Returns the same CREATOR instance declared below, for callers that want it through a method.
   */
  public static Creator<Info> getCREATOR() {
    return CREATOR;
  }

  /**
   * Any field may be null: JSON lacking the key leaves it unset, and the parcel path restores
   * nulls as nulls.
   */
  @SerializedName(value = "movementLocation") @Expose @Nullable private String movementLocation;
  @SerializedName(value = "stopMotionStartTime") @Expose @Nullable private String stopMotionStartTime;
  @SerializedName(value = "destinationLocation") @Expose @Nullable private String destinationLocation;
  @SerializedName(value = "service") @Expose @Nullable private String service;
  @SerializedName(value = "averageTime") @Expose @Nullable private String averageTime;
  @SerializedName(value = "lineSchedule") @Expose @Nullable private String lineSchedule;
  @SerializedName(value = "message") @Expose @Nullable private String message;
  @SerializedName(value = "doorNo") @Expose @Nullable private String doorNo;
  @SerializedName(value = "lastUpdatedDate") @Expose @Nullable private String lastUpdatedDate;
  @SerializedName(value = "expeditionTimeSign") @Expose @Nullable private String expeditionTimeSign;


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



  /**
   * Returns 0 because no field is a file descriptor.
   */
  @Override public int describeContents() {
    return 0;
  }

  /**
   * Writes the ten strings in declaration order; the Parcel constructor reads them back by
   * position, so adding, removing or reordering a field must change both methods together or
   * values land in the wrong fields.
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
   * Sets every field directly from its argument, in declaration order; no value is checked or
   * trimmed.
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
   * Rebuilds an Info by reading strings in exactly the order writeToParcel wrote them, e.g. the
   * third string read becomes destinationLocation.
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
   * Lets the platform recreate Info objects from a parcel and allocate arrays of them for typed
   * lists.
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
