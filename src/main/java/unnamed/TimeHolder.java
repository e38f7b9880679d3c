package unnamed;

/**
 * Holds a time that TimeSetterRunnable sets.
 */
public class TimeHolder {
    public long time;

    public static void applyTime(TimeHolder holder, long time) {
        holder.time = time;
    }
}
