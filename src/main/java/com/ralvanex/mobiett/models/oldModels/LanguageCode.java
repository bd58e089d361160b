/*
 * Lists the app's three languages, maps the current locale to one of them, and parcels a language
 * as its ordinal. Gson reads and writes the constants as "tr", "en" and "ar".
 */
package com.ralvanex.mobiett.models.oldModels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.LocaleManager;
import com.google.gson.annotations.SerializedName;

public enum LanguageCode implements Parcelable {
	@SerializedName(value = "tr") TURKISH, @SerializedName(value = "en") ENGLISH, @SerializedName(value = "ar") ARABIC;

	public static final Creator<LanguageCode> CREATOR = new Creator<LanguageCode>() {
		@Override
		public LanguageCode createFromParcel(Parcel source) {
			// The int is the ordinal written by writeToParcel: 0 is TURKISH, 1 is ENGLISH and 2 is
			// ARABIC. Any other value also gives TURKISH.
			int id = source.readInt();
			switch (id) {
			case 1:
				return LanguageCode.ENGLISH;
			case 2:
				return LanguageCode.ARABIC;
			}
			return LanguageCode.TURKISH;
		}

		@Override
		public LanguageCode[] newArray(int size) {
			return new LanguageCode[size];
		}
	};

	/**
	 * The comparison ignores case, so "EN" gives ENGLISH. Any other language, such as "de", gives
	 * TURKISH.
	 */
	public static LanguageCode getDefault(Context context) {
		String lang = LocaleManager.getLocale(context).getLanguage();
		if ("ar".equalsIgnoreCase(lang))
			return ARABIC;
		if ("en".equalsIgnoreCase(lang))
			return ENGLISH;
		return TURKISH;// else turkish : )
	}

	public static String getDefaults(Context context) {
		return LocaleManager.getLocale(context).getLanguage();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ordinal());
	}
}
