/*
 * Holds the state of an MRCPv2 session. The host, port, relative resource URI and log go straight
 * to MrcpSession, and this class adds only a channel id that callers set and read back. Nothing in
 * this class fills the channel id in.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.impl.MrcpSession;

import java.io.Serializable;

/**
 * This class provides the MRCPv2 specific fields besides the common ones that
 * are already defined in MrcpSession.
 */
public class MrcpV2Session extends MrcpSession implements Serializable {

    private static final long serialVersionUID = 8383544475001745732L;

    /**
     * Null until setChannelId is called; the setter stores any value, null included, without
     * checks.
     */
    private  String channelId;
    

    //----------------------------------------------------------------------------
    // Constructor
    //----------------------------------------------------------------------------

    public MrcpV2Session(String host,
                         int port,
                         String relativeResourceUri,
                         MRCPClientLog log) {
        super(host, port, relativeResourceUri, log);
    }
    
    //----------------------------------------------------------------------------
    // Accessor methods
    //----------------------------------------------------------------------------
    
    public void setChannelId( String channelId) {
        this.channelId = channelId;
    }
    
    public String getChannelId() {
        return this.channelId;
    }
    
}
