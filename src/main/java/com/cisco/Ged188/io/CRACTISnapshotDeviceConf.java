/*
 * Builds, writes and reads the confirmation of a device snapshot, message type 85, which lists the
 * calls at one device. Call i is the i-th entry of the call ID, device ID and state lists, and one
 * device ID type is shared by all calls. writeMSG sends the call count, then four fields per call
 * (tags 56, 57, 58, 61), and cuts the count when a long list would pass a byte budget. The stream
 * constructor reads the same fixed sequence back, and invokeID feeds getParams, whose table the
 * Hashtable constructor reads.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class CRACTISnapshotDeviceConf extends CRACTIInvokeMessage
{
    /**
     * Used only in writeMSG's threshold of 16*5+14 = 94 calls; the byte budget is checked only
     * above that count.
     */
    private final int   MAX_DEVICES = 16;
    
    public  int         numCalls;
    /**
     * Per-call lists indexed alike. The six-argument constructor replaces them with the caller's
     * lists, and the stream constructor appends to these.
     */
    public  ArrayList   callConnectionCallID = new ArrayList();
    public  int         callConnectionDeviceIDType = -1;
    public  ArrayList   callConnectionDeviceID = new ArrayList();
    public  ArrayList   callState = new ArrayList();
    public  int         silentMonitorStatus;


    /**
     * Set only by the six-argument constructor; the other constructors leave it at -1, which
     * getParams then reports.
     */
    private long invokeID = -1;
    private ArrayList mfieldsArray = new ArrayList();
    private Map     mfieldsMultiple = null;

    /**
     * Package-private blank message with null lists and numCalls 0. Before a positive count is
     * used, paramString and writeMSG need the lists set.
     */
    CRACTISnapshotDeviceConf()
    {
        callConnectionCallID =  null;
        callConnectionDeviceIDType = -1;
        callConnectionDeviceID = null;
        callState = null;
        silentMonitorStatus = 0;
    }

    public CRACTISnapshotDeviceConf(long invokeID,
                                    int numCalls,
                                    ArrayList callConnectionCallID,
                                    int callConnectionDeviceIDType,
                                    ArrayList callConnectionDeviceID,
                                    ArrayList callState)

    {
        super( new CRACTIMessageHeader( 85 ),  invokeID);
        this.invokeID = invokeID;
        this.numCalls = numCalls;
        // A supplied list must hold exactly numCalls entries. Null lists pass this check, but
        // writeMSG and paramString read all three lists by index.
        if (numCalls > 0) {
            if (callConnectionCallID != null) {
                if (callConnectionCallID.size() != numCalls) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callConnectionCallID has invalid length.");
                }
            }
            if (callConnectionDeviceID != null) {
                if (callConnectionDeviceID.size() != numCalls) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callConnectionDeviceID has invalid length.");
                }
            }
            if (callState != null) {
                if (callState.size() != numCalls) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callState has invalid length.");
                }
            }
        }
        this.callConnectionCallID = callConnectionCallID;
        this.callConnectionDeviceIDType = callConnectionDeviceIDType;
        this.callConnectionDeviceID = callConnectionDeviceID;
        this.callState = callState;
        this.silentMonitorStatus = 0;
       }
   

    /** Reads the confirmation in the order writeMSG sends it: the count, then four fields a call. */
    CRACTISnapshotDeviceConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr, in);
        // Each call must arrive as four fields in this order and of these classes (unsigned int,
        // unsigned short, UTF-8 string, unsigned short), or a cast fails. The device ID type keeps
        // the last call's value.
        numCalls = in.readUSHORT();
        for (int i = 0; i < numCalls; i++) {
            callConnectionCallID.add(((CRACTIUnsignedIntMessageField) in.readMFIELD()).value);
            callConnectionDeviceIDType = ((CRACTIUnsignedShortMessageField) in.readMFIELD()).value;
            callConnectionDeviceID.add(((CRACTIUTF8StringMessageField) in.readMFIELD()).value);
            callState.add(((CRACTIUnsignedShortMessageField) in.readMFIELD()).value);
        }
    }

    public CRACTISnapshotDeviceConf(long invokeId)
    {
        super(new CRACTIMessageHeader( 85),  invokeId);
    }
    
    public CRACTISnapshotDeviceConf(Hashtable paramTable)
    {
        // Rebuilds the message from a getParams table; the invokeID entry must be a decimal
        // string, or parseLong throws.
        this(Long.parseLong((String)paramTable.get("invokeID")));
    }

    
    public Hashtable getParams()
    {
        Hashtable table = new Hashtable(30);
        table.put("invokeID", Long.toString(invokeID));
        return table;
    }

    public void writeMSG(CRACTIOutputStream out, int acmiVersion ) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        
        // Only long lists are checked. Above 94 calls, a total that starts at 14 adds 9 plus each
        // device ID's length, and the count stops before the call that pushes it past 6800.
        // Example: 100 calls with 64-character IDs add 73 each, and the total first exceeds 6800
        // at index 92 (14 + 93*73 = 6803), so 92 calls are sent.
        int numCallsSent = numCalls;
       
        // The devices could get longer than the message allows, so only as many as fit are sent
        if (numCalls > (MAX_DEVICES * 5 + 14)) {
            int total_byte = 14;
            for (int i = 0; i < numCalls; i++) {        
                total_byte += 5 + 4 + ((String)callConnectionDeviceID.get(i)).length(); 
                if (total_byte > 6800) {
                    numCallsSent = i;
                    break;
                }
            }
        }
        // The count sent is the cut count, so the reader loops over exactly the fields written.
        out.writeUSHORT(numCallsSent);

        // Write the devices (one array) that are known by the server
        for (int i = 0; i < numCallsSent; i++) {
            // Elements must be Integer in callConnectionCallID and callState and String in
            // callConnectionDeviceID. The shared device ID type is repeated for every call, and
            // the device ID goes through writeDeviceId.
            out.writeMFIELD(new CRACTIUnsignedIntMessageField((short) 56, (java.lang.Integer)callConnectionCallID.get(i)));
        
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 57, new Integer(callConnectionDeviceIDType)));
        
            // Write out deviceId
            writeDeviceId(new CRACTIUTF8StringMessageField((short) 58, (String)callConnectionDeviceID.get(i),64), out, acmiVersion, false);
       
            out.writeMFIELD(new CRACTIUnsignedShortMessageField((short) 61, (java.lang.Integer)callState.get(i)));
        }
    }

	public String paramString()
	{
            String callDeviceStr = "";
            int j = 0;

            // Needs non-null callConnectionCallID, callConnectionDeviceID and callState lists when
            // numCalls > 0.
            for (int i = 0; i < numCalls; i++) {
                j = i + 1;
                callDeviceStr += ", callConnectionCallID" + j + "=" +  callConnectionCallID.get(i) +
                                 ", callConnectionDeviceIDType" + j + "=" +  callConnectionDeviceIDType +
                                 ", callConnectionDeviceID" + j + "=" +  callConnectionDeviceID.get(i) +
                                 ", callState" + j + "=" +  callState.get(i);
            }

            // Prints numCalls as stored, so every call appears even when writeMSG cuts the count.
            return (super.paramString() +
                    " numCalls=" + numCalls +
                    callDeviceStr);
	}

}
