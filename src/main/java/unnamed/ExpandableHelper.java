package unnamed;

import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * Keeps the expanded state and the expanded component id hint of a {@link View} and saves and
 * restores them through a {@link Bundle}.
 */
public final class ExpandableHelper {
    public final View view;
    public boolean expanded = false;
    public int expandedComponentIdHint = 0;

    public ExpandableHelper(ExpandableWidget expandable) {
        // The ExpandableWidget must be a View; otherwise this cast throws ClassCastException.
        this.view = (View) expandable;
    }

    /**
     * Restores the expanded state and id hint from a {@link Bundle} made by {@link #saveState()}
     * and notifies the parent layout when the view is expanded.
     */
    public void restoreState(Bundle bundle) {
        // The keys must match those used in saveState. Missing keys restore a collapsed state with
        // hint 0.
        expanded = bundle.getBoolean("expanded", false);
        expandedComponentIdHint = bundle.getInt("expandedComponentIdHint", 0);
        // Only an expanded state is pushed to the parent; restoring a collapsed state notifies
        // nobody.
        if (expanded) {
            notifyParentLayout();
        }
    }

    /**
     * Returns the expanded component id hint; 0 unless set.
     */
    public int getExpandedComponentIdHint() {
        return expandedComponentIdHint;
    }

    /**
     * Whether the view is currently expanded.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns a new {@link Bundle} holding the expanded state and id hint.
     */
    public Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("expanded", expanded);
        bundle.putInt("expandedComponentIdHint", expandedComponentIdHint);
        return bundle;
    }

    /**
     * Sets the expanded component id hint.
     */
    public void setExpandedComponentIdHint(int expandedComponentIdHint) {
        this.expandedComponentIdHint = expandedComponentIdHint;
    }

    public final void notifyParentLayout() {
        ViewParent viewParent = view.getParent();
        // Only a CoordinatorLayout parent is notified; any other parent, or no parent, is skipped.
        if (viewParent instanceof CoordinatorLayout) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) viewParent;
            coordinatorLayout.dispatchDependentViewsChanged(view);
        }
    }
}
