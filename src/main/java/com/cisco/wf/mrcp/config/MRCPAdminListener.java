/*
 * Local callbacks that answer provider and server status queries.
 */
package com.cisco.wf.mrcp.config;

public interface MRCPAdminListener {
	
	public Integer getProviderStatus(String name);
	
	public Integer getServerStatus(String servername, String providername);
}
