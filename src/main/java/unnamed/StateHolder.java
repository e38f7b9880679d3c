package unnamed;

/**
 * Holds a flag that FlagSetterRunnable sets.
 */
public class StateHolder {
    public boolean state;

    public static void applyState(StateHolder holder, boolean state) {
        holder.state = state;
    }
}
