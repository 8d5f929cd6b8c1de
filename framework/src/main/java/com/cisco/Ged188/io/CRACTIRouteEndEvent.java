/*
 * Decodes and builds the post-route end event: two UINTs read and written in the same order,
 * exposed through getters. Its base takes only the header, so unlike the invoke messages no invoke
 * ID is read before the fields.
 */
package com.cisco.Ged188.io;

import java.io.IOException;

/**
 * Ends a post-route dialogue (type 215): the routing cross-reference ID and the status (UINT).
 */
public class CRACTIRouteEndEvent extends CRACTIPostRouteEventMessage
{
    private final int routingCrossRefID;
    private final int status;

    CRACTIRouteEndEvent(final CRACTIMessageHeader mhdr, final CRACTIInputStream in, final Integer acmiVersion)
    throws IOException
    {
        // The base receives the header but not the stream, so the first UINT read here is the
        // cross-reference ID.
        super(mhdr);
        routingCrossRefID = in.readUINT();
        status = in.readUINT();
    }

    public CRACTIRouteEndEvent(final int routingCrossRefID, final int status)
    {
        super(new CRACTIMessageHeader(215));
        this.routingCrossRefID = routingCrossRefID;
        this.status = status;
    }

    public int getRoutingCrossRefID()
    {
        return routingCrossRefID;
    }

    public int getStatus()
    {
        return status;
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
    throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // Write order matches the read order in the stream constructor: cross-reference ID, then
        // status.
        out.writeUINT(routingCrossRefID);
        out.writeUINT(status);
    }

    public String paramString()
    {
        return super.paramString() + ",routingCrossRefID=" + routingCrossRefID + ",status=" + status;
    }
}
