/*
 * Carries one MRCPv2 event to MrcpV2EventHandler. The type picks which listener callback runs, the
 * session lets the handler update recognizer state, and the response holds the server message. All
 * three are fixed at construction.
 */
package com.cisco.wf.mrcp.client.implv2;

import java.util.EventObject;

public class MrcpV2Event extends EventObject {
    private static final long serialVersionUID = -6647492074947376452L;
    private EventTypes.Emrcpv2Events m_evtType;
    private MrcpV2Response m_response;
    private MrcpV2Session m_session;

    public MrcpV2Event(Object source, EventTypes.Emrcpv2Events type, MrcpV2Session mrcpSession,
            MrcpV2Response response) {
        super(source);
        m_evtType = type;
        m_response = response;
        m_session = mrcpSession;
    }

    public MrcpV2Session getMrcpSession() {
        return m_session;
    }

    public MrcpV2Response getResponse() {
        return m_response;
    }

    public EventTypes.Emrcpv2Events getType() {
        return m_evtType;
    }
}
