/*
 * Holds the running state of one SIP dialer campaign. This covers pacing settings such as lines
 * per port, abandon limit, gain and correction pace, plus the predictive algorithm and its
 * measurements. It also keeps counters for the current dialing iteration and for call outcomes.
 * The contact counters share numOfContactsLock and the live and non-live call counters share
 * callStatsLock, so each increment or decrement of one of them runs under its lock. The other
 * fields are plain fields with no locking. getCurrentLPP picks the pacing value that the dialer
 * field selects, and resetIteration zeroes the per-iteration contact counters. Most counter
 * mutators log the resulting value through SubsystemOutbound.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.predictive.base.Measurements;
import com.cisco.wf.subsystems.outbound.predictive.impl.BxbAlgorithm;
import com.cisco.wf.subsystems.rmcm.DialerType;

/**
 * The campaign ID and dialer type go to CampaignRunningInfo. The XDEBUG and DEBUG log levels used
 * below are referenced unqualified, as inherited constants.
 */
public class SIPCampaignRunningInfo extends CampaignRunningInfo implements 
        LogLevels {
    private String triggerDN = "";
    private int nrGetContactsReqSent = 0;    
    private BxbAlgorithm algorithm = null;
    private float callAbandonedLimit = 0.0f;
    private int predictiveCorrectionPace = 0;
    private double predictiveGain = 0.0;
    private float maxLinesPerPort = 0.0f;
    private int ringNoAnswerTime = 0;
    private float linesPerPort = 0.0f;
    /**
     * Any value other than 1 or 2, including the default 0, makes getCurrentLPP return 0.0.
     */
    private int dialer = 0; // 1: uses predictiveLPP, 2: uses linesPerPort
    private String campaignCallingNum = "";
    private byte answeringMcTreatment = 0;
    private boolean isLowVolumeHandledAsVoice = false;
    private float predictiveLPP = 0.0f;
    private int dedicatedPorts = 0;
    private Measurements measurements = null;
    /**
     * Adjusted by set, increment and decrement with no lock, unlike the contact counters that
     * follow.
     */
    private int numAvailablePortsPerIteration = 0;
    private int numContactsTried = 0;

    private int liveVoiceCalls = 0;
    private int nonLiveVoiceCalls = 0;
    private int custAbanwaitTime = 0;
    private int totalNumContactsInCurrentIteration = 0;
    private int numContactsDialedInCurrentIteration = 0;
    /**
     * Guards numContactsTried, totalNumContactsInCurrentIteration and
     * numContactsDialedInCurrentIteration, so a read-modify-write on one of them does not
     * interleave with another.
     */
    private Object numOfContactsLock = new Object();
    /**
     * Guards liveVoiceCalls and nonLiveVoiceCalls.
     */
    private Object callStatsLock = new Object();

    /**
     * Gives campaign ID 0 and the IVR dialer type.
     */
    public SIPCampaignRunningInfo() {
        this(DialerType.IVR_DIALER); //IVR
    }
    
    public SIPCampaignRunningInfo(DialerType dialerType) {
        super(0,dialerType);
    }

    /**
     * The triggering DN is stored as given, so a null here replaces the empty-string default.
     */
    public SIPCampaignRunningInfo(int ID, String triggeringDN, DialerType dialerType) {
        super(ID,dialerType);
        this.triggerDN  = triggeringDN;
        this.nrGetContactsReqSent = 0;
   }
    
	public int getNumAvailablePortsPerIteration() {
		SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:getNumAvailablePortsPerIteration() for campaignID: " + getCampaignID() + " - " + this.numAvailablePortsPerIteration);
		return this.numAvailablePortsPerIteration;
	}
	public void setNumAvailablePortsPerIteration(int numAvailablePortsPerIteration) {
		this.numAvailablePortsPerIteration = numAvailablePortsPerIteration;
	    SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:setNumAvailablePortsPerIteration()  for campaignID: " + getCampaignID() + " - " + this.numAvailablePortsPerIteration);
	}
	/**
	 * The argument is an amount to subtract, not a new value: with 10 ports, decrementing by 3
	 * leaves 7. Nothing keeps the count at or above zero.
	 */
	public void decrementNumAvailablePortsPerIteration(int numAvailablePortsPerIteration) {
		this.numAvailablePortsPerIteration -= numAvailablePortsPerIteration;
		SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:decrementNumAvailablePortsPerIteration()  for campaignID: " + getCampaignID() + " - " + this.numAvailablePortsPerIteration);
	}
	/**
	 * Adds the given amount. With 7 ports, incrementing by 3 gives 10.
	 */
	public void incrementNumAvailablePortsPerIteration(int numAvailablePortsPerIteration) {
		this.numAvailablePortsPerIteration += numAvailablePortsPerIteration;
		SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:incrementnumAvailablePortsPerIteration()  for campaignID: " + getCampaignID() + " - " + this.numAvailablePortsPerIteration);
	}
	
	/**
	 * Reads under numOfContactsLock so the value is never taken midway through an increment or
	 * decrement from another thread.
	 */
	public int getNumContactsDialedInCurrentIteration() {
		synchronized(this.numOfContactsLock) {
		return this.numContactsDialedInCurrentIteration;
		}
	}
	
	/**
	 * The log line reads the field after the lock is released, so it may show a value another
	 * thread has already changed.
	 */
	public void setNumContactsDialedInCurrentIteration(int numContactsDialed) {
		synchronized(this.numOfContactsLock) {
		this.numContactsDialedInCurrentIteration = numContactsDialed;
		}
	    SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo::setNumContactsDialedInCurrentIteration :  for campaignID: " + getCampaignID() + "  - " + this.numContactsDialedInCurrentIteration);
	}
	
	/**
	 * Adds to the running count. With 5 dialed, incrementing by 2 gives 7.
	 */
	public void incrementNumContactsDialedInCurrentIteration(int numContactsDialed) {
		synchronized(this.numOfContactsLock) {
		this.numContactsDialedInCurrentIteration += numContactsDialed;
		}
		SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:incrementNumContactsPerIteration()  for campaignID: " + getCampaignID() + " - " + this.numContactsDialedInCurrentIteration);
	}
	
	/**
	 * Subtracts the given amount under the lock. With 7 dialed, decrementing by 2 gives 5.
	 */
	public void decrementNumContactsDialedInCurrentIteration(int numContactsDialed) {
		synchronized(this.numOfContactsLock) {
		this.numContactsDialedInCurrentIteration -= numContactsDialed;
		}
		SubsystemOutbound.instance().logMsg(XDEBUG, "SIPCampaignRunningInfo:decrementNumContactsPerIteration()  for campaignID: " + getCampaignID() + "  - " + this.numContactsDialedInCurrentIteration);
	}
	
	public int getTotalNumContactsInCurrentIteration() {
		synchronized(this.numOfContactsLock) {
		return this.totalNumContactsInCurrentIteration;
		}
	}
	
	/**
	 * Unlike the dialed count, this total has only set and get, so it changes only by whole
	 * replacement.
	 */
	public void setTotalNumContactsInCurrentIteration(int totalNumContacts) {
		synchronized(this.numOfContactsLock) {
		this.totalNumContactsInCurrentIteration = totalNumContacts;
		}
		SubsystemOutbound.instance().logMsg(XDEBUG,"SIPCampaignRunningInfo::setTotalNumContactsInCurrentIteration  for campaignID: " + getCampaignID() + " : " + this.totalNumContactsInCurrentIteration);
	}
	
	public int getCustAbanwaitTime() {
		return this.custAbanwaitTime;
	}

 
	/**
	 * Not guarded by either lock.
	 */
	public void setCustAbanwaitTime(int custAbanwaitTime) {
		this.custAbanwaitTime = custAbanwaitTime;
	}


	public int getLiveVoiceCalls() {
		synchronized(this.callStatsLock) {
		return this.liveVoiceCalls;
		}
	}
	
	public void setLiveVoiceCalls(int liveVoiceCalls) {
		synchronized(this.callStatsLock) {
		this.liveVoiceCalls = liveVoiceCalls;
		}
	}
	
	/**
	 * The dlcID argument only appears in the log message and does not affect the count. With 4
	 * live calls, incrementing by 1 gives 5.
	 */
	public void incrementLiveVoiceCalls(int liveVoiceCalls, int dlcID) {
		synchronized(this.callStatsLock) {
		this.liveVoiceCalls += liveVoiceCalls;
		}
   	    SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:incrementLiveVoiceCalls for campaignID:" + getCampaignID()
   	    			 + "  dlcID: " + dlcID
   	    			 + "  liveVoiceCalls: " + this.liveVoiceCalls);
	}
	
	/**
	 * Subtracts under callStatsLock and, unlike the increment, writes no log line.
	 */
	public void decrementLiveVoiceCalls(int liveVoiceCalls) {
		synchronized(this.callStatsLock) {
		this.liveVoiceCalls -= liveVoiceCalls;
		}
	}


	public int getNonLiveVoiceCalls() {
		synchronized(this.callStatsLock) {
		return this.nonLiveVoiceCalls;
		}
	}
	

	/**
	 * As with live calls, dlcID is used only for logging. With 2 non-live calls, incrementing by 3
	 * gives 5.
	 */
	public void incrementNonLiveVoiceCalls(int nonLiveVoiceCalls, int dlcID) {
		synchronized(this.callStatsLock) {
		this.nonLiveVoiceCalls += nonLiveVoiceCalls;
		}
	    SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:incrementNonLiveVoiceCalls for campaignID: " + getCampaignID()
	    			+  "  dlcID: " + dlcID
	    			+  "  nonLiveVoiceCalls: " + this.nonLiveVoiceCalls);
	}
	
	/**
	 * Subtracts under callStatsLock without logging.
	 */
	public void decrementNonLiveVoiceCalls(int nonLiveVoiceCalls) {
		synchronized(this.callStatsLock) {
		this.nonLiveVoiceCalls -= nonLiveVoiceCalls;
		}
	}
	
		
	public void setNonLiveVoiceCalls(int nonLiveVoiceCalls) {
		synchronized(this.callStatsLock) {
		this.nonLiveVoiceCalls = nonLiveVoiceCalls;
		}
	}
		
	/**
	 * Shares numOfContactsLock with the per-iteration counters, but resetIteration does not clear
	 * this count.
	 */
	public void setNumContactsTried(int numContactsTried) {
		synchronized(this.numOfContactsLock) {
		this.numContactsTried = numContactsTried;
		}
	}

	public int getNumContactsTried() {
		synchronized(this.numOfContactsLock) {
		return this.numContactsTried;
		}
	}
	
	/**
	 * Adds the given amount under the lock. With 8 tried, incrementing by 2 gives 10.
	 */
	public void incrementNumContactsTried(int numContactsTried) {
		synchronized(this.numOfContactsLock) {
		this.numContactsTried += numContactsTried;
		}
		SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:incrementNumContactsTried() for campaignID: " + getCampaignID() 
				    + "  - "+ this.numContactsTried);
	}
	
	/**
	 * Subtracts the given amount under the lock and logs the result. With 10 tried, decrementing
	 * by 2 gives 8.
	 */
	public void decrementNumContactsTried(int numContactsTried) {
		synchronized(this.numOfContactsLock) {
		this.numContactsTried -= numContactsTried;
		}
		SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:decrementNumContactsTried() for campaignID: " + getCampaignID() 
				 	+ "  - "+ this.numContactsTried);
	}
	
	/**
	 * Kept alongside the predictive algorithm and handed back by getMeasurements.
	 */
	public void setMeasurements(Measurements measurements) {
		this.measurements = measurements;
	}
	
	public byte getAnsweringMcTreatment() {
        return answeringMcTreatment;
    }

    public int getDedicatedPorts() {
        return dedicatedPorts;
    }
    
    public void setDedicatedPorts(int dedicatedPorts) {
        this.dedicatedPorts = dedicatedPorts;
    }
    
    public float getPredictiveLPP() {
        return predictiveLPP;
    }
    
    public void setPredictiveLPP(float predictiveLPP) {
        this.predictiveLPP = predictiveLPP;
    }

    public Measurements getMeasurements() {
        return measurements;
    }
    
    public void setAnsweringMcTreatment(byte answeringMcTreatment) {
        this.answeringMcTreatment = answeringMcTreatment;
    }

    public boolean isLowVolumeHandledAsVoice() {
        return isLowVolumeHandledAsVoice;
    }

    public void setLowVolumeHandledAsVoice(boolean isLowVolumeHandledAsVoice) {
        this.isLowVolumeHandledAsVoice = isLowVolumeHandledAsVoice;
    }

    public String getCampaignCallingNum() {
        return campaignCallingNum;
    }

    public void setCampaignCallingNum(String campaignCallingNum) {
        this.campaignCallingNum = campaignCallingNum;
    }

    public int getDialer() {
        return dialer;
    }

    public void setDialer(int dialer) {
        this.dialer = dialer;
    }

    public float getLinesPerPort()
    {
        return this.linesPerPort;
    }
    
    public void setLinesPerPort(float linesPerPort)
    {
        this.linesPerPort = linesPerPort;
    }
    
    public float getCallAbandonedLimit() {
        return callAbandonedLimit;
    }

    public void setCallAbandonedLimit(float callAbandonedLimit) {
        this.callAbandonedLimit = callAbandonedLimit;
    }

    public int getPredictiveCorrectionPace() {
        return predictiveCorrectionPace;
    }

    public void setPredictiveCorrectionPace(int predictiveCorrectionPace) {
        this.predictiveCorrectionPace = predictiveCorrectionPace;
    }

    public double getPredictiveGain() {
        return predictiveGain;
    }

    public void setPredictiveGain(double predictiveGain) {
        this.predictiveGain = predictiveGain;
    }

    public float getMaxLinesPerPort() {
        return maxLinesPerPort;
    }

    public void setMaxLinesPerPort(float maxLinesPerPort) {
        this.maxLinesPerPort = maxLinesPerPort;
    }

    public int getRingNoAnswerTime() {
        return ringNoAnswerTime;
    }

    public void setRingNoAnswerTime(int ringNoAnswerTime) {
        this.ringNoAnswerTime = ringNoAnswerTime;
    }

    public String getTriggerDN() {
        return this.triggerDN;
    }
    
    public void setTriggerDN(String triggerDN) {
        this.triggerDN = triggerDN;
    }
    
    /**
     * Returns the campaignID field inherited from CampaignRunningInfo, which the constructors pass
     * to super.
     */
    @Override
    public int getCampaignID() {
        return this.campaignID;
    }
    
    /**
     * May stay null when no algorithm has been set, since the field starts null and no constructor
     * assigns it.
     */
    public void setPredictiveAlgorithm(BxbAlgorithm algorithm){
    	this.algorithm = algorithm;
    }

    public BxbAlgorithm getPredictiveAlgorithm() {
    	return this.algorithm;
    }
    
    /**
     * Unlike the contact and call counters, this count is incremented with no lock.
     */
    public void incrementNrGetContactsReqSent() {
        this.nrGetContactsReqSent++;
        SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:incrementNrGetContactsReqSent() for campaign " + 
                this.campaignID + " to " + this.nrGetContactsReqSent);
    }
    
    /**
     * Logs on every read, so frequent polling adds a debug line per call.
     */
    public int getNrGetContactsReqSent() {
        SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:getNrGetContactsReqSent() for campaign " +
                this.campaignID + " returns " + this.nrGetContactsReqSent);
        return this.nrGetContactsReqSent;
    }
    
    /**
     * Overwrites the count, for example setting it back to 0, and logs the new value before
     * assigning it.
     */
    public void setNrGetContactsReqSent(int nr) {
        SubsystemOutbound.instance().logMsg(DEBUG,"SIPCampaignRunningInfo:setNrGetContactsReqSent() for campaignID " +
                this.campaignID + " to " + nr);
        this.nrGetContactsReqSent = nr;
    }

    /**
     * Chooses the pacing value by dialer. Take predictiveLPP = 1.8 and linesPerPort = 2.0: dialer
     * 1 returns 1.8, dialer 2 returns 2.0, and any other dialer value keeps the initial 0.0.
     */
    public float getCurrentLPP()
    {
       float currentlinesPerPort = 0.0f;

       if (this.dialer == 1) {
           currentlinesPerPort = this.predictiveLPP;
       }
       else if (this.dialer == 2) {
           currentlinesPerPort = this.linesPerPort;
       }

       return currentlinesPerPort;
    }

	/**
	 * Reads all counters directly without taking either lock, then appends the superclass string
	 * last.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SIPCampaignRunningInfo [triggerDN=");
		builder.append(triggerDN);
		builder.append(", nrGetContactsReqSent=");
		builder.append(nrGetContactsReqSent);
		builder.append(", algorithm=");
		builder.append(algorithm);
		builder.append(", callAbandonedLimit=");
		builder.append(callAbandonedLimit);
		builder.append(", predictiveCorrectionPace=");
		builder.append(predictiveCorrectionPace);
		builder.append(", predictiveGain=");
		builder.append(predictiveGain);
		builder.append(", maxLinesPerPort=");
		builder.append(maxLinesPerPort);
		builder.append(", ringNoAnswerTime=");
		builder.append(ringNoAnswerTime);
		builder.append(", linesPerPort=");
		builder.append(linesPerPort);
		builder.append(", dialer=");
		builder.append(dialer);
		builder.append(", campaignCallingNum=");
		builder.append(campaignCallingNum);
		builder.append(", answeringMcTreatment=");
		builder.append(answeringMcTreatment);
		builder.append(", isLowVolumeHandledAsVoice=");
		builder.append(isLowVolumeHandledAsVoice);
		builder.append(", predictiveLPP=");
		builder.append(predictiveLPP);
		builder.append(", dedicatedPorts=");
		builder.append(dedicatedPorts);
		builder.append(", measurements=");
		builder.append(measurements);
		builder.append(", numAvailablePortsPerIteration=");
		builder.append(numAvailablePortsPerIteration);
		builder.append(", numContactsTried=");
		builder.append(numContactsTried);
		builder.append(", liveVoiceCalls=");
		builder.append(liveVoiceCalls);
		builder.append(", nonLiveVoiceCalls=");
		builder.append(nonLiveVoiceCalls);
		builder.append(", custAbanwaitTime=");
		builder.append(custAbanwaitTime);
		builder.append(", totalNumContactsInCurrentIteration=");
		builder.append(totalNumContactsInCurrentIteration);
		builder.append(", numContactsDialedInCurrentIteration=");
		builder.append(numContactsDialedInCurrentIteration);
		builder.append(", toString()=");
		builder.append(super.toString());
		builder.append("]");
		return builder.toString();
	}


	/**
	 * Each setter takes numOfContactsLock separately, so another thread may see the dialed count
	 * at 0 while the old total is still in place. numContactsTried, the available ports and the
	 * call counters are left unchanged.
	 */
	public void resetIteration() {
		setNumContactsDialedInCurrentIteration(0); //reset dialed contacts counter for the iteration
		setTotalNumContactsInCurrentIteration(0);  //reset total contacts counter for the iteration
	}
	
}
