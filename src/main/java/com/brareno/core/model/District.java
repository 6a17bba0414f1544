/*
 * Carries a district and county pair, parsed from JSON by fromJson or rebuilt from a Parcel by
 * CREATOR. writeToParcel and createFromParcel must write and read the four fields in the same
 * order and types (int, String, long, String). Changing one side without the other shifts every
 * later read and yields a wrong object.
 */
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.internal.model.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An area a geo leaderboard can be narrowed to: a district and the county inside it. Travels in an
 * Intent as "county".
 */
public class District implements Parcelable {
	int districtSrl;
	String districtName;
	long countySrl;
	String countyName;

	public District(int districtSrl, String districtName, long countySrl, String countyName) {
		this.districtSrl = districtSrl;
		this.districtName = districtName;
		this.countySrl = countySrl;
		this.countyName = countyName;
	}

	public static District fromJson(JSONObject o) throws JSONException {
		// districtSrl is required because getInt throws when it is absent, while a missing
		// countySrl becomes 0 through optLong.
		return new District(o.getInt("districtSrl"), JsonHelper.str(o, "districtName"), o.optLong("countySrl"),
				JsonHelper.str(o, "countyName"));
	}

	public int getDistrictSrl() {
		return districtSrl;
	}

	public String getDistrictName() {
		return districtName;
	}

	public long getCountySrl() {
		return countySrl;
	}

	public String getCountyName() {
		return countyName;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(districtSrl);
		dest.writeString(districtName);
		dest.writeLong(countySrl);
		dest.writeString(countyName);
	}

	public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
		@Override
		public District createFromParcel(Parcel in) {
			// Reads in exactly the order writeToParcel wrote, which matches the constructor's
			// parameter order.
			return new District(in.readInt(), in.readString(), in.readLong(), in.readString());
		}

		@Override
		public District[] newArray(int size) {
			return new District[size];
		}
	};
}
