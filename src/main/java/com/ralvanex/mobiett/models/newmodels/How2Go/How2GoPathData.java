package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.List;

import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * One leg of a route. Serializable, so every element type in its lists must be Serializable too.
 */
public class How2GoPathData implements Serializable {

    @JsonField
    @JsonKey(value = "lineId")
    public String lineId;
    @JsonField
    @JsonKey(value = "lineName")
    public String lineName;
    /**
     * Lists here start null, not empty; check before iterating.
     */
    @JsonField
    @JsonKey(value = "alternateLineId")
    public List<String> alternateLineId = null;
    @JsonField
    @JsonKey(value = "routeId")
    public String routeId;
    @JsonField
    @JsonKey(value = "directionName")
    public String directionName;
    @JsonField
    @JsonKey(value = "type")
    public String type;
    /**
     * Boxed Long and Integer can be null, unlike the primitive times in How2GoRouteData; unboxing
     * a missing value throws NullPointerException.
     */
    @JsonField
    @JsonKey(value = "arrivalTime")
    public Long arrivalTime;
    @JsonField
    @JsonKey(value = "departureTime")
    public Long departureTime;
    @JsonField
    @JsonKey(value = "walkDistance")
    public Integer walkDistance;
    @JsonField
    @JsonKey(value = "stops")
    public List<How2GoStop> stops = null;
    @JsonField
    @JsonKey(value = "sections")
    public List<How2GoSectionData> sections = null;

}
