package unnamed;

/**
 * Holds the handler that its clicks go to (PresenterClickListener looks it up on each click).
 */
public class Presenter {
    public ClickHandler handler;

    public static ClickHandler getHandler(Presenter presenter) {
        return presenter.handler;
    }

    public interface ClickHandler {
        void handleClick();
    }
}
