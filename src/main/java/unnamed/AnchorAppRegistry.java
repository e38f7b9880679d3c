package unnamed;

/**
 * The anchor apps the SDK may bind to, in the order they are tried.
 */
public final class AnchorAppRegistry {
    public static final String[] packageNames = {"com.lanrilor.androidagent", "com.lanrilor.workspace"};
    public static final String[] appNames = {"Agent", "Workspace"};

    private AnchorAppRegistry() {
    }
}
