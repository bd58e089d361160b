package com.ralvanex.mobiett.models.busLineAnnouncement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One announcement of a line. level "3" marks a warning that pops up when the line opens.
 */
public class BusLineAnnouncementDetail {

    @Expose
    @SerializedName("announcement")
    private String announcement;

    @Expose
    @SerializedName("level")
    private String level;

    public String getAnnouncement() {
        return announcement;
    }

    public String getLevel() {
        return level;
    }
}
