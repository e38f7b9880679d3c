/*
 * Interface of four boolean queries about whether something is enabled, loaded, ready and visible.
 */
package unnamed;

public interface ViewState {
    boolean isEnabled();

    boolean isLoaded();

    boolean isReady();

    boolean isVisible();
}
