package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * CampaignSIPStatsClient class is used to maintain the IVR statistics value
 * of each campaign, which will be sent back to the reporting client.
 */

public class CampaignSIPStatsClient implements Serializable
{
	/**
	 * These objects cross RMI inside the Hashtable from getAllCampaignIVRStats, so client and
	 * server must carry the same value; a mismatch makes deserialization fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4009881023831178598L;
	/**
	 * D E C L A R A T I O N S portion
	 *
	 **/

	// campaign name
	protected String campaignName = null;

	protected boolean isDeleted = false;

	// campaign status
	protected String campaignStatus = "Stopped";

	/* the value of the number of voice calls made by the campaign */
	protected long nVoiceCalls = 0;

	/* the value of the number of answering machine present to a campaign */
	protected long nAnsweringMachine = 0;

	/* the value of the number of invalid number of call made by the campaign */
	protected long nInvalidNumber = 0;

	/* the value of the number of fax/modem present to a campaign */
	protected long nFaxModem = 0;

	/* the value of the number of no answer call made by the campaign */
	protected long nUnAnswered = 0;

	/* the value of the number of abandoned call by the campaign */
	protected long nAbandoned = 0;

	/* the value of the number of attempted call made by the campaign */
	protected long nAttempted = 0;

	/*the value of the number of busy call made by the campaign*/
	protected long nBusy = 0;

	/* the value of the number of active call made by the campaign */
	protected long nActive = 0;

	/* Type of dialer */
	protected String dialerType = "Progressive";

	/*type of the campaign*/
	protected String campaignType = "Agent";

	/* abandon rate, default value is 0.0*/
	protected double abandonRate = 0.0;

	/* active connected voice calls, default value is 0. */
	protected long nActiveConnectedVoiceCalls	= 0;

	/* Failed voice calls, default value is 0. */
	protected long nFailedCalls	= 0;

	/* Customer abandoned voice calls, default value is 0. */
	protected long nCustomerAbandonedCalls= 0;

	/* active connected ASM calls, default value is 0. */
	protected long nActiveConnectedASMCalls	= 0;

	/**
	 * E N D  of D E C L A R A T I O N S portion
	 */

	/**
	 * C O N S T R U C T O R S portion
	 *
	 */

	/**
	 * Default Constructor for CampaignSIPStatsClient.
	 */

	public CampaignSIPStatsClient()
	{
		// This runs after the field initializers and overrides them, so a default changed only in
		// the declarations has no effect when this constructor is used.
		campaignName = null;
		campaignStatus = "Stopped";
		nVoiceCalls = 0;
		nAnsweringMachine = 0;
		nInvalidNumber = 0;
		nFaxModem = 0;
		nUnAnswered = 0;
		nAbandoned = 0;
		nAttempted = 0;
		nBusy = 0;
		nActive = 0;
		dialerType = "Progressive";
		campaignType = "Agent";
		abandonRate = 0.0;
		nActiveConnectedVoiceCalls = 0;
		nFailedCalls	= 0;
		nCustomerAbandonedCalls	= 0;
		nActiveConnectedASMCalls = 0;
	}

	/**
	 * General Constructor for CampaignSIPStatsClient.
	 */

	public CampaignSIPStatsClient(String campaignName,
								  String campaignStatus,
								  long numVoiceCalls,
								  long numAnsweringMachine,
								  long numInvalidNumber,
								  long nFaxModem,
								  long nAttempted,
								  long nunAnswered,
								  long nAbandoned,
								  long nBusy,
								  long nActive,
								  String campaignAndDialerType,
								  double abandonRate,
								  long nFailedCalls,
								  long nCustomerAbandonedCalls)
	{
		/**
		 * No range validations of the above paramters are performed.
		 * It requires that
		 *  numVoiceCalls			 >=0
		 *  numAnsweringMachine	  >=0
		 *  numInvalidNumber		 >=0
		 *  nFaxModem	 >=0
		 *  nAttempted > = 0
		 *  nunAnswered > = 0
		 *  nAbandoned > = 0
		 *  nBusy > = 0
		 *  nActive > = 0
		 * The campaignStatus should be checked by the calling program.
		 */
		this.campaignName				   = campaignName;
		// Nothing checks for null; a null name or status is stored as given and prints as "null"
		// in toString.
		this.campaignStatus				   = campaignStatus;
		this.nVoiceCalls						   = numVoiceCalls;
		this.nAnsweringMachine					   = numAnsweringMachine;
		this.nInvalidNumber					   = numInvalidNumber;
		this.nFaxModem				   		   = nFaxModem;
		// The arguments arrive as fax, attempted, unanswered, abandoned, which is not the field
		// order; all are long, so swapping nAttempted and nunAnswered still compiles.
		this.nUnAnswered					   = nunAnswered;
		this.nAbandoned                  = nAbandoned;
		this.nAttempted				   	   = nAttempted;
		this.nBusy					   	   = nBusy;
		this.nActive					   	   = nActive;
		// The single campaignAndDialerType argument fills dialerType only; campaignType keeps its
		// initializer value "Agent" until setCampaignType is called.
		this.dialerType					   = campaignAndDialerType;
		this.abandonRate				   	   = abandonRate;
		// The active-connected counts always start at 0 here, and this class has no setter for
		// them; only subclasses or code in this package can change them.
		this.nActiveConnectedVoiceCalls    = 0;
		this.nFailedCalls				   = nFailedCalls;
		this.nCustomerAbandonedCalls	   = nCustomerAbandonedCalls;
		this.nActiveConnectedASMCalls      = 0;
	}

