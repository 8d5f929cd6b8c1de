package com.cisco.wf.subsystems.outbound.sip.impl.util;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;

/**
 * PortUtil is used to invoke the ipprefs script to configure the port details
 * for the OB SIP Server.
 */
public class PortUtil implements LogLevels {

    private static final String SUB_FACILITY_NAME = "SS_OB";
    private static final Log obLog = Log.getLog(SUB_FACILITY_NAME);

    public static final String IP_PREFS_SCRIPT = File.separator + "usr" + File.separator + "local" + File.separator
            + "bin" + File.separator + "base_scripts" + File.separator + "ipprefs";
    public static final String SUDO = File.separator + "usr" + File.separator + "bin" + File.separator + "sudo";
    public static final String PORT_TAG = "OBSIPServer";

    private static boolean execute(int port, String transport, String action) {
        // Rejects ports outside 1..65535 and a null or blank transport or action. Surrounding
        // spaces are only ignored for this check; they stay in the values passed to the script.
        if (port < 1 || port > 65535 || transport == null
                || (transport != null && transport.trim().equals("")) || action == null
                || (action != null && action.trim().equals(""))) {
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("Invalid port configuration script arguments provided." + " Port=" + port + ", Transport="
                        + transport + ", Action=" + action);
            }
            return false;
        }

        List<String> commandArgs = new ArrayList<String>(20);
        // The script runs as root through sudo. Adding by index in ascending order is the same as
        // appending, which yields "sudo -u root <script> --port N --proto T ... --<action>".
        commandArgs.add(0, SUDO);
        commandArgs.add(1, "-u");
        commandArgs.add(2, "root");
        commandArgs.add(3, IP_PREFS_SCRIPT);
        commandArgs.add(4, "--port");
        commandArgs.add(5, Integer.toString(port));
        commandArgs.add(6, "--proto");
        commandArgs.add(7, transport);
        commandArgs.add(8, "--portTag");
        commandArgs.add(9, PORT_TAG);
        commandArgs.add(10, "--prodTag");
        commandArgs.add(11, "UCCX");
        commandArgs.add(12, "--app");
        commandArgs.add(13, "OutboundSubSystem");
        commandArgs.add(14, "--desc");
        commandArgs.add(15, "OutboundSIPServerPort");
        // The action becomes a flag; for example, "enable" is passed as "--enable".
        commandArgs.add(16, "--" + action);

        // Executing ipprefs script to update its configuration file
        // and modify the ip/ip6tables rules.
        obLog.debug("Invoking port configuration script : " + commandArgs.subList(4, commandArgs.size()).toString());

        Process p = null;
        try {
            ProcessBuilder subProc = new ProcessBuilder(commandArgs);
            // Merging stderr lets one reader drain all output. Reading to end of stream before
            // waitFor keeps the script from blocking on a full pipe.
            subProc.redirectErrorStream(true);
            p = subProc.start();

            BufferedReader scriptOutput = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line = null;
            while ((line = scriptOutput.readLine()) != null) {
                if (obLog.isEnabled(DEBUG)) {
                    obLog.debug("ipprefs : " + line);
                }
            }
            p.waitFor();
            // Any non-zero exit code counts as failure.
            if (0 != p.exitValue()) {
                if (obLog.isEnabled(DEBUG)) {
                    obLog.debug("Warning : Got failure response from port configuration script, exitCode = " + p.exitValue());
                }
                return false;
            } else {
                if (obLog.isEnabled(DEBUG)) {
                    obLog.debug("Successfully updated the ipprefs file and ip/ip6tables rules.");
                }
                return true;
            }
        } catch (Exception ex) {
            // Any exception, including failure to start sudo or an interrupt while waiting,
            // results in false.
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("Exception while invoking port configuration script ", ex);
            }
        } finally {
            if (p != null) {
                try {
                    p.getInputStream().close();
                } catch (IOException ignored) {
                }
                try {
                    p.getOutputStream().close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Used to enable the configured port for communication.
     * 
     * @param port the port number corresponding to the listening point.
     * @param transport the transport string
     * @return true for successful port task and false for failed scenarios.
     */
    public static boolean enablePort(final int port, final String transport) {
        // Runs with this class's own permissions, so under a SecurityManager the callers need not
        // hold permission to start processes.
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                return execute(port, transport, "enable");
            }
        });
    }

    /**
     * Used to disable the configured port for communication.
     * 
     * @param port the port number corresponding to the listening point.
     * @param transport the transport string
     * @return true for successful port task and false for failed scenarios.
     */
    public static boolean disablePort(final int port, final String transport) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                return execute(port, transport, "disable");
            }
        });
    }

    /**
     * Used to delete the configured port for communication.
     * 
     * @param port the port number corresponding to the listening point.
     * @param transport the transport string
     * @return true for successful port task and false for failed scenarios.
     */
    public static boolean deletePort(final int port, final String transport) {
        return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
            @Override
            public Boolean run() {
                return execute(port, transport, "delete");
            }
        });
    }
}
