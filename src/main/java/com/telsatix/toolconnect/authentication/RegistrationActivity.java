package com.telsatix.toolconnect.authentication;

import androidx.appcompat.app.AppCompatActivity;

import com.telsatix.ble.service.ServiceConnector;

import javax.inject.Inject;

import unnamed.AccountRepository;
import unnamed.AnalyticsLogger;
import unnamed.AppSettings;

public class RegistrationActivity extends AppCompatActivity {
    @Inject
    public AccountRepository accountRepository;

    @Inject
    public AnalyticsLogger analyticsLogger;

    @Inject
    public AppSettings appSettings;

    @Inject
    public ServiceConnector serviceConnector;
}
