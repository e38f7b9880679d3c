/*
 * Holds an integer range with inclusive bounds, tests values against it, and lets the range be
 * passed through an Android Parcel. writeToParcel writes min then max, and the Parcel constructor
 * reads them back in that same order, so the two methods must change together.
 */
package com.telsatix.ble.support;

import android.os.Parcel;
import android.os.Parcelable;

public class TypeRange implements Parcelable {

    public int min;
    public int max;

    public TypeRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    /**
     * Both bounds are inclusive, so with min 3 and max 5 the values 3, 4 and 5 are in range. If
     * min exceeds max, no value is in range.
     */
    public boolean inTypeRange(int type) {
        boolean inRange = false;
        if (min <= type && max >= type) {
            inRange = true;
        }
        return inRange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(min);
        dest.writeInt(max);
    }

    public static final Parcelable.Creator<TypeRange> CREATOR = new Parcelable.Creator<TypeRange>() {
        public TypeRange createFromParcel(Parcel in) {
            return new TypeRange(in);
        }

        public TypeRange[] newArray(int size) {
            return new TypeRange[size];
        }
    };

    public TypeRange(Parcel in) {
        min = in.readInt();
        max = in.readInt();
    }
}
