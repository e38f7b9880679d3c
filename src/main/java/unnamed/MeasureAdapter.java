/*
 * Lists the measurements of one project model, reusing the picture-reference row layout and view
 * holder. setProject swaps the model and redraws every row. Until a project is set, or while its
 * list is null, the count is 0 so no row binds. Each bind formats the value with the unit system
 * read fresh from preferences, so a unit change shows on the next rebind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;
import com.telsatix.toolconnect.htas.models.AllProjectModel;
import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * The measurements of a measurement group, each with its name and value in the unit system in use;
 * a tap hands the measurement to the listener.
 */
public class MeasureAdapter extends RecyclerView.Adapter<PicRefAdapter.PicRefViewHolder> {

    public interface Listener {
        void onDetailClick(MeasurementDetail detail, View view);
    }

    public final Listener listener;
    public AllProjectModel project;

    public MeasureAdapter(Listener listener) {
        this.listener = listener;
    }

    public void setProject(AllProjectModel project) {
        this.project = project;
        // Every row is redrawn, since no record of the old list is kept to compare against.
        notifyDataSetChanged();
    }

    @Override
    public PicRefAdapter.PicRefViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PicRefAdapter.PicRefViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_picref, parent, false));
    }

    @Override
    public void onBindViewHolder(PicRefAdapter.PicRefViewHolder holder, int position) {
        // Relies on getItemCount having checked the project and its list; position indexes the
        // list directly.
        final MeasurementDetail detail = project.measurements.get(position);
        holder.title.setText(detail.getName());
        holder.subtitle.setText(BleUtil.formatMeasurement(detail,
                new UnitPreferences(ToolConnectApplication.sharedContext).getUnitSystem()));
        // A new click handler per bind ties it to this row's current measurement, so a recycled
        // row never reports an earlier one.
        holder.itemView.setOnClickListener(new DetailRowClick(this, detail));
    }

    @Override
    public int getItemCount() {
        return project != null && project.measurements != null ? project.measurements.size() : 0;
    }
}
