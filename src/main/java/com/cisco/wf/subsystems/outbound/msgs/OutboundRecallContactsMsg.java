package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

/**
 * Request to remove a campaign/csq group from the dialer message queue
 */
public class OutboundRecallContactsMsg extends OutboundMsg {
    /**
     * The no-argument constructor leaves both arrays null. getDescription skips null arrays
     * instead of failing on them.
     */
    private int[] campaignIDs = null; //list of campaignIDs
    private int[] csqIDs = null; //list of csqIDs
    private boolean globalDelete = false;
    /**
     * May be null. In the description it then prints as "null".
     */
    private DialerType dialerType = null;

    /**
     * default empty constructor
     */
    public OutboundRecallContactsMsg() {
        super(OutboundMsgConsts.MSG_RECALL_CONTACTS);
    }

    /**
     * Parameterized constructor
     *
     * @param globalDelete true if campaigns/csq's are being deleted
     * @param campaignIDs  list of campaignIDs to be deleted from Queues
     * @param csqIDs       list of csqIDs from which campaigns are to be deleted
     * @param dialerType   type of dialer in which these contacts were being dialed from
     */
    public OutboundRecallContactsMsg(boolean globalDelete, int[] campaignIDs, int[] csqIDs, DialerType dialerType) {
        super(OutboundMsgConsts.MSG_RECALL_CONTACTS);
        this.globalDelete = globalDelete;
        this.campaignIDs = campaignIDs;
        this.csqIDs = csqIDs;
        this.dialerType = dialerType;
    }

    /**
     * accessor for getting campaign ids
     *
     * @return  list of campaignIDs
     */
    public int[] getCampaignIDs() {
        return campaignIDs;
    }

    /**
     * accessor for getting csqIDs
     *
     * @return  list of csqIDs
     */
    public int[] getCsqIDs() {
        return csqIDs;
    }

    /**
     * Check if campaigns are being deleted
     *
     * @return  true if campaigns are being deleted, false otherwise
     */
    public boolean isGlobalDelete() {
        return globalDelete;
    }

    /**
     * Gets the dialer type
     * @return dialer type of contacts being deleted
     */
    public DialerType getDialerType() {
        return dialerType;
    }

    /**
     * give description of this msg
     * @return description of this msg
     */
    public String getDescription() {
        // 800 is only the initial capacity; long ID lists simply grow the buffer.
        StringBuffer outputBuf = new StringBuffer(800);

        outputBuf.append("OutboundRecallContactsMsg ");
        outputBuf.append("globalDelete: ").append(globalDelete);
        // Example: globalDelete true, no dialer type, campaigns {3} and CSQs {7, 8} give
        // "OutboundRecallContactsMsg globalDelete: true dialerType: null campaignID: 3 csqID: 7
        // csqID: 8 ".
        outputBuf.append(" dialerType: ").append(dialerType).append(' ');

        // add the campaignid to log message
        if (campaignIDs != null) {
            for (int i = 0; i < campaignIDs.length; i++) {
                // display it
                outputBuf.append("campaignID: ").append(campaignIDs[i]);
                outputBuf.append(" ");
            }
        }

        // add cqsids to the log message
        if (csqIDs != null) {
            for (int j = 0; j < csqIDs.length; j++) {
                // display it
                outputBuf.append("csqID: ").append(csqIDs[j]);
                outputBuf.append(" ");
            }
        }

        return outputBuf.toString();
    }
}
