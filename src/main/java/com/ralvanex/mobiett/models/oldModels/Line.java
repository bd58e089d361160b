/*
 * Describes a transit line: its code, name, descriptions, journey duration, city, the directions
 * it runs in, and one selected direction. Instances come from a Parcel through CREATOR. The
 * private constructor and writeToParcel must keep the same ten-field order, with the selected
 * direction last. getLineDirection chooses a default direction and keeps it, and
 * getFormattedNameWithCode builds display text with the code tinted.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralvanex.mobiett.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;

public class Line implements Parcelable {
	public static final Creator<Line> CREATOR = new Creator<Line>() {
		@Override
		public Line createFromParcel(Parcel in) {
			return new Line(in);
		}

		@Override
		public Line[] newArray(int size) {
			return new Line[size];
		}
	};
	/**
	 * The selected direction. It stays null until setLineDirection or getLineDirection fills it
	 * in.
	 */
	private DIRECTION_TYPE lineDirection;
	private String                 code;
	private String                 directionDescription;
	private String                 description;
	private int                    journeyDuration;
	private String                 name;
	private String                 type;
	private ArrayList<DIRECTION_TYPE> directions;
	private City                   city;
	private int                    id;

	private Line(Parcel in) {
		this.code = in.readString();
		this.directionDescription = in.readString();
		this.description = in.readString();
		this.journeyDuration = in.readInt();
		this.name = in.readString();
		this.type = in.readString();
		// createTypedArrayList rebuilds the list written by writeTypedList and uses
		// DIRECTION_TYPE.CREATOR for each item. A null list reads back as null.
		this.directions = in.createTypedArrayList(DIRECTION_TYPE.CREATOR);
		this.city = in.readParcelable(City.class.getClassLoader());
		this.id = in.readInt();
		this.lineDirection = in.readParcelable(DIRECTION_TYPE.class.getClassLoader());
	}

	public String getDirectionDescription() {
		return directionDescription;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public int getJourneyDuration() {
		return journeyDuration;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public ArrayList<DIRECTION_TYPE> getDirections() {
		return directions;
	}

	public City getCity() {
		return city;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCityCode() {

		// Falls back to "IST" when no City is attached.
		return city != null ? city.getCode() : "IST";
	}

	/**
	 * For code "A1" and name "Center" the text is "A1 Center", with the colour span over
	 * characters 0 to 2, which covers only the code. code must not be null, because its length
	 * sets where the span ends. SPAN_INCLUSIVE_INCLUSIVE means text inserted at either edge of the
	 * span also takes the colour.
	 */
	public SpannableStringBuilder getFormattedNameWithCode(Context context) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(code).append(" ").append(name);
		spannableStringBuilder.setSpan(
				new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nav_color)),
				0,
				code.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableStringBuilder;
	}

	@NonNull
	public DIRECTION_TYPE getLineDirection() {
		// When no direction is set, this uses the first entry of directions, or DEPARTURE when the
		// list is null or empty. The choice is stored in the field, so later calls and any later
		// parcel keep it.
		if (lineDirection == null) {
			lineDirection =
					getDirections() != null && getDirections().size() > 0 ? getDirections().get(0) : DIRECTION_TYPE.DEPARTURE;
		}
		return lineDirection;
	}

	public void setLineDirection(DIRECTION_TYPE lineDirection) {
		this.lineDirection = lineDirection;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.code);
		dest.writeString(this.directionDescription);
		dest.writeString(this.description);
		dest.writeInt(this.journeyDuration);
		dest.writeString(this.name);
		dest.writeString(this.type);
		dest.writeTypedList(this.directions);
		dest.writeParcelable(this.city, flags);
		dest.writeInt(this.id);
		dest.writeParcelable(this.lineDirection, flags);
	}
}
