/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a SIP URL (changes go to the message it belongs to). */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.address.SipURI;

public class DsSipURL {
    private final SipURI uri;

    DsSipURL(SipURI uri) { this.uri = uri; }
    public void setPort(int port) { uri.setPort(port); }

    public void setTransportParam(int transport) {
        try {
            uri.setTransportParam(DsSipTransportType.getTypeAsString(transport));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
    public String toString() { return uri.toString(); }
}
