package com.cisco.Ged188.io;

/**
 * Base of the configuration events (a config request from a client and the config data the
 * server sends back); they carry no invoke ID.
 */
public abstract class CRACTIConfigEventMessage extends CRACTIMessage
{
    CRACTIConfigEventMessage()
    {
        super();
    }

    CRACTIConfigEventMessage(final CRACTIMessageHeader mhdr)
    {
        super(mhdr);
    }
}
