package unnamed;

import com.telsatix.toolconnect.tools.ToolControlFragment;

/**
 * Result of the identify command sent to an HT light; handled as any light's locate.
 */
public class LightOperationListener extends AreaLocateListener {

    public LightOperationListener(ToolControlFragment fragment) {
        super(fragment);
    }
}
