package unnamed;

import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.telsatix.ble.BLEParameters;
import com.telsatix.toolconnect.R;

import java.util.List;

/**
 * An action of the tool list's action spinner was chosen. Entry 0 is the spinner's title. For
 * tools: 1 enable all, 2 disable all, each confirmed first. For lights: 1 all on, 2 all off, 3 a
 * report of the lights' schedules. The spinner goes back to its title afterwards.
 */
public class SortSelectedListener implements AdapterView.OnItemSelectedListener {
    public final ToolListFragment fragment;

    public SortSelectedListener(ToolListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0 || !fragment.isAdded()) {
            return;
        }
        if (ToolListFragment.isLightFilter(fragment)) {
            if (position == 1) {
                fragment.enableLights(true);
            } else if (position == 2) {
                fragment.enableLights(false);
            } else {
                readSchedules();
            }
        } else {
            boolean enabling = position == 1;
            ConfirmDialog dialog = ToolListFragment.callBuildEnableDisableDialog(fragment, enabling);
            dialog.setPositiveListener(v -> {
                dialog.dismiss();
                if (enabling) {
                    fragment.enableAllDevices();
                } else {
                    fragment.disableAllDevices();
                }
            });
            dialog.setNegativeListener(v -> dialog.dismiss());
            dialog.show(fragment.getActivity().getFragmentManager(), "TAG_FRAGMENT_ENABLE_DISABLE");
        }
        ToolListFragment.getSortSpinner(fragment).setSelection(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Reads the schedule of every listed work light, one after the other, under a progress
     * dialog; the run ends with a count of the lights read.
     */
    public final void readSchedules() {
        ArrayMap<String, String> lights = new ArrayMap<>();
        List<ToolDevice> devices = ToolListFragment.getConnectedDevices(fragment);
        for (ToolDevice device : devices) {
            if (BLEParameters.isLight(device.getModelId())) {
                lights.put(device.getMacAddress(), device.getName());
            }
        }
        if (lights.isEmpty()) {
            return;
        }
        ToolListFragment.setTotalCount(fragment, lights.size());
        ToolListFragment.setProcessedCount(fragment, 0);
        fragment.operationDialog = OperationProgressDialog.newInstance(fragment.getString(R.string.operation_in_progress),
                fragment.getString(R.string.report_light_progress_message, lights.valueAt(0)));
        fragment.operationDialog.show(fragment.getActivity().getFragmentManager(), "TAG_FRAGMENT_OPERATION_PROGRESS");
        ScheduleModel model = new ScheduleModel();
        ToolListFragment.setScheduleModel(fragment, model);
        ToolListFragment.callReadScheduleLights(fragment, lights, model);
    }
}
