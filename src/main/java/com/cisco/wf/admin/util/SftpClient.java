/*
 * Wraps a JSch SSH session and SFTP channel to one host so a caller can connect, open remote files
 * as streams and disconnect. connect builds the session from the stored host, port, user, password
 * and optional RSA host key, then opens the sftp channel, and maps how far it got to one of the
 * public status codes. getFileInputStream reads through that channel only after a fully successful
 * connect and returns null before it. disconnect closes both the channel and the session and
 * clears the connected flag.
 */
package com.cisco.wf.admin.util;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class SftpClient {

    /**
     * Status codes returned by connect; 0 means both the session and the channel are up.
     */
    public static final int CONNECTED = 0;
    public static final int ERROR_INCORRECT_HOST_USER_PASSWORD = 1;
    public static final int ERROR_INCORRECT_HOST_USER_PASSWORD_RSA = 2;
    public static final int ERROR_SFTP_CHANNEL_CONNECTION = 3;

    /**
     *  Progress of connection monitor to track current state of connection with Host 
     */
    private static final int STATE_NOT_CONNECTED = 100;
    private static final int STATE_HOST_CONNECTED = 101;
    private static final int STATE_SFTP_CHANNEL_CONNECTED = 103;
    
    /**
     * Timeout in milliseconds used for both the session connect and the channel connect.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private String sftpHost;
    private String user;
    private String password;
    private String rsaKey;
    private int sftpPort;
    private boolean isConnected;
    private Session session;
    private Channel channel;
    private Log log = AppAdminLog.getLog();
    private static final String MSG_SFTP_CLIENT = "SFTP Client  {0} :: process :: {1} ";

    public SftpClient(String sftpHost, String user, String password, String rsaKey, int sftpPort) {
        this.sftpHost = sftpHost;
        this.user = user;
        this.password = password;
        this.rsaKey = rsaKey;
        this.sftpPort = sftpPort;
    }

    /**
     * Returns CONNECTED at once when a previous call fully succeeded. Otherwise state records the
     * last step reached before any JSchException: failing at the session gives one of the
     * credential error codes, chosen by whether an RSA key was supplied, and failing after the
     * session gives ERROR_SFTP_CHANNEL_CONNECTION. isConnected is set only when the channel also
     * connects.
     */
    public int connect() {
        if (isConnected) {
            log("SftpClient is already in Connected State for " + sftpHost + ":" + sftpPort);
            return CONNECTED;
        }
        int state = STATE_NOT_CONNECTED;
        try {
            // Create a Jsch object.	
            JSch jsch = new JSch();
            // Configure session
            Properties config = new Properties();
            // With a key, a single known-hosts entry of the form host ssh-rsa key is loaded from
            // memory and host keys are checked against it; without one, host key checking is
            // turned off.
            if (StringUtils.isNotBlank(rsaKey)) {
                // RSA key is specified
                // Prepare data to be added into known host list in a StringBuilder.
                StringBuilder remoteHostKeyBuff = new StringBuilder();
                remoteHostKeyBuff.append(sftpHost).append(" ssh-rsa ").append(rsaKey);
                // Get byte array to pass as InputStream to setKnownHosts
                ByteArrayInputStream bais = new ByteArrayInputStream(remoteHostKeyBuff.toString().getBytes());
                jsch.setKnownHosts(bais);
                config.put("StrictHostKeyChecking", "ask");
            } else {
                config.put("StrictHostKeyChecking", "no");
            }
            session = jsch.getSession(user, sftpHost, sftpPort);
            session.setPassword(password);
            session.setConfig(config);
            // Connect the session.
            session.connect(CONNECT_TIMEOUT_MS);
            state = STATE_HOST_CONNECTED;
            log("Successfully Connected to Host with the given credentials : " + sftpHost + ":" + sftpPort);
            // Get sftp channel
            channel = session.openChannel("sftp");
            // Connect it
            channel.connect(CONNECT_TIMEOUT_MS);
            log("SFTP Channel Established with the Host.");
            state = STATE_SFTP_CHANNEL_CONNECTED;
        } catch (JSchException e) {
            log("Exception in establishing SFTP connection with host : " + sftpHost + ":" + sftpPort, e);
            // Closes whatever was opened before the failure, so a half-open session is not left
            // behind.
            disconnect();
        }
        int status = -1;
        switch (state) {
            case STATE_HOST_CONNECTED : status = ERROR_SFTP_CHANNEL_CONNECTION;
                break;
            case STATE_NOT_CONNECTED:
                status = StringUtils.isNotBlank(rsaKey) ? ERROR_INCORRECT_HOST_USER_PASSWORD_RSA : ERROR_INCORRECT_HOST_USER_PASSWORD;
                break;
            case STATE_SFTP_CHANNEL_CONNECTED:
                status = CONNECTED;
                isConnected = true;
                break;
            default :
                status = CONNECTED;
                break;
        }
        return status;
    }

    /**
     * The channel and the session are each closed only if they were ever created; the fields keep
     * their objects, and a later connect replaces them.
     */
    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
            log("SFTP Channel disconnected for " + sftpHost + ":" + sftpPort);
        }
        if (session != null) {
            session.disconnect();
            log("Host Session disconnected for " + sftpHost + ":" + sftpPort);
        }
        isConnected = false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Both log helpers write at debug level and skip the call when debug is disabled.
     */
    protected void log(String message) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(message);
        }
    }

    protected void log(String message, Throwable throwable) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug(message, throwable);
        }
    }

    /**
     * Returns null without an error when not connected; otherwise the stream comes from
     * ChannelSftp.get on the open channel, and an SftpException, for example for a missing path,
     * propagates to the caller.
     */
    public InputStream getFileInputStream(String fileLoc) throws SftpException {
        InputStream in = null;
        
        log.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SFTP_CLIENT, getClass().getCanonicalName(),"SFTP File content reading at file path :  " + fileLoc));

        if (isConnected) {

            log.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SFTP_CLIENT, getClass().getCanonicalName(),"SFTP connection established for file reading "));
            // The cast holds because connect opens the channel with type sftp.
            ChannelSftp sftpChannel = (ChannelSftp) channel ;
            in = sftpChannel.get(fileLoc);
            log.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SFTP_CLIENT, getClass().getCanonicalName(),"File content read as input stream  "));
        } else  {
            log.debug(LogLevels.DEBUG, MessageFormat.format(MSG_SFTP_CLIENT, getClass().getCanonicalName(),"SFTP connection failed  "));
        }
        
        return in;
    }
}
