/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: an INVITE request. */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

import javax.sip.address.SipURI;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import java.util.ArrayList;
import java.util.List;

public class DsSipInviteMessage extends DsSipRequest {
    DsSipInviteMessage(Request r) { super(r); }

    /** An INVITE to the To URI; its Via is set when it is sent. */
    public DsSipInviteMessage(DsSipFromHeader from, DsSipToHeader to, DsSipContactHeader contact, DsByteString callId, long cseq,
                              byte[] body, DsByteString contentType) throws DsSipParserException {
        super(create(from, to, contact, callId, cseq));
        if (body != null) setBody(body, contentType);
    }

    private static Request create(DsSipFromHeader from, DsSipToHeader to, DsSipContactHeader contact, DsByteString callId, long cseq)
            throws DsSipParserException {
        try {
            List<ViaHeader> via = new ArrayList<ViaHeader>();
            via.add(HF.createViaHeader("127.0.0.1", 5060, "udp", null));
            Request r = MF.createRequest((SipURI) ((SipURI) to.getNameAddress().address.getURI()).clone(), Request.INVITE,
                HF.createCallIdHeader(callId.toString()), HF.createCSeqHeader(cseq, Request.INVITE),
                HF.createFromHeader(from.getNameAddress().address, Long.toHexString(System.nanoTime())),
                HF.createToHeader(to.getNameAddress().address, null), via, HF.createMaxForwardsHeader(70));
            r.addHeader(HF.createContactHeader(contact.getNameAddress().address));
            return r;
        } catch (Exception e) {
            throw new DsSipParserException("cannot build INVITE", e);
        }
    }
}
