/*
 * A projects list set to type 2 whose AnalyticsLogger the application component injects during
 * onCreate.
 */
package unnamed;

import android.os.Bundle;

import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * The saved photo markups.
 */
public class PhotoListFragment extends ProjectsFragment {
    @Inject
    public AnalyticsLogger analyticsLogger;

    public PhotoListFragment() {
        type = 2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection follows super.onCreate, so analyticsLogger is null before this line.
        ToolConnectApplication.getComponent(requireContext()).inject(this);
    }
}
