/*
 * Reads the success, message and resultCode fields of a passenger-waiting reply through read-only
 * getters.
 */
package com.ralvanex.mobiett.models.newmodels.PassengerWaiting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassengerWaitingResponse {
    /**
     * This is a boxed Boolean, so getSuccess returns null when the key is missing, and unboxing it
     * in a condition then throws NullPointerException.
     */
    @Expose
    @SerializedName(value = "success")
    private Boolean success;
    @Expose
    @SerializedName(value = "message")
    private String message;
    @Expose
    @SerializedName(value = "resultCode")
    private String resultCode;


    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getResultCode() {
        return resultCode;
    }

}
