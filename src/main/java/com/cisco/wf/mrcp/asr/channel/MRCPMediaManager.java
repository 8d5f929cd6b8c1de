/*
 * Extends the generic media manager with MRCP operations: RTP and RTCP port queries, muting, MRCP
 * source and destination setup, DTMF injection and teardown. MRCPDialogChannel calls setMRCPSource
 * from setSource, and calls the inherited reset when it is disposed or aborted.
 */
package com.cisco.wf.mrcp.asr.channel;

import com.cisco.app.ApplicationException;
import com.cisco.dialog.RTPProperties;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wf.media.driver.DriverException;

import java.net.InetAddress;

public interface MRCPMediaManager extends MediaManager 
{    
    int getRTPPort();
    int getRTCPPort();
    void muteMRCPDestination(boolean mute);
    void setMRCPSource(RTPProperties.Input properties)
        throws ApplicationException;
    void setMRCPDestination()
        throws DriverException;
    void setMRCPDestination(InetAddress clientAddr, int SDPRtpPort, int SDPRtcpPort) 
        throws DriverException;
    void injectDTMF(String dtmfString);
    void closeTxStreamManager();
    void destroy();
}
