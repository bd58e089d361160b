package com.ralvanex.mobiett.models.oldModels;

import unnamed.bjk;
import unnamed.bjm;

/**
 * Mutable pair of strings; unlike most models here it has setters for both fields.
 */
public class StopAnnouncement {
	@bjk @bjm(a = "busLineCode") private String busLineCode;
	@bjk @bjm(a = "announcement") private String announcement;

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
