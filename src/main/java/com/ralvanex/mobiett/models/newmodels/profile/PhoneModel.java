/*
 * Pairs a phone number and optional guid set by the constructor with success, message and
 * resultCode fields that have only getters, so one class holds both the outgoing values and the
 * reply.
 */
package com.ralvanex.mobiett.models.newmodels.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Nullable;

public class PhoneModel {

  @SerializedName(value = "phoneNumber") @Expose private String phoneNumber;
  @SerializedName(value = "guid") @Expose @Nullable private String guid;


  @SerializedName(value = "success") @Expose private Boolean success;
  @SerializedName(value = "message") @Expose private String message;
  @SerializedName(value = "resultCode") @Expose private String resultCode;


  /**
   * guid may be null; the reply fields start null.
   */
  public PhoneModel(String phoneNumber, @Nullable String guid) {
    this.phoneNumber = phoneNumber;
    this.guid = guid;
  }

  public Boolean getSuccess() {
    return success;
  }

  public String getMessage() {
    return message;
  }

  public String getResultCode() {
    return resultCode;
  }

}
