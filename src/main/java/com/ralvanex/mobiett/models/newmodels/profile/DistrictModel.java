/*
 * Holds a district's name, id, code and city as read by Gson from JSON keys of the same names.
 */
package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.City;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DistrictModel {

  @SerializedName(value = "name") @Expose private String name;
  @SerializedName(value = "id") @Expose private String id;
  @SerializedName(value = "code") @Expose private String code;
  @SerializedName(value = "city") @Expose private City city;

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  /**
   * Sets only the id, leaving name, code and city null, so such an instance names a district by id
   * alone.
   */
  public DistrictModel(String id){
    this.id=id;
  }
}
