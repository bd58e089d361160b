package com.ralvanex.mobiett.models.newmodels.profile;

import com.ralvanex.mobiett.models.oldModels.City;

import unnamed.JsonExposed;
import unnamed.JsonKey;

public class DistrictModel {

  @JsonKey(value = "name") @JsonExposed private String name;
  @JsonKey(value = "id") @JsonExposed private String id;
  @JsonKey(value = "code") @JsonExposed private String code;
  @JsonKey(value = "city") @JsonExposed private City city;

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  /**
   * Sets only id; name, code and city stay null on objects built this way.
   */
  public DistrictModel(String id){
    this.id=id;
  }
}
