/*
 * Classifies the device by its build manufacturer string, ignoring case, into code 2, 1 or 0. Any
 * other manufacturer, or a null one, gives 0.
 */
package com.elvefen.unlimitedcalllog.util;

import android.os.Build;

/**
 * Device manufacturer codes: 2 = Samsung (call log history provider), 1 = HTC, 0 = other.
 */
public final class DeviceInfo {
	public static final int getDeviceManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		if ("samsung".equalsIgnoreCase(manufacturer)) {
			return 2;
		}
		if ("htc".equalsIgnoreCase(manufacturer)) {
			return 1;
		}
		return 0;
	}
}
