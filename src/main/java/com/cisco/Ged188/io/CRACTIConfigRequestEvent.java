/*
 * Requests configuration with a mask of info kinds and a customer ID, plus a peripheral ID from
 * version 11 on. The stream constructor reads the same layout and accepts tag 131 as its only
 * optional field. Any other tag makes it throw CRACTIInvalidMessageException.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;


public class CRACTIConfigRequestEvent
    extends CRACTIConfigEventMessage
{

    /**
     * Mask bits, combined with OR; for example, AGENT_INFO | DEVICE_INFO is 12.
     */
    public static final int SERVICE_INFO = 1;
    public static final int SKILL_GROUP_INFO = 2;
    public static final int AGENT_INFO = 4;
    public static final int DEVICE_INFO = 8;

    public final int cfgInfoMask;
    public int customerID;
    /**
     * Read from the stream only from version 11 on; otherwise it stays 0.
     */
    public int peripheralID = 0;

    CRACTIConfigRequestEvent()
    {
        super(null);
        cfgInfoMask = 0;
        customerID = 0;
        peripheralID = 0;
    }

    CRACTIConfigRequestEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {

        super(mhdr);
        cfgInfoMask = in.readUINT();
        // acmiVersion is unboxed here, so it must not be null.
        if( acmiVersion.intValue() >= 11){
            peripheralID = in.readUINT();
        }

        // Stays 0 when field 131 is absent; a repeated 131 keeps the last value.
        customerID = 0;
        while (in.available() > 0)
        {
            CRACTIMessageField mfield = in.readMFIELD();
            switch( mfield.tag){
              case 131:
                customerID= ((CRACTIUnsignedIntMessageField)mfield).value;
                break;
              // Any other tag rejects the whole message rather than being skipped.
              default:
                throw new CRACTIInvalidMessageException("illegal message field of type: " +mfield.tagString(),0L,3);
            }
        }
    }

    /**
     * peripheralID stays 0. writeMSG sends the mask, from version 11 on the peripheral ID, and the
     * customer ID.
     */
    public CRACTIConfigRequestEvent(int configInfo, int customerID)
    {
        super( new CRACTIMessageHeader(232));
        this.cfgInfoMask = configInfo;
        this.customerID = customerID;
    }

    public void writeMSG(CRACTIOutputStream out , int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT( cfgInfoMask);
        if (acmiVersion >= 11) out.writeUINT(peripheralID); // the server reads it from version 11 on
        out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 131,
            new Integer(customerID)));
    }

    public String paramString(){
        String s = new String();
        s = super.paramString() + ",configInfo=" + cfgInfoMask
            + ",customerID=" + customerID;
        return s;
    }

}
