package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.Device;

import unnamed.JsonExposed;
import unnamed.JsonKey;
import unnamed.Nullable;

/**
 * Serves as both request and reply. The constructor fills phoneNumber, smsCode, device and guid,
 * and leaves success, message, resultCode and userProfile null.
 */
public class PhoneAndSmsCodeModel {

  @JsonKey(value = "phoneNumber") @JsonExposed private String phoneNumber;
  @JsonKey(value = "smsCode") @JsonExposed private String smsCode;
  @JsonKey(value = "guid") @JsonExposed @Nullable private String guid;
  @JsonKey(value = "device") @JsonExposed @Nullable private Device device;

  @JsonKey(value = "success") @JsonExposed private Boolean success;

  @JsonKey(value = "message") @JsonExposed private String message;

  @JsonKey(value = "resultCode") @JsonExposed private String resultCode;
  @JsonKey(value = "userProfile") @JsonExposed private UserProfile userProfile;

  public PhoneAndSmsCodeModel(String phoneNumber, String smsCode,
      Device device, @Nullable String guid) {

    this.phoneNumber = phoneNumber;
    this.smsCode = smsCode;
    this.guid = guid;
    this.device = device;

  }

  /**
   * Boolean, so it may be null; unboxing a null throws.
   */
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
