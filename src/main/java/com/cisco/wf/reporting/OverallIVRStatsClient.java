package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * OverallIVRStatsClient class is used to maintain the IVR statistics value
 * of the application.
 */

public class OverallIVRStatsClient implements Serializable
{
	/**
	 * Instances are returned over RMI by getOverallIVRStats, so both ends must carry the same
	 * value or deserialization fails with InvalidClassException.
	 */
	private static final long serialVersionUID = -6061799594577626992L;
	/**
	 * D E C L A R A T I O N S portion
	 *
	 **/

	/* the value of the number of voice calls made by the application */
	protected long nTotalVoiceCalls = 0;

	/* the value of the number of answering machine present for an
	application */
	protected long nTotalAnsweringMachine = 0;

	/* the value of the number of invalid number of call made by the
	application */
	protected long nTotalInvalidNumber = 0;

	/* the value of the number of fax/modem for the application */
	protected long nTotalFaxModem = 0;

	/* the value of the number of no answer call made by the application*/
	protected long nTotalUnAnswered = 0;

	/* the value of the number of abandoned call */
	protected long nTotalAbandoned = 0;

	/* the value of the number of attempted call made by the application */
	protected long nTotalAttempted = 0;

	/* the value of the number of busy call */
	protected long nTotalBusy = 0;

	/* the value of the number of active call made by the application */
	protected long nTotalActive = 0;

	/* Total active connected voice calls, default value is 0. */
	protected long nTotalActiveConnectedVoiceCalls	= 0;

	/* Total active connected ASM calls, default value is 0. */
	protected long nTotalActiveConnectedASMCalls		= 0;

	/* Total failed calls, default value is 0 */
	protected long nTotalFailedCalls = 0;

	/* Total customer abandoned voice calls, default value is 0 */
	protected long nTotalCustomerAbandonedCalls = 0;

	/* E N D  of D E C L A R A T I O N S portion  */
	/**
	 * C O N S T R U C T O R S portion
	 *
	 */

	/**
	 * Default Constructor
	 */
	public OverallIVRStatsClient()
	{
		// This runs after the field initializers and overrides them, so a default changed only in
		// the declarations has no effect when this constructor is used.
		nTotalVoiceCalls	= 0;
		nTotalAnsweringMachine = 0;
		nTotalInvalidNumber = 0;
		nTotalFaxModem = 0;
		nTotalUnAnswered = 0;
		nTotalAbandoned = 0;
		nTotalAttempted = 0;
		nTotalBusy = 0;
		nTotalActive = 0;
		nTotalActiveConnectedVoiceCalls	= 0;
		nTotalFailedCalls = 0;
		nTotalCustomerAbandonedCalls = 0;
		nTotalActiveConnectedASMCalls = 0;
	}

	/**
	 * General Constructor for OverallIVRStatsClient.
	 */
	public OverallIVRStatsClient(long nTotalVoiceCalls,
								 long nTotalAnsweringMachine,
								 long nTotalInvalidNumber,
								 long nTotalFaxModem,
								 long nTotalUnAnswered,
								 long nTotalAbandoned,
								 long nTotalAttempted,
								 long nTotalBusy,
								 long nTotalActive,
								 long nTotalFailed,
								 long nTotalCustomerAbandonedCalls)
	{
		/**
		 * No range validations of the above paramters are performed.
		 * It requires that
		 *  nTotalVoiceCalls			 >= 0
		 *  nTotalAnsweringMachine 	 >= 0
		 *  nTotalInvalidNumber		 >= 0
		 *  nTotalFaxModem	   	 >= 0
		 *  nTotalUnAnswered                 >= 0
		 *  nTotalAbandoned                  >= 0
		 *  nTotalAttempted	         >= 0
		 *  nTotalBusy  	         >= 0
		 *  nTotalActive	         >= 0
		 */
		this.nTotalVoiceCalls	   		 = nTotalVoiceCalls;
		// Here the parameters follow field order: unanswered, abandoned, attempted, busy, active.
		// This differs from CampaignSIPStatsClient, and because all are long, a swapped argument
		// still compiles.
		this.nTotalAnsweringMachine	   	 = nTotalAnsweringMachine;
		this.nTotalInvalidNumber			 = nTotalInvalidNumber;
		this.nTotalFaxModem				 = nTotalFaxModem;
		this.nTotalUnAnswered            = nTotalUnAnswered;
		this.nTotalAbandoned             = nTotalAbandoned;
		this.nTotalAttempted	         = nTotalAttempted;
		this.nTotalBusy  	   	       	 = nTotalBusy;
		this.nTotalActive	   	    	 = nTotalActive;
		// Both active-connected totals always start at 0 here, and this class has no setter or
		// getter for them; toString is the only place in it that reads them.
		this.nTotalActiveConnectedVoiceCalls  = 0;
		this.nTotalFailedCalls = nTotalFailed;
		this.nTotalCustomerAbandonedCalls = nTotalCustomerAbandonedCalls;
		this.nTotalActiveConnectedASMCalls    = 0;

	}