	/**
	 * G E T T E R S portion
	 */

	/**
	 * getCampaignName() - returns the campaign name.
	 */
	public String getCampaignName()
	{
		return campaignName;
	}

	/**
	 * Neither constructor sets isDeleted, so this reads false unless a subclass or code in this
	 * package assigns the field.
	 */
	public boolean isDeleted()
	{
		return isDeleted;
	}

	/**
	 * getCampaignStatus() - return the status of the campaign
	 */
	public String getCampaignStatus()
	{
		return campaignStatus;
	}

	/**
	 * getNumVoiceCalls() - returns the number of voice calls
	 */
	public long getNumVoiceCalls()
	{
		return nVoiceCalls;
	}

	/**
	 * getNumAnsweringMachine() - returns the number of answering machine
	 */
	public long getNumAnsweringMachine()
	{
		return nAnsweringMachine;
	}

	/**
	 * getNumInvalidNumber() - returns the number of invalid number
	 */
	public long getNumInvalidNumber()
	{
		return nInvalidNumber;
	}

	/**
	 * getNumFaxModem() - returns the number of fax/modem
	 */
	public long getNumFaxModem()
	{
		return nFaxModem;
	}

	/**
	 * getNumUnAnswered() - returns the number of no answered call
	 */
	public long getNumUnAnswered()
	{
		return nUnAnswered;
	}

	/**
	 * getNumAbandoned() - returns the number of abandoned call
	 */
	public long getNumAbandoned()
	{
		return nAbandoned;
	}

	/**
	 * getNumAttempted() - returns the number of attempted call
	 */
	public long getNumAttempted()
	{
		return nAttempted;
	}

	/**
	 * getNumBusy() - returns the number of busy call
	 */
	public long getNumBusy()
	{
		return nBusy;
	}

	/**
	 * getNumActive() - returns the number of active call
	 */
	public long getNumActive()
	{
		return nActive;
	}

	/**
	 * getDialerType() - returns the dialer type
	 */
	public String getDialerType()
	{
		return dialerType;
	}

	/**
	 * getAbandonRate() - returns the value of abandon rate
	 */
	public double getAbandonRate()
	{
		return abandonRate;
	}

	/**
	 * getCampaignType() - returns the type of campaign
	 */
	public String getCampaignType()
	{
		return campaignType;
	}

	/*setCampaignType(String type) - set the type of campaign*/
	public void setCampaignType(String newCampaignType)
	{
		// Accepts null, and nothing checks the value against the campaign type constants in
		// CampaignSIPReporting.
		this.campaignType = newCampaignType;
	}

	/**
	 * This lists every field except isDeleted. The capacity of 50 is only an initial size, and the
	 * buffer grows as needed.
	 */
	private String paramString()
	{
		StringBuffer sb = new StringBuffer(50);

		sb.append("CampaignIVRStatsClient[");
		sb.append("campaignName=").append(campaignName);
		sb.append(",campaignStatus=").append(campaignStatus);
		sb.append(",nVoiceCalls=").append(nVoiceCalls);
		sb.append(",nAnsweringMachine=").append(nAnsweringMachine);
		sb.append(",nInvalidNumber=").append(nInvalidNumber);
		sb.append(",nFaxModem=").append(nFaxModem);
		sb.append(",nunAnswered=").append(nUnAnswered);
		sb.append(",nAbandoned=").append(nAbandoned);
		sb.append(",nAttempted=").append(nAttempted);
		sb.append(",nBusy=").append(nBusy);
		sb.append(",nActive=").append(nActive);
		sb.append(",dialerType=").append(dialerType);
		sb.append(",campaignType=").append(campaignType);
		sb.append(",abandonRate=").append(abandonRate);
		sb.append(",nActiveConnectedVoiceCalls=").append(nActiveConnectedVoiceCalls);
		sb.append(",nFailedCalls=").append(nFailedCalls);
		sb.append(",nCustomerAbandonedCalls=").append(nCustomerAbandonedCalls);
		sb.append(",nActiveConnectedASMCalls=").append(nActiveConnectedASMCalls);
		sb.append("]");
		return sb.toString();
	}

	public String toString()
	{
		return paramString();
	}

	public long getNumFailedCalls()
	{
		return nFailedCalls;
	}

	public long getNumCustomerAbandonedCalls()
	{
		return nCustomerAbandonedCalls;
	}
}
