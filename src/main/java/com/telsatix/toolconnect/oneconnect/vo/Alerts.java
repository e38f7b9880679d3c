package com.telsatix.toolconnect.oneconnect.vo;

/**
 * The alerts block of a shadow, carried over from the template; the app sets none of its keys.
 */
public class Alerts {
}
