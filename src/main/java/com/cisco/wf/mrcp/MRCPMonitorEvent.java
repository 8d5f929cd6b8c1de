package com.cisco.wf.mrcp;

/**
 * MRCPMonitorEvent describes the availability state that is being broadcast
 * by either MRCP or SS_MRCP.  The possible state values are:
 * <ul>
 * <li>SERVER_REACHABLE: both the source and destination ends of the MRCP TCP
 * connection are currently reachable by TCP transmissions.</li>
 * <li>SERVER_UNREACHABLE: at least one end of the MRCP TCP connection - either
 * the source or the destination of the TCP link - is currently unreachable
 * - no TCP reception.</li>
 * </ul>
 */
public class MRCPMonitorEvent implements Constants
{
    // Constructor
    public MRCPMonitorEvent(MRCPServerProperties serverProperties,
        int eventStatus)
    {
        this.serverProperties = serverProperties;
        // The status is expected to be SERVER_REACHABLE or SERVER_UNREACHABLE, and getState
        // returns it unchanged.
        this.id = eventStatus;
    }


    // Accessor methods
    public final MRCPServerProperties getServerProperties()
    {
        return serverProperties;
    }


    public final int getState()
    {
        return id;
    }


    /**
     * Description: Returns a String corresponding to the MRCP SERVER status id.
     */
    public String idToString(int id)
    {
        // This formats the argument, not the event's own state, so pass getState() to describe
        // this event. Any other value gives "UNKNOWN".
        switch (id)
        {
            case SERVER_REACHABLE:
                return "SERVER_REACHABLE";

            case SERVER_UNREACHABLE:
                return "SERVER_UNREACHABLE";

            default:
                return "UNKNOWN";
        }
    }


    // Class members
    protected final MRCPServerProperties serverProperties;
    /**
     * The fields are final, so an event is immutable. They are protected so that subclasses can
     * read them directly.
     */
    protected final int id;
}
