/*
 * Plain data holder for an MRCP v2 response, filled field by field. Most fields are public and
 * default to empty strings, zero or false, while the channel identifier is private, starts null
 * and is reached only through its setter and getter.
 */
package com.cisco.wf.mrcp.client.implv2;

import java.io.Serializable;

/**
 * Definition for an MRCP v2 response message.
 */
public class MrcpV2Response implements Serializable
{

    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as the field set
     * remains compatible.
     */
    private static final long serialVersionUID = -351648778472485712L;
    private String channelid = null;
    public String mrcpReqId = "";
    public String completionCause = "";
    public int completionCauseCode = 0;
    public String eventName = "";
    public boolean bisEvent = false;
    public String contentType = "";
    public String resultstr = "";
    public int contentLen = 0;
    public int statusCode = 0;
    public String requestState = "";

    /**
     * Set channel identifier for response.
     * 
     * @param channelid
     */
    public void setChannelIdentifier(String channelid)
    {
        this.channelid = channelid;
    }

    public String getChannelIdentifier()
    {
        return this.channelid;
    }

}
