package com.cisco.wf.reporting;

import com.cisco.crs.rtsnapshot.RealtimeSnapshotConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;

import java.io.PrintWriter;
import java.net.Socket;

/**
 * This class sends update message to all the remote Agent Desktop machine so updates data source.
 */

public class UpdateRemoteWbThread extends com.cisco.executor.Thread
		implements LogLevels, LogRealTimeFailures, Mnemonics {

	/**
	 * Wait in milliseconds between failed send attempts; a successful send ends the thread, so no
	 * wait follows it.
	 */
	private static long retryInterval = 300000; // (in milli-secs) 5 minutes.
	private Log wbLog = null;
	private String wbHostname = null;
	private String wbUserId = null;
	private String wbPwd = null;
	private String cdsDbHostName = null;
	private static int serverPort = 127960;

	/**
	 * 
	 * Constructor
	 * 
	 * @param wbHostname
	 *            host to send the update to
	 * @param wbUserId
	 *            User Id for the remote host.
	 * @param wbPwd
	 *            Password for the remote host.
	 * @param cdsDbHostName
	 *            CDS database hostname.
	 */

	public UpdateRemoteWbThread(String wbHostname, String wbUserId, String wbPwd, String cdsDbHostName) {
		super("REMOTE_WB_NOTIFIER", "REMOTE_WB_NOTIFIER", IAQRealTimeDataManager.instance().getRtdmLog());

		wbLog = IAQRealTimeDataManager.instance().getRtdmLog();

		this.wbHostname = wbHostname;
		this.wbUserId = wbUserId;
		this.wbPwd = wbPwd;
		this.cdsDbHostName = cdsDbHostName;
	}

	/**
	 * The main method of the thread. This calls updateProcess method to do the required work.
	 * <p>
	 */
	public void run() {
		if (wbLog.isEnabled(DEBUG)) {
			wbLog.debug("Starting UpdateRemoteWbThread with interval: " + retryInterval);
		}
		// Keeps trying until one message is sent. An interrupt, from stopWorking or elsewhere,
		// ends the loop, whether it arrives between attempts or during the sleep.
		while (!interrupted()) {
			try {
				// True ends the thread after a single delivery. False or an exception falls
				// through to the retry wait.
				if (updateProcess(wbHostname, wbUserId, wbPwd, cdsDbHostName)) {
					break;
				}
			} // try
			catch (Exception e) {
				if (wbLog.isEnabled(XDEBUG3)) {
					wbLog.debug(XDEBUG3, "UpdateRemoteWbThread exception:" + e);
				}
			} // catch
			try {
				sleep(retryInterval);
			} // try
			catch (InterruptedException e) {
				if (wbLog.isEnabled(XDEBUG3)) {
					wbLog.debug(XDEBUG3, "UpdateRemoteWbThread interrupted:" + e);
				}
				break;
			} // catch
		} // while
	} // run

	/**
	 * Method to stop this thread.
	 * <p>
	 */
	public synchronized void stopWorking() {
		// Interrupting cuts short the retry sleep, and run exits through the InterruptedException
		// branch.
		interrupt();
		if (wbLog.isEnabled(DEBUG)) {
			wbLog.debug("Stopping UpdateRemoteWbThread");
		}
	} // stopWorking

	/**
	 * Sends the database host name and the host alias to the remote host.
	 * 
	 * @return true if the message was sent
	 */
	private boolean updateProcess(String wbHostname, String wbUserId, String wbPwd, String cdsDbHostName) {
		Socket sock = null;
		PrintWriter pw = null;
		String param = null;
		boolean updateStatus = false;

		try {
			RealtimeSnapshotConfig rtConfig = RealtimeSnapshotConfig.getRealtimeSnapshotConfig();
			// Every failure path uses "CRSServer" as the alias: no config, an error while reading
			// it, or a null alias.
			if (rtConfig == null) {
				param = "CRSServer";
				wbLog.log("DEFAULT_CONFIG");
			}
			else {
				synchronized (this) {
					param = rtConfig.getAliasName();
				}
			}
		}
		catch (Exception e) {
			param = "CRSServer";
			wbLog.log("WRITER_EXCEPTION", new Object[] { "Reading Host Alias info, setting to defaults", e });
		}

		// Fall back to the default alias if none was configured
		if (param == null) {
			param = "CRSServer";
		}

		// Both fields are followed by '+'. For example, database host "dbhost" with no configured
		// alias gives "dbhost+CRSServer+".
		String replacingString = cdsDbHostName + "+" + param + "+";

		if (wbLog.isEnabled(DEBUG)) {
			wbLog.debug("updateProcess: Wallboard Host Name" + wbHostname + ".Info to send:" + replacingString);
		}

		try {
			if (wbLog.isEnabled(DEBUG)) {
				wbLog.debug("updateProcess: Connecting to " + wbHostname);
			}

			sock = new Socket(wbHostname, serverPort);
			// Auto-flush is on, so println pushes the line onto the socket before the writer and
			// socket are closed.
			pw = new PrintWriter(sock.getOutputStream(), true);
			if (wbLog.isEnabled(DEBUG)) {
				wbLog.debug("updateProcess: Connected to Server:" + wbHostname);
			}
			pw.println(replacingString);
			if (wbLog.isEnabled(DEBUG)) {
				wbLog.debug("updateProcess: Sent message to server:" + wbHostname + ".Message is:" + replacingString);
			}
			pw.close();
			sock.close();
			// Only reached when connecting, writing and closing all completed without an
			// exception.
			updateStatus = true;
		}

		catch (Exception e) {
			wbLog.log("ERROR_UPDATING", new Object[] { e });
		}

		return updateStatus;
	} // updateProcess

} // UpdateRemoteWbThread thread
