package unnamed;

/**
 * The help screen as its button sees it.
 */
public interface ToolDetailsView {
    void loadUserInfo();

    void openWebsite();
}
