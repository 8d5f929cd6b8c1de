/*
 * Carries a DialingListConfig to be saved, under the MSG_SAVE_CONTACT id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.crs.outbound.DialingListConfig;

public class OutboundSaveContactMsg extends OutboundMsg 
{
	private DialingListConfig dlc;
    /**
     * Default constructor
     */
    public OutboundSaveContactMsg() 
    {
        super(OutboundMsgConsts.MSG_SAVE_CONTACT);
        // The explicit null matches the field default, so getDialingListConfig returns null for
        // this form.
        dlc = null;
    }
    
    public OutboundSaveContactMsg(DialingListConfig dlc)
    {
    	super(OutboundMsgConsts.MSG_SAVE_CONTACT);
    	this.dlc = dlc;
    }
    
    public DialingListConfig getDialingListConfig()
    {
    	return dlc;
    }
    
    public String getDescription() 
    {
        // Prints the config through its toString, labelled as dlcID.
        return (new StringBuffer("OutboundSaveContactMsg ")
                .append("(dlcID: ").append(dlc)
                .append(") ").toString());
    }
}
