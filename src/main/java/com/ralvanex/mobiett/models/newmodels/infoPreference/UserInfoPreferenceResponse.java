/*
 * Holds the success flag, message and result code that Gson reads from JSON keys of the same
 * names; each field has a getter and no setter, so only deserialization fills them.
 */
package com.ralvanex.mobiett.models.newmodels.infoPreference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoPreferenceResponse {
    @SerializedName(value = "success") @Expose private Boolean success;
    @SerializedName(value = "message") @Expose private String message;
    @SerializedName(value = "resultCode") @Expose private String resultCode;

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
