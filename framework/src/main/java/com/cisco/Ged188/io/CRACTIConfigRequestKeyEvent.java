package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;

/**
 * A client's request for the configuration keys (type 230), answered with a config key event.
 * Like the config request event it may carry the customer ID (tag 131, UINT; 0 when absent).
 */
public class CRACTIConfigRequestKeyEvent extends CRACTIConfigEventMessage
{
    public final int customerID;

    CRACTIConfigRequestKeyEvent(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr);
        int id = 0;
        while(in.available() > 0)
        {
            final CRACTIMessageField mfield = in.readMFIELD();
            if(mfield.tag != 131)
            {
                throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString(), 0L, 3);
            }
            id = ((CRACTIUnsignedIntMessageField)mfield).value;
        }
        customerID = id;
    }

    public CRACTIConfigRequestKeyEvent(final int customerID)
    {
        super(new CRACTIMessageHeader(230));
        this.customerID = customerID;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeMFIELD(new CRACTIUnsignedIntMessageField((short)131, customerID));
    }

    public String paramString()
    {
        return super.paramString() + ",customerID=" + customerID;
    }
}
