package unnamed;

/**
 * What can be done with a whole photo markup, in a menu of the given width.
 */
public class ActionListDialog extends ListOptionsDialog {
    public static ActionListDialog newInstance(OptionsListAdapter adapter, Listener listener, int width) {
        return new ActionListDialog().setup(null, adapter, listener, null, width);
    }
}
