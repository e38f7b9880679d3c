package unnamed;

import android.view.View;

/**
 * The help screen's button: opens the website.
 */
public class OpenWebsiteListener implements View.OnClickListener {
    public final ToolDetailsView view;

    public OpenWebsiteListener(ToolDetailsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.openWebsite();
    }
}
