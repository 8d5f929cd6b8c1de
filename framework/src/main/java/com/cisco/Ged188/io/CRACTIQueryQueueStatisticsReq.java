/*
 * Carries a queue statistics request: the stream constructor reads two UINTs after the invoke
 * header and the public one builds a request to send. writeMSG emits the two values in that same
 * order, so decoding and encoding mirror each other.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Queue statistics request (type 223): peripheral ID and skill group (CSQ) number, both UINT.
 */
public class CRACTIQueryQueueStatisticsReq extends CRACTIInvokeMessage
{
    public final int peripheralID;
    public final int SkillGroupNum;

    CRACTIQueryQueueStatisticsReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
        peripheralID = in.readUINT();
        // Read second, after the peripheral ID; writeMSG and paramString keep that order.
        SkillGroupNum = in.readUINT();
    }

    public CRACTIQueryQueueStatisticsReq(final long invokeId, final int peripheralID, final int skillGroupNum)
    {
        super(new CRACTIMessageHeader(223), invokeId);
        this.peripheralID = peripheralID;
        this.SkillGroupNum = skillGroupNum;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralID);
        out.writeUINT(SkillGroupNum);
    }

    public String paramString()
    {
        return super.paramString() + ",peripheralID=" + peripheralID + ",SkillGroupNum=" + SkillGroupNum;
    }
}
