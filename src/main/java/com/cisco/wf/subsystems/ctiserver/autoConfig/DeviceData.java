/*
 * Describes one configured device in one of four shapes chosen by constructor: agent, route point,
 * CTI port or CTI port group. Each constructor sets a fixed device type code and only its own
 * fields, so the getters for another shape return 0 or null.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

public class DeviceData {
	// Used for instantiating Agent Configuration objects
	public DeviceData(int resource_id, String loginID, String extension) {
		// Type 3; the route point, application, port and group fields stay 0 or null.
		this.device_type = 3;
		this.resource_id = resource_id;
		this.login_id = loginID;
		this.extension = extension;
	}

	// Used for instantiating Route Point Configuration objects
	public DeviceData(String route_point, int limit, int application_id, String application_name, int call_control_group_id) {
		// Type 5; the limit, the application id and name, and the group id are set, while the
		// agent and port fields stay empty.
		this.device_type = 5;
		this.route_point = route_point;
		this.limit = limit;
		this.appl_id = application_id;
		this.appl_name = application_name;
		this.call_control_group_id = call_control_group_id;
	}

	// Used for instantiating CTI Port Configuration objects
	public DeviceData(String cti_port, int call_control_group_id) {
		// Type 6; only the port name and its group id are set.
		this.device_type = 6;
		this.call_control_group_id = call_control_group_id;
		this.cti_port = cti_port;
	}

	// Used for instantiating CTI Port Group Configuration objects
	public DeviceData(int call_control_group_id, int port_count) {
		// Type 7; holds the group id and its port count. For example, DeviceData(12, 4) reports
		// group 12 with 4 ports.
		this.device_type = 7;
		this.call_control_group_id = call_control_group_id;
		this.port_count = port_count;
	}

	public int getDeviceType() {
		return device_type;
	}

	public int getResourceID() {
		return resource_id;
	}

	public String getLoginID() {
		return login_id;
	}

	public String getExtension() {
		return extension;
	}

	public String getRoutePoint() {
		return route_point;
	}

	public int getApplicationID() {
		return appl_id;
	}

	public String getApplicationName() {
		return appl_name;
	}

	public String getCTIPort() {
		return cti_port;
	}

	public int getCallControlGroupID() {
		return call_control_group_id;
	}

	public int getCallControlGroupPortCount() {
		return port_count;
	}

	public int getLimit() {
		return limit;
	}

	/* privates: */
	private int device_type;
	private int resource_id;
	private String login_id;
	private String extension;
	private String route_point;
	private int limit;
	private int appl_id;
	private String appl_name;
	private String cti_port;
	private int call_control_group_id;
	private int port_count;
}
