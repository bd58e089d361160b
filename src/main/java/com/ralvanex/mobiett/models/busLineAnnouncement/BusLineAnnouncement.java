/*
 * Gson model of a bus line announcement response: counts of critical-level and normal-level
 * announcements plus the list of announcement details. Each field is mapped to a JSON key of the
 * same name, and @Expose keeps it included when Gson is built to exclude fields without that
 * annotation.
 */
package com.ralvanex.mobiett.models.busLineAnnouncement;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BusLineAnnouncement {
    @Expose
    @SerializedName(value="criticalLevelCount")
    private Integer criticalLevelCount ;
    @Expose
    @SerializedName(value="normalLevelCount")
    private Integer normalLevelCount ;

    @Expose
    @SerializedName(value="busLineAnnouncements")
    private List<BusLineAnnouncementDetail> busLineAnnouncements  = null;


    public List<BusLineAnnouncementDetail> getBusLineAnnouncements() {
        return busLineAnnouncements;

    }

    public void setBusLineAnnouncements(List<BusLineAnnouncementDetail> busLineAnnouncements) {
        this.busLineAnnouncements = busLineAnnouncements;
    }

    public Integer getCriticalLevelCount() {
        return criticalLevelCount;
    }

    public void setCriticalLevelCount(Integer criticalLevelCount) {
        this.criticalLevelCount = criticalLevelCount;
    }

    public Integer getNormalLevelCount() {
        return normalLevelCount;
    }

    public void setNormalLevelCount(Integer normalLevelCount) {
        this.normalLevelCount = normalLevelCount;
    }

}
