/*
 * List adapter that hides one item, at the position returned by getSkippedPosition, from the
 * visible list.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class OffsetListAdapter<T> extends BaseListAdapter {
    public final List<T> items;

    public OffsetListAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // One less than the backing list because of the hidden item.
        return items.size() - 1;
    }

    // the item at the skipped position is left out of the visible list
    @Override
    public T getItem(int i) {
        // Example: items A, B, C, D with skipped position 1 give count 3 and visible items A, C,
        // D, while getItemAt still uses raw indexes.
        if (i >= getSkippedPosition()) {
            return items.get(i + 1);
        } else {
            return items.get(i);
        }
    }


}
