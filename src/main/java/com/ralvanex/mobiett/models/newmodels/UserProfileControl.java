/*
 * Reads only the success flag of a reply. Because the field is primitive, a missing or null key
 * gives false.
 */
package com.ralvanex.mobiett.models.newmodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserProfileControl {
    @Expose
    @SerializedName(value = "success")
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
