package com.cisco.wf.media;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.media.driver.DriverException;

/**
 * Runs the driver's application event loop for an application id. The
 * constructor also starts the driver keep-alive thread and the DTMF processor thread.
 */
public class KeepAppAliveThread implements Runnable, LogLevels, Mnemonics {
    //
    // This is the time that will be sent to driver to indicate when to shut off
    // its keep alive loop and shut down all sessions associated with our application id.
    //
    protected long waitTime = 5L; // in hours here; converted to milliseconds in the constructor

    // this is where all logging goes
    protected Log mediaLog;

    // this is the appId, since there's only that per driver
    protected int appId;

    // the native driver entry point
    protected DriverKeepAlive keepAlive;

    /**
     * Class constructor.
     *
     * @param  theLog  where all logging goes
     * @param  id      the application Id
     */
    KeepAppAliveThread(Log theLog, int id) {
        // Constructing starts two threads as a side effect; the caller must still run this
        // Runnable itself.
        appId = id;
        mediaLog = theLog;
        // 5 h * 60 * 60 * 1000 = 18,000,000 ms, the value passed to the driver loop.
        waitTime = waitTime * 60 * 60 * 1000; // convert hours to milli
        keepAlive = new DriverKeepAlive(mediaLog);
        //Start the keep alive thread
        new DriverKeepAliveThread(theLog, appId, keepAlive);
        //Start the dtmf processor thread
        new DtmfProcessorThread(keepAlive.sharedQueue, theLog);
    }


    /**
     * Runs the driver application event loop until it returns.
     */
    @Override
    public void run() {
        try {
            // Blocks until the driver's event loop returns; a DriverException is logged and run()
            // then ends.
            keepAlive.startDriverAppEventLoop(appId, waitTime);
        } catch (DriverException e) {
            mediaLog.log("MEDIA_STRM_NOT_STARTED", new Object[] {e});
        }
        if(mediaLog.isEnabled(DEBUG) ) {
            mediaLog.debug("KeepAppAliveThread::run keep alive thread done");
        }
    }


    /**
     * Does nothing.
     *
     * @param  msg  the message
     * @param  id   unused
     */
    public void logError(byte[] msg, int id) {
    }

    /**
     * Thread running the driver keep-alive loop
     */
    class DriverKeepAliveThread extends Thread implements LogLevels, Mnemonics {
        /**
         * These fields shadow the outer class's fields of the same names and are converted
         * separately.
         */
        protected long waitTime = 5L; // in hours here; converted to milliseconds in the constructor

        // this is where all logging goes
        protected Log mediaLog;

        // this is the appId, since there's only that per driver
        protected int appId;

        // the native driver entry point
        protected DriverKeepAlive keepAlive;

        /**
         * Creates and starts a new DriverKeepAliveThread object.
         *
         * @param  theLog  where all logging goes
         * @param  id      the application Id
         * @param  kAlive  the native driver entry point
         */
        DriverKeepAliveThread(Log theLog, int id, DriverKeepAlive kAlive) {
            appId = id;
            mediaLog = theLog;
            waitTime = waitTime * 60 * 60 * 1000; // convert hours to milli
            keepAlive = kAlive;
            // The thread starts itself at the end of the constructor, after all fields are set.
            start();
        }

        /**
         * Runs the driver keep-alive loop until it returns.
         */
        @Override
        public void run() {
            try {
                if (mediaLog.isEnabled(DEBUG)) {
                    mediaLog.debug("DriverKeepAliveThread::run driver keep alive thread started");
                }
                keepAlive.startDriverKeepAliveLoop(appId, waitTime);
            } catch (DriverException e) {
                mediaLog.log("MEDIA_STRM_NOT_STARTED", new Object[] {e});
            }
            if (mediaLog.isEnabled(DEBUG)) {
                mediaLog.debug("DriverKeepAliveThread::run driver keep alive thread done");
            }
        }
    }
}
