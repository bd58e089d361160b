/*
 * Holds a direction and its description text, read only through getters.
 */
package com.ralvanex.mobiett.models.oldModels;

public class Description {

  private String direction;
  private String description;

  public String getDirection() {
    return direction;
  }

  public String getDescription() {
    return description;
  }
}
