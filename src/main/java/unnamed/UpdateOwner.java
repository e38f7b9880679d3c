package unnamed;

/**
 * Owns an UpdateController and the time its last update started.
 */
public class UpdateOwner {
    public final UpdateController controller;
    public long lastActionTime;

    public UpdateOwner(UpdateController controller) {
        this.controller = controller;
    }

    /**
     * Records now as the time of the last action and returns the controller.
     */
    public static UpdateController updateLastActionAndTime(UpdateOwner owner) {
        owner.lastActionTime = System.currentTimeMillis();
        return owner.controller;
    }
}
