/*
 * Loads its rows through a DataSender. requestList sends request 20 with a query model of the
 * current type and group. The answer comes back on this fragment's Handler, and handleMessage
 * gives the list to the adapter. Row taps arrive in onProjectClick, which opens an entry's screen
 * or narrows the list to a tapped group. type is read in onCreateView for the button text, so it
 * must be set before the view is built.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.htas.activities.MeasurementDetailActivity;
import com.telsatix.toolconnect.htas.activities.PhotoMarkupUpldActivity;
import com.telsatix.toolconnect.htas.activities.PhotomarkupDetailActivity;
import com.telsatix.toolconnect.htas.models.AllProjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of saved work of one type (2 photo markups, 3 measurement groups): the groups with what is
 * filed in no group, or a group's content once the group is tapped. A saved entry opens in its
 * screen; the button starts a new one. The list reloads whenever the screen shows.
 */
public class ProjectsFragment extends Fragment implements Handler.Callback, ProjectListHolder.Listener, View.OnClickListener {
    public int type;
    /**
     * A tap on a group changes this, and later requests ask for that group's content.
     */
    public String groupId;
    public Handler handler;
    public DataSender sender;
    public ProjectListHolder adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_list, container, false);
        adapter = new ProjectListHolder(this);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.project_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        Button add = (Button) view.findViewById(R.id.project_new);
        add.setText(type == 2 ? R.string.new_photo_markup : R.string.new_measurement_group);
        add.setOnClickListener(this);
        // The handler and sender are made once and kept when the view is rebuilt. A new view then
        // reuses them.
        if (sender == null) {
            handler = new Handler(this);
            sender = new DataSender(null);
            sender.setHandler(handler);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the screens this fragment opened.
        requestList();
    }

    public void requestList() {
        AllProjectModel query = new AllProjectModel();
        query.type = type;
        query.groupId = groupId;
        sender.send(20, query);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null answer from failed work is ignored. isAdded drops an answer that arrives after
        // the fragment has left.
        if (msg.what == 20 && msg.obj != null && isAdded()) {
            adapter.setItems((List<AllProjectModel>) msg.obj);
        }
        // Returning false also lets the Handler's own handleMessage run, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public void onProjectClick(AllProjectModel model) {
        if (model.type == 3) {
            startActivity(new Intent(getContext(), MeasurementDetailActivity.class).putExtra("object", model));
        } else if (model.type == 2) {
            // caImageName and data are copied into fileName and measureData before the model is
            // passed on.
            model.fileName = model.caImageName;
            model.measureData = model.data;
            startActivity(new Intent(getContext(), PhotomarkupDetailActivity.class)
                    .putExtra("_id", Integer.parseInt(model.id)).putExtra("type", 2).putExtra("object", model));
        } else {
            // Tapping a group opens no screen. The same list reloads with that group's content.
            groupId = model.groupId;
            requestList();
        }
    }

    @Override
    public void onClick(View view) {
        if (type == 2) {
            startActivity(new Intent(getContext(), PhotoMarkupUpldActivity.class));
        } else {
            // A new, empty measurement group is placed in the group being shown, with groupKey
            // also set to that group's id.
            AllProjectModel model = new AllProjectModel();
            model.type = 3;
            model.groupId = groupId;
            model.groupKey = groupId;
            model.measurements = new ArrayList<>();
            startActivity(new Intent(getContext(), MeasurementDetailActivity.class).putExtra("object", model));
        }
    }
}
