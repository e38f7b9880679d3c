package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The ways to save a photo markup, one label a row.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {
    public ChoiceAdapter(Context context, String[] options) {
        super(context, android.R.layout.simple_list_item_1, options);
    }
}
