/*
 * Carries the outcome of a session setup or teardown: the type is one of the five constants below,
 * and the session and parsed response are passed along unchanged. The source goes to EventObject,
 * and every field is fixed at construction with no setters.
 */
package com.cisco.wf.mrcp.client.impl;

import java.util.EventObject;

public class SdpEvent extends EventObject
{
    public static final int SETUP_OK = 0;
    public static final int SETUP_FAILED = 1;
    public static final int TEAR_DOWN_OK = 2;
    public static final int TEAR_DOWN_FAILED = 3;
    public static final int SESSION_NOT_FOUND = 4;


    private SdpResponse m_response;
    private MrcpSession m_session;
    private int m_evtType;
    
    public SdpEvent(Object source, int type, MrcpSession mrcpSession, SdpResponse response)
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
    
    public SdpResponse getResponse()
    {
        return m_response;
    }
    
    
    public int getType()
    {
        return m_evtType;
    }


}
