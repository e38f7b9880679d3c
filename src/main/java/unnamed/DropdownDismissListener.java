/*
 * On popup dismissal, flags the dropdown delegate's popup as dirty, records the dismissal time in
 * epoch milliseconds, then marks the popup inactive, all through static setters on the delegate.
 */
package unnamed;

import android.widget.AutoCompleteTextView;

public class DropdownDismissListener implements AutoCompleteTextView.OnDismissListener {

    public final DropdownMenuDelegate dropdown;

    public DropdownDismissListener(DropdownMenuDelegate delegate) {
        this.dropdown = delegate;
    }

    @Override
    public void onDismiss() {
        DropdownMenuDelegate.setPopupDirty(dropdown, true);
        DropdownMenuDelegate.setDismissedAt(dropdown, System.currentTimeMillis());
        DropdownMenuDelegate.setPopupActivated(dropdown, false);
    }

}
