package com.ralvanex.mobiett.models.newmodels.PassengerWaiting;

import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * Outcome of a passenger waiting request.
 */
public class PassengerWaitingResponse {
    /**
     * Boxed Boolean, so it is null when not set. Writing if (getSuccess()) then throws
     * NullPointerException.
     */
    @JsonField
    @JsonKey(value = "success")
    private Boolean success;
    @JsonField
    @JsonKey(value = "message")
    private String message;
    @JsonField
    @JsonKey(value = "resultCode")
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
