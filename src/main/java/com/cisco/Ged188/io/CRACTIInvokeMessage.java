/*
 * Adds an unsigned 32-bit invoke ID to a message. The stream constructor reads it right after the
 * parent's part and writeMSG writes it in the same position, so the read and write orders match.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

public abstract class CRACTIInvokeMessage extends CRACTIMessage
{
    public final long invokeId;

    /**
     * -1 marks an invoke ID that was never set; the range check of the long constructor does not
     * apply here.
     */
    CRACTIInvokeMessage()
    {
        super();

        invokeId = -1;
    }

    CRACTIInvokeMessage(final CRACTIMessageHeader mhdr, final CRACTIInputStream in)
    throws IOException
    {
        super(mhdr);

        invokeId = in.readUINT_L();
    }

    /**
     * Copies the invoke ID of another message and refuses a null message.
     */
    CRACTIInvokeMessage(final CRACTIMessageHeader mhdr, final CRACTIInvokeMessage msg)
    {
        super(mhdr);

        if(msg == null)
        {
            throw new IllegalArgumentException("invalid null invoke message");
        }
        else
        {
            invokeId = msg.invokeId;
        }
    }

    CRACTIInvokeMessage(final CRACTIMessageHeader mhdr , final long invokeId)
    {
        super(mhdr);

        // Limits the ID to 0 to 4294967295, the range that four unsigned bytes carry.
        if(invokeId >= 0 && invokeId <= 4294967295L)
        {
            this.invokeId = invokeId;
        }
        else
        {
            throw new IllegalArgumentException("invalid invoke ID: " + invokeId);
        }
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);

        out.writeUINT_L(invokeId);
    }

    public String  paramString() {
	return super.paramString() + ",invokeId=" + invokeId;
    }
}
