/*
 * Pairs a journeySurveyId with a userRatingValue as one entry of EvaluationPost.userJSRatings.
 */
package com.ralvanex.mobiett.models.newmodels.evulation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserJSRating {
    @Expose
    @SerializedName(value = "journeySurveyId")
    private String journeySurveyId;

    @Expose
    @SerializedName(value = "userRatingValue")
    private String userRatingValue;

    /**
     * Takes the rating first and the survey id second, the reverse of the field order, so swapped
     * arguments send the id as the rating. With no no-argument constructor, Gson creates instances
     * without running this constructor when parsing.
     */
    public UserJSRating(String userRatingValue, String journeySurveyId) {
        this.userRatingValue = userRatingValue;
        this.journeySurveyId = journeySurveyId;
    }

    public String getUserRatingValue() {
        return userRatingValue;
    }

    public void setUserRatingValue(String userRatingValue) {
        this.userRatingValue = userRatingValue;
    }

    public String getJourneySurveyId() {
        return journeySurveyId;
    }

    public void setJourneySurveyId(String journeySurveyId) {
        this.journeySurveyId = journeySurveyId;
    }

}
