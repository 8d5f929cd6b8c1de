/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs), handing on to jain-sip: a SIP message (a jain-sip message inside). */
package com.dynamicsoft.DsLibs.DsSipObject;

import com.dynamicsoft.DsLibs.DsSipParser.DsSipParserException;

import javax.sip.SipFactory;
import javax.sip.address.AddressFactory;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import java.text.ParseException;

public abstract class DsSipMessage {
    public static final AddressFactory AF;
    public static final HeaderFactory HF;
    public static final MessageFactory MF;

    static {
        try {
            SipFactory f = SipFactory.getInstance();
            f.setPathName("gov.nist");
            AF = f.createAddressFactory();
            HF = f.createHeaderFactory();
            MF = f.createMessageFactory();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected final Message msg;

    protected DsSipMessage(Message msg) { this.msg = msg; }

    /** The jain-sip message. */
    public Message getMessage() { return msg; }

    /** A list value ("INVITE, BYE") becomes one header per entry. */
    public void addHeader(DsSipHeaderInterface h) {
        try {
            try {
                msg.addHeader(HF.createHeader(h.getHeaderName(), h.getHeaderValue()));
            } catch (ParseException single) {
                for (String v : h.getHeaderValue().split(",")) msg.addHeader(HF.createHeader(h.getHeaderName(), v.trim()));
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad header " + h, e);
        }
    }

    public void removeHeaders(int id) { msg.removeHeader(DsSipConstants.getHeaderName(id)); }

    public DsSipHeaderInterface getHeaderValidate(int id) throws DsSipParserException {
        String name = DsSipConstants.getHeaderName(id);
        Header h = msg.getHeader(name);
        if (h == null) return null;
        DsByteString v = new DsByteString(h.toString().substring(h.toString().indexOf(':') + 1).trim());
        return id == DsSipConstants.EVENT ? new DsSipEventHeader(v) : new DsSipHeader(name, v);
    }

    /** "type/subtype", without parameters. */
    public DsByteString getContentType() {
        ContentTypeHeader ct = (ContentTypeHeader) msg.getHeader(ContentTypeHeader.NAME);
        return ct == null ? null : new DsByteString(ct.getContentType() + "/" + ct.getContentSubType());
    }

    public DsByteString getBody() { return msg.getRawContent() == null ? null : new DsByteString(msg.getRawContent()); }
    public int getContentLength() { return msg.getRawContent() == null ? 0 : msg.getRawContent().length; }

    public void setBody(byte[] body, DsByteString type) {
        try {
            msg.setContent(body, (ContentTypeHeader) HF.createHeader(ContentTypeHeader.NAME, type.toString()));
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad content type " + type, e);
        }
    }

    public abstract boolean isRequest();
    public String toString() { return msg.toString(); }
}
