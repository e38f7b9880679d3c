package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

public class LaserStatusFragment extends ToolControlFragment {
}
