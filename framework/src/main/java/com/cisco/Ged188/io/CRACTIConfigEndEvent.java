/*
 * Holds the status that closes a configuration download. It is read as one UINT after the header
 * and written back the same way after the base body.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Ends a configuration download (type 234) with its status (UINT, 0 for success).
 */
public class CRACTIConfigEndEvent extends CRACTIConfigEventMessage
{
    public final int status;

    CRACTIConfigEndEvent(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr);
        status = in.readUINT();
    }

    /**
     * Builds the event for sending; the status is stored as given, without a check.
     */
    public CRACTIConfigEndEvent(final int status)
    {
        super(new CRACTIMessageHeader(234));
        this.status = status;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(status);
    }

    public String paramString()
    {
        return super.paramString() + ",status=" + status;
    }
}
