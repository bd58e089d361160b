/*
 * Holds one user's profile as mapped by Gson from JSON keys of the same names, together with
 * success, message and resultCode fields declared at the end of the class. The ten-argument
 * constructor sets the profile fields only; isActive, logged and the three reply fields are never
 * set here and come only from deserialization. Every field except device has a getter.
 */
package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.Device;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import androidx.annotation.Nullable;

public class UserProfile {

  @SerializedName(value = "guid") @Expose private String guid;
  @SerializedName(value = "name") @Expose private String name;
  @SerializedName(value = "surname") @Expose private String surname;
  @SerializedName(value = "email") @Expose private String email;
  @SerializedName(value = "gender") @Expose private String gender;
  @SerializedName(value = "phoneNumber") @Expose private String phoneNumber;
  @SerializedName(value = "birthDate") @Expose private String birthDate;
  @SerializedName(value = "district") @Expose @Nullable private DistrictModel district;
  @SerializedName(value = "istanbulCardNo") @Expose @Nullable private String istanbulCardNo;

  /**
   * Boxed Integer and Boolean types let a missing key stay null instead of defaulting to 0 or
   * false.
   */
  @SerializedName(value = "isActive") @Expose private Integer isActive;
  @SerializedName(value = "logged") @Expose private Boolean logged;
  @SerializedName(value = "device") @Expose private Device device;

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
   * Leaves every field null; Gson can use this no-argument constructor when building an instance
   * from JSON.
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
   * May return null, since district is optional.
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

  /**
   * Gson matches these by key, so placing them after the methods does not change how they are
   * read.
   */
  @SerializedName(value = "success") @Expose private Boolean success;
  @SerializedName(value = "message") @Expose private String message;
  @SerializedName(value = "resultCode") @Expose private String resultCode;
}
