/*
 * Maps a JSON object with busLineCode and announcement keys to two strings through Gson. Expose
 * includes both fields when Gson is set to handle only exposed fields.
 */
package com.ralvanex.mobiett.models.oldModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StopAnnouncement {
	@Expose @SerializedName(value = "busLineCode") private String busLineCode;
	@Expose @SerializedName(value = "announcement") private String announcement;

	public String getBusLineCode() {
		return busLineCode;
	}

	public void setBusLineCode(String busLineCode) {
		this.busLineCode = busLineCode;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}
}
