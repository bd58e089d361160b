/*
 * Forms the JSON body for a journey evaluation. It carries the lineCode, doorNo and stopCode
 * identifiers, a free-text description, time and image strings, and the ratings as UserJSRating
 * entries. Callers fill it through the setters, and Gson writes each field under its
 * @SerializedName key.
 */
package com.ralvanex.mobiett.models.newmodels.evulation;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EvaluationPost {

    /**
     * All scalar fields are Strings passed through unchanged. Nothing here formats or checks time
     * or image, so their format is whatever the caller sets.
     */
    @Expose
    @SerializedName(value = "guid")
    private String guid;
    @Expose
    @SerializedName(value = "description")
    private String description;
    @Expose
    @SerializedName(value = "lineCode")
    private String lineCode;
    @Expose
    @SerializedName(value = "doorNo")
    private String doorNo;
    @Expose
    @SerializedName(value = "stopCode")
    private String stopCode;
    @Expose
    @SerializedName(value = "time")
    private String time;
    /**
     * Starts null, so unless setUserJSRatings is called the key is left out under Gson's default
     * null handling. Each entry pairs a journeySurveyId with a userRatingValue.
     */
    @Expose
    @SerializedName(value = "userJSRatings")
    private List<UserJSRating> userJSRatings = null;
    @Expose
    @SerializedName(value = "image")
    private String image;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLineCode() {
        return lineCode;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public String getDoorNo() {
        return doorNo;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public String getStopCode() {
        return stopCode;
    }

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<UserJSRating> getUserJSRatings() {
        return userJSRatings;
    }

    /**
     * Stores the given list itself, so later changes the caller makes to that list also show in
     * the serialized body.
     */
    public void setUserJSRatings(List<UserJSRating> userJSRatings) {
        this.userJSRatings = userJSRatings;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
