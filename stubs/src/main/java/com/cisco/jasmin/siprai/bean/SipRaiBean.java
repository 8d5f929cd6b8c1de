/* Stand-in for the outside SIP UA library (com.cisco.jasmin): one SIP RAI server to report resources to. */
package com.cisco.jasmin.siprai.bean;

public class SipRaiBean {
    private String serverName;
    private int port, interval;

    public String getServerName() { return serverName; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public String toString() { return serverName + ":" + port + " every " + interval; }
}
