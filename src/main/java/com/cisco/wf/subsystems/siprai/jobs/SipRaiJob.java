package com.cisco.wf.subsystems.siprai.jobs;

import com.cisco.config.ConfigException;
import com.cisco.jasmin.impl.ds.SipRaiMessageHandler;
import com.cisco.jasmin.siprai.bean.SipRaiBean;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;

/**
 * Runnable wrapper that sends one SIP OPTIONS request to the server and port held in the bean, so
 * it can run on a scheduler or thread.
 */
public class SipRaiJob implements Runnable, LogLevels {
    private Log ccLog;

    private SipRaiBean sipRaiBean;

    /**
     * Class constructor
     * 
     * @param sipRaiBean
     * @param ccLog
     * @throws ConfigException
     */
    public SipRaiJob(SipRaiBean sipRaiBean, Log ccLog) throws ConfigException {

        this.sipRaiBean = sipRaiBean;
        this.ccLog = ccLog;
    }

    @Override
    public void run() {
        sendSipRaiMessage();
    }

    /**
     * This function will send SIP Message
     */
    public void sendSipRaiMessage() {
        String serverName = sipRaiBean.getServerName();
        int port = sipRaiBean.getPort();

        // Make sure the server name and port are set
        if (serverName != null && port != 0) {
            // A port of 0 counts as unset, so nothing is sent and nothing is logged.
            boolean success = SipRaiMessageHandler.getInstance().sendOptions(serverName, port);

            if (success) {
                // The check avoids building the message string unless XDEBUG2 is enabled.
                if (ccLog.isEnabled(XDEBUG2)) {
                    // Log an info regarding sending resources to servername
                    ccLog.debug(XDEBUG2, "Sent the RESOURCES information to " + sipRaiBean.getServerName());
                }
            } else {
                ccLog.debug("Failed to send SIP RAI " + sipRaiBean.getServerName());
            }
        }
    }
}
