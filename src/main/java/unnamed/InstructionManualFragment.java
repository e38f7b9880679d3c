/*
 * Builds the manual screen from a tool's name and model, which newInstance saves in the fragment's
 * arguments. onCreate injects the app settings before anything else, and onCreateView fills the
 * two labels and wires the button. Each tap reads the website address from the settings at that
 * moment and opens it in a viewer, or shows a short message when no app can open it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

/**
 * The instruction manual of a tool: its name and model, and a button that opens the manual pages
 * of the website set in the app settings.
 */
public class InstructionManualFragment extends Fragment {
    @Inject
    public AppSettings appSettings;

    public static InstructionManualFragment newInstance(ToolDevice device) {
        InstructionManualFragment fragment = new InstructionManualFragment();
        Bundle arguments = new Bundle();
        // The keys name and model must match those read in onCreateView; arguments are kept when
        // the system recreates the fragment.
        arguments.putString("name", device.getName());
        arguments.putString("model", device.getModelNumber());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToolConnectApplication.getComponent(requireContext()).inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instruction_manual, container, false);
        ((TextView) view.findViewById(R.id.manual_tool_name)).setText(requireArguments().getString("name"));
        ((TextView) view.findViewById(R.id.manual_tool_model)).setText(requireArguments().getString("model"));
        view.findViewById(R.id.manual_open_button).setOnClickListener(v -> openManual());
        return view;
    }

    public final void openManual() {
        try {
            // An address that no app handles makes startActivity throw, and the catch below turns
            // that into a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appSettings.getWebsiteUrl())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.instruction_manual_no_browser, Toast.LENGTH_SHORT).show();
        }
    }
}
