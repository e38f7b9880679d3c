/*
 * A click listener bound to one row. It passes that row's measurement and the tapped view to the
 * adapter's listener.
 */
package unnamed;

import android.view.View;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;

/**
 * A tap on a measurement's row.
 */
public class DetailRowClick implements View.OnClickListener {
    public final MeasureAdapter adapter;
    public final MeasurementDetail detail;

    public DetailRowClick(MeasureAdapter adapter, MeasurementDetail detail) {
        this.adapter = adapter;
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {
        // The adapter's listener is read at click time, so it must be set by then.
        adapter.listener.onDetailClick(detail, view);
    }
}
