/*
 * Holds a language code, description and id with getters only; nothing in the class assigns the
 * fields, and getLaguageCode returns languageCode.
 */
package com.ralvanex.mobiett.models.oldModels;

public class AdvertisementMessages {

  private String languageCode;
  private String description;
  private String id;

  public String getLaguageCode() {
    return languageCode;
  }

  public String getDescription() {
    return description;
  }

  public String getId() {
    return id;
  }

}
