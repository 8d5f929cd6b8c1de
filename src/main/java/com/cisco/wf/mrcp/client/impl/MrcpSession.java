package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;

import java.util.HashMap;

/**
 * Per-server state for one resource: the request counters, RTP/RTCP ports, recognizer and
 * synthesizer state, and the request-id maps.
 */
public class MrcpSession
{
    /* Hostname or ip address of the server */
    protected String host;
    /* port number of the server */
    protected int port;
    /* recognizer or synthesizer */
    protected String relativeResourceUri;
    /* sequence number to signal requests related to setup */
    protected long iCSeq;
    /* sequence number used for signalling requests related to recognition and speech synthesis */
    protected long iMrcpReqId;
    /* session id  for signalling recognition and speech synthesis requests */
    protected String sessionId;
    /* client rtp port */
    protected long clientRtpPort;
    /* client rtcp port */
    protected long clientRtcpPort;
    /* server rtp port */
    protected long serverRtpPort;
    /* server rtcp port */
    protected long serverRtcpPort;
    /* dtmf events payload type */
    protected int dtmfType;
    /* connection */
    protected Connection conn;
    /* recognizer state */
    protected RecognizerState rs;
    /* synthesizer state */
    protected SynthesizerState ss;
    /* logger */
    protected MRCPClientLog log;
   /* The reqid to method map*/
    private HashMap requestMethodMap;

   /* The reqid to status map*/
    private HashMap requestStatusMap;

    /* Don't want to allow a default constructor */
    MrcpSession()
    {
    }

    /* contruct mrcp session for the given host, port and resource uri */
    public MrcpSession(String hostname, int portnum, String resource)
    {
        this.host = hostname;
        this.port = portnum;
        this.relativeResourceUri = resource;
        // The CSeq counter starts at 1 and the MRCP request id starts at 100, which are the first
        // values the getNew methods return.
        this.iCSeq = 1;
        this.iMrcpReqId = 100;
        // Stays null until setSessionId is called.
        this.sessionId = null;
        this.rs = new RecognizerState(0);
        this.ss = new SynthesizerState(0);
        this.requestMethodMap = new HashMap();
        this.requestStatusMap = new HashMap();
        // setConnectionState and connectionStateEquals need a connection set first; only
        // isConnected allows null.
        this.conn = null;
    }

    /* contruct mrcp session for the given host, port, resource uri and logger directly */
    public MrcpSession(String hostname, int portnum, String resource, MRCPClientLog log)
    {
        // Only this constructor sets log; getRequestMethod skips its logging when log is null.
        this(hostname, portnum, resource);
        this.log = log;
    }


    /**
       GETTERS
        */

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String getRelativeResourceUri()
    {
        return relativeResourceUri;
    }

    /**
     * Returns the current value and then advances it, so getCSeq reports the next number to be
     * handed out, not the last one used.
     */
    public long getNewCSeq()
    {
        return (iCSeq++);
    }

    public long getNewMrcpReqId()
    {
        return (iMrcpReqId++);
    }

    public long getCSeq()
    {
        return iCSeq;
    }

    public long getMrcpReqId()
    {
        return iMrcpReqId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sid)
    {
        sessionId = sid;
    }

    public void setConnection(Connection conn)
    {
        this.conn = conn;
    }

    public Connection getConnection()
    {
        return conn;
    }

    public void setRecognizerState(int state)
    {
        rs.setState(state);
    }

    public int getRecognizerState()
    {
        return rs.getState();
    }

    public boolean recognizerStateEquals(int cstate)
    {
        return rs.equals(cstate);
    }

    public void setSynthesizerState(int state)
    {
        ss.setState(state);
    }

    public boolean synthesizerStateEquals(int cstate)
    {
        return ss.equals(cstate);
    }

    public void setClientRtpPortPair(long rtpport, long rtcpport)
    {
        clientRtpPort = rtpport;
        clientRtcpPort = rtcpport;
    }

    public long getClientRtpPort()
    {
        return clientRtpPort;
    }

    public long getClientRtcpPort()
    {
        return clientRtcpPort;
    }

    public void setServerRtpPortPair(long rtpport, long rtcpport)
    {
        serverRtpPort = rtpport;
        serverRtcpPort = rtcpport;
    }


    public long getServerRtpPort()
    {
        return serverRtpPort;
    }

    public long getServerRtcpPort()
    {
        return serverRtcpPort;
    }

    public void setDtmfPayloadType(int val)
    {
        dtmfType = val;
    }

    public int getDtmfPayloadType()
    {
        return dtmfType;
    }



    public boolean isConnected()
    {
        boolean retVal = false;
        // A missing connection counts as not connected.
        if ( null != conn )
        {
            retVal = conn.isConnected();
        }
        return retVal;
    }

    public void setConnectionState( int state )
    {
        conn.setState(state);
    }

    public boolean connectionStateEquals(int state)
    {
        return conn.connectionStateEquals(state);
    }



    /**
      Pushes the request id with its method and status in to the maps
     */
    public void addRequest(long reqid, String method, String status)
    {
        // reqid is boxed to Long here and in every lookup, so the keys match only when callers
        // pass a long. method and status must not be null.
        requestMethodMap.put(reqid, new String(method));
        requestStatusMap.put(reqid, new String(status));
    }

    /**
      Removes the method and status of the request id from the maps
     */
    public void removeRequest(long reqid)
    {
        // Removing an id that was never added leaves both maps unchanged.
        requestMethodMap.remove(reqid);
        requestStatusMap.remove(reqid);
    }

    /**
      Updates the map with the request status
     */
    public void updateRequestStatus(long reqid, String status)
    {
        // Updating an id that was never added creates a status entry with no matching method.
        requestStatusMap.put(reqid, new String(status));
    }

    /**
      Looks up the request method using the request id
     */
    public String getRequestMethod(long reqid )
    {
        if (log != null && log.isEnabled(LogLevels.XDEBUG5))
        {
            log.debug(LogLevels.XDEBUG5, "MrcpSession.getRequestMethod() : Looking up requestMethodMap for id : " + reqid);

            log.debug(LogLevels.XDEBUG5, "MrcpSession.getRequestMethod() : RequestMethodMap : " + requestMethodMap.toString());
        }

        // Returns null for an id that was never added or has been removed.
        return (String)(requestMethodMap.get(reqid));
    }


    public static void main(String args[])
    {

    }

}
