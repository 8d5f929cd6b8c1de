/*
 * Decodes and builds the route register reply. The base reads or sets the invoke ID that ties it
 * to the registration, and one cause UINT follows, read and written at the same position.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Answers a route register event (type 212) with the invoke ID of the registration and its
 * cause (UINT).
 */
public class CRACTIRouteRegisterReplyEvent extends CRACTIInvokeMessage
{
    public final int cause;

    CRACTIRouteRegisterReplyEvent(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
        // The cause follows the invoke header directly; this message has no optional fields.
        cause = in.readUINT();
    }

    public CRACTIRouteRegisterReplyEvent(final long invokeId, final int cause)
    {
        super(new CRACTIMessageHeader(212), invokeId);
        this.cause = cause;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(cause);
    }

    public String paramString()
    {
        return super.paramString() + ",cause=" + cause;
    }
}
