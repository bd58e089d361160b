package com.ralvanex.mobiett.models.newmodels.infoPreference;

import unnamed.JsonExposed;
import unnamed.JsonKey;

/**
 * Carries only the response status. getSuccess returns a Boolean, so it can be null, and unboxing
 * a null throws.
 */
public class UserInfoPreferenceResponse {
    @JsonKey(value = "success") @JsonExposed private Boolean success;
    @JsonKey(value = "message") @JsonExposed private String message;
    @JsonKey(value = "resultCode") @JsonExposed private String resultCode;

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
