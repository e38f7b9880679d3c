package unnamed;

/**
 * An event as it is queued: name, parameters, origin and time (EventData converts from and to it).
 */
public final class RawEvent {
    public final String name;
    public final EventParams params;
    public final String origin;
    public final long timestamp;

    public RawEvent(String name, EventParams params, String origin, long timestamp) {
        this.name = name;
        this.params = params;
        this.origin = origin;
        this.timestamp = timestamp;
    }
}
