/*
 * Pairs a type string with a Line and parcels both in a fixed order: the type first, then the Line
 * as a nested Parcelable. The only constructor is private, so instances come only from a Parcel
 * through CREATOR.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.Node;

public class JourneySearch implements Parcelable {
	public               String            type;
	public               Line              node;

	@Override
	public int describeContents() {
		return 0;
	}

	private JourneySearch(Parcel in) {
		this.type = in.readString();
		this.node = in.readParcelable(Node.class.getClassLoader());
	}

	public Line getNode() {
		return node;
	}

	public String getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		// The nested Line writes itself through its own writeToParcel, with the same flags.
		dest.writeParcelable(this.node, flags);
	}

	public static final Creator<JourneySearch> CREATOR = new Creator<JourneySearch>() {
		@Override
		public JourneySearch createFromParcel(Parcel in) {
			return new JourneySearch(in);
		}

		@Override
		public JourneySearch[] newArray(int size) {
			return new JourneySearch[size];
		}
	};
}
