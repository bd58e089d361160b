/*
 * Pairs a type string with a Node and parcels them in that order, with the Node as a nested
 * Parcelable. It can be created only from a Parcel through CREATOR.
 */
package com.ralvanex.mobiett.models.oldModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvanex.mobiett.models.modelswithcode.Node;

public class Search implements Parcelable {
	public               String            type;
	public               Node              node;
	@Override
	public int describeContents() {
		return 0;
	}

	private Search(Parcel in) {
		this.type = in.readString();
		// Node's class loader is used so the framework can find Node's CREATOR.
		this.node = in.readParcelable(Node.class.getClassLoader());
	}

	public Node getNode() {
		return node;
	}

	public String getType() {
		return type;
	}

	public static final Creator<Search> CREATOR = new Creator<Search>() {
		@Override
		public Search createFromParcel(Parcel in) {
			return new Search(in);
		}

		@Override
		public Search[] newArray(int size) {
			return new Search[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.type);
		dest.writeParcelable(this.node, flags);
	}
}
