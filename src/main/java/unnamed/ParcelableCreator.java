/*
 * Parcelable creator for ParcelItem: it rebuilds an item through its Parcel constructor and
 * allocates arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableCreator implements Parcelable.Creator<ParcelItem> {
    @Override
    public ParcelItem createFromParcel(Parcel parcel) {
        return new ParcelItem(parcel);
    }

    @Override
    public ParcelItem[] newArray(int size) {
        return new ParcelItem[size];
    }
}
