/*
 * A configuration screen that takes all its behaviour from ToolControlFragment.
 */
package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

public class ToolConfigFragment extends ToolControlFragment {
}
