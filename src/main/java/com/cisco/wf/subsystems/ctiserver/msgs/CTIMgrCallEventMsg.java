package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIRemaskField;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base for call event messages. It holds the connected agents, a flag that says whether the event
 * is sent, and the remask entries built for one or two calls.
 */
public abstract class CTIMgrCallEventMsg extends CTIMgrEventMsg {
    private Vector connectedAgents = null;
    private boolean sendEvent = false;
    private Log trace = null;
    protected List<CRACTIRemaskField> remasks = null;

    CTIMgrCallEventMsg(int messageType, String monitoredDN, Socket s) {
        super(messageType, monitoredDN, s);
        trace = CRACTIServer.instance().getTraceObject();
    }

    CTIMgrCallEventMsg(int messageType, Socket s) {
        this(messageType, null, s);
        trace = CRACTIServer.instance().getTraceObject();
    }

    CTIMgrCallEventMsg(int messageType) {
        this(messageType, null, null);
        trace = CRACTIServer.instance().getTraceObject();
    }

    public String getDescription() {
        return super.getDescription();
    }

    public Vector getConnectedAgents() {
        return connectedAgents;
    }

    /**
     * sendEvent is set only for a non-empty vector and is never cleared here. Once true, it stays
     * true until setSendEvent(false) is called.
     */
    public void setConnectedAgents(Vector connAgents) {
        connectedAgents = connAgents;
        if(connAgents != null && connAgents.size() > 0)
            sendEvent = true;
    }

    public void setSendEvent(boolean flagValue) {
        sendEvent = flagValue;
    }

    public boolean isSendEvent() {
        return sendEvent;
    }

    /**
     * This variant sets sendEvent for a null or empty vector, the reverse of the one-argument
     * form. A non-empty vector leaves sendEvent unchanged.
     */
    public void setConnectedAgents(Vector connAgents, int contactInt) {
        if(connAgents != null)
            if(connAgents.size() == 0) {
                sendEvent = true;
                connectedAgents = connAgents;
            }
            else
                connectedAgents = connAgents;
        else {
            sendEvent = true;
            connectedAgents = connAgents;
        }
    }

    /**
     * Stores remasks for ICM calls for a given callId
     *
     * @param callId
     */
    public void setCallRemasks(int callId) {
        setCallRemasks(callId, 0, null);
    }

    /**
     * Stores remasks for ICM calls for a given callId and secondaryCallId
     *
     * @param callId
     * @param secondaryCallId
     */
    public void setCallRemasks(int callId, int secondaryCallId) {
        setCallRemasks(callId, secondaryCallId, null);
    }

    /**
     * Stores remasks for ICM calls for a given callId and, if set, for parentCallId.
     * callingDevice and calledDevice get predefined LCS values; with
     * enableTransferConference the callingDevice gets another LCS for the parent call.
     *
     * @param callId
     * @param parentCallId
     * @param callingDevice
     * @param calledDevice
     * @param enableTransferConference
     */
    public void setCallRemasks(int callId, int parentCallId, String callingDevice, String calledDevice, boolean enableTransferConference) {
        Map<String, Integer> preDefinedLCSMap = null;

        // Predefined LCS values apply only when both devices are known. If callingDevice equals
        // calledDevice, the second put wins and the device gets 3.
        if (callingDevice != null && calledDevice != null) {
            preDefinedLCSMap = new HashMap<String, Integer>(1);
            preDefinedLCSMap.put(callingDevice, 2);
            preDefinedLCSMap.put(calledDevice, 3);
        }

        // Each call to the three-argument overload starts a new remasks list. The parent-call
        // entries below are appended to the entries of this call.
        setCallRemasks(callId, 0, preDefinedLCSMap);

        if (parentCallId > 0) {
            if (enableTransferConference && preDefinedLCSMap != null) {
                // The map is changed only after the first pass has used it, so the value 8 affects
                // only the parent call.
                preDefinedLCSMap.put(callingDevice, 8); // enables transfer/conference
            }
            List<CRACTIRemaskField> callMasks = remasks;
            setCallRemasks(parentCallId, 0, preDefinedLCSMap);
            callMasks.addAll(remasks);
            remasks = callMasks;
        }
    }

    /**
     * Stores remasks for ICM calls for a given callId
     * Insert eventDevice with eventDeviceLCS
     *
     * @param callId
     * @param eventDevice
     * @param eventDeviceLCS
     */
    public void setCallRemasks(int callId, String eventDevice, int eventDeviceLCS) {
        Map<String, Integer> preDefinedLCSMap = null;
        if (eventDevice != null) {
            preDefinedLCSMap = new HashMap<String, Integer>(1);
            preDefinedLCSMap.put(eventDevice, eventDeviceLCS);
        }
        setCallRemasks(callId, 0, preDefinedLCSMap);
    }

