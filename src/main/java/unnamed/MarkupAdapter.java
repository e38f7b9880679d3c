package unnamed;

import java.util.List;

/**
 * The notes of a photo markup, in the same rows as its measurements.
 */
public class MarkupAdapter extends PicRefAdapter {
    public MarkupAdapter(List<ListItem> items) {
        this.items = items;
    }
}
