/*
 * Parcelable record of a node station on a line. It carries code, name, type, id, a list of
 * directions, city, coordinates, journey duration, garage and descriptive text. The private parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so both must change
 * together. getFormattedNameWithCode renders the code and name with the code colored, and
 * getCityCode defaults to IST without a city. Node does not override equals, so two nodes with the
 * same code are distinct objects for collections.
 */
package com.ralvanex.mobiett.models.modelswithcode;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ralvanex.mobiett.R;
import com.ralvanex.mobiett.models.oldModels.City;
import com.ralvanex.mobiett.models.oldModels.DIRECTION_TYPE;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

/**
 * It holds the node station data in it, including their IDs, their names,
 * station types or station positions.
 */
public class Node implements Parcelable {

    String code;
    String type;
    String name;
    String id;
    ArrayList<DIRECTION_TYPE> directions;
    String description;
    String garage;
    City city;
    int journeyDuration;
    String iconType;
    String directionDescription;
    double latitude;
    double longitude;
    String county;

    /**
     * Order: code, description, garage, journeyDuration, name, type, directions, city, iconType,
     * id, directionDescription, latitude, longitude, county. Reordering either side shifts strings
     * into the wrong fields without any error, because most of them are the same type.
     */
    private Node(Parcel in) {
        code = in.readString();
        description = in.readString();
        garage = in.readString();
        journeyDuration = in.readInt();
        name = in.readString();
        type = in.readString();
        directions = in.createTypedArrayList(DIRECTION_TYPE.CREATOR);
        city = in.readParcelable(City.class.getClassLoader());
        iconType = in.readString();
        id = in.readString();
        directionDescription = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        county = in.readString();
    }

    public String getCounty() {
        return county;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getIconType() {
        return iconType;
    }

    public String getId() {
        return id;
    }

    public ArrayList<DIRECTION_TYPE> getDirections() {
        return directions;
    }

    public City getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Boxes the primitive field, so the result is never null; a coordinate that was never set
     * comes back as 0.0.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public int getJourneyDuration() {
        return journeyDuration;
    }

    public String getGarage() {
        return garage;
    }

    public String getDirectionDescription() {
        return directionDescription;
    }

    public SpannableStringBuilder getFormattedNameWithCode(Context context) {
        // For code "34" and name "Kadikoy" this builds "34 Kadikoy", and the span below colors
        // only indexes 0 to 2, the "34".
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(code).append(" ").append(name);
        // code.length() throws NullPointerException if code is null. SPAN_INCLUSIVE_INCLUSIVE also
        // colors text later inserted at either edge of the code.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.nav_color)),
                0, code.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Returns IST when city is null, the same fallback BusStop uses.
     */
    public String getCityCode(){
        return city != null ? city.getCode() : "IST";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(description);
        dest.writeString(garage);
        dest.writeInt(journeyDuration);
        dest.writeString(name);
        dest.writeString(type);
        // writeTypedList writes the list's size, or a null marker, before the items; the
        // constructor's createTypedArrayList reads that back.
        dest.writeTypedList(directions);
        dest.writeParcelable(city, flags);
        dest.writeString(iconType);
        dest.writeString(id);
        dest.writeString(directionDescription);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(county);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Node> CREATOR = new Creator<Node>() {
        @Override
        public Node createFromParcel(Parcel in) {
            return new Node(in);
        }

        @Override
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
