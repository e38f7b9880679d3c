package com.telsatix.toolconnect.htas.utils;

public class Types {

    /** How the app was built to run; monitoring reports it with each record. */
    public enum AppMode {
        PROD
    }
}
