/*
 * Adds nothing to the inherited tool control screen except its own type.
 */
package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

public class ToolStatusFragment extends ToolControlFragment {
}
