/*
 * Builds a call-dequeued event for one connection. Both constructors pass code 86 with no device
 * ID to the superclass. The five-argument form records a CSDID and a skill-group count of 1, while
 * the four-argument form sets CSDID to -1 and the count to 0. convertToCRACTIMsg then combines
 * these fields with fixed values into a CRACTICallDequeuedEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallDequeuedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallDequeuedEventMsg extends CTIMgrCallEventMsg {

	    public int connectionCallID;

	    public int eventCause;
	    
	    public int serviceNumber;
	    
	    public int numSkillGroups;

	    /**
	     * Stays 65535 while connDeviceID is empty and becomes 0 once it has at least one
	     * character. For example, an empty ID sends 65535 as the device ID type, and "1001" sends
	     * 0.
	     */
	    public int connDeviceIDType = 65535;

	    public int CSDID;
	    
	    public String connDeviceID;

		    
	    public CTICallDequeuedEventMsg(int connectionCallID, int eventCause, int serviceNumber, int CSDID, String connDeviceID) {
			super(86, null, null);
		    	this.connectionCallID = connectionCallID;
		        this.CSDID = CSDID;
		    	this.eventCause = eventCause;
			this.serviceNumber = serviceNumber;
			this.numSkillGroups = 1;
			this.connDeviceID = connDeviceID;
			// connDeviceID must not be null, since its length is read here.
			if (this.connDeviceID.length() > 0)
			{
				this.connDeviceIDType = 0;
			}
	    }

		public CTICallDequeuedEventMsg(int connectionCallID, int eventCause, int serviceNumber, String connDeviceID)
	    {
			super(86, null, null);
		    this.connectionCallID = connectionCallID;
		    this.CSDID = -1;
		    this.eventCause = eventCause;
		    this.serviceNumber = serviceNumber;
		    this.numSkillGroups = 0;
		    this.connDeviceID = connDeviceID;
			if (this.connDeviceID.length() > 0)
			{
				this.connDeviceIDType = 0;
			}
	    }
	    
	    @Override
	    public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException {
	    	return new CRACTICallDequeuedEvent(0, 
			             1,
			             21,
			             this.connDeviceIDType,
			             this.connectionCallID, 
			             this.serviceNumber, 
			             -1,
			             0,
			             0,
			             this.numSkillGroups,
			             3,
			             this.eventCause,
			             this.connDeviceID, "", 
			             this.CSDID,
			             -1,
			             0,
			             remasks);
	    }

	    @Override
	    public String getDescription() {
	        // The service number is labelled appId in this output, and the device ID and
	        // skill-group count are not printed.
	        return "CALL_DEQUEUED_EVENT: " + super.getDescription() + 
	                              ", connectionCallID: " + this.connectionCallID +
	                             ", eventCause: " + this.eventCause +
	                             ", appId: " + this.serviceNumber +
	                             ", CSDID: " + this.CSDID;
	    }
}
