package com.ralvanex.mobiett.models.newmodels.PassengerWaiting;

import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * Request body with setters only. Fields are written here and then serialized; nothing in this
 * class reads them back.
 */
public class PassengerWaitingPost {

    /**
     * The JSON key is "istanbulCartNo", and the field name must keep matching the key.
     */
    @JsonField
    @JsonKey(value = "istanbulCartNo")
    private String istanbulCartNo;

    @JsonField
    @JsonKey(value = "phoneNumber")
    private String phoneNumber;

    @JsonField
    @JsonKey(value = "location")
    private String location;

    @JsonField
    @JsonKey(value = "stopCode")
    private String stopCode;

    @JsonField
    @JsonKey(value = "doorNo")
    private String doorNo;

    @JsonField
    @JsonKey(value = "lineCode")
    private String lineCode;

    /**
     * Sent as given, with no check on its form.
     */
    @JsonField
    @JsonKey(value = "lang")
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
