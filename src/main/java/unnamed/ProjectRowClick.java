/*
 * Sends the model of a tapped row to the list's listener. Each row gets its own instance, fixed to
 * the model bound to it.
 */
package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.models.AllProjectModel;

/**
 * A tap on a row of saved work.
 */
public class ProjectRowClick implements View.OnClickListener {
    public final ProjectListHolder.Listener listener;
    public final AllProjectModel model;

    public ProjectRowClick(ProjectListHolder.Listener listener, AllProjectModel model) {
        this.listener = listener;
        this.model = model;
    }

    @Override
    public void onClick(View view) {
        listener.onProjectClick(model);
    }
}
