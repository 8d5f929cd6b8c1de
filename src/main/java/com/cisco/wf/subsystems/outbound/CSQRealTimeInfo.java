/*
 * Carries one CSQ's real-time outbound figures: its ID, the number of resources working outbound
 * and the number of contacts left to call, all fixed at construction with no setters.
 */
package com.cisco.wf.subsystems.outbound;

public class CSQRealTimeInfo
{
 
    private int csqID;
    private int numWorkingOB;
    private int numContactsToCall;

    
    /**
     * Defaults are CSQ ID -1 and zero for both counts.
     */
    public CSQRealTimeInfo()
    {
        super();
        this.csqID = -1;
        this.numWorkingOB = 0;
        this.numContactsToCall = 0;
    }
    
  
	/**
	 * @param csqID
	 * @param numWorkingOB
	 * @param numContactsToCall
	 */
	public CSQRealTimeInfo(
		int csqID,
		int numWorkingOB,
		int numContactsToCall)
	{
		super();
		this.csqID = csqID;
		this.numWorkingOB = numWorkingOB;
		this.numContactsToCall = numContactsToCall;
	}

    public int getCsqID()
    {
        return csqID;
    }

    public int getNumWorkingOB()
    {
        return numWorkingOB;
    }


	public int getNumContactsToCall() {
		return numContactsToCall;
	}
}
