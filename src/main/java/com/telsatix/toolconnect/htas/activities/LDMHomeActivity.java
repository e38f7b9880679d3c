/*
 * Injects its settings, device repository and service connector, inflates the container, and
 * places the measurement home fragment in it on first creation.
 */
package com.telsatix.toolconnect.htas.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telsatix.ble.service.ServiceConnector;
import com.telsatix.toolconnect.R;
import com.telsatix.toolconnect.ToolConnectApplication;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.DeviceRepository;
import unnamed.MeasurementHomeFragment;

/**
 * The laser distance meter's measurements and photo markups, starting at MeasurementHomeFragment.
 */
public class LDMHomeActivity extends AppCompatActivity {
    @Inject
    public AppSettings appSettings;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolConnectApplication.getComponent(this).inject(this);
        setContentView(R.layout.activity_ldm_home);
        // On recreation the fragment manager restores the existing fragment itself, so adding it
        // again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ldm_home_content, new MeasurementHomeFragment())
                    .commit();
        }
    }
}
