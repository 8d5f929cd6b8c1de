package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICSDUpdatedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Update notice for one CSD. The updateType is passed through to the client message.
 */
public class CTICSDUpdatedEventMsg extends CTIMgrUpdateMsg
{

	private int CSDID;   

	/**
	 * Constructor
	 * @param updateType
	 * @param CSDID
	 */                                    
	public CTICSDUpdatedEventMsg(short updateType, int CSDID)
	{
		super(69, null, null, updateType);		
		this.CSDID= CSDID;
	}
	/**
	 * @return CSDID
	 */
	public int getCSDID()
	{
		return this.CSDID;
	}

	/**
	 * Set CSDID
	 * @param CSDID
	 */
	public void setCSDID(int CSDID)
	{
		this.CSDID= CSDID;
	}

	/**
	 * Reads CSDID at call time, so a value set through setCSDID after construction is what gets
	 * sent.
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		return new CRACTICSDUpdatedEvent(updateType, CSDID);
	}

	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		return "CSD_UPDATED_EVENT: " + super.getDescription() + "CSDID: " + CSDID;
	}

}
