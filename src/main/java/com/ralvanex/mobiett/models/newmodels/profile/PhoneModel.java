package com.ralvanex.mobiett.models.newmodels.profile;

import unnamed.JsonExposed;
import unnamed.JsonKey;
import unnamed.Nullable;

/**
 * Request with phoneNumber and an optional guid. The constructor leaves success, message and
 * resultCode null, so getSuccess may return a null Boolean.
 */
public class PhoneModel {

  @JsonKey(value = "phoneNumber") @JsonExposed private String phoneNumber;
  @JsonKey(value = "guid") @JsonExposed @Nullable private String guid;


  @JsonKey(value = "success") @JsonExposed private Boolean success;
  @JsonKey(value = "message") @JsonExposed private String message;
  @JsonKey(value = "resultCode") @JsonExposed private String resultCode;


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
