/*
 * An OptionsListAdapter subtype that adds nothing and is built from the same item list.
 */
package unnamed;

import java.util.List;

public class IconOptionsAdapter extends OptionsListAdapter {
    public IconOptionsAdapter(List<OptionItem> items) {
        super(items);
    }
}
