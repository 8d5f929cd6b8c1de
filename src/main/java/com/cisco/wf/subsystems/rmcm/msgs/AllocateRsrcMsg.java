/*
 * Request to allocate a resource for a contact's channel, either from a queue identified by an ESD
 * id or for one named resource. The constructor used decides which: the ESD form leaves rsrcID
 * null, the resource form sets esdID to -1, and allocateFromCSQ tells the two apart. An optional
 * response object travels with the request.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;

public class AllocateRsrcMsg extends RsrcMgrMsg {
    private int   esdID;
    private String rsrcID;
    private RmCmMsgResponse	response = null;
    private ICDChannel icdChannel = null;

    public AllocateRsrcMsg(int esdID, ICDChannel icdChannel) {
        this(esdID, null, icdChannel);
	}

	public AllocateRsrcMsg(int esdID, RmCmMsgResponse response, ICDChannel icdChannel) {
		super(14, null);

		this.esdID = esdID;
        this.rsrcID = null;       // set "rsrcID" to null, it's useless
		this.response = response;
		this.icdChannel = icdChannel;
	}

	public AllocateRsrcMsg(String rsrcID, RmCmMsgResponse response, ICDChannel icdChannel) {
		super(14, null);

        this.esdID = -1;          // set "esdID < 0", it's useless
        this.rsrcID = rsrcID;
		this.response = response;
		this.icdChannel = icdChannel;
	}

    public String getRsrcID() {
        return this.rsrcID;
    }

    public boolean allocateFromCSQ() {
        // True only for a positive id, so the resource form's -1 and an ESD id of 0 both read as
        // resource allocation.
        return this.esdID > 0;
    }

	/*
	 * Returns a human readable description of the message
	 */
	public String getDescription() {
		StringBuffer sb = new StringBuffer("AllocateRsrcMsg");

        if (allocateFromCSQ())
            sb.append(" (ESD:").append(this.esdID);
        else
            sb.append(" (RESOURCE:").append(this.rsrcID);

		// Casts the channel's contact to CallContact, so a channel holding another contact type
		// throws here, as does a null channel.
		sb.append(" Contact ID:").append(icdChannel.getICDContact().getContactId()).
            append(" CallID:").append(((CallContact)icdChannel.getICDContact()).getOriginalCallID()).
			append(")");

		return sb.toString();
	}

	/*
	 * Returns the response object.
	 */
	public RmCmMsgResponse getResponse() {
		return response;
	}
    
    /**
     * Get ESD id.
     */
    public int getEsdID() {
        return esdID;
    }

	/*
	 * Returns the icdChannel
	 */
	public ICDChannel getChannel() {
		return icdChannel;
	}
}
