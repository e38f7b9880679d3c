package unnamed;

/**
 * Holds a status that ResetTask sets back to 0.
 */
public class ResetController {
    public int status;

    public static void setStatus(ResetController controller, int status) {
        controller.status = status;
    }
}
