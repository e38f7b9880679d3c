/*
 * Fixes a widget's edges inside its container for the match-parent case and offers a bitmask test.
 * resolveMatchParent handles each axis on its own and changes it only when the container is not
 * WRAP_CONTENT on that axis and the widget is MATCH_PARENT. For each edge anchor it gets a value
 * from system.a, pins it to a computed position and passes the bounds to the widget.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;

public class ConstraintWidgetHelper {

    public static boolean[] flags = new boolean[3];


    /**
     * Determine if the widget should resize in accordance to a linear system
     * even if wrap behaviours were called. This is the case when we want to match parent.
     */
    public static void resolveMatchParent(Zd container,
                                          vd system, ConstraintWidget widget) {
        // Both start at -1, so an axis that is not resolved below keeps -1; a resolved axis is set
        // to 2.
        widget.t = -1;
        widget.u = -1;
        if (container.ba[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && widget.ba[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int left = widget.Q.g;
            // The right edge sits at the container's D() minus widget.S.g; for example, D() of 500
            // and S.g of 20 give 480.
            int right = container.D() - widget.S.g;
            widget.Q.i = system.a(widget.Q);
            widget.S.i = system.a(widget.S);
            system.a(widget.Q.i, left);
            system.a(widget.S.i, right);
            widget.t = 2;
            widget.d(left, right);
        }
        if (container.ba[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT
                && widget.ba[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            int top = widget.R.g;
            int bottom = container.l() - widget.T.g;
            widget.R.i = system.a(widget.R);
            widget.T.i = system.a(widget.T);
            system.a(widget.R.i, top);
            system.a(widget.T.i, bottom);
            // U gets its own value, offset from the top by na, when na is positive or C() returns
            // 8.
            if (widget.na > 0 || widget.C() == 8) {
                widget.U.i = system.a(widget.U);
                system.a(widget.U.i, top + widget.na);
            }
            widget.u = 2;
            widget.g(top, bottom);

        }

    }
    /**
     * True only if every bit of flag is set in value: value 6 with flag 2 gives true, while flag 3
     * gives false because 6 & 3 is 2.
     */
    public static final boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

}
