/*
 * An OptionsListAdapter over the given option items, adding no behaviour.
 */
package unnamed;

import java.util.List;

public class TextOptionsAdapter extends OptionsListAdapter {
    public TextOptionsAdapter(List<OptionItem> items) {
        super(items);
    }
}