	/**
	 * G E T T E R S portion
	 */

	/**
	 * getNumTotalVoiceCalls() - returns the total number of voice calls.
	 */
	public long getNumTotalVoiceCalls()
	{
		return nTotalVoiceCalls;
	}

	/**
	 * getNumTotalAnsweringMachine() - returns the total number of answering machine.
	 */
	public long getNumTotalAnsweringMachine()
	{
		return nTotalAnsweringMachine;
	}

	/**
	 * getNumTotalInvalidNumber() - returns the total number of invalid number call.
	 */
	public long getNumTotalInvalidNumber()
	{
		return nTotalInvalidNumber;
	}

	/**
	 * getNumTotalFaxModem() - returns the total number of fax/modem
	 */
	public long getNumTotalFaxModem()
	{
		return nTotalFaxModem;
	}

	/**
	 * getNumTotalUnAnswered() - returns the total number of no answered call
	 */
	public long getNumTotalUnAnswered()
	{
		return nTotalUnAnswered;
	}

	/**
	 * getNumTotalAbandoned() - returns the total number of abandoned call
	 */
	public long getNumTotalAbandoned()
	{
		return nTotalAbandoned;
	}

	/**
	 * getNumTotalAttempted() - returns the total number of attempted call.
	 */
	public long getNumTotalAttempted()
	{
		return nTotalAttempted;
	}

	/**
	 * getNumTotalBusy() - returns the total number of busy call
	 */
	public long getNumTotalBusy()
	{
		return nTotalBusy;
	}

	/**
	 * getNumTotalActive() - returns the total number of active call
	 */
	public long getNumTotalActive()
	{
		return nTotalActive;
	}

	/**
	 * Some labels differ from their fields: nInvalidNumber shows nTotalInvalidNumber and
	 * nTotalActiveConnectedCalls shows nTotalActiveConnectedVoiceCalls. Anything reading this text
	 * must use the labels as written.
	 */
	private String paramString()
	{
		StringBuffer sb = new StringBuffer(50);

		sb.append("OverallIVRStatsClient[");
		sb.append("nTotalVoiceCalls=").append(nTotalVoiceCalls);
		sb.append(",nTotalAnsweringMachine=").append(nTotalAnsweringMachine);
		sb.append(",nInvalidNumber=").append(nTotalInvalidNumber);
		sb.append(",nTotalFaxModem=").append(nTotalFaxModem);
		sb.append(",nTotalunAnswered=").append(nTotalUnAnswered);
		sb.append(",nTotalAbandoned=").append(nTotalAbandoned);
		sb.append(",nTotalAttempted=").append(nTotalAttempted);
		sb.append(",nTotalBusy=").append(nTotalBusy);
		sb.append(",nTotalActive=").append(nTotalActive);
		sb.append(",nTotalActiveConnectedCalls=").append(nTotalActiveConnectedVoiceCalls);
		sb.append(",nTotalFailed=").append(nTotalFailedCalls);
		sb.append(",nTotalCustomerAbandonedCalls=").append(nTotalCustomerAbandonedCalls);
		sb.append(",nTotalActiveConnectedASMCalls=").append(nTotalActiveConnectedASMCalls);
		sb.append("]");
		return sb.toString();
	}

	public String toString()
	{
		return paramString();
	}

	public long getNumTotalFailedCalls()
	{
		return nTotalFailedCalls;
	}

	public long getNumTotalCustomerAbandonedCalls()
	{
		return nTotalCustomerAbandonedCalls;
	}

}
