package com.rallador.rec.netlib.result;

/**
 * Anti-theft window; same fields as a timer entry.
 */
public class DeviceAntiTheftInfo extends DeviceAlarmInfo {
}
