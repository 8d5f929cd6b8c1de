/*
 * Extends SipInterface with getters for an MRCP channel's name and port.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.sip.SipInterface;

public interface SipMRCPInterface extends SipInterface{
	 public String getChannelName();
	 public int getMrcpChannelPort();
}
