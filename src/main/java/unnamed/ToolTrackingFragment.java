/*
 * A tool control screen that adds one injected appSettings field to what it inherits.
 */
package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

import javax.inject.Inject;

public class ToolTrackingFragment extends ToolControlFragment {
    @Inject
    public AppSettings appSettings;
}
