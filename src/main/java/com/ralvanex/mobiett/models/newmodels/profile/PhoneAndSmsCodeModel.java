/*
 * Serves as both outgoing values and reply: the constructor fills phoneNumber, smsCode, device and
 * guid, while success, message, resultCode and userProfile have getters but no setter, so only
 * deserialization fills them. All keys match the field names through SerializedName.
 */
package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.Device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Nullable;

public class PhoneAndSmsCodeModel {

  @SerializedName(value = "phoneNumber") @Expose private String phoneNumber;
  @SerializedName(value = "smsCode") @Expose private String smsCode;
  @SerializedName(value = "guid") @Expose @Nullable private String guid;
  @SerializedName(value = "device") @Expose @Nullable private Device device;

  @SerializedName(value = "success") @Expose private Boolean success;

  @SerializedName(value = "message") @Expose private String message;

  @SerializedName(value = "resultCode") @Expose private String resultCode;
  @SerializedName(value = "userProfile") @Expose private UserProfile userProfile;

  /**
   * Stores the arguments as given; guid may be null, and the reply fields stay null until
   * deserialization sets them.
   */
  public PhoneAndSmsCodeModel(String phoneNumber, String smsCode,
      Device device, @Nullable String guid) {

    this.phoneNumber = phoneNumber;
    this.smsCode = smsCode;
    this.guid = guid;
    this.device = device;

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

  public UserProfile getUserProfile(){
    return userProfile;
  }

}
