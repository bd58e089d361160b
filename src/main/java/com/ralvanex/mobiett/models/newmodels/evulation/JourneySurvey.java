/*
 * Holds one survey question from EvaluationResponse.journeySurvey, with its id, text, date
 * strings, a door-number requirement flag and a userRatingValue the app can set. Its id and
 * userRatingValue match the two values a UserJSRating carries.
 */
package com.ralvanex.mobiett.models.newmodels.evulation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JourneySurvey {

    @Expose
    @SerializedName(value = "id")
    private String id;
    @Expose
    @SerializedName(value = "question")
    private String question;
    /**
     * startDate and endDate stay raw strings, and nothing here parses or compares them.
     */
    @Expose
    @SerializedName(value = "startDate")
    private String startDate;
    @Expose
    @SerializedName(value = "endDate")
    private String endDate;
    @Expose
    @SerializedName(value = "isDoorNoMust")
    private Boolean isDoorNoMust;
    /**
     * No @SerializedName, so Gson fills it only from a "userRatingValue" key; else it stays null until
     * setUserRatingValue is called.
     */
    private String userRatingValue;

    public String getUserRatingValue() {
        return userRatingValue;
    }

    public void setUserRatingValue(String userRatingValue) {
        this.userRatingValue = userRatingValue;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Boolean getIsDoorNoMust() {
        return isDoorNoMust;
    }

    public void setIsDoorNoMust(Boolean isDoorNoMust) {
        this.isDoorNoMust = isDoorNoMust;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
