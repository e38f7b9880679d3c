package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list adapter over a list of items, one of which (at the skipped position) subclasses may leave
 * out. Each row shows its item's text.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public final Context context;
    public int skippedPosition;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract List<?> getItems();

    public abstract Object getItemAt(int position);

    public int getSkippedPosition() {
        return skippedPosition;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
