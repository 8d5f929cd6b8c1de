package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * A client's team configuration request (type 242): the config parameter (UINT; 1 asks for the
 * bulk load of all teams, 2 for updates only).
 */
public class CRACTITeamConfigReq extends CRACTIInvokeMessage implements CRACTITeamConfigMessage
{
    public final int configParam;

    CRACTITeamConfigReq(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        super(mhdr, in);
        configParam = in.readUINT();
    }

    public CRACTITeamConfigReq(final long invokeId, final int configParam)
    {
        super(new CRACTIMessageHeader(242), invokeId);
        this.configParam = configParam;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(configParam);
    }

    public String paramString()
    {
        return super.paramString() + ",configParam=" + configParam;
    }
}
