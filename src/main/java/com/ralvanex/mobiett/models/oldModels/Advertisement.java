package com.ralvanex.mobiett.models.oldModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An advert: a side-menu entry (its title per language in advertisementMessages, its icon at
 * imageUrl) or the banner of the stop screen (its image at url). url is also where a tap leads.
 */
public class Advertisement {

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("advertisementMessages")
    private ArrayList<AdvertisementMessages> advertisementMessages;

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<AdvertisementMessages> getAdvertisementMessages() {
        return advertisementMessages;
    }
}
