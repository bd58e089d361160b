/*
 * Groups a BusLine with its list of descriptions and its list of LineSchedules. It has no setters
 * and offers them only through getters.
 */
package com.ralvanex.mobiett.models.oldModels;

import java.util.ArrayList;

public class Time_Table {
	private                     BusLine                   busLine;

	private                     ArrayList<Description>    descriptions;
	private                     ArrayList<LineSchedules>  lineSchedules;

	public ArrayList<Description> getDescriptions() {
		return descriptions;
	}

	public ArrayList<LineSchedules> getLineSchedules() {
		return lineSchedules;
	}

	public BusLine getBusLine() {
		return busLine;
	}
}
