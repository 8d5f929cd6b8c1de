/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a SIP response. */
package com.dynamicsoft.DsLibs.DsSipObject;

import javax.sip.header.ToHeader;
import javax.sip.message.Response;

public class DsSipResponse extends DsSipMessage {
    public DsSipResponse(Response r) { super(r); }

    /** A response to the request; a final one gets a To tag if the request had none. */
    public DsSipResponse(int code, DsSipRequest request, byte[] body, DsByteString contentType) {
        super(create(code, request));
        if (body != null) setBody(body, contentType);
    }

    private static Response create(int code, DsSipRequest request) {
        try {
            Response r = MF.createResponse(code, request.getRequest());
            ToHeader to = (ToHeader) r.getHeader(ToHeader.NAME);
            if (code > 100 && to.getTag() == null) to.setTag(Integer.toHexString(request.getRequest().getHeader("Call-ID").hashCode()));
            return r;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Response getResponse() { return (Response) msg; }
    public int getStatusCode() { return getResponse().getStatusCode(); }
    public boolean isRequest() { return false; }
}
