/*
 * Builds the JSON body for a passenger-waiting request. The app fills it through write-only
 * setters, and Gson serializes the seven fields under their @SerializedName keys.
 */
package com.ralvanex.mobiett.models.newmodels.PassengerWaiting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassengerWaitingPost {

    /**
     * No getters exist, so the values can be read only in the serialized JSON. Under Gson's
     * default settings a field never set stays null and is left out of the output rather than
     * written as null.
     */
    @Expose
    @SerializedName(value = "istanbulCartNo")
    private String istanbulCartNo;

    @Expose
    @SerializedName(value = "phoneNumber")
    private String phoneNumber;

    @Expose
    @SerializedName(value = "location")
    private String location;

    @Expose
    @SerializedName(value = "stopCode")
    private String stopCode;

    @Expose
    @SerializedName(value = "doorNo")
    private String doorNo;

    @Expose
    @SerializedName(value = "lineCode")
    private String lineCode;

    @Expose
    @SerializedName(value = "lang")
    private String lang;

    public void setStopCode(String stopCode) {
        this.stopCode = stopCode;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLineCode(String lineCode) {
        this.lineCode = lineCode;
    }

    public void setDoorNo(String doorNo) {
        this.doorNo = doorNo;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIstanbulCartNo(String istanbulCartNo) {
        this.istanbulCartNo = istanbulCartNo;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
