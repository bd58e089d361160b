package com.ralvanex.mobiett.models.oldModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ralvanex.mobiett.models.modelswithcode.BusStop;

/**
 * One favourite of the user as the server keeps it. type is "busLine", "busStop" or a place type
 * (home, work or another place); a line favourite carries busLine, a stop favourite busStop, and a
 * place carries its name and its point in element as "lat;lon". The same keys make up the body
 * the app posts to add a favourite.
 */
public class Favorite {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("element")
    private String element;

    @Expose
    @SerializedName("busStop")
    private BusStop busStop;

    @Expose
    @SerializedName("busLine")
    private BusLine busLine;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getElement() {
        return element;
    }

    public BusStop getBusStop() {
        return busStop;
    }

    public BusLine getBusLine() {
        return busLine;
    }
}
