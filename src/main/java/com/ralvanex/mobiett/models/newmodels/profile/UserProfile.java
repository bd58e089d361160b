package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.Device;

import unnamed.JsonExposed;
import unnamed.JsonKey;
import unnamed.Nullable;

/**
 * Profile fields plus the same success, message and resultCode status trio as the other replies,
 * declared at the end of the class.
 */
public class UserProfile {

  @JsonKey(value = "guid") @JsonExposed private String guid;
  @JsonKey(value = "name") @JsonExposed private String name;
  @JsonKey(value = "surname") @JsonExposed private String surname;
  @JsonKey(value = "email") @JsonExposed private String email;
  @JsonKey(value = "gender") @JsonExposed private String gender;
  @JsonKey(value = "phoneNumber") @JsonExposed private String phoneNumber;
  @JsonKey(value = "birthDate") @JsonExposed private String birthDate;
  @JsonKey(value = "district") @JsonExposed @Nullable private DistrictModel district;
  @JsonKey(value = "istanbulCardNo") @JsonExposed @Nullable private String istanbulCardNo;

  /**
   * isActive is an Integer, not a Boolean, and may be null; logged is a nullable Boolean.
   */
  @JsonKey(value = "isActive") @JsonExposed private Integer isActive;
  @JsonKey(value = "logged") @JsonExposed private Boolean logged;
  @JsonKey(value = "device") @JsonExposed private Device device;

  /**
   * Fills every profile field except isActive and logged, which stay null along with the status
   * fields.
   */
  public UserProfile(String guid, String name, String surname, String email,
      String gender, String phoneNumber, String birthDate, Device device,
      @Nullable DistrictModel district, @Nullable String istanbulCardNo) {

    this.guid = guid;
    this.name = name;
    this.surname = surname;
    this.email = email;
    this.gender = gender;
    this.phoneNumber = phoneNumber;
    this.birthDate = birthDate;
    this.device = device;
    this.district = district;
    this.istanbulCardNo = istanbulCardNo;
  }

  /**
   * Leaves every field null.
   */
  public UserProfile() {}

  public String getGuid() {
    return guid;
  }

  public String getName() {
    return name;
  }

  public String getSurname() {
    return surname;
  }

  public String getEmail() {
    return email;
  }

  public String getGender() {
    return gender;
  }

  public String getBirthDate() {
    return birthDate;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * May return null, since district is nullable.
   */
  public DistrictModel getDistrict() {
    return district;
  }

  public String getIstanbulCardNo() {
    return istanbulCardNo;
  }

  public Integer getIsActive() {
    return isActive;
  }

  public Boolean getLogged() {
    return logged;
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

  @JsonKey(value = "success") @JsonExposed private Boolean success;
  @JsonKey(value = "message") @JsonExposed private String message;
  @JsonKey(value = "resultCode") @JsonExposed private String resultCode;
}