    /**
     * Stores remasks for ICM calls for a given callId, secondaryCallId
     * Stitch devices in map preDefinedLCSMap with corresponding LCS masks
     *
     * @param callId
     * @param secondaryCallId
     * @param preDefinedLCSMap
     */
    public void setCallRemasks(int callId, int secondaryCallId, Map<String, Integer> preDefinedLCSMap) {
        // This replaces any list from an earlier call, so the entries never accumulate across
        // calls.
        remasks = new ArrayList<CRACTIRemaskField>(5);

        if (trace == null)
            trace = CRACTIServer.instance().getTraceObject();

        // Entries for the primary and secondary calls share one list, and each entry is tagged
        // with its own call id.
        try {
            trace.debug(LogLevels.XDEBUG2, "calculating masks for callId :" + callId);
            addRemasksForCall(callId, preDefinedLCSMap);
            if (secondaryCallId > 0) {
                trace.debug(LogLevels.XDEBUG2, "calculating masks for secondaryCallId :" + secondaryCallId);
                addRemasksForCall(secondaryCallId, preDefinedLCSMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches all devices involved with passed in callId and stores
     * the corresponding remasks
     * Will not calculate masks for devices that have explicitly passed in via
     * preDefinedLCSMap.
     *
     * @param callId
     * @param preDefinedLCSMap
     * @throws Exception
     */
    private void addRemasksForCall(int callId, Map<String, Integer> preDefinedLCSMap) throws Exception {
        RIMgr riMgr = RIMgr.instance();

        // Only the JTAPI manager can list a call's devices. With any other manager, nothing is
        // added.
        if (!(riMgr instanceof JtapiRIMgr)) {
            trace.debug(LogLevels.XDEBUG2, "addRemasksForCall riMgr not instanceof JTAPIRI");
            return;
        }

        //Fetch all devices ( and their LCS values ) for a given call
        Map<String, Integer> mapDeviceLCS = ((JtapiRIMgr) riMgr).getAllDevicesForCall(callId);
        if (mapDeviceLCS == null || mapDeviceLCS.isEmpty()) {
            trace.debug(LogLevels.XDEBUG2, "addRemasksForCall mapDeviceLCS is either null or empty :" + mapDeviceLCS);
            return;
        }

        //We will add the masks for predefined devices first
        addMasksForPredefinedDevices(callId, riMgr, preDefinedLCSMap, mapDeviceLCS);

        // The previous step removed the predefined devices from mapDeviceLCS, so they are not
        // added a second time with the call's own LCS.
        Iterator<Map.Entry<String, Integer>> iterator = mapDeviceLCS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> mapEntry = iterator.next();
            String device = mapEntry.getKey();

            String rsrcID = riMgr.getResID(device);

            // Only devices whose logged-in resource is an Agent get an entry. Every other device
            // is skipped without a trace.
            if (rsrcID == null || rsrcID.isEmpty() || !Resource.isLoggedIn(rsrcID))
                continue;

            Resource resource = RsrcMgr.instance().getResource(rsrcID);
            if (resource == null || !(resource instanceof Agent))
                continue;

            //corresponding lcs values
            Agent agent = (Agent) resource;
            String agentACDInst = agent.getIaqExtension();
            // A null LCS value throws NullPointerException, which setCallRemasks catches and
            // prints.
            int lcs = mapEntry.getValue().intValue();

            remasks.add(new CRACTIRemaskField(agentACDInst, device, callId, lcs));
        }

        trace.debug(LogLevels.XDEBUG2, "addRemasksForCall All Masks " + remasks);
    }

    /**
     * Add preDefined masks for devices explicitly set by caller
     * and remove those devices from mapAllDevicesLCS
     *
     * @param callId
     * @param riMgr
     * @param preDefinedLCSMap
     * @param mapAllDevicesLCS
     */
    private void addMasksForPredefinedDevices(int callId, RIMgr riMgr, Map<String, Integer> preDefinedLCSMap, Map<String, Integer> mapAllDevicesLCS) {

        // A null map adds nothing and leaves mapAllDevicesLCS untouched.
        if (preDefinedLCSMap != null) {

            trace.debug(LogLevels.XDEBUG2, "addRemasksForCall preDefinedLCSMap:" + preDefinedLCSMap.size());

            Iterator<Map.Entry<String, Integer>> iterator = preDefinedLCSMap.entrySet().iterator();

            while (iterator.hasNext()) {

                Map.Entry<String, Integer> mapEntry = iterator.next();
                String device = mapEntry.getKey();

                // The device is removed before the login check. A predefined device whose agent is
                // not logged in therefore gets no entry at all.
                if (device != null)
                    mapAllDevicesLCS.remove(device);

                String rsrcID = riMgr.getResID(device);

                // A predefined device gets an entry even when the call's device list does not
                // contain it.
                if (rsrcID == null || rsrcID.isEmpty() || !Resource.isLoggedIn(rsrcID))
                    continue;

                Resource resource = RsrcMgr.instance().getResource(rsrcID);
                if (resource == null || !(resource instanceof Agent))
                    continue;

                //corresponding lcs values
                Agent agent = (Agent) resource;
                String agentACDInst = agent.getIaqExtension();
                Integer lcs = mapEntry.getValue();

                remasks.add(new CRACTIRemaskField(agentACDInst, device, callId, lcs.intValue()));
            }

        }
    }
}
