/*
 * A battery screen that takes all its behaviour from ToolControlFragment.
 */
package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

public class ToolBatteryFragment extends ToolControlFragment {
}
