package com.telsatix.toolconnect.localization;

import androidx.appcompat.app.AppCompatActivity;

import javax.inject.Inject;

import unnamed.AppSettings;

public class EulaActivity extends AppCompatActivity {
    @Inject
    public AppSettings appSettings;
}
