/*
 * As a Runnable, gathers system load figures and publishes them as a SystemInfoBean through
 * SystemUsageInfo. run drives the flow: getSystemResources runs a shell script from the UCCX_HOME
 * bin directory via executeCmd and parses its key=value output for CPU usage, getTotalDSO derives
 * a session total from the IVR_PORTS license count, and getAvailableDSO supplies the active call
 * count that is subtracted from it. Any exception during these steps stops that run from
 * publishing a bean and is logged at debug level.
 */
package com.cisco.wf.subsystems.siprai.jobs;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.jasmin.siprai.bean.SystemInfoBean;
import com.cisco.jasmin.siprai.info.SystemUsageInfo;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.Mnemonics;
import com.cisco.wf.subsystems.callcontrol.SipSubSystemTunables;
import com.cisco.wf.subsystems.callcontrol.stats.SipStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

public class SystemInfoJob implements Runnable, LogLevels, Mnemonics {
    private Log ccLog;

    private static final String CPU_USAGE = "CpuUsage";

    private static final String UCCX_HOME = "UCCX_HOME";

    private static final String BIN = "bin";

    private static final String CPU_USAGE_SCRIPT_FILE_NAME = "getCPUusage.sh";

    private static final String SPACE = " ";

    private static final String EQUAL = "=";

    private static final String PRESENTAGE = "%";

    /**
     * RAM usage is not measured; this fixed value is reported on every run.
     */
    private final int defaultRamUsage = 20;

    /**
     * Class constructor
     * 
     */
    public SystemInfoJob(Log lclLog) {
        ccLog = lclLog;
    }

    @Override
    public void run() {
        try {
            SystemInfoBean sib = new SystemInfoBean();

            Map<String, Integer> resourcesDetails = getSystemResources();
            // Returning here publishes no bean for this run and skips the success message below.
            if(resourcesDetails == null) {
                return;
            }
            // The value comes from the CpuUsage token of the script output, so CpuUsage=37.8% is
            // stored as 37.
            sib.setCpuUsage(resourcesDetails.get(CPU_USAGE));

            sib.setRamUsage(defaultRamUsage);

            int totalLicenses = getTotalDSO();
            sib.setTotalDso(totalLicenses);
            // get the number of calls currently in progress
            int activeCalls = getAvailableDSO();
            // No lower bound is applied, so with 100 total and 30 active calls this stores 70, and
            // more active calls than the total gives a negative count.
            sib.setAvailableDso(totalLicenses - activeCalls);

            SystemUsageInfo.setSystemInfoBean(sib);

        } catch (Exception e) {
            ccLog.debug("Failed to retrive the System Info", e);
        }
        if (ccLog.isEnabled(XDEBUG2)) {
            ccLog.debug("Successfully retrived System Info");
        }
    }

    public String executeCmd() {
        // The UCCX_HOME system property takes precedence over the environment variable of the same
        // name.
        final String cmd = System.getProperty(UCCX_HOME, System.getenv(UCCX_HOME)) + File.separator + BIN + File.separator + CPU_USAGE_SCRIPT_FILE_NAME;
        // A one-element array lets the anonymous PrivilegedAction hand the Process back out,
        // because a captured local variable cannot be reassigned inside it.
        final Process[] proc = new Process[1];
        BufferedReader read = new BufferedReader(new InputStreamReader(AccessController.doPrivileged(
                new PrivilegedAction<InputStream>() {
                    public InputStream run() {
                        InputStream stream = null;
                        try {
                            Process p = Runtime.getRuntime().exec(cmd);
                            proc[0] = p;
                            stream = p.getInputStream();
                        } catch (IOException ex) {
                            ccLog.log("IO_EXCEPTION_ERROR", new Object[]{ex});
                        }
                        return stream;
                    }
                })));

        StringBuffer output = new StringBuffer();
        String line = "";

        try {
            // Lines are appended with no separator, so multi-line output is joined into one string
            // before splitting.
            while ((line = read.readLine()) != null) {
                output.append(line);
            }
        } catch (IOException e) {
            ccLog.log("IO_EXCEPTION_ERROR", new Object[]{e});
        } finally {
            try {
                read.close();
            } catch (IOException e) {
                ccLog.log("IO_EXCEPTION_ERROR", new Object[]{e});
            }
            // proc[0] stays null if exec failed; otherwise the script process is destroyed once
            // its output has been read.
            if (proc[0] != null) {
                proc[0].destroy();
            }
        }
        return output.toString();
    }

    /**
     * Parses the script output, a single line of space separated
     * key=value pairs, into a map of resource name to integer value.
     */
    private Map<String, Integer> getSystemResources() {
        String[] systemDatas = executeCmd().split(SPACE);
        if (systemDatas.length == 0) {
            return null;
        }

        Map<String, Integer> resourcesMap = new HashMap<String, Integer>();
        for (String systemData : systemDatas) {
            // Tokens without exactly one equals sign are skipped; a value that does not parse as a
            // number throws, and run catches it.
            String[] splitData = systemData.split(EQUAL);
            if (splitData.length == 2) {
                Double dValue = Double.parseDouble(splitData[1].replace(PRESENTAGE, ""));
                int value = dValue.intValue(); //truncate the value to integer
                resourcesMap.put(splitData[0], value);
            }
        }
        return resourcesMap;
    }

    private int getAvailableDSO() {
        SipStats stats = SipStats.getInstance();
        return stats.getActiveCallsNumber();
    }

    private int getTotalDSO() {
        License lic = Cluster.getCluster().getLicense();
        // noOfSessions / value is double division, so 100 ports with a load factor of 1.25 gives
        // 80.0, truncated to 80, while a factor of 0.5 gives 200.
        int noOfSessions = lic.get("IVR_PORTS");
        if (SipSubSystemTunables.getInstance().isThresholdCheckEnabled()) {
            double value = SipSubSystemTunables.getInstance().getLoadFactor();
            // A load factor of zero or below leaves the licensed count unchanged.
            if (value > 0.0) {
                Double threshold = new Double(noOfSessions / value);
                noOfSessions = threshold.intValue();
            }
        }
        return noOfSessions;
    }
}
