package com.telsatix.toolconnect.oneconnect.vo;

/**
 * The capabilities of a DeviceIdDetail; nothing reads them.
 */
public class CapabilityDetail {
}
