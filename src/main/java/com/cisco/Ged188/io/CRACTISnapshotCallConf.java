/*
 * Builds, writes and reads the confirmation of a call snapshot, message type 83. The public
 * constructors turn the call's values into tagged fields. Non-null call values go into the mfields
 * map, and each device gets its own map of tags 56 to 61. mfieldsArray holds the call's map at
 * index 0 and device i at index i+1. writeMSG sends six counts, then the call type ID from ACMI
 * version 11 on, then every map's fields in insertion order; the stream constructor reads that
 * layout back, splits the device groups by tag order and refills the public fields and device
 * lists.
 */
package com.cisco.Ged188.io;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CRACTISnapshotCallConf extends CRACTIInvokeMessage implements CRACTIECCEvent {

    public int     callType;
    public int     numCTIClients;
    public int     numCallDevices;
    public int     numNamedVars;
    public int     numNamedArrays;
    public int     calledPartyDisposition;
    public int     callTypeID;
    public int     routerCallKeyDay;
    public int     routerCallKeyCallID;
    public String  ani;
    public String  dnis;
    public String  dialedNumber;
    public String  callerEnteredDigits;
    public String  callVar1;
    public String  callVar2;
    public String  callVar3;
    public String  callVar4;
    public String  callVar5;
    public String  callVar6;
    public String  callVar7;
    public String  callVar8;
    public String  callVar9;
    public String  callVar10;
    public String  callWrapupData;
    public String  customerAccountNumber;
    /**
     * -1 means absent: the first public constructor then leaves tag 56 out of every device map,
     * and a -1 device ID type likewise leaves out tag 57.
     */
    public int     callConnectionCallID = -1;
    public int     callConnectionDeviceIDType = -1;
    /**
     * Per-device lists, where index i belongs to device i. The public constructors replace these
     * lists with the caller's own lists, while the stream constructor appends one entry per device
     * group to the lists created here.
     */
    public ArrayList   callConnectionDeviceID = new ArrayList();
    public ArrayList   callDeviceType = new ArrayList();
    public ArrayList   callDeviceID = new ArrayList();
    public ArrayList   callDeviceConnectionState = new ArrayList();
    public byte[]  callReferenceId;
    public int	   COCConnectionCallID;
    public int     COCCallConnectionDeviceIDType;
    public String  COCCallConnectionDeviceID;

    /**
     * Field groups in send order: element 0 is mfields, the call's own fields, and element i+1 is
     * the map for device i. writeMSG walks this list, so a map that is not in it is never sent.
     */
    private ArrayList mfieldsArray = new ArrayList();
    /**
     * Scratch reference to the device map being built or written; both the constructor and
     * writeMSG overwrite it.
     */
    private Map     mfieldsMultiple = null;

    // Expanded Call Variables
    protected Map   eccs = new HashMap(10);

    // mfields contains only non-null message fields
    private final Map<Short, CRACTIMessageField> mfields = new LinkedHashMap<>(30); // read back in the order sent

    /**
     * Fetched from the CRACTIServer singleton each time a message object is created, so that
     * instance must exist first; here it only logs write failures.
     */
    private Log             trace = (CRACTIServer.instance()).getTraceObject();

    /**
     * Package-private blank message: the counts and router keys are -1, callTypeID is 0, and the
     * strings and device lists are null. mfieldsArray stays empty, so writeMSG would send only the
     * fixed counts and no fields.
     */
    CRACTISnapshotCallConf()
    {
        callType = -1;
        numCTIClients = -1;
        numCallDevices = -1;
        numNamedVars = -1;
        numNamedArrays = -1;
        calledPartyDisposition = -1;
        routerCallKeyDay = -1;
        routerCallKeyCallID = -1;
        callTypeID = 0;
        ani = null;
        dnis = null;
        dialedNumber = null;
        callerEnteredDigits = null;
        callVar1 = null;
        callVar2 = null;
        callVar3 = null;
        callVar4 = null;
        callVar5 = null;
        callVar6 = null;
        callVar7 = null;
        callVar8 = null;
        callVar9 = null;
        callVar10 = null;
        callWrapupData = null;
        customerAccountNumber = null;
        callConnectionCallID = -1;
        callConnectionDeviceIDType = -1;
        callConnectionDeviceID = null;
        callDeviceType = null;
        callDeviceID = null;
        callDeviceConnectionState = null;
        callReferenceId = null;
	COCConnectionCallID = 0;
        COCCallConnectionDeviceIDType = 0xFFFF;
        COCCallConnectionDeviceID = null;
    }
    public CRACTISnapshotCallConf(long invokeID,
                                  int callType,
                                  int numCTIClients,
                                  int numCallDevices,
                                  int numNamedVars,
                                  int numNamedArrays,
                                  int calledPartyDisposition,
                                  int routerCallKeyDay,
                                  int routerCallKeyCallID,
                                  String ani,
                                  String dnis,
                                  String dialedNumber,
                                  String callerEnteredDigits,
                                  String callVar1,
                                  String callVar2,
                                  String callVar3,
                                  String callVar4,
                                  String callVar5,
                                  String callVar6,
                                  String callVar7,
                                  String callVar8,
                                  String callVar9,
                                  String callVar10,
                                  String callWrapupData,
                                  String customerAccountNumber,
                                  int callConnectionCallID,
                                  int callConnectionDeviceIDType,
                                  ArrayList callConnectionDeviceID,
                                  ArrayList callDeviceType,
                                  ArrayList callDeviceID,
                                  ArrayList callDeviceConnectionState,
                                  Map eccs)
    {

        // The header carries message type 83, and the invoke ID ties this confirmation to its
        // request.
        super(new CRACTIMessageHeader(83), invokeID);

        this.callType = callType;
        this.numCTIClients = numCTIClients;
        this.numCallDevices = numCallDevices;
        this.numNamedVars = numNamedVars;
        this.numNamedArrays = numNamedArrays;
        this.calledPartyDisposition = calledPartyDisposition;

        // Each supplied device list must hold exactly numCallDevices entries. A null list skips
        // its check, but the device loop below calls get on all four lists, so with numCallDevices
        // > 0 all of them must be non-null.
        if (numCallDevices > 0) {
            if (callConnectionDeviceID != null) {
                if (callConnectionDeviceID.size() != numCallDevices) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callConnectionDeviceID has invalid length.");
                }
            }

            if (callDeviceType != null) {
                if (callDeviceType.size() != numCallDevices) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callDeviceType has invalid length.");
                }
            } 
            if (callDeviceID != null) {
                if (callDeviceID.size() != numCallDevices) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callDeviceID has invalid length.");
                }
            }
            if (callDeviceConnectionState != null) {
                if (callDeviceConnectionState.size() != numCallDevices) {
                    throw new IllegalArgumentException(
                        "Invalid parameter: callDeviceConnectionState has invalid length.");
                }
            }
        }
        CRACTIMessageField mfield;
        this.routerCallKeyDay = routerCallKeyDay;
        // The two router call keys are always added, even as -1, and added first, so they lead the
        // call's fields on the wire.
        mfield = new CRACTIUnsignedIntMessageField((short) 72,
                                                   new Integer(routerCallKeyDay));
        mfields.put(new Short(mfield.tag), mfield);
 
        this.routerCallKeyCallID = routerCallKeyCallID;
        mfield = new CRACTIUnsignedIntMessageField((short) 73,
                                                   new Integer(routerCallKeyCallID));

        mfields.put(new Short(mfield.tag), mfield);

        this.ani = ani;
        this.dnis = dnis;
        this.dialedNumber = dialedNumber;
        this.callerEnteredDigits = callerEnteredDigits;
        this.callVar1 = callVar1;
        this.callVar2 = callVar2;
        this.callVar3 = callVar3;
        this.callVar4 = callVar4;
        this.callVar5 = callVar5;
        this.callVar6 = callVar6;
        this.callVar7 = callVar7;
        this.callVar8 = callVar8;
        this.callVar9 = callVar9;
        this.callVar10 = callVar10;
        this.callWrapupData = callWrapupData;
        this.customerAccountNumber = customerAccountNumber;
        this.callConnectionCallID = callConnectionCallID;
        this.callConnectionDeviceIDType = callConnectionDeviceIDType;
        this.callConnectionDeviceID = callConnectionDeviceID;
        this.callDeviceType = callDeviceType;
        this.callDeviceID = callDeviceID;
        this.callDeviceConnectionState = callDeviceConnectionState;

	// reset CallReference Id
	callReferenceId = null;

	// reset COC related variables
	COCConnectionCallID = 0;
        COCCallConnectionDeviceIDType = 0xFFFF;
        COCCallConnectionDeviceID = null;

        // Each string is added only when non-null, so an absent value sends no field at all. Tags
        // 8, 10 and 11 are later routed through writeDeviceId instead of being written directly.
        if (ani != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 8, ani, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
       
        if (dnis != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 10, dnis, 32);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (dialedNumber != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 11, dialedNumber, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callerEnteredDigits != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 12, callerEnteredDigits, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar1 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 13, callVar1, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar2 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 14, callVar2, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar3 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 15, callVar3, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar4 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 16, callVar4, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar5 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 17, callVar5, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar6 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 18, callVar6, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar7 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 19, callVar7, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar8 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 20, callVar8, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar9 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 21, callVar9, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callVar10 != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 22, callVar10, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        // The wrap-up data is tag 46. customerAccountNumber gets no field here and stays only in
        // its public field.
        if (callWrapupData != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 46, callWrapupData, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        // The call's map is added before any device map, so the call's fields are sent first and
        // sit at index 0; the stream constructor relies on this layout.
        mfieldsArray.add(mfields);
        
        // Builds one map per device, with fields in ascending tag order 56 to 61. The reader
        // starts a new device whenever a device tag is not above the one before it. With two full
        // devices the wire order is 56..61, then 56..61 again, and the reader splits it exactly
        // there.
        for (int i = 0; i < numCallDevices; i++){
       	    mfieldsMultiple = new LinkedHashMap(30);
       	
	    // The same call ID and device ID type go into every device's map, not one value per
	    // device.
	    if (callConnectionCallID != -1) {
                mfield = new CRACTIUnsignedIntMessageField((short) 56,
							   new Integer(callConnectionCallID));
       	  	mfieldsMultiple.put(new Short(mfield.tag), mfield);
	    }
	
            if (callConnectionDeviceIDType != -1) {
                mfield = new CRACTIUnsignedShortMessageField((short) 57,
							     new Integer(callConnectionDeviceIDType));
       	  	mfieldsMultiple.put(new Short(mfield.tag), mfield);
	    }
	
	    // A null list element leaves its tag out for this device only. The casts need String
	    // elements in both ID lists and Integer elements in the type and state lists.
	    if (callConnectionDeviceID.get(i) != null) {
       	    	mfield = new CRACTIUTF8StringMessageField((short) 58,
							  (String)callConnectionDeviceID.get(i),64);
       	    	mfieldsMultiple.put(new Short(mfield.tag), mfield);
	    }
	    if (callDeviceType.get(i) != null) {
       	     	mfield = new CRACTIUnsignedShortMessageField((short) 59,
							     (Integer)callDeviceType.get(i));
       	     	mfieldsMultiple.put(new Short(mfield.tag), mfield);
            }
	
            if (callDeviceID.get(i) != null) {
       	     	mfield = new CRACTIUTF8StringMessageField((short) 60,
							 (String)callDeviceID.get(i),64);
       	     	mfieldsMultiple.put(new Short(mfield.tag), mfield);
            }
	
            if (callDeviceConnectionState.get(i) != null) {
       	     	mfield = new CRACTIUnsignedShortMessageField((short) 61,
							     (Integer)callDeviceConnectionState.get(i));
       	     	mfieldsMultiple.put(new Short(mfield.tag), mfield);
            }
	
       	    mfieldsArray.add(mfieldsMultiple);
      	
        }
    
        // Expanded call variables are handed to insertExpVars only when the map has at least one
        // entry.
        if (eccs != null && eccs.size() > 0) {
            insertExpVars(this, eccs);
        } 

    }

    /**
     * Reads the confirmation in the order writeMSG sends it: the counts, then the call's fields,
     * then one group a device (tags 56 to 61, a new group at a tag not above the last one).
     */
    CRACTISnapshotCallConf(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException
    {
        super(mhdr, in);
        // Reads six values, one for each writeUSHORT in writeMSG, in the same order.
        final int[] v = readFixed(in, "SSSSSS");
        callType = v[0]; numCTIClients = v[1]; numCallDevices = v[2]; numNamedVars = v[3]; numNamedArrays = v[4];
        calledPartyDisposition = v[5];
        // callTypeID is present only from ACMI version 11 on, matching writeMSG. acmiVersion is
        // unboxed here, so a null value throws.
        if (acmiVersion >= 11) callTypeID = in.readUINT();
        mfieldsArray.add(mfields);
        // Fields go into group, which starts as the call's map; last holds the previous tag, and 0
        // means no tag has been read yet.
        Map<Short, CRACTIMessageField> group = mfields;
        int last = 0;
        while (in.available() > 0) {
            final CRACTIMessageField f = in.readMFIELD();
            // A device tag opens a new map when it is the first device tag or is not above the
            // previous tag. Example: tags 72,73,8,56,58,61,56,60 give the call map {72,73,8},
            // device 1 {56,58,61} and device 2 {56,60}. A non-device tag read after the first
            // device tag goes into the current device's map.
            if (f.tag >= 56 && f.tag <= 61 && (group == mfields || f.tag <= last)) mfieldsArray.add(group = new LinkedHashMap<>(30));
            last = f.tag;
            putField(group, f);
        }
        // Index 0 is the call's map, so devices start at 1. Each device adds exactly one entry to
        // each of the four lists, which keeps them aligned by index even when a group lacks some
        // tags.
        for (int i = 1; i < mfieldsArray.size(); i++) {
            final Map device = (Map) mfieldsArray.get(i);
            callConnectionDeviceID.add(text(device, 58));
            callDeviceType.add(number(device.values(), 59));
            callDeviceID.add(text(device, 60));
            callDeviceConnectionState.add(number(device.values(), 61));
        }
        // Call-level values are taken from the call's map by tag: 72 and 73 as numbers, and 8, 10,
        // 11 and 12 as text.
        routerCallKeyDay = number(mfields.values(), 72);
        routerCallKeyCallID = number(mfields.values(), 73);
        ani = text(mfields, 8);
        dnis = text(mfields, 10);
        dialedNumber = text(mfields, 11);
        callerEnteredDigits = text(mfields, 12);
    }

    /** As above, with the wrap-up data as a list (one field each) and a connection call ID per device. */
    public CRACTISnapshotCallConf(long invokeID, int callType, int numCTIClients, int numCallDevices, int numNamedVars, int numNamedArrays, int calledPartyDisposition, int routerCallKeyDay, int routerCallKeyCallID, String ani, String dnis, String dialedNumber, String callerEnteredDigits, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, String customerAccountNumber, ArrayList callConnectionCallIDs, int callConnectionDeviceIDType, ArrayList callConnectionDeviceID, ArrayList callDeviceType, ArrayList callDeviceID, ArrayList callDeviceConnectionState, Map eccs)
    {
        // Passing a null wrap-up and -1 as the call ID stops the base constructor from adding tag
        // 46 and tag 56; both are added below instead.
        this(invokeID, callType, numCTIClients, numCallDevices, numNamedVars, numNamedArrays, calledPartyDisposition, routerCallKeyDay, routerCallKeyCallID, ani, dnis, dialedNumber, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, customerAccountNumber, -1, callConnectionDeviceIDType, callConnectionDeviceID, callDeviceType, callDeviceID, callDeviceConnectionState, eccs);
        // The wrap-up list is added to the call's map at index 0, after the fields already there,
        // so it is sent after them.
        putFields((Map) mfieldsArray.get(0), callWrapupData);
        // Each device map is rebuilt with tag 56 first and then the base map's entries. Appending
        // 56 to the old map would place it after 61, and the reader would start a new device there
        // because 56 is not above 61. callConnectionCallIDs needs numCallDevices entries, and a
        // null entry leaves tag 56 out for that device.
        for (int i = 0; i < numCallDevices; i++) {
            final Map device = new LinkedHashMap(30);
            if (callConnectionCallIDs.get(i) != null)
                device.put(new Short((short) 56), new CRACTIUnsignedIntMessageField((short) 56, (Integer) callConnectionCallIDs.get(i)));
            device.putAll((Map) mfieldsArray.get(i + 1));
            mfieldsArray.set(i + 1, device);
        }
    }


    public Hashtable getParams()
    {

        // Returns a new empty table on every call; this message exposes no parameters through it.
        return new Hashtable(30);
    }

    /**
     * Sends the superclass part first, then the six counts as unsigned shorts and callTypeID as an
     * unsigned int from ACMI version 11 on. It then writes every map in mfieldsArray in order,
     * each map's fields in insertion order, which is the layout the stream constructor expects.
     */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        out.writeUSHORT(callType);
        
        out.writeUSHORT(numCTIClients);
        out.writeUSHORT(numCallDevices);
        out.writeUSHORT(numNamedVars);
        out.writeUSHORT(numNamedArrays);
        out.writeUSHORT(calledPartyDisposition);

        if (acmiVersion >= 11) 
            out.writeUINT(callTypeID);

        java.util.Iterator i;
        java.util.Iterator iter = mfieldsArray .iterator();
        while (iter.hasNext()) {
            // Reuses the mfieldsMultiple field as the current map, so after a write it refers to
            // the last map sent.
            mfieldsMultiple = (Map) iter.next();

            i = mfieldsMultiple.values().iterator();
            while (i.hasNext()) {
                try
                {
                    CRACTIMessageField mfield = (CRACTIMessageField)i.next();
                        switch(mfield.tag)
                        {
                        // Tags 8, 10, 11, 58 and 60 (ANI, DNIS, dialed number and both device IDs)
                        // go through writeDeviceId, and tag 59 goes through writeDeviceType. Both
                        // also receive acmiVersion; all other tags are written directly.
                        case 8:
                        case 10:
                        case 11:
                        case 58:
                        case 60:
                            writeDeviceId(mfield,out ,acmiVersion,false);
                            break;
                        case 59:
                            writeDeviceType(mfield,out,acmiVersion);
                            break;
                        default:
                            out.writeMFIELD(mfield);
                        }
                    }
                catch(IOException e)
                    {
                        // A failed write is logged only when DEBUG is enabled and is then
                        // rethrown, so the caller still gets the IOException after any fields
                        // already written.
                        if (trace.isEnabled(LogLevels.DEBUG)) {
                            trace.debug(LogLevels.DEBUG, "CRACTISnapshotCallConf: writing out message: "
                                        + e.toString());
                        }
                        throw e;
                    }
            }
        }
 
    }



    //----------------------------------------------------------------------------
    public String paramString()
    {
        // Each device entry prints its list elements (a null element prints as "null"), so this
        // needs all four lists non-null when numCallDevices > 0.
        String callDeviceStr = "";
        int j = 0;

        // Every device entry repeats the single callConnectionCallID and device ID type.
        for (int i = 0; i < numCallDevices; i++) {
            j = i + 1;
            callDeviceStr += ", callConnectionCallID" + j + "=" +  callConnectionCallID +
                                 ", callConnectionDeviceIDType" + j + "=" +  callConnectionDeviceIDType +
                                 ", callConnectionDeviceID" + j + "=" +  String.valueOf(callConnectionDeviceID.get(i)) +
                                 ", callDeviceType" + j + "=" +  String.valueOf(callDeviceType.get(i)) +
                                 ", callDeviceID" + j + "=" + String.valueOf(callDeviceID.get(i)) +
                                 ", callDeviceConnectionState" + j + "=" + String.valueOf(callDeviceConnectionState.get(i));
        }

        StringBuffer buf = new StringBuffer();
        // A String value prints as ", name: value". A List prints one ", name[i]: element" per
        // element, for example ", v[0]: a, v[1]: b". Values of other types are skipped, and keys
        // must be Strings because of the cast.
        if (eccs != null) {
            Iterator iterator = eccs.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String)iterator.next();
                Object obj = eccs.get(name);
                if (obj instanceof String) {
                    buf.append(", " + name + ": " + obj);
                } else if (obj instanceof List) {
                    List list = (List)obj;
                    for (int ii = 0; ii < list.size(); ii ++) {
                        buf.append(", " +name);
                        buf.append("[" + ii + "]: " + list.get(ii));    
                    }
                }
            }
        }

        return (super.paramString() +
                " callType=" + callType +
                ", numCTIClients=" + numCTIClients +
                ", numCallDevices=" + numCallDevices +                
                ", numNamedVars=" + numNamedVars +
                ", numNamedArrays=" + numNamedArrays +
                ", calledPartyDisposition=" + calledPartyDisposition + 
                ", routerCallKeyDay=" + routerCallKeyDay +
                ", routerCallKeyCallID=" + routerCallKeyCallID +
                ", ani=" + ani +
                ", dnis=" + dnis +
                ", dialedNumber=" + dialedNumber +
                ", callerEnteredDigits=" + callerEnteredDigits +
                ", callVar1=" + callVar1 +
                ", callVar2=" + callVar2 +
                ", callVar3=" + callVar3 +
                ", callVar4=" + callVar4 +
                ", callVar5=" + callVar5 +
                ", callVar6=" + callVar6 +
                ", callVar7=" + callVar7 +
                ", callVar8=" + callVar8 +
                ", callVar9=" + callVar9 +
                ", callVar10 =" + callVar10 +
                ", callWrapupData =" + callWrapupData +
                ", customerAccountNumber =" + customerAccountNumber +
                buf.toString() +
                callDeviceStr);
    }

    public Map getMFieldMap()
    {
        // Returns the call-level map itself, not a copy, so whatever a caller adds or removes is
        // what writeMSG sends next; the device maps are not in it.
        return this.mfields;
    }

    
    /**
     * Changes only the count that writeMSG writes; no field is added or removed.
     */
    public void setNumNamedVariables(int numNV){
	numNamedVars = numNV;
    }
    
    /**
     * Like setNumNamedVariables, this sets only the count sent in the header block.
     */
    public void setNumNamedArrays(int numNA){
	numNamedArrays= numNA;
    }

}
