/*
 * Drives one native user media stream. Each public method first calls vlidatePtr and then calls a
 * native method with the streamObj handle and the ids and attributes held by DriverStreamManager.
 * startUserStream either reuses the stored attributes or first passes new ones to the inherited
 * setAttr overload. The setAttr overloads here send values to the native side before recording
 * them through the inherited overload. Error messages logged by the native code go through
 * logError to the application callback.
 */
package com.cisco.wf.media.driver;

public class UserStreamManager extends DriverStreamManager implements JNICallBack {

    /**
     * Stays null if the constructor is given null, and then logError drops every message.
     */
    protected JNICallBack callback = null;

    native void nprocessEvent(int dsObj) throws DriverException;

    native void nflush(int dsObj) throws DriverException;

    /**
     * 
     * @param dsObj
     *            - pointer to the native stream
     * @throws DriverException
     */
    native int nstartUserStream(int dsObj, int appid, int confid, int partyid, int msPacketSize, int bufferSize,
            double lowWaterMark, int silence, int payloadtype, boolean kickstart, long bitmapSize,
            long[] whisperBitmapArray) throws DriverException;

    /**
     * Unlike the other native methods, this one declares no DriverException, so only vlidatePtr
     * can throw from startEventLoop.
     */
    native void nstartEventLoop(int streamObj);

    /**
     * Constructor for creating a user stream with the given callback.
     * 
     * @param cb
     *            - Callback to connect the driver code to the application
     *            interface.
     */
    UserStreamManager(JNICallBack cb, int app, int conf, int party) {
        super(app, conf, party);
        this.callback = cb;
    }

    public void processEvent() throws DriverException {
        vlidatePtr();
        this.nprocessEvent(streamObj);
    }

    public void flush() throws DriverException {
        vlidatePtr();
        this.nflush(streamObj);
    }

    /**
     * Sends the attributes already stored in the parent, with whisperCount and whisperList filling
     * the bitmapSize and whisperBitmapArray slots.
     */
    public void startUserStream(boolean kickstart) throws DriverException {
        vlidatePtr();
        this.nstartUserStream(streamObj, appid, confid, partyid, msPacketSize, bufferSize,
                lowWaterMark, silence, audioType, kickstart, whisperCount, whisperList);
    }

    /**
     * Stores the new attributes before the native start so the parent's fields match what the
     * stream was started with.
     */
    public void startUserStream(int msPacketSize, int bufferSize, double lowWaterMark, int silence, int payloadtype,
            boolean kickstart) throws DriverException {
        vlidatePtr();
        setAttr(lowWaterMark, bufferSize, msPacketSize, silence, payloadtype);
        this.nstartUserStream(streamObj, appid, confid, partyid, msPacketSize, bufferSize, lowWaterMark, silence,
                payloadtype, kickstart, whisperCount, whisperList);
    }

    /**
     * Same as the overload above, but kickstart is always false.
     */
    public void startUserStream(int msPacketSize, int bufferSize, double lowWaterMark, int silence, int payloadtype)
            throws DriverException {
        vlidatePtr();
        setAttr(lowWaterMark, bufferSize, msPacketSize, silence, payloadtype);
        this.nstartUserStream(streamObj, appid, confid, partyid, msPacketSize, bufferSize, lowWaterMark, silence,
                payloadtype, false, whisperCount, whisperList);
    }

    public void startEventLoop() throws DriverException {
        vlidatePtr();
        this.nstartEventLoop(streamObj);
    }

    public void setAttr(int appId, int confId, int party_id, int packetSize, int bufferSize, double lowWaterMark,
            int silence, int payloadtype) throws DriverException {
        vlidatePtr();
        // The native call comes first, so if it throws, the Java-side values stay unchanged.
        nsetAttr(streamObj, appId, confId, party_id, packetSize, "", 0, bufferSize, lowWaterMark, silence,
                payloadtype);
        setAttr(appId, confId, party_id, lowWaterMark, bufferSize, packetSize, silence, payloadtype);
    }

    public void setAttr(int packetSize, int bufferSize, double lowWaterMark, int silence, int payloadtype)
            throws DriverException {
        vlidatePtr();
        // Keeps the ids already stored in the parent and changes only the stream attributes.
        nsetAttr(streamObj, appid, confid, partyid, packetSize, " ", 0, bufferSize, lowWaterMark, silence,
                payloadtype);
        setAttr(lowWaterMark, bufferSize, packetSize, silence, payloadtype);
    }

    @Override
    public void logError(byte[] errmsg, int level) {
        // Without a callback, native error messages are discarded instead of raising an error.
        if (this.callback == null) {
            return;
        } else {
            this.callback.logError(errmsg, level);
        }
    }
}
