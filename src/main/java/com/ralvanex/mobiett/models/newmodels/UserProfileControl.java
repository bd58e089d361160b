package com.ralvanex.mobiett.models.newmodels;

import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * Response holding one flag read from the "success" key.
 */
public class UserProfileControl {
    /**
     * Primitive boolean, so it is never null and reads false until set.
     */
    @JsonField
    @JsonKey(value = "success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
