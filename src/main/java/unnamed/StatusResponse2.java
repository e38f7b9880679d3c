/*
 * Parcelable result that holds a list of ids and a message. Its status depends only on whether the
 * message is present, and CREATOR rebuilds instances from a parcel.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

import java.util.List;

public final class StatusResponse2 extends SafeParcelableBase implements StatusResult {
    public static final Parcelable.Creator<StatusResponse2> CREATOR;
    public final List<String> ids;
    public final String message;

    static {
        CREATOR = new StatusResponse2Creator();
    }

    public StatusResponse2(List<String> ids, String msg) {
        this.ids = ids;
        this.message = msg;
    }

    @Override
    public final Status getStatus() {
        // A non-null message gives Status.a; a null message gives Status.e.
        return this.message != null ? Status.a : Status.e;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The handle from beginObject must be passed to finishObject to close the block that holds
        // fields 1 and 2.
        int i = ParcelWriter.beginObject(parcel);
        // The ids go in as field 1 and the message as field 2.
        ParcelWriter.writeStringList(parcel, 1, this.ids, false);
        ParcelWriter.writeString(parcel, 2, this.message, false);
        ParcelWriter.finishObject(parcel, i);
    }
}
