package unnamed;

import android.os.Parcel;

/**
 * An item that ParcelableCreator rebuilds from a Parcel.
 */
public class ParcelItem {
    public ParcelItem(Parcel parcel) {
    }
}
