/*
 * Stand-in for the vendor JTAPI library: the client's trace, debug and security settings, kept in
 * memory. Certificates are fetched from the CAPF server named in updateCertificate (line protocol
 * "ISSUE user instance authString", answered "OK", certificate lines, "END" or "ERR reason") and
 * kept as certPath/user-instance.pem.
 */
package com.cisco.jtapi.sim;

import com.cisco.jtapi.extensions.CiscoJtapiProperties;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

final class SimProperties implements CiscoJtapiProperties {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Boolean> traces = new LinkedHashMap<>();
	private final Map<String, Boolean> debugging = new LinkedHashMap<>();
	private final Hashtable<String, Object> security = new Hashtable<>();

	SimProperties() {
		for (String n : new String[] {"WARNING", "INFORMATIONAL", "DEBUG"})
			traces.put(n, Boolean.FALSE);
		for (String n : new String[] {"JTAPI_DEBUGGING", "JTAPIIMPL_DEBUGGING", "CTI_DEBUGGING", "CTIIMPL_DEBUGGING",
				"PROTOCOL_DEBUGGING", "MISC_DEBUGGING"})
			debugging.put(n, Boolean.FALSE);
	}

	/**
	 * These setters only keep the value in memory and no trace is written, unlike the vendor
	 * library, which writes its JTAPI trace files as these settings say.
	 */
	public void setTracePath(String path) {
		values.put("tracePath", path);
	}

	public void setTraceDirectory(String directory) {
		values.put("traceDirectory", directory);
	}

	public void setProcessOfferingAfterNewcallevent(boolean enable) {
		values.put("processOfferingAfterNewcallevent", enable);
	}

	public void setTraceFileSize(int size) {
		values.put("traceFileSize", size);
	}

	public void setNumTraceFiles(int count) {
		values.put("numTraceFiles", count);
	}

	public String[] getTraceNames() {
		return traces.keySet().toArray(new String[0]);
	}

	public boolean getTraceValue(String name) {
		return Boolean.TRUE.equals(traces.get(name));
	}

	public void setTraceValue(String name, boolean value) {
		traces.put(name, value);
	}

	public String[] getDebuggingNames() {
		return debugging.keySet().toArray(new String[0]);
	}

	public boolean getDebuggingValue(String name) {
		return Boolean.TRUE.equals(debugging.get(name));
	}

	public void setDebuggingValue(String name, boolean value) {
		debugging.put(name, value);
	}

	public void setSecurityTraceEnable(boolean enable) {
		values.put("securityTraceEnable", enable);
	}

	public void setSecurityTracelevel(int level) {
		values.put("securityTraceLevel", level);
	}

	public void setSecurityPropertyForInstance(String user, String instanceID, String authCode, String tftpServer,
			String tftpPort, String capfServer, String capfPort, String certPath, boolean securityEnabled, String password,
			boolean fipsCompliant) {
		security.clear();
		security.put("user", user);
		security.put("instanceID", instanceID);
		security.put("AuthCode", authCode);
		security.put("TFTP", tftpServer);
		security.put("TFTPPort", tftpPort);
		security.put("CAPF", capfServer);
		security.put("CAPFPort", capfPort);
		security.put("CertPath", certPath);
		security.put("securityOption", securityEnabled);
		security.put("FIPSCompliant", fipsCompliant);
	}

	public Hashtable getSecurityPropertyForInstance() {
		return security;
	}

	/** The security settings held for the user's instance (empty if another instance's are held). */
	public Hashtable getSecurityPropertyForInstance(String user, String instanceID) {
		return instanceID.equals(security.get("instanceID")) && user.equals(security.get("user")) ? security : new Hashtable<>();
	}

	public void deleteSecurityPropertyForInstance(String user, String instanceID, String authCode, String tftpServer) {
		if (instanceID.equals(security.get("instanceID")) && user.equals(security.get("user")))
			security.clear();
	}

	public void updateCertificate(String user, String instanceID, String authCode, String tftpServer, String tftpPort,
			String capfServer, String capfPort, String certPath, String password, boolean fipsCompliant) throws Exception {
		try (java.net.Socket s = new java.net.Socket(capfServer, Integer.parseInt(capfPort));
				java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(),
						java.nio.charset.StandardCharsets.UTF_8))) {
			s.getOutputStream().write(("ISSUE " + user + " " + instanceID + " " + authCode + "\n")
					.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			String status = in.readLine();
			if (!"OK".equals(status))
				throw new Exception("UpdateCertificate failed: " + status);
			StringBuilder cert = new StringBuilder();
			for (String line = in.readLine(); line != null && !line.equals("END"); line = in.readLine())
				cert.append(line).append('\n');
			java.io.File f = new java.io.File(certPath, user + "-" + instanceID + ".pem");
			f.getParentFile().mkdirs();
			java.nio.file.Files.write(f.toPath(), cert.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	public void deleteCertificates(String user, String instanceID, String capfServer, String certPath) {
		new java.io.File(certPath, user + "-" + instanceID + ".pem").delete();
	}
}
