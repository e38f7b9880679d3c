package unnamed;

/**
 * What can be done with a whole measurement group, in a menu of the given width.
 */
public class AdditionalOptionsDialog extends OptionsDialog {
    public static AdditionalOptionsDialog newInstance(IconOptionsAdapter adapter, Listener listener, int width) {
        return new AdditionalOptionsDialog().setup(null, adapter, listener, null, width);
    }
}
