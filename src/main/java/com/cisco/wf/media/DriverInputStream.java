package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.UnsupportedPromptException;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.TXUserStreamManager;

import java.io.File;

/**
 * Wraps one TXUserStreamManager. If creating it failed, userStream stays null and most methods
 * then return without acting.
 */
public class DriverInputStream implements LogLevels,Mnemonics { 
    int packetSize ;   
    TXUserStreamManager userStream = null;
    PromptPlayer player;
    int partyId;
    protected static Log jtapiLog = null;
    
    /**
     * Creates the driver user mode TX stream for the given player and party.
     * If the stream cannot be created, the error is logged and no stream is used.
     * @param p The PromptPlayer requesting the DriverInputStream.
     * @param pId The party id.
     */

    DriverInputStream(PromptPlayer p, int pId) {
        player = p;
        partyId = pId;
        // jtapiLog is static, so every construction replaces the log for all instances.
        jtapiLog = RTPStreamManager.getTracingLog();


        try {
            userStream = new TXUserStreamManager(player, 
                RTPStreamManager.instance().getApplicationId(), player.getConfId(), partyId);

        } catch (DriverException e) {
            jtapiLog.log("Error in start driver stream", 
                new Object[] {"Failure in creating an native txdrivermanager object, exception: ", e});

            userStream = null;
        }
    }

    public void mute(boolean muteOn) {
        try {
            if (userStream != null ) {
			    userStream.mute(muteOn);
            }
        } catch (Exception e) {
            jtapiLog.log("Error in mute user stream", 
               new Object[] {"Failure in mute the tx user stream, exception: ", e});
        }
    }

    public TXUserStreamManager getUserTxStream() {
        return userStream;
    }


    public synchronized void eraseSource() {
        if (userStream == null) {
            return;
        }
        try {
            // A DriverException is logged and not passed to the caller.
            userStream.eraseSource();
        } catch (DriverException e) {
            jtapiLog.log("Error in DriverInputStream.eraseSource",
                new Object[] {"Fail to erase the source of the driver user mode stream",  e});
        }
    }


    public synchronized void closeStream() {
        if (userStream == null) {
            return;
        }
        try {
            userStream.endStreaming();
        } catch (DriverException e) { 
            jtapiLog.log("Error in close driver stream and free related resource",
                new Object[] {"Failure in closing user mode tx stream and tx steam, " + 
                    "freeing all resouces in the native code related to one txdriverstream object, exception: ", e });
        } finally {
            // userStream is cleared even when endStreaming fails, so it is tried at most once and
            // later calls return early.
            userStream = null;
        }
    }

    public synchronized void addSource(File source, int audioFormat) throws PromptException {

        if(userStream == null){
            return;
        }

        // Starts as toString() so the error message still carries a path if getCanonicalPath()
        // throws.
        String path = source.toString();
        try {
            path = source.getCanonicalPath();
            if(jtapiLog.isEnabled(DEBUG)){
                jtapiLog.debug("DriverInputStream.addSource " + path);
            }
            userStream.addSource(path, audioFormat);
        } catch(Exception e) {
                // Any failure, including a driver error, is reported as an unsupported format.
                throw new UnsupportedPromptException("Wrong audio file format : "  + path, e);
        }

    }

    public synchronized void resetSources() {
        if(userStream == null){
            return;
        }

        try {
            userStream.resetSource();
        } catch (DriverException e) {
            jtapiLog.log("Error in DriverInputStream.stop",
                new Object[] {"Fail to reset the input source of the driver user mode stream",  e});
        }
    }

    /** Does nothing. */
    public void start() {}


    /**
     *When the driver stop the running tx user mode stream. it should flush out
     *all the previous queued audio buffer instead of keep playing them.
     */
    public synchronized void stop() {
        if (userStream == null) {
            return;
        }
        try {
            userStream.flush();
        } catch (DriverException e) {
            jtapiLog.log("Error in DriverInputStream.stop",
                new Object[] {"Fail to flush the input source of the driver user mode stream",  e});
        }
    }

    /** Sets the packet size. */
    public void setPacketSize(int val) {
        packetSize = val;
    }
    
    /** Returns the packet size. */
    public int getPacketSize() {
        return packetSize;
    }

    /**
     * Lets the TxUserStreamManager process a pending event
     */
    public void processEvent()
    {
        TXUserStreamManager stream = userStream;
        if (stream == null) {
            return;
        }
        try {
            // A DriverException is logged and not passed to the caller.
            stream.processEvent();
        } catch (DriverException e) {
            jtapiLog.log("Error in DriverInputStream.processEvent",
                new Object[] {"Fail to process a pending event of the driver user mode stream",  e});
        }
    }
}
