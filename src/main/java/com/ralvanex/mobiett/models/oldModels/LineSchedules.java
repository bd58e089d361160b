/*
 * Holds one timetable entry for a line: day type, direction, time, a mark code, and whether it is
 * a public bus. It has no constructor arguments or setters, so every field is read-only here.
 */
package com.ralvanex.mobiett.models.oldModels;

public class LineSchedules {
	private                     String    dayType;
	private                     String    direction;
	private                     String    time;
	private                     String    markCode;
	private                     boolean   isPublicBus;

	public String getDayType() {
		return dayType;
	}

	public String getDirection() {
		return direction;
	}

	public String getTime() {
		return time;
	}

	public String getMarkCode() {
		return markCode;
	}

	public boolean isPublicBus() {
		return isPublicBus;
	}
}
