/*
 * Holds a pair of version-update message strings and lets them travel between Android components
 * as a Parcelable; writeToParcel and the private Parcel constructor, reached through CREATOR, must
 * handle the same fields in the same order.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionMessages implements Parcelable {

    private String updateAvailableMessage;
    private String forceUpdateMessage;
    private LanguageCode languageCode;

    /**
     * Reads in exactly the order writeToParcel writes, update-available first and force-update
     * second; changing either side alone would swap the two messages. In the shown code only
     * CREATOR calls this constructor.
     */
    private VersionMessages(Parcel in) {
        updateAvailableMessage = in.readString();
        forceUpdateMessage = in.readString();
    }

    LanguageCode getLanguageCode() {
        return languageCode;
    }

    public String getForceUpdateMessage() {
        return forceUpdateMessage;
    }

    public String getUpdateAvailableMessage() {
        return updateAvailableMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updateAvailableMessage);
        dest.writeString(forceUpdateMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VersionMessages> CREATOR = new Creator<VersionMessages>() {
        @Override
        public VersionMessages createFromParcel(Parcel in) {
            return new VersionMessages(in);
        }

        @Override
        public VersionMessages[] newArray(int size) {
            return new VersionMessages[size];
        }
    };
}
