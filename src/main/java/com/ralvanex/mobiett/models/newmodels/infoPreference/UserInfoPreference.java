package com.ralvanex.mobiett.models.newmodels.infoPreference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user's choice for one kind of information message: value 1 means the user wants it, 0
 * that he does not. The same object is sent back to change the choice.
 */
public class UserInfoPreference {

    @Expose
    @SerializedName("infoPreference")
    private InfoPreference infoPreference;

    @Expose
    @SerializedName("value")
    private int value;

    public InfoPreference getInfoPreference() {
        return infoPreference;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * The kind of information message, named for the user.
     */
    public static class InfoPreference {

        @Expose
        @SerializedName("id")
        private Integer id;

        @Expose
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
