/*
 * Describes a transit line with code, name, directions, city and extra details, and moves between
 * components as a Parcelable. Fields are set either by the full constructor or by the private
 * Parcel constructor, which reads in writeToParcel's order rather than declaration order. Only
 * tariff has a setter. getFormattedNameWithCode builds display text with the code coloured, and
 * getCityCode falls back to a fixed code when no city is set.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ralvanex.mobiett.R;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class BusLine implements Parcelable {
  public String description;
  public String code;
  public String name;
  private int jouneyDuration;
  public ArrayList<DIRECTION_TYPE> directions;
  public City city;
  public String iconType;
  public String id;
  private String type;
  private String garage;
  private String doorNo;
  private String tariff;

  public String getTariff() {
    return tariff;
  }

  public void setTariff(String tariff) {
    this.tariff = tariff;
  }

  public BusLine() {

  }

  /**
   * Stores all values as given; parameter order differs from field order, so callers must follow
   * this signature.
   */
  public BusLine(String description, String code, String name, ArrayList<DIRECTION_TYPE> directions,
      City city, String iconType, String id, String garage, int jouneyDuration, String type,
      String doorNo, String tariff) {
    this.description = description;
    this.code = code;
    this.name = name;
    this.directions = directions;
    this.city = city;
    this.iconType = iconType;
    this.id = id;
    this.garage = garage;
    this.jouneyDuration = jouneyDuration;
    this.type = type;
    this.doorNo=doorNo;
    this.tariff=tariff;
  }

  /**
   * Reads description, doorNo and garage first, then the rest, matching writeToParcel; the
   * directions list is rebuilt with DIRECTION_TYPE.CREATOR.
   */
  private BusLine(Parcel parcel) {
    description = parcel.readString();
    doorNo = parcel.readString();
    garage = parcel.readString();
    code = parcel.readString();
    name = parcel.readString();
    jouneyDuration = parcel.readInt();
    directions = parcel.createTypedArrayList(DIRECTION_TYPE.CREATOR);
    city = parcel.readParcelable(City.class.getClassLoader());
    iconType = parcel.readString();
    id = parcel.readString();
    type = parcel.readString();
    tariff = parcel.readString();
  }

  public String getType() {
    return type;
  }

  public ArrayList<DIRECTION_TYPE> getDirections() {
    return directions;
  }

  /**
   * Returns the city's code, or "IST" when city is null.
   */
  public String getCityCode() {
    return city!=null ? city.getCode() : "IST";
  }

  /**
   * Builds "code name" and colours only the code part; for code "34" and name "Main" the text is
   * "34 Main" and the span covers indices 0 to 2. code must be non-null, since its length sets the
   * span end. The span is inclusive at both ends, so text later inserted at either edge of the
   * code is coloured too.
   */
  public SpannableStringBuilder getFormattedNameWithCode(Context context) {
    SpannableStringBuilder sb = new SpannableStringBuilder(code).append(" ").append(name);
    sb.setSpan(
        new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nav_color)), 0,
        code.length(),
        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    return sb;
  }

  public City getCity() {
    return city;
  }

  public String getDoorNo() {
    return doorNo;
  }

  public int getJouneyDuration() {
    return jouneyDuration;
  }

  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getGarage() {
    return garage;
  }

  public String getIconType() {
    return iconType;
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public static final Parcelable.Creator<BusLine> CREATOR = new Parcelable.Creator<BusLine>() {
    public BusLine createFromParcel(Parcel source) {
      return new BusLine(source);
    }

    public BusLine[] newArray(int size) {
      return new BusLine[size];
    }
  };

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(description);
    dest.writeString(doorNo);
    dest.writeString(garage);
    dest.writeString(this.code);
    dest.writeString(this.name);
    dest.writeInt(this.jouneyDuration);
    dest.writeTypedList(directions);
    dest.writeParcelable(this.city, flags);
    dest.writeString(this.iconType);
    dest.writeString(this.id);
    dest.writeString(this.type);
    dest.writeString(this.tariff);

  }
}
