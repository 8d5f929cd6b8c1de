package com.cisco.wf.admin;

import com.cisco.util.system.SystemUtil;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.util.Date;

/**
 * This class is responsible for updating the Windows Registry of changes.
 */
public class RegNotification {

	/** Method to notify changes to registry. */
	public static void notify(String subkey, String name) {
		try {
			// Only the "Win" value of SystemUtil.getOS() writes to the registry; any other value
			// prints an error and returns.
			if (!SystemUtil.getOS().equals("Win")) {
				System.out.println("ERROR: Linux called RegNotification class");
			} else {
				RegistryKey key = Registry.HKEY_LOCAL_MACHINE.createSubKey(subkey, "", 2); // NOPMD
				if (key != null) {			
					try {
						// The value is the current time from Date.toString, so each call stamps the
						// named value with when it ran.
						RegStringValue value = new RegStringValue(key, name, new Date().toString());

						key.setValue(name, value);
					} finally {
						key.closeKey();
					}
				}
			}
		} catch (RegistryException e) { // NOPMD
		}
	}

}
