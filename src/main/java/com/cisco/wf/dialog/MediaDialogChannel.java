package com.cisco.wf.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.dialog.RTPPropertiesImpl;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.wf.media.driver.DriverStreamManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog objects enter this channel one at a time. currDO is the one running, and the others wait
 * in queue in arrival order. All of this state is guarded by lock.
 */
public abstract class MediaDialogChannel extends RTPDialogChannel {
	private MediaManager cmtMediaMgr;
	private DtmfBuffer dtmfBuffer = new DtmfBuffer();
    private int streamId = 0;
    
    public int getStreamId() {
		return streamId;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	/**
     * for logging, need to setLog() before using
     */
    protected Log log = null;
    
    /**
     * reference to the currently running plugin
     */
    private IVRDialogObject currDO = null;
    
    /**
     * Operations wait on a queue to enter the channel
     */
    private List queue = new ArrayList(4);
    
    /**
     * lock for enter
     */
    private final Object lock = new Object();

    /**
     * current state of enter request
     */
    private boolean abortWaiting = false;
    
    /**
     * queued executor to queue the DTMF, for support the DTMF injection. 
     */
    protected QueuedExecutor queuedExecutor = null;
    
    /**
     * counter for the number of queue executor to creating the queue executor with the unique name
     */
    private static int queuedExecutorCounter = 0;

    /**
     * Constructor.
     */
    protected MediaDialogChannel(){
        super();
    }   
    
    /**
     * Constructor.
     * @param int
     */
    protected MediaDialogChannel(int id){
        super(id);
    }   
    
    /**
     * Constructor.
     * @param int
     */
    protected MediaDialogChannel(String type, int id){
        super(type, id);
    }   
    
    /**
     * Get the DTMFBuffer for special query and operations 
     * @return DtmfBuffer
     */
    public DtmfBuffer getDtmfBuffer(){
        return dtmfBuffer;
    }
    
    /**
     * Empty the DTMFBuffer - get rid of any previous digits received.
     */
    public void clearDtmfBuffer(){
        dtmfBuffer.flush();
    }
    
    /**
     * Get the next dtmf key from the buffer.
     * @return Character
     */
    public Character getDtmfDigit(boolean remove, long millisecondsTimeOut) throws ApplicationException {
        return dtmfBuffer.getDtmfDigit(remove, millisecondsTimeOut);
    }
    
    /**
     * Does this dialogchannel have any DTMF digits?
     */
    public boolean hasDtmfDigits() {
        return dtmfBuffer.size() != 0;
    }
    
    /**
     * Pushes the dtmf into the channel through the QueuedExecutor.  
     */
    public void pushDTMF(final String digits) throws InterruptedException {
    	synchronized (lock) {
    	if(queuedExecutor == null) {
    		// The executor is created on the first push and then reused. Each new executor takes
    		// the next counter value for a distinct name.
    		queuedExecutor = new QueuedExecutor("MDC_QEXE_" + getExecutorCounter(), log);
    	}
    	}
    	// Digits are handed to the executor instead of being delivered on the caller's thread.
    	// receiveDTMF then runs from there and takes lock.
    	queuedExecutor.execute("DTMF_INJECTED", new Runnable() {
    		/* (non-Javadoc)
    		 * @see java.lang.Runnable#run()
    		 */
    		public void run() {
    			if(log.isEnabled(Log.XDEBUG3)) {
    				debug(" queuedExecutorCounter = " + queuedExecutorCounter);
    			}
    			receiveDTMF(digits);
    		}
    	});
    }
    
    /**
     * Returns the next counter for the creating the queue executor
     */
    public static synchronized int getExecutorCounter() {
    	// Post-increment, so the first call returns 0 and the executor is named MDC_QEXE_0, the
    	// next MDC_QEXE_1.
    	return queuedExecutorCounter ++;
    }

    /**
     * Hands off dtmf digits.
     * If we are in the process of a prompt or another app function a flag is set
     * to prevent confusion with application state.
     * @param digits
     */
    protected void receiveDTMF(String digits) {
        synchronized (lock) {
            // Holding lock keeps currDO from changing while the digits are offered.
            IVRDialogObject tempDO = currDO;
            if (tempDO != null) {
                // The buffer is marked pending before the dialog object sees the digits. If the
                // dialog accepts them they are buffered, otherwise the mark is cleared again.
                dtmfBuffer.pendingDTMF(true);
                if (tempDO.receiveDTMF(digits)){
                    dtmfBuffer.handleDTMFEvent(digits);
                } else {
                    dtmfBuffer.pendingDTMF(false);
                }
            } else {
                // With no dialog object running, digits always go straight to the buffer.
                dtmfBuffer.handleDTMFEvent(digits);
            }
        }
    }
    
    /**
     * init
     */
    protected void init() {
        // Resets the buffer, the wait queue and the abort flag under lock so no waiter sees a
        // half-reset channel.
        synchronized (lock) {
            super.init();
            if (log.isEnabled(Log.XDEBUG)) {
                debug("MDC::init");
            }
            dtmfBuffer.init();
            queue.clear();
            abortWaiting = false;
        }
    }

    //**********************************************
    // media functions   
    //**********************************************
    
    /**
      * Set destination for outgoing stream
      * @param Output
      */
    protected void setDestination(RTPProperties.Output properties){
    	// Only payload 2 reaches setLocalDestination, rebuilt with 4. Any other payload leaves the
    	// destination unchanged.
    	if(properties.getPayload() == DriverStreamManager.Media_Payload_G711Alaw64k){
    		properties = new RTPPropertiesImpl.Output(DriverStreamManager.Media_Payload_G711Ulaw64k, properties);
    		setLocalDestination(properties);
    	}
    }
    
    /**
     * Creates the output stream for transmit.
     * @param properties
     * @return
     */
    protected RTPOutputStream createTXStream(RTPProperties.Output properties)throws ApplicationException{
    	return null;
    }

    /**
     * Set source of incoming stream
     * @param Input
     */
    protected void setSource(RTPProperties.Input properties){
    	// Same rule as setDestination: only payload 2 is applied, rebuilt with 4.
    	if(properties.getPayload() == DriverStreamManager.Media_Payload_G711Alaw64k){
    		properties = new RTPPropertiesImpl.Input(DriverStreamManager.Media_Payload_G711Ulaw64k, properties);
    		setLocalSource(properties);
    	}
    }
    
    protected void setPortForLocalSource(RTPProperties.Input prop, int port) {
    	if(log.isEnabled(Log.XDEBUG2)){
    		log.debug("IPv6 new API setPortForLocalSource");
    	}
    	// A null address keeps the existing address and changes only the port.
    	setPortForLocalSource(prop, port, null);
    }

    protected void setPortForLocalSource(RTPProperties.Input prop, int port, String addr) {
    	if(log.isEnabled(Log.XDEBUG)){
    		debug("IPv6 new API setPortForLocalSource 3 args");
    	}

        RTPProperties.Input localInProp = getLocalSource();
        RTPProperties.Input newInProp = null;
        if(log.isEnabled(Log.XDEBUG)){
        	debug("Local in Prop = " + localInProp);
        }

        try {
        	// The current local source is the template when one exists, else prop. Only the port,
        	// and the address when given, are replaced.
        	if(localInProp != null){
        		newInProp = new RTPPropertiesImpl.Input(	addr==null?localInProp.getAddress():InetAddress.getByName(addr),
        								port,
        								localInProp.getPayload(),
        								localInProp.getBitRate(),
        								localInProp.getSize(),
        								localInProp.getEchoCancellation() );
        	}else{
        		newInProp = new RTPPropertiesImpl.Input(	addr==null?prop.getAddress():InetAddress.getByName(addr),
        								port,
        								prop.getPayload(),
        								prop.getBitRate(),
        								prop.getSize(),
        								prop.getEchoCancellation() );
        	}
        }catch(Exception e) {
        	debug("IPv6 setPortForLocalSource Exception occured");
        	e.printStackTrace();

        }

        // Also reached after an exception above, in which case newInProp is still null here.
        setLocalSource(newInProp);
    }

    /**
     * Get all available properties for this channel.
     * 
     * @return properties
     */
    public RTPProperties.Input[] getProperties() {
		// One Input per payload from RTPPort. Any UnknownHostException returns an empty array,
		// never a partly filled one.
		RTPProperties.Input[] result = new RTPProperties.Input[RTPPort.getRTPPayload().length];
		try {
			for (int i = 0; i < RTPPort.getRTPPayload().length; i++) {
				result[i] = new RTPPropertiesImpl.Input(
						RTPPort.getRTPPayload()[i]);
			}
		} catch (UnknownHostException e) {
			if (isDebugEnabled())
					debug("getProperties() get UnknownHostException");
			return new RTPProperties.Input[0];
		}
		return result;
	}

    /**
     * Abort channel
     */
    protected void abort(ApplicationException reason) {
        synchronized (lock) {
            // The buffer is told of the exception before RTP is terminated.
            dtmfBuffer.handleApplicationException(reason);
            
            //Terminate RTP
            super.abort(reason);

            // With nothing running or queued there is nobody to wait for.
            if (currDO == null && queue.size() == 0) {
            	if (log.isEnabled(Log.XDEBUG))
                    debug("MDC::abort: return without waiting");
                return;
            }
        	
            //Stop playing prompt
            if (cmtMediaMgr != null) {
            	cmtMediaMgr.stopPlay();
            }
            
            // Set under lock before waiting. clearDialogObject resets it and notifies once no
            // dialog is queued.
            abortWaiting = true;
            //Block the executing thread until the currDO terminates
            while (abortWaiting) {
            	if (isDebugEnabled())
                debug("MDC::abort wait, dialog=" + currDO );
                try {
                    // An interrupt is only logged. The loop keeps waiting until abortWaiting is
                    // cleared.
                    lock.wait();
                }
                catch (InterruptedException ie) {
                    debug(ie.toString());
                }
            }
            debug("MDC::abort: return after waiting");
        }

    }

    //****************************************************************
    // Dialog Object handling   
    //****************************************************************

    /**
     * Return dialog object
     * @return IVRDialogObject
     */
    public IVRDialogObject getDialogObject() {
        return currDO;
    }

    /**
     * Set dialog object
     * @param IVRDialogObject
     */
    public void setDialogObject(IVRDialogObject dialog) 
        throws ApplicationException 
    {
        synchronized (lock) {
            //Check if channel is terminated
            isAborted();

            // Entering at once also requires an empty queue, so a newcomer never overtakes dialogs
            // already waiting.
            if (currDO == null && queue.size() == 0) {
                currDO = dialog;
                if(log.isEnabled(Log.XDEBUG)){
                    debug("MDC::set: " + dialog.toString() + " enter OK");
                }
            } else {
                queue.add(dialog);
                // clearDialogObject wakes every waiter with notifyAll. Each one rechecks, and only
                // the head of the queue proceeds once currDO is null.
                do {
                	if (isDebugEnabled())
                    debug("MDC::set: " + dialog.toString() + " wait for enter");
                    try {
                        lock.wait();
                    }
                    catch (InterruptedException ie) {
                        debug(ie.toString());
                    }                
                } while (currDO != null || queue.get(0) != dialog );

                // The loop guarantees queue.get(0) is this dialog, so removing index 0 removes
                // itself.
                currDO = dialog;
                queue.remove(0);
                try {
                    //After waking, check if channel is still 'alive';
                    //If currently unursing process terminates, this same
                    //process could reaches here at this point
                    //Check if channel is terminated
                    isAborted();
                }
                catch (ApplicationException ae) {
                    //clear dialog object and give it up
                    clearDialogObject(currDO);
                    throw ae;
                }
                
            	if (isDebugEnabled())
                    debug("MDC::set: " + dialog.toString() + " enter OK after wait");
            }
        }
    }

    /**
     * Clear dialog object
     * @param IVRDialogObject
     */
    public boolean clearDialogObject(IVRDialogObject dialog) {
        synchronized (lock) {
            // Only the current dialog can release the slot. A stale or repeated clear returns
            // false and changes nothing.
            if (dialog != currDO) {
            	if(log.isEnabled(Log.XDEBUG)){
            		debug("MDC::clear IGNORED" + currDO + " dialog=" + dialog);
            	}
                return false;
            }

            if(log.isEnabled(Log.XDEBUG)){
            	debug("MDC::clear " + currDO + " abortWaiting=" + abortWaiting);
            }
            
            currDO = null;
            
            // Waiters get the slot first. abortWaiting stays set, so abort keeps waiting until the
            // last queued dialog has cleared.
            if (queue.size() > 0) {
            	lock.notifyAll();
                return true;
            }

            if (abortWaiting) {
            	if (isDebugEnabled())
                debug("MDC::clear abortWaiting.notify()");
                abortWaiting = false;
                lock.notify();
            }
            return true;
        }
    }

    //**********************************************
    //MediaManager accesor
    //**********************************************
    
    /**
     * set the mediaManager for this channel.
     * @param MediaManager
     */
    public synchronized void setMediaManager(MediaManager mediaMgr) {
        if (cmtMediaMgr != null && log.isEnabled(Log.XDEBUG)) {
            debug("MediaManager resetted.");
        }

        cmtMediaMgr = mediaMgr;
    }
    
    /**
     * Return the Current MediaManager
     * @return MediaManager
     */
    public MediaManager getMediaManager() throws ApplicationException {
        // Read once so the null check and the return see the same reference.
        MediaManager mm = cmtMediaMgr;
        if (mm != null) {
            return mm;
        }
        
    	//ChannelState is verified and setup here
        isAborted();
        
        throw new ChannelExecutionException("MediaManager == null");
    }

    
    //**********************************************
    //Logging facility
    //**********************************************
    /**
     * Sets the log
     * @param log
     */
    public void setLog(Log log) {
        this.log = log;
    }
    public Log getLog() {
        return log;
    }

    /**
     * Wrapper for log.debug methods to add contextual information
     * @param s
     */
    public void debug(String s) {
        // Needs log to be set, unlike isDebugEnabled, which tolerates a null log.
        log.debug("MediaDialogChannel id=" + getId() + ",state=" + getState() + " " + s);
    }
    
    public boolean isDebugEnabled () {
		if(log != null) {
			return log.isEnabled(Log.DEBUG);
		}else {
			return false;
		}
	}

    /**
     * Wrapper for the protected method isAborted()
     */
    public void isAbortedPublic()throws ApplicationException{
    	super.isAborted();
    }
}
