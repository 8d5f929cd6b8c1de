/*
 * Represents a CallDataUpdate event message and converts it between Java objects and the CRACTI
 * stream form. A received message is parsed by the package-private constructor, which reads a
 * fixed block of integers and then collects tagged message fields into mfields until the stream
 * has no more bytes. A message to send is built from explicit values, which are copied into the
 * public fields and turned into tagged fields in a set order. writeMSG emits the header, the same
 * fixed block in the same order, and then every entry of mfields in insertion order, so whatever
 * is in mfields (including changes made through getMFieldMap) is what gets written.
 */
package com.cisco.Ged188.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// CallDataUpdate message type

public class CRACTICallDataUpdateEvent 
    extends CRACTIMessage 
    implements CRACTIECCEvent {

// CallDataUpdate message fields
    public int monitorID;
    /**
     * The integer fields from monitorID to queryRuleID form the fixed part; both the reading
     * constructor and writeMSG handle them in exactly this declaration order, some as UINT and
     * some as USHORT.
     */
    public int peripheralID;
    public int peripheralType;
    public int numCTIClients;
    public int numNamedVars;
    public int numNamedArrays;
    public int callType;
    public int connectionDeviceIDType;
    public int connectionCallID;
    public int newConnectionDeviceIDType;
    public int newConnectionCallID;
    public int calledPartyDisposition;
    public int campaignID;
    public int queryRuleID;
    /**
     * For a message built locally these strings mirror the values put into mfields; the reading
     * constructor does not assign them, so for a received message they stay null and the parsed
     * values live only in mfields.
     */
    public String connectionDeviceID;
    public String newConnectionDeviceID;
    public String customerPhoneNumber;
    public String customerAccountNumber;
    public String ani;
    public String callerEnteredDigits;
    public String wrapupData;
    public String callVar1;
    public String callVar2;
    public String callVar3;
    public String callVar4;
    public String callVar5;
    public String callVar6;
    public String callVar7;
    public String callVar8;
    public String callVar9;
    public String callVar10;

    // callReferenceID
    public byte[] callReferenceId;

    /**
     * Holds the expanded ECC variables passed to the sending constructor; it is null for a
     * received message, and paramString is its only reader here.
     */
    protected HashMap eccVars;

    /**
     * Maps each field tag to its field; being a LinkedHashMap, its insertion order is the order
     * writeMSG writes the fields in, and putting an existing tag replaces the value but keeps its
     * original position.
     */
    private Map<Short, CRACTIMessageField> mfields;

/**
 *  constructor for a received message; only the header is kept,
 *  the stream is not read here
 *  @param mhdr is a message header
 *  @param in is a CRACTIInputStream
 *  @param acmiVersion is a version #
 */
    CRACTICallDataUpdateEvent(CRACTIMessageHeader mhdr,
                        CRACTIInputStream in,
                        Integer acmiVersion) 
        throws IOException
    {
        // The fixed part and the floating fields in the order writeMSG sends them; values stay in the fields.
        super(mhdr);
        // Must mirror the write order in writeMSG exactly, because the stream has no field names;
        // reading one USHORT as a UINT would shift every later value.
        monitorID = in.readUINT();
        peripheralID = in.readUINT();
        peripheralType = in.readUSHORT();
        numCTIClients = in.readUSHORT();
        numNamedVars = in.readUSHORT();
        numNamedArrays = in.readUSHORT();
        callType = in.readUSHORT();
        connectionDeviceIDType = in.readUSHORT();
        connectionCallID = in.readUINT();
        newConnectionDeviceIDType = in.readUSHORT();
        newConnectionCallID = in.readUINT();
        calledPartyDisposition = in.readUSHORT();
        campaignID = in.readUINT();
        queryRuleID = in.readUINT();
        // Arrival order is preserved so a received message can be written back with its fields in
        // the same order; the loop after this line keeps reading fields until available() reports
        // no remaining bytes.
        mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>();
        while (in.available() > 0) putField(mfields, in.readMFIELD());
    }

    public CRACTICallDataUpdateEvent(int monitorID,
                                      int peripheralID,
                                      int peripheralType,
                                      int numCTIClients,
                                      int numNamedVars,
                                      int numNamedArrays,
                                      int callType,
                                      int connectionDeviceIDType,
                                      int connectionCallID,
                                      int newConnectionDeviceIDType,
                                      int newConnectionCallID,
                                      int calledPartyDisposition,
                                      int campaignID,
                                      int queryRuleID,
                                      String connectionDeviceID,
                                      String newConnectionDeviceID,
                                      String ani,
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
                                      String wrapupData,
				      String customerPhoneNumber,
				      String customerAccountNumber,
				      HashMap expVars) {
        // The header is built with message type 25 for an outgoing message.
        super(new CRACTIMessageHeader(25));
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.numCTIClients = numCTIClients;
        this.numNamedVars = numNamedVars;
        this.numNamedArrays = numNamedArrays;
        this.callType = callType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.newConnectionDeviceIDType = newConnectionDeviceIDType;
        this.newConnectionCallID = newConnectionCallID;
        this.calledPartyDisposition = calledPartyDisposition;
        this.campaignID = campaignID;
        this.queryRuleID = queryRuleID;
        this.eccVars = expVars;

	// The initial capacity is only a sizing hint and grows with the ECC variable count, for
	// example 3 ECC variables give 21; the map still grows if more fields are added.
	mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(18 + (eccVars != null ? eccVars.size() : 0));

	CRACTIMessageField mfield;

        this.connectionDeviceID = connectionDeviceID;
	// The two connection device ID fields (tags 25 and 47) are always put, even when their value
	// is null, and they come first in the write order.
	mfield = new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID, 64);
	mfields.put(new Short(mfield.tag), mfield);

        this.newConnectionDeviceID = newConnectionDeviceID;
	mfield = new CRACTIUTF8StringMessageField((short) 47, newConnectionDeviceID, 64);
	mfields.put(new Short(mfield.tag), mfield);

	// initialize UTF-8 fields
        this.customerPhoneNumber = customerPhoneNumber;
        this.customerAccountNumber = customerAccountNumber;
        this.ani = ani;
        this.callerEnteredDigits = callerEnteredDigits;
        this.wrapupData = wrapupData;

	// Call Vars are Variable-Length String fields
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

	// MFIELDs
	if (customerPhoneNumber != null) {
	    // From here on each field is put only when its value is non-null, so an absent value
	    // produces no field on the wire rather than an empty one.
	    mfield = new CRACTIUTF8StringMessageField((short) 95, customerPhoneNumber, 20);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (customerAccountNumber != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 96, customerAccountNumber, 32);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (ani != null) {
	    // ani uses tag 8, which writeMSG sends through writeDeviceId rather than writeMFIELD.
	    mfield = new CRACTIUTF8StringMessageField((short) 8, ani, 40);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callerEnteredDigits != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 12, callerEnteredDigits, 40);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (wrapupData != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 46, wrapupData, 40);
	    mfields.put(new Short(mfield.tag), mfield);
	}

	if (callVar1 != null) {
	    // Call variables 1 to 10 map to consecutive tags 13 to 22, and only they pass the extra
	    // true argument to the field constructor.
	    mfield = new CRACTIUTF8StringMessageField((short) 13, callVar1, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar2 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 14, callVar2, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar3 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 15, callVar3, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar4 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 16, callVar4, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar5 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 17, callVar5, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar6 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 18, callVar6, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar7 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 19, callVar7, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar8 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 20, callVar8, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar9 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 21, callVar9, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}
	if (callVar10 != null) {
	    mfield = new CRACTIUTF8StringMessageField((short) 22, callVar10, 40, true);
	    mfields.put(new Short(mfield.tag), mfield);
	}

        // callReferenceID
        this.callReferenceId = null;

        // ecc expanded variables
        if ((expVars != null) && (expVars.size() > 0)) {
            // ECC variables are inserted after all the fixed-tag fields, so they are written after
            // them; a null or empty map adds nothing.
            insertExpVars(this, expVars);
        }
    }

    /** As above, with the wrap-up data as a list (one field each). */
    public CRACTICallDataUpdateEvent(int monitorID, int peripheralID, int peripheralType, int numCTIClients, int numNamedVars, int numNamedArrays, int callType, int connectionDeviceIDType, int connectionCallID, int newConnectionDeviceIDType, int newConnectionCallID, int calledPartyDisposition, int campaignID, int queryRuleID, String connectionDeviceID, String newConnectionDeviceID, String ani, String callerEnteredDigits, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> wrapupData, String customerPhoneNumber, String customerAccountNumber, HashMap expVars)
    {
        // The cast on null picks the String overload; a bare null would be ambiguous between this
        // constructor and the List one. With null, no tag 46 field is added and the wrapupData
        // field stays null.
        this(monitorID, peripheralID, peripheralType, numCTIClients, numNamedVars, numNamedArrays, callType, connectionDeviceIDType, connectionCallID, newConnectionDeviceIDType, newConnectionCallID, calledPartyDisposition, campaignID, queryRuleID, connectionDeviceID, newConnectionDeviceID, ani, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, customerPhoneNumber, customerAccountNumber, expVars);
        // Runs after the delegated constructor has finished, so whatever putFields adds to mfields
        // is inserted after the call variables and ECC variables.
        putFields(mfields, wrapupData);
    }


/**
 *  writes out message fields
 *  @param out is a CRACTIOutputStream
 *  @param acmiVersion is a version #
 */
    public void writeMSG(CRACTIOutputStream out,int acmiVersion)
        throws IOException {

        // The header must be written before the body, since the fixed block has no framing of its
        // own.
        super.writeMSG(out,acmiVersion); // mhdr

        out.writeUINT(monitorID);
        out.writeUINT(peripheralID);
        out.writeUSHORT(peripheralType);
        out.writeUSHORT(numCTIClients);
        out.writeUSHORT(numNamedVars);
        out.writeUSHORT(numNamedArrays);
        out.writeUSHORT(callType);
        out.writeUSHORT(connectionDeviceIDType);
        out.writeUINT(connectionCallID);
        out.writeUSHORT(newConnectionDeviceIDType);
        out.writeUINT(newConnectionCallID);
        out.writeUSHORT(calledPartyDisposition);
        out.writeUINT(campaignID);
        out.writeUINT(queryRuleID);

	// Iterates in mfields insertion order: for a received message this is arrival order, and for a
	// built one it is device IDs, phone, account, ani, digits, wrap-up, call variables, then ECC
	// variables.
	for (Iterator iter = mfields.values().iterator(); iter.hasNext(); ) {
	    CRACTIMessageField mfield = (CRACTIMessageField) iter.next();
	    // device id fields are written according to the version
	    switch (mfield.tag) {
	      // Tags 8, 10, 11, 25 and 47 are written through writeDeviceId with the protocol version;
	      // the constructors here never put 10 or 11 directly, but those tags may still come from
	      // a received stream.
	      case 8:
	      case 10:
	      case 11:
	      case 25:
	      case 47:
		writeDeviceId(mfield, out, acmiVersion, false);
		break;
	      default:
		// Every other tag is written unchanged by writeMFIELD.
		out.writeMFIELD(mfield);
		break;
	    }
	}

    }

/**
 *  parameter string
 *  @return String representation of message's params
 */
    public String paramString() {
        // Builds the text from the public fields, so for a received message the string entries
        // print as null even when mfields holds their values.
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(", monitorID: "+monitorID);
        buf.append(", peripheralID: "+peripheralID);
        buf.append(", peripheralType: "+peripheralType);
        buf.append(", numCTIClients: "+numCTIClients);
        buf.append(", numNamedVars: "+numNamedVars);
        buf.append(", numNamedArrays: "+numNamedArrays);
        buf.append(", callType: "+callType);
        buf.append(", connectionDeviceIDType: "+connectionDeviceIDType);
        buf.append(", connectionCallID: "+connectionCallID);
        buf.append(", newConnectionDeviceIDType: "+newConnectionDeviceIDType);
        buf.append(", newConnectionCallID: "+newConnectionCallID);
        buf.append(", calledPartyDisposition: "+calledPartyDisposition);
        buf.append(", campaignID: "+campaignID);
        buf.append(", queryRuleID: "+queryRuleID);
        buf.append(", connectionDeviceID: "+connectionDeviceID);
        buf.append(", newConnectionDeviceID: "+newConnectionDeviceID);
	buf.append(", customerPhoneNumber: "+customerPhoneNumber);
	buf.append(", customerAccountNumber: "+customerAccountNumber);
        buf.append(", ani: "+ani);
        buf.append(", callerEnteredDigits: "+callerEnteredDigits);
	buf.append(", wrapupData: "+wrapupData);
        buf.append(", callVar1: "+callVar1);
        buf.append(", callVar2: "+callVar2);
        buf.append(", callVar3: "+callVar3);
        buf.append(", callVar4: "+callVar4);
        buf.append(", callVar5: "+callVar5);
        buf.append(", callVar6: "+callVar6);
        buf.append(", callVar7: "+callVar7);
        buf.append(", callVar8: "+callVar8);
        buf.append(", callVar9: "+callVar9);
        buf.append(", callVar10: "+callVar10);
        // Keys are cast to String; HashMap iteration order is unspecified, so ECC entries may
        // print in any order.
        if (eccVars != null) {
            Iterator iterator = eccVars.keySet().iterator();
	        while (iterator.hasNext()) {
	            String name = (String) iterator.next();
		        Object obj = eccVars.get(name);
		        if (obj instanceof String) {
			        buf.append(", " + name + ": " + obj);
                } else if (obj instanceof List) {
			        // A list prints its name once, then each non-null item with its index, so
			        // ["a", null, "c"] under name v gives ", v[0]: a, [2]: c, ". Values that are
			        // neither String nor List are skipped.
			        buf.append(", " + name);
			        List list = (List) obj;
			        for (int ii=0; ii < list.size(); ii++) {
                        Object arrayItem = list.get(ii);
                        if (arrayItem != null) {
                            buf.append("[" + ii + "]: " + arrayItem + ", ");
                        }
                    }
                }
            }
        }
	    return buf.toString();
    }

	/**
	 * Returns the live map, not a copy, so entries added or removed through it change what
	 * writeMSG sends.
	 */
	public Map<Short, CRACTIMessageField> getMFieldMap() {
		return mfields;
	}
	/**
	 * Changes only the count written in the fixed part; it does not add or remove any entry in
	 * mfields.
	 */
	public void setNumNamedVariables(int numNV){
		this.numNamedVars=numNV;
	}
	public void setNumNamedArrays(int numNA){
		this.numNamedArrays=numNA;
	}
	@Override
	public String shortDescriptString() {
		// Extends the parent's short description with the connection call ID.
		return super.shortDescriptString() + " CID: " + this.connectionCallID;
	}
}
