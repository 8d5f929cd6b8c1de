package com.cisco.wf.media;

import com.cisco.channel.Group;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.crs.cluster.config.ClusterSpecificConfig;
import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.media.driver.DriverException;
import com.cisco.wf.media.driver.DriverStreamManager;

/**
 * Singleton RTP Stream Manager. It runs the play and record jobs (such as RTPReceiver) in a pooled executor
 * and obtains the application id from the media driver.
 *
 */

public class RTPStreamManager implements Constants, LogLevels, Mnemonics {

    // Threads will be kept alive for this much time once
    // they have no work to do.
    protected final static long KEEP_ALIVE_TIME = 60 * 1000L;
    protected static final int DEFAULT_NUM_SESSIONS = 24;

    // All these module should be using the same mediaLog
    private static Log mediaLog = Log.getLog("LIB_MEDIA");
    private static Object initLock = new Object();

    // Number of threads created up front in the pool.
    private int numberOfSessions = 24;
    // a pooled executor running the stream jobs
    private PooledExecutor rtpStreamPool = null;

    /**
     * Keep application alive thread
     */
    protected static KeepAppAliveThread appAlive = null;

    /**
     * The Application ID number retrieved from the driver level
     */
    private static int applicationId = -1;

    /**
     * Last conference id handed out by getConfId()
     */
    private static int confId = 0;

    /**
     * The party id given to each driver stream and to each user stream.
     */
    public static int DriverStreamPartyId = 1;
    public static int UserStreamPartyId = 2;

    /**
     * Media Dialog Channel Groups; a group with id 0 is kept as the CMT group, any other as the MRCP group.
     */
    private static Group  cmtMediaDialogChannelGroup   = null;
    private static Group  mrcpMediaDialogChannelGroup  = null;
    
    
    /**
     * Obtain the Application Id this media manager.
     * @return
     * int value: Parent port application id assigned by the driver
     */
    public int getApplicationId() {
        // Returns the static id, which is -1 before the driver hands one out or after cleanUp().
        return applicationId;
    }

    /**
     * Set the "keep application alive" thread
     * @param alive the thread used to run the <code>KeepAppAliveThread</code> method which keeps the application alive
     */
    public static void setAppAlive(KeepAppAliveThread alive) {
        appAlive = alive;
    }

    /**
     * Set the application id for this media manager.
     * @param appid
     * <br>
     * int value: Application Port value
     */
    public static void setApplicationId(int appid) {
        applicationId = appid;
    }
    
    /**
     * @param cid ConferenceId
     * @return the medai diealog channel group used to create the stream 
     */
    public static Group getMediaDialogChannelGroup(int cid){
        // Ids above 10000 select the CMT group, e.g. 10001 gives CMT while 10000 gives MRCP.
        return  (cid > 10000)?cmtMediaDialogChannelGroup:mrcpMediaDialogChannelGroup;
    }
    
    public static void setMediaDialogChannelGroup(Group cmt){
        // Static slots: the last group of each kind wins for every recorder.
        if(cmt.getId()==0){
            cmtMediaDialogChannelGroup = cmt;
        }
        else{
            mrcpMediaDialogChannelGroup = cmt;
        }
    }
    

    /**
     * Obtain the incremental value of conference Id (stream Id). This method is synchronized, thus a single moment can obtain
     * the confernece Id
     * 
     * @return the next conference id, wrapping back to 1 on overflow
     */
    public static synchronized int getConfId() {
        // After Integer.MAX_VALUE the increment overflows to a negative value, which is reset to
        // 1, so the result is never 0 or negative.
        confId++;
        if (confId < 0)
            confId = 1;
        return confId;
    }

    /**
     * Holds the singleton instance of this class.
     */
    private static RTPStreamManager instance = null;

    /**
     * Obtain a handle on this singleton RTPStreamManager
     * 
     * @return RTPStreamManager a handle on the singleton RTPStreamManager if the instance is already created or create a new instance.
     */
    public static RTPStreamManager instance() {
        // The constructor runs under initLock, so concurrent first callers still build only one
        // manager.
        synchronized (initLock) {
            if (instance == null) {
                instance = new RTPStreamManager();
            }
        }
        return instance;
    }

    /**
     * Obtain a handle on the tracing log for this component
     * 
     * @return a handle on the tracing log
     */
    public static Log getTracingLog() {
        return mediaLog;
    }

