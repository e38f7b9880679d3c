package unnamed;

/**
 * Set on the home activity by a screen that handles the back button itself.
 */
public interface HomeCallback {
    void handleBack();
}
