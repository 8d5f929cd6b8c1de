package com.cisco.wf.media;

import java.awt.Component;
import java.net.InetAddress;

/**
 * Chooses the local address and port of the socket an RTP stream sends from.
 */
public interface SocketControl {

    Component getControlComponent();

    void setAddress(InetAddress addr);

    InetAddress getAddress();

    void setPort(int port);

    int getPort();
}