    /**
     * Sets up the thread pool, reads the port license and SRTP setting, obtains the application id from the driver
     * and starts the keep-alive thread.
     */
    private RTPStreamManager() {

        // numberOfSessions is read only here, at construction, with 24 threads created up front.
        rtpStreamPool = new PooledExecutor("RTP", "MIVR", "LIB_MEDIA", Integer.MAX_VALUE);
        rtpStreamPool.setMinimumPoolSize(this.numberOfSessions);
        rtpStreamPool.setKeepAliveTime(KEEP_ALIVE_TIME);
        rtpStreamPool.createThreads(numberOfSessions);
        rtpStreamPool.waitWhenBlocked();

        int maxPorts = 0;
        Cluster cls = Cluster.getCluster();
        License lic = cls.getLicense();
        getTracingLog().debug(
                        "RTPStreammanger constructor detect the ivp port license is " + lic.get("IVR_PORTS")
                                        + " co-location is : " + lic.checkout("CM_COLLOCATED"));
        // maxPorts stays 0 unless the install is not co-located and has more than 225 ports, e.g.
        // 300 gives 300 and 225 gives 0.
        if (!(lic.checkout("CM_COLLOCATED")) && lic.get("IVR_PORTS") > 225) {
            getTracingLog().debug(
                            "RTPStreammanger constructor detect the install is not co-located and it has license for "
                                            + lic.get("IVR_PORTS"));
            maxPorts = lic.get("IVR_PORTS");
        }
        
        
        boolean isSRTP = false;
        getTracingLog().debug("RTPStreammanger getting SRTP System value");
        try {
            // If the setting cannot be read, isSRTP stays false.
            isSRTP = ClusterSpecificConfig.getClusterSpecificConfig().isSRTPConfigured();
            getTracingLog().debug("RTPStreammanger getting SRTP System value isSRTP:" + isSRTP);
        } catch (Exception e) {
            getTracingLog().debug("Not able to read sRTP value ", e);
        }

        if (mediaLog.isEnabled(DEBUG)) {
            DriverStreamManager.setJNITrace(true);
        }

        if (mediaLog.isEnabled(XDEBUG5)) {
            DriverStreamManager.setDriverEventLogTrace(true);
        }

        try {

            // If this fails, applicationId stays -1 and no keep-alive thread is started.
            setApplicationId(DriverStreamManager.getApplicationId(maxPorts, isSRTP));
            setAppAlive(new KeepAppAliveThread(mediaLog, applicationId));
            startStream(appAlive);
        }

        catch (DriverException e) {
            getTracingLog().log("Error: Failure to get an application Id from the driver, exception: ", new Object[] { e });
        }
    }

    /**
     * Set the number of sessions to hint this resource manager of the max number of active streams.
     * 
     * @param numSessions the num of sessions that will be used on this system
     */
    public synchronized void setNumberOfSessions(int numSessions) {

        this.numberOfSessions = numSessions;
        rtpStreamPool.setMinimumPoolSize(this.numberOfSessions);
    }

    /**
     * Start a stream for the given job on the thread pool. An interruption while handing over the job is logged.
     * 
     * @param job a executable task that will be used to run into the pooled thread
     */
    public synchronized void startStream(Runnable job) {

        try {

            // On interruption the job is not run; the failure is only logged.
            rtpStreamPool.execute("RTP_SENDER", job);

        } catch (InterruptedException intr) {
            getTracingLog().log("MEDIA_STRM_NOT_STARTED", new Object[] { intr });
        }
    }

    /**
     * Clean up the resources used by this RTPStreamManager
     */

    public void cleanUp() {

        try {
            // -1 means no id is held, so the driver cleanup is skipped. Resetting to -1 makes a
            // second call a no-op, unless the driver call threw first.
            if (applicationId != -1) {
                DriverStreamManager.cleanUp(applicationId);
            }
            setApplicationId(-1);

        } catch (DriverException e) {
            getTracingLog().log("Error: Failure in releasing the application Id form the driver upon exist, exception: ", new Object[] { e });
        } catch (Throwable e) {
            getTracingLog().log("Error Failure in releasing thread pool, exception: ", new Object[] { e });
        }
    }

    /**
     * Default finalize method for this object. Cleans up all resources held by this object.
     */
    protected void finalize() throws Throwable {
        // Depends on cleanUp() being a no-op once the id is -1.
        cleanUp();
    }

} // End class
