package unnamed;

import android.view.View;

/**
 * Click listener that forwards every click to handleClick on the handler that Presenter.getHandler
 * returns for the presenter.
 */
public class PresenterClickListener implements View.OnClickListener {
    public final Presenter presenter;

    public PresenterClickListener(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        Presenter.getHandler(presenter).handleClick();
    }
}
