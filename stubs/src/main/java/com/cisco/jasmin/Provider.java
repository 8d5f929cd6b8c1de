/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

public interface Provider {
    String getName();
    void addListener(ProviderListener l);
    void removeListener(ProviderListener l);
    void register(String dn);
    void unregister(String dn);
    Line getLine(String dn);
    Call createCall();
    Call getCall(String globalCallId);
    Call getCall(int localSequentialNumber);
    Call[] getActiveCalls();
    void setOverloadState(boolean overloaded);
    void setRingingEnabled(boolean enabled);
    void setConfiguredCodec(int codec);
    void setShutdownInprogress(boolean inProgress);
    void shutdown();
}
