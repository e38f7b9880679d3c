package unnamed;

/**
 * A row of the measurement screen's option menus.
 */
public class OptionItem extends ListItem {
    public OptionItem(String key, String label, int icon, boolean selected) {
        super(key, label, icon, selected);
    }
}
