/*
 * Turns saved-work models into tappable rows, reusing the picture-reference row holder and layout.
 * setItems gives each model a string sort key, sorts the list with ProjectModelComparator and
 * redraws it. Binding shows a group's name with a group label, or an entry's name with its kind
 * and last-change time. Each row gets a ProjectRowClick that passes its model to the listener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a list of saved work: groups first, then measurement groups and photo markups, the
 * latest changed first. A tap hands the entry to the listener.
 */
public class ProjectListHolder extends RecyclerView.Adapter<PicRefAdapter.PicRefViewHolder> {

    public interface Listener {
        void onProjectClick(AllProjectModel model);
    }

    public final Listener listener;
    public final List<AllProjectModel> items = new ArrayList<>();

    public ProjectListHolder(Listener listener) {
        this.listener = listener;
    }

    public void setItems(List<AllProjectModel> models) {
        items.clear();
        for (AllProjectModel model : models) {
            // Any type other than 2 or 3 counts as a group, including an unknown type.
            boolean group = model.type != 2 && model.type != 3;
            long time = model.updatedDate != null ? model.updatedDate.getTime() : 0;
            // A group's key is "1" then 19 zeros. An entry's key is "0" then its change time in
            // ms, zero-padded to 19 digits, so 1000 ms gives "0" + "0000000000000001000". The
            // padding makes string order match numeric order for non-negative times. A null date
            // counts as time 0.
            model.sortKey = (group ? "1" : "0") + String.format(Locale.US, "%019d", group ? 0 : time);
            items.add(model);
        }
        Collections.sort(items, new ProjectModelComparator(this));
        // The whole list is redrawn because sorting can move any row.
        notifyDataSetChanged();
    }

    @Override
    public PicRefAdapter.PicRefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicRefAdapter.PicRefViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_picref, parent, false));
    }

    @Override
    public void onBindViewHolder(PicRefAdapter.PicRefViewHolder holder, int position) {
        AllProjectModel model = items.get(position);
        // This must match the group test in setItems, or a row's label would disagree with its
        // sort key.
        boolean group = model.type != 2 && model.type != 3;
        holder.title.setText(group ? model.groupName : model.name);
        if (group) {
            holder.subtitle.setText(R.string.project_group_label);
        } else {
            // Type 2 gets the photo markup label; any other entry reaching here is type 3 and gets
            // the measurement group label.
            String kind = holder.itemView.getContext().getString(model.type == 2 ? R.string.photo_markup_label : R.string.measurement_group_label);
            // The date uses the default locale's short date-time form. Without a date, only the
            // kind is shown.
            holder.subtitle.setText(model.updatedDate != null
                    ? kind + ", " + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(model.updatedDate) : kind);
        }
        // A new listener is set on every bind, so a recycled row reports the model it shows now.
        holder.itemView.setOnClickListener(new ProjectRowClick(listener, model));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
