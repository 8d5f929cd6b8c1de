/*
 * Message of type MSG_RESERVE_OUTBOUND_RSRCS_SYNC (102) that carries a map from CSQ ID to a list
 * of integers, a request count, a dialer type and a response object. Consumers read these through
 * getters. getDescription prints the map's keys, the count and the dialer type.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.ReserveOutboundRsrcsSyncResponse;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReserveOutboundRsrcsSyncMsg extends RsrcMgrMsg {
    /**
     * The constructor always replaces this LinkedHashMap with the caller's map. Iteration order in
     * toCSQIDString is therefore whatever order the caller's map gives, and a null argument makes
     * getDescription throw NullPointerException.
     */
    private Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap = new LinkedHashMap<Integer, List<Integer>>();
    private int numToRequest;

    private DialerType dialerType;
    private ReserveOutboundRsrcsSyncResponse reservationResponse;

    public ReserveOutboundRsrcsSyncMsg(final Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap,
            int numToRequest, DialerType dialerType, ReserveOutboundRsrcsSyncResponse reservedResourcesResponse) {
        super(RsrcMgrMsgConsts.MSG_RESERVE_OUTBOUND_RSRCS_SYNC, "");
        this.numToRequest = numToRequest;
        this.dialerType = dialerType;
        this.reservationResponse = reservedResourcesResponse;
        this.csqIDAllocationAndWorkingAgentMap = csqIDAllocationAndWorkingAgentMap;
    }

    public synchronized Map<Integer, List<Integer>> getCsqIDAllocationAndWorkingAgentMap() {
        return this.csqIDAllocationAndWorkingAgentMap;
    }

    public DialerType getDialerType() {
        return this.dialerType;
    }

    public int getNumToRequest() {
        return numToRequest;
    }

    public ReserveOutboundRsrcsSyncResponse getReservationResponse() {
        return this.reservationResponse;
    }

    @Override
    public String getDescription() {
        return "ReserveOutboundRsrcsMsg   CSQs:" + this.toCSQIDString(csqIDAllocationAndWorkingAgentMap) + " numToRequest: " + numToRequest + " dialerType:" + dialerType;
    }

    /**
     * Appends each key followed by a comma, leaving a trailing comma. For example, keys 5 then 9
     * give "5,9,", and an empty map gives "". Each Integer key is unboxed into an int, so a null
     * key throws NullPointerException. The list values are never printed.
     */
    private String toCSQIDString(final Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap) {
        StringBuffer buf = new StringBuffer();
        Set<Integer> csqIDSet = csqIDAllocationAndWorkingAgentMap.keySet();
        for (int csqID : csqIDSet) {
            buf.append(csqID);
            buf.append(',');
        }
        return buf.toString();
    }
}
