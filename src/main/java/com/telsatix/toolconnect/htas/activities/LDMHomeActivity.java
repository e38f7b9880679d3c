package com.telsatix.toolconnect.htas.activities;

import androidx.appcompat.app.AppCompatActivity;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

import unnamed.AppSettings;
import unnamed.DeviceRepository;

public class LDMHomeActivity extends AppCompatActivity {
    @Inject
    public AppSettings appSettings;

    @Inject
    public DeviceRepository deviceRepository;

    @Inject
    public ServiceConnector serviceConnector;
}
