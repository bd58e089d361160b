/*
 * Reads an evaluation reply: status fields, a guid, a door-number requirement flag and a list of
 * JourneySurvey entries. isSuccess decides the outcome from resultCode alone and ignores the
 * success flag.
 */
package com.ralvanex.mobiett.models.newmodels.evulation;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EvaluationResponse {

    @Expose
    @SerializedName(value = "userJSGuid")
    private String userJSGuid;
    @Expose
    @SerializedName(value = "success")
    private Boolean success;
    @Expose
    @SerializedName(value = "message")
    private String message;
    @Expose
    @SerializedName(value = "resultCode")
    private String resultCode;
    @Expose
    @SerializedName(value = "journeySurvey")
    private ArrayList<JourneySurvey> journeySurvey = null;
    @Expose
    @SerializedName(value = "isDoorNoMust")
    private Boolean isDoorNoMust;

    public String getUserJSGuid() {
        return userJSGuid;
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

    public ArrayList<JourneySurvey> getJourneySurvey() {
        return journeySurvey;
    }

    public void setJourneySurvey(ArrayList<JourneySurvey> journeySurvey) {
        this.journeySurvey = journeySurvey;
    }

    public Boolean getIsDoorNoMust() {
        return isDoorNoMust;
    }

    public void setIsDoorNoMust(Boolean isDoorNoMust) {
        this.isDoorNoMust = isDoorNoMust;
    }

    /**
     * Compares resultCode to code with case-sensitive equals. resultCode must be non-null: a
     * missing key leaves it null, and this call then throws NullPointerException.
     */
    public Boolean isSuccess(String code) {
        return resultCode.equals(code);
    }

    /**
     * Runs the same check against the fixed code SCC_200. A resultCode of SCC_200 gives true,
     * while scc_200 or SCC_201 give false.
     */
    public Boolean isSuccess() {
        return resultCode.equals("SCC_200");
    }
}
