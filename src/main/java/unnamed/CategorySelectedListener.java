package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A category of the tool list's filter spinner was chosen: the list shows that category.
 */
public class CategorySelectedListener implements AdapterView.OnItemSelectedListener {
    public final ToolListFragment fragment;

    public CategorySelectedListener(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectFilter(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
