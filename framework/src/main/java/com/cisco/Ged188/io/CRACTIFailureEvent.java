/*
 * Reads and writes an unsolicited failure notice. The status follows the header, and after it only
 * tag 7 may appear. The text is empty when tag 7 is absent on read or when null is given for
 * sending. writeMSG leaves tag 7 out when the text is empty.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * An unsolicited failure (type 2): status (UINT) and an optional text (tag 7), the layout of the
 * failure confirmation without the invoke ID.
 */
public class CRACTIFailureEvent extends CRACTIMessage
{
    public final int status;
    public final String text;

    CRACTIFailureEvent(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr);
        status = in.readUINT();
        String t = "";
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 7)
            {
                // Any other tag rejects the message. The exception is given 0 as its invoke ID
                // because this event carries none.
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), 0L, 3);
            }
            t = ((CRACTIUTF8StringMessageField)mfield).value;
        }
        text = t;
    }

    public CRACTIFailureEvent(final int status, final String text)
    {
        super(new CRACTIMessageHeader(2));
        this.status = status;
        this.text = text == null ? "" : text;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(status);
        // An empty text is omitted, so reading the message back also yields empty text. A
        // non-empty text is given 254 as its limit.
        if(text.length() > 0) out.writeMFIELD(new CRACTIUTF8StringMessageField((short)7, text, 254, true));
    }

    public String paramString()
    {
        return super.paramString() + ",status=" + status + ",text=" + text;
    }
}
