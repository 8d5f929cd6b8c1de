/*
 * Groups a driver class name with its URL list and a major version number.
 */
package com.cisco.wf.subsystems.edbs;

import java.util.ArrayList;

class JdbcDriverData {
	ArrayList urls;
	String driverclass;
	int majorversion;
	public JdbcDriverData(String driverclass, ArrayList urls, int majorversion) {
		this.driverclass = driverclass;
		this.urls = urls;
		this.majorversion = majorversion;
	}
}
