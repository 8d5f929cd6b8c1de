/*
 * An EventObject that carries one parsed MRCP response, the session it belongs to and an int type
 * taken from the constants below. MessageHandler passes itself as the source.
 */
package com.cisco.wf.mrcp.client.impl;

import java.util.EventObject;

public class MrcpEvent extends EventObject
{

    public static final int RECOGNITION_COMPLETE = 0;

    public static final int START_OF_SPEECH = 1;

    public static final int SPEAK_COMPLETE = 2;
  
    public static final int SPEECH_MARKER = 3;

    /**
     * The two CUSTOM types report request status changes rather than server events;
     * MrcpEventHandler sends both to processMrcpRequestStatusUpdate.
     */
    public static final int STATUS_IN_PROGRESS_CUSTOM = 4;

    public static final int STATUS_COMPLETE_CUSTOM = 5;

    private MrcpResponse m_response;
    private MrcpSession m_session;
    private int m_evtType;

    public MrcpEvent(Object source, int type, MrcpSession mrcpSession,
            MrcpResponse response)
    {
        super(source);
        m_evtType = type;
        m_response = response;
        m_session = mrcpSession;
    }

    public MrcpSession getMrcpSession()
    {
        return m_session;
    }

    public MrcpResponse getResponse()
    {
        return m_response;
    }

    public int getType()
    {
        return m_evtType;
    }
}
