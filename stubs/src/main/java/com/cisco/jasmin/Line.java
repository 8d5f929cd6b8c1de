/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

public interface Line {
    String getDN();
    void addCallListener(CallListener l);
    void removeCallListener(CallListener l);
    void addLineListener(LineListener l);
    void removeLineListener(LineListener l);
    MediaTerminal createMediaTerminal();
}
