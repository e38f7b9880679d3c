/*
 * Carries a device record's id and name and makes it Parcelable, so it can travel in a Bundle or
 * Intent.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device record as the anchor service returns it from fetchRecord.
 */
public class DeviceRecord implements Parcelable {
    public final String id;
    public final String name;

    public DeviceRecord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<DeviceRecord> CREATOR =
            new Parcelable.Creator<DeviceRecord>() {
                @Override
                public DeviceRecord createFromParcel(Parcel in) {
                    // Reads in the order writeToParcel writes, id then name; changing one order
                    // without the other swaps the two fields.
                    return new DeviceRecord(in.readString(), in.readString());
                }

                @Override
                public DeviceRecord[] newArray(int size) {
                    return new DeviceRecord[size];
                }
            };
}
