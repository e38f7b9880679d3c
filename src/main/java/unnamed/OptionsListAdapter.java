/*
 * A BaseAdapter whose rows are TextViews built in code, reusing the recycled view when it is a
 * TextView. Padding of 16 dp is turned into pixels by the screen density.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an option menu: each item's label, with its icon before it when it has one.
 */
public class OptionsListAdapter extends BaseAdapter {
    public List<? extends ListItem> items;

    public OptionsListAdapter(List<? extends ListItem> items) {
        // A null list becomes an empty one so getCount has a list to count; setItems stores its
        // argument as given.
        this.items = items != null ? items : new ArrayList<ListItem>();
    }

    public void setItems(List<? extends ListItem> items) {
        this.items = items;
        // Tells the bound list view to redraw with the new items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when setItems changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        // Example: at density 2.0 the padding is 32 px; at 1.5 it is 24 px.
        int padding = Math.round(16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(padding);
        ListItem item = getItem(position);
        row.setText(item.label);
        // An icon of 0 means no drawable, so the label stands alone; it is set on every call
        // because a reused row may still carry the previous item's icon.
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        return row;
    }
}
