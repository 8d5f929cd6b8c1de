/*
 * Carries an array of CSQ IDs, a campaign ID and a DialerType, with both constructors passing 21
 * to OutboundMsg. getDescription renders them as one indexed text line.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class OutboundCSQAddedMsg extends OutboundMsg {
    private int[] csqIDs = null;
    /**
     * The no-arg constructor leaves -1 here and IVR_DIALER in dialerType.
     */
    private int campaignID = -1;
    private DialerType dialerType = DialerType.IVR_DIALER;
    
    /**
     * Constructor
     */
    public OutboundCSQAddedMsg()  {
        super(21);
    }

    public OutboundCSQAddedMsg(int[] csqIDs, int campaignID, DialerType dialerType)  {
        super(21);
        // Keeps the caller's array reference rather than a copy, so later changes to that array
        // show through getCsqIDs and getDescription.
        this.csqIDs = csqIDs;
        this.campaignID = campaignID;
        this.dialerType = dialerType;
    }

    
    public int[] getCsqIDs() {
        return csqIDs;
    }

    public int getCampaignID() {
        return campaignID;
    }
    
    public DialerType getDialerType() {
    	return dialerType;
    }


    @Override
    public String getDescription()
    {
      // 100 is only the initial capacity; StringBuffer grows past it for long ID lists.
      StringBuffer outputBuf = new StringBuffer(100);
      outputBuf.append("OutboundCSQAddedMsg ");
    	// The no-arg constructor leaves csqIDs null; then no IDs are listed. For {3, 7} and
    	// campaign 2 the text is "OutboundCSQAddedMsg csqID[0]: 3, csqID[1]: 7, campaignID:2,
    	// dialerType:...) ".
    	for(int i=0;csqIDs != null && i<csqIDs.length;i++) {
    	    outputBuf.append("csqID[");
    	    outputBuf.append(i);
    	    outputBuf.append("]: ");
    	    outputBuf.append(csqIDs[i]);
    	    outputBuf.append(", ");
        }
        outputBuf.append("campaignID:").append(campaignID);
        outputBuf.append(", dialerType:").append(dialerType).append(") ");
        return outputBuf.toString();
    }
}
