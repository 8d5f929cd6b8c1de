/*
 * Carries a route request from the post-route path as message type 213, holding call identifiers,
 * routing data, ten call variables and an optional map of ECC values. Conversion builds a
 * CRACTIRouteRequestEvent from those fields. getDescription renders them for logging, passing the
 * ANI, the call variables and the ECC values through LoggerUtil masking.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRouteRequestEvent;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * <code>CTIMgrRouteRequestMsg</code> carries a RouteRequest message.
 *
 */
public class CTIMgrRouteRequestMsg extends CTIMgrPostRouteEventMsg
{
    private int routingCrossRefID;
    private int connectionCallID;
    private int timeOut;
    private String connectionDeviceID;
    private String currentRoute;
    private String callingDevice;
    private String ani;
    private String dnis;
    private String dialedNumber;
    private String callerEnteredDigits;
    /**
     * Conversion and getDescription both read indexes 0 through 9, so the array must hold at least
     * ten entries; a shorter or null array makes both of them throw.
     */
    private String[] callVars;
    /**
     * Stays null when the shorter constructor is used.
     */
    private Map eccs = null;

    /**
     * Constructor.
     *
     */
    public CTIMgrRouteRequestMsg(Socket s, int routingCrossRefID, int connectionCallID,
                                 int timeOut, String connectionDeviceID, String currentRoute,
                                 String callingDevice, String ani, String dnis, String dialedNumber,
                                 String callerEnteredDigits, String[] callVars)
    {
        // Delegates with a null ECC map, so both constructors share one field-assignment path.
        this(s, routingCrossRefID, connectionCallID, timeOut, connectionDeviceID, currentRoute, callingDevice, ani, dnis, dialedNumber, callerEnteredDigits, callVars, null);
    }
    
    public CTIMgrRouteRequestMsg(Socket s, int routingCrossRefID, int connectionCallID,
                                 int timeOut, String connectionDeviceID, String currentRoute,
                                 String callingDevice, String ani, String dnis, String dialedNumber,
                                 String callerEnteredDigits, String[] callVars, Map eccs)
    {
        super(213,s);

        this.routingCrossRefID   = routingCrossRefID;
        this.connectionCallID    = connectionCallID;
        this.timeOut             = timeOut;
        this.connectionDeviceID  = connectionDeviceID;
        this.currentRoute        = currentRoute;
        this.callingDevice       = callingDevice;
        this.ani                 = ani;
        this.dnis                = dnis;
        this.dialedNumber        = dialedNumber;
        this.callerEnteredDigits = callerEnteredDigits;
        this.callVars            = callVars;
        this.eccs                = eccs;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // Unpacks the array into ten positional call variable arguments; any entries past index 9
        // are dropped.
        return new CRACTIRouteRequestEvent(routingCrossRefID, connectionCallID,
                                           timeOut, connectionDeviceID, currentRoute,
                                           callingDevice, ani, dnis, dialedNumber,
                                           callerEnteredDigits, callVars[0], callVars[1],
                                           callVars[2], callVars[3], callVars[4], callVars[5],
                                           callVars[6], callVars[7], callVars[8], callVars[9], 
                                           eccs);
    }

    /**
     * Overrides getDescription in CTIMgrPostRouteEventMsg.
     * @return A String that describes the contents of this message.
     */
    public String getDescription()
    {
        // The super description is appended with no separator, so the first field label runs
        // straight on after it.
        StringBuffer buf = new StringBuffer("ROUTE_REQUEST_EVENT " + super.getDescription());
        buf.append("routingCrossRefID = "   + routingCrossRefID);
        buf.append(", connectionCallID: "   + connectionCallID);
        buf.append(", timeOut: "            + timeOut);
        buf.append(", connectionDeviceID: ").append(connectionDeviceID);
        buf.append(", currentRoute: ")      .append(currentRoute);
        buf.append(", callingDevice: ")     .append(callingDevice);
        // Of the plain fields, only the ANI is masked; the other device numbers and the digits are
        // written as they are.
        buf.append(", ani: ")               .append(LoggerUtil.mask(ani));
        buf.append(", dnis: ")              .append(dnis);
        buf.append(", dialedNumber: ")      .append(dialedNumber);
        buf.append(", callerEnteredDigits: ").append(callerEnteredDigits);
        
        buf.append(", ");
        // The ten call variables go through bulkMask under the "callVar" label instead of being
        // appended directly.
        LoggerUtil.bulkMask(buf, "callVar", new String[] {callVars[0], callVars[1], callVars[2], callVars[3], callVars[4],
                        callVars[5], callVars[6],callVars[7], callVars[8], callVars[9]});
        
        buf.append(", ");
        // Called even when eccs is null after the shorter constructor; what is written in that
        // case depends on maskMap.
        LoggerUtil.maskMap(eccs, buf);

        return buf.toString();
    }
}
