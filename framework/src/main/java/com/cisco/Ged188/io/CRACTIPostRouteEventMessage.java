package com.cisco.Ged188.io;

/**
 * Base of the post-route events exchanged with a routing client; they carry no invoke ID.
 */
public abstract class CRACTIPostRouteEventMessage extends CRACTIMessage
{
    CRACTIPostRouteEventMessage()
    {
        super();
    }

    CRACTIPostRouteEventMessage(final CRACTIMessageHeader mhdr)
    {
        super(mhdr);
    }
}
