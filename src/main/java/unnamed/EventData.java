/*
 * Mutable record of one event's name, origin, parameters and timestamp, which converts to and from
 * RawEvent and prints as text.
 */
package unnamed;

import android.os.Bundle;

public final class EventData {
    public String name;
    public String origin;
    public Bundle params;
    public long timestamp;

    public EventData(String name, String origin, Bundle bundle, long timestamp) {
        this.name = name;
        this.origin = origin;
        // A null bundle becomes an empty one, so params is never null after construction.
        if (bundle == null) {
            bundle = new Bundle();
        }
        this.params = bundle;
        this.timestamp = timestamp;
    }

    public static EventData fromRawEvent(RawEvent event) {
        return new EventData(event.name, event.origin, event.params.toBundle(), event.timestamp);
    }

    @Override
    public final String toString() {
        String origin = this.origin;
        String name = this.name;
        String paramsText = String.valueOf(this.params);
        // The capacity is the three value lengths plus 21, the combined length of the labels
        // "origin=", ",name=" and ",params=" (7 + 6 + 8).
        StringBuilder stringBuilder = new StringBuilder(((String.valueOf(origin).length() + 21) + String.valueOf(name).length()) + String.valueOf(paramsText).length());
        stringBuilder.append("origin=");
        stringBuilder.append(origin);
        stringBuilder.append(",name=");
        stringBuilder.append(name);
        stringBuilder.append(",params=");
        stringBuilder.append(paramsText);
        return stringBuilder.toString();
    }

    public final RawEvent toRawEvent() {
        // Params are copied into a new Bundle, so the RawEvent does not hold this object's Bundle
        // instance.
        return new RawEvent(this.name, new EventParams(new Bundle(this.params)), this.origin, this.timestamp);
    }
}
