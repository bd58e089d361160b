package com.ralvanex.mobiett.models.newmodels.How2Go;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.Nullable;
import unnamed.JsonField;
import unnamed.JsonKey;

/**
 * A stop or point entry shared by search results and path legs.
 */
public class How2GoStop implements Serializable {
    /**
     * No JsonField, so it is not read from JSON; it stays 0 until assigned in code.
     */
    public int stopType;
    @JsonField
    @JsonKey(value = "stopId")
    public String stopId;
    @JsonField
    @JsonKey(value = "stopName")
    public String stopName;
    @JsonField
    @JsonKey(value = "routeType")
    @Nullable
    public String routeType;
    @JsonField
    @JsonKey(value = "district")
    public String district;
    /**
     * Filled from the "point" key; starts empty, not null.
     */
    @JsonField
    @JsonKey(value = "point")
    public List<Double> points = new ArrayList<>();
}
