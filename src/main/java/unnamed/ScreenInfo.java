/*
 * An immutable value: the id, name and class name of one screen, all three set together by the
 * only constructor.
 */
package unnamed;

/**
 * The screen that ScreenNameUpdater reports as current.
 */
public class ScreenInfo {
    public final long screenId;
    public final String screenName;
    public final String screenClass;

    public ScreenInfo(long screenId, String screenName, String screenClass) {
        this.screenId = screenId;
        this.screenName = screenName;
        this.screenClass = screenClass;
    }
}
