/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

public interface CiscoJtapiProperties {
	void setTracePath(String path);
	void setTraceDirectory(String directory);
	void setProcessOfferingAfterNewcallevent(boolean enable);
	void setTraceFileSize(int size);
	void setNumTraceFiles(int count);
	String[] getTraceNames();
	boolean getTraceValue(String name);
	void setTraceValue(String name, boolean value);
	String[] getDebuggingNames();
	boolean getDebuggingValue(String name);
	void setDebuggingValue(String name, boolean value);
	void setSecurityTraceEnable(boolean enable);
	void setSecurityTracelevel(int level);
	void setSecurityPropertyForInstance(String user, String instanceID, String authCode, String tftpServer, String tftpPort, String capfServer, String capfPort, String certPath, boolean securityEnabled, String password, boolean fipsCompliant);
	java.util.Hashtable getSecurityPropertyForInstance();
	java.util.Hashtable getSecurityPropertyForInstance(String user, String instanceID);
	void deleteSecurityPropertyForInstance(String user, String instanceID, String authCode, String tftpServer);
	void updateCertificate(String user, String instanceID, String authCode, String tftpServer, String tftpPort, String capfServer, String capfPort, String certPath, String password, boolean fipsCompliant) throws Exception;
	void deleteCertificates(String user, String instanceID, String capfServer, String certPath) throws Exception;
}
