/*
 * Decodes a route request event from an input stream, or builds one from call data, and writes it
 * back out. Decoding reads a fixed block of IDs and counts, then tagged fields. Known tags go into
 * final fields and into mfields, a tag-keyed map of the raw fields, and named variables and arrays
 * also go into eccs. The value constructor fills the same two structures from its arguments.
 * writeMSG sends the fixed block and then every entry of mfields, so mfields, not the public
 * fields, decides what goes on the wire, while paramString renders the public fields and eccs as
 * text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Public final fields are set once by a constructor; the two named-item counts and the COC fields
 * stay mutable, the counts through the setters at the end of the class.
 */
public class CRACTIRouteRequestEvent
        extends CRACTIPostRouteEventMessage
        implements CRACTIECCEvent

{
    public final int /*UINT*/ routingCrossRefID;        // native CTI
    public final int /*UINT*/ connectionCallID;         // native CTI
    public final int /*USHORT*/ connectionDeviceIDType;
    /**
     * Not final because setNumNamedVariables can change it after construction; writeMSG sends
     * whatever value it holds at that moment.
     */
    private int /*USHORT*/ numNamedVariables;
    private int /*USHORT*/ numNamedArrays;
    public final int /*UINT*/ peripheralID;

    /**
     * Decoding sets this to 500 when no tag 200 field arrives, while the no-argument constructor
     * uses 3600000.
     */
    public final int /*UINT*/  timeOut;
    public final String /*UTF8 <64>*/ connectionDeviceID;
    public final String /*UTF8 <64>*/ currentRoute;
    public final String /*UTF8 <64>*/ callingDevice;
    public final String /*UTF8 <40>*/ ani;
    public final String /*UTF8 <32>*/ dnis;
    public final String /*UTF8 <40>*/ dialedNumber;
    public final String /*UTF8 <40>*/ callerEnteredDigits;
    public final String /*UTF8 <40>*/ callVariable1;
    public final String /*UTF8 <40>*/ callVariable2;
    public final String /*UTF8 <40>*/ callVariable3;
    public final String /*UTF8 <40>*/ callVariable4;
    public final String /*UTF8 <40>*/ callVariable5;
    public final String /*UTF8 <40>*/ callVariable6;
    public final String /*UTF8 <40>*/ callVariable7;
    public final String /*UTF8 <40>*/ callVariable8;
    public final String /*UTF8 <40>*/ callVariable9;
    public final String /*UTF8 <40>*/ callVariable10;
                                                          // ECC fields
    public int COCConnectionCallID;
    /**
     * A decoded event never fills these: tags 229 to 231 are dropped, so the three keep 0, 0xFFFF
     * and null.
     */
    public int COCCallConnectionDeviceIDType;
    public String COCCallConnectionDeviceID;

    /**
     * Named-variable values keyed by name; paramString prints String values directly and List
     * values per element, and skips any other type.
     */
    protected Map eccs = new java.util.HashMap(10);
    /**
     * Raw fields keyed by tag, which writeMSG sends, so a public field with no entry here is not
     * sent. Keys from 256 up hold named variables and arrays, which share tags 82 and 83.
     */
    private final Map<Short, CRACTIMessageField> mfields = new HashMap<>(25);


    /**
     * Leaves every string null and mfields empty, so writeMSG on such an event sends only the
     * fixed block.
     */
    CRACTIRouteRequestEvent()   // package-private: only used from within this package
    {
        this.routingCrossRefID = -1;
        this.connectionCallID = -1;
        this.connectionDeviceIDType = -1;

        this.numNamedVariables = 0;
        this.numNamedArrays = 0;
        this.peripheralID = 1;

        this.timeOut = 3600000;
        this.connectionDeviceID = null;
        this.currentRoute = null;
        this.callingDevice = null;
        this.ani = null;
        this.dnis = null;
        this.dialedNumber = null;
        this.callerEnteredDigits = null;
        this.callVariable1 = null;
        this.callVariable2 = null;
        this.callVariable3 = null;
        this.callVariable4 = null;
        this.callVariable5 = null;
        this.callVariable6 = null;
        this.callVariable7 = null;
        this.callVariable8 = null;
        this.callVariable9 = null;
        this.callVariable10 = null;
        this.COCConnectionCallID = 0;
        this.COCCallConnectionDeviceIDType = 0xFFFF;
        this.COCCallConnectionDeviceID = null;
    }

    /**
     * Decodes in three passes: the fixed block in wire order, every remaining field into a list,
     * then a switch over the list. Finals are assigned only after the loop so that a repeated tag
     * can overwrite an earlier one; e.g. two tag 13 fields "a" then "b" leave callVariable1 = "b"
     * and only the "b" field in mfields.
     */
    public CRACTIRouteRequestEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
            throws java.io.IOException,
            CRACTIInvalidMessageException
    {
        // The superclass takes the header before any body bytes are read.
        super(mhdr);

        // This order must match writeMSG: two UINTs, three USHORTs, then the peripheral ID.
        this.routingCrossRefID = in.readUINT();
        this.connectionCallID = in.readUINT();
        this.connectionDeviceIDType = in.readUSHORT();

        this.numNamedVariables = in.readUSHORT();
        this.numNamedArrays = in.readUSHORT();
        final int peripheralIDValue = in.readUINT(); // writeMSG sends it after the counts
        /*
         *   message fields can come in any order
         */
        List<CRACTIMessageField> fieldList = new ArrayList<>();

        // Every byte still available is read as a field of this message, so the stream must end
        // where the message body ends.
        while (in.available() > 0) {
            fieldList.add(in.readMFIELD());
        }

        // Kept as a long until the end because tag 200 arrives as a long-valued field.
        long timeOutValue = 500;
        String connectionDeviceIDValue = null;
        String currentRouteValue = null;
        String callingDeviceValue = null;
        String aniValue = null;
        String dnisValue = null;
        String dialedNumberValue = null;
        String callerEnteredDigitsValue = null;
        String callVariable1Value = null;
        String callVariable2Value = null;
        String callVariable3Value = null;
        String callVariable4Value = null;
        String callVariable5Value = null;
        String callVariable6Value = null;
        String callVariable7Value = null;
        String callVariable8Value = null;
        String callVariable9Value = null;
        String callVariable10Value = null;
        int cocConnectionCallIDValue = 0;
        int cocCallConnectionDeviceIDTypeValue = 0xFFFF;
        String cocCallConnectionDeviceIDValue = null;


        for (CRACTIMessageField mfield : fieldList) {
            switch (mfield.tag) {

                case 200:
                    timeOutValue = ((CRACTILongMessageField) mfield).value;//in message it is UINT
                    // Storing each known field in mfields lets a decoded event re-encode it; a
                    // later field with the same tag replaces the earlier one.
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 27:
                    // A field whose tag matches but whose runtime type differs fails at this cast
                    // with ClassCastException rather than CRACTIInvalidMessageException; the same
                    // holds for every cast in this switch.
                    callingDeviceValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 25:
                    connectionDeviceIDValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 201:
                    currentRouteValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 8:
                    aniValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 10:
                    dnisValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 11:
                    dialedNumberValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 12:
                    callerEnteredDigitsValue = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 13:
                    callVariable1Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 14:
                    callVariable2Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 15:
                    callVariable3Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 16:
                    callVariable4Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 17:
                    callVariable5Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 18:
                    callVariable6Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 19:
                    callVariable7Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 20:
                    callVariable8Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 21:
                    callVariable9Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;


                case 22:
                    callVariable10Value = ((CRACTIUTF8StringMessageField) mfield).value;
                    mfields.put(new Short(mfield.tag), mfield);
                    break;

                case 229:
                case 230:
                case 231:
                    // COC fields are accepted but not stored; older ACMI versions reject them
                    if (acmiVersion < 14) {
                        // acmiVersion is unboxed here, so it must be non-null whenever one of
                        // these tags arrives.
                        throw new CRACTIInvalidMessageException("message field " + mfield.tagString() + "not supported in this version");
                    }
                    // At version 14 or above the field is skipped, staying out of mfields, so a
                    // re-encoded event does not carry it.
                    break;

                case 82: // named variables and arrays the server sends when the call has them, kept
                case 83: // in eccs and under the keys above 255 insertExpVars gives them
                    // A repeated variable name replaces the earlier value in eccs, though both
                    // fields still get their own key in mfields.
                    if (mfield.tag == 82) eccs.put(((CRACTINamedVariableMessageField) mfield).getName(), ((CRACTINamedVariableMessageField) mfield).getValue());
                    else insertNamedArray(eccs, (CRACTINamedArrayMessageField) mfield);
                    // Probes upward from 256 for the first free key, so named fields keep arrival
                    // order: the first gets 256, the next 257. The short is boxed to Short to
                    // match the map's key type.
                    short key = 256;
                    while (mfields.containsKey(key)) key++;
                    mfields.put(key, mfield);
                    break;

                default:
                    // Any tag without a case rejects the whole message, so no partly built event
                    // escapes.
                    throw new CRACTIInvalidMessageException("illegal message field of type: " + mfield.tagString());

            }
        }
        // Only the presence of a tag 201 field is checked, not its value; the check runs after the
        // loop so the route may arrive in any position.
        if (!mfields.containsKey(new Short((short) 201))) {
            throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
        }

        // Narrowing wraps values above Integer.MAX_VALUE, e.g. 4294967295 becomes -1.
        this.timeOut = (int) timeOutValue;
        this.connectionDeviceID = connectionDeviceIDValue;
        this.currentRoute = currentRouteValue;
        // Null when no tag 27 field arrived.
        this.callingDevice = callingDeviceValue;
        this.ani = aniValue;
        this.dnis = dnisValue;
        this.dialedNumber = dialedNumberValue;
        this.callerEnteredDigits = callerEnteredDigitsValue;
        this.callVariable1 = callVariable1Value;
        this.callVariable2 = callVariable2Value;
        this.callVariable3 = callVariable3Value;
        this.callVariable4 = callVariable4Value;
        this.callVariable5 = callVariable5Value;
        this.callVariable6 = callVariable6Value;
        this.callVariable7 = callVariable7Value;
        this.callVariable8 = callVariable8Value;
        this.callVariable9 = callVariable9Value;
        this.callVariable10 = callVariable10Value;

        this.peripheralID = peripheralIDValue;

        // Always the defaults, since no case above assigns these locals.
        this.COCConnectionCallID = cocConnectionCallIDValue;
        this.COCCallConnectionDeviceIDType = cocCallConnectionDeviceIDTypeValue;
        this.COCCallConnectionDeviceID = cocCallConnectionDeviceIDValue;
    }

    /**
     * Builds an outgoing event. Tags 200, 25, 201 and 27 always get an mfields entry, even for a
     * null string; the other strings get one only when non-null, each with its length limit of 64,
     * 40 or 32 passed alongside. The connection device ID type and both counts are fixed at 0, and
     * the peripheral ID at 1.
     */
    public CRACTIRouteRequestEvent(int routerCrossRefID, int connCallID, int timeOutValue,
                                   String connDeviceID, String currentRouteValue, String callingDeviceValue, String aniValue, String dnisValue, String dialedNumValue, String callerEnteredDigitValue, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, Map eccMap) {
        super(new CRACTIMessageHeader(213));
        this.routingCrossRefID = routerCrossRefID;
        this.connectionCallID = connCallID;
        this.connectionDeviceIDType = 0;
        this.numNamedVariables = 0;
        this.numNamedArrays = 0;
        this.peripheralID = 1;

        this.timeOut = timeOutValue;
        // Sent as an unsigned int under tag 200, the tag the decoder reads as a long field.
        CRACTIMessageField mfield = new CRACTIUnsignedIntMessageField((short) 200, new Integer(timeOutValue));
        mfields.put(new Short(mfield.tag), mfield);

        this.connectionDeviceID = connDeviceID;
        mfield = new CRACTIUTF8StringMessageField((short) 25, connDeviceID, 64);
        mfields.put(new Short(mfield.tag), mfield);

        this.currentRoute = currentRouteValue;
        mfield = new CRACTIUTF8StringMessageField((short) 201, currentRouteValue, 64);
        mfields.put(new Short(mfield.tag), mfield);

        this.callingDevice = callingDeviceValue;
        mfield = new CRACTIUTF8StringMessageField((short) 27, callingDeviceValue, 64);
        mfields.put(new Short(mfield.tag), mfield);


        this.ani = aniValue;
        this.dnis = dnisValue;
        this.dialedNumber = dialedNumValue;
        this.callerEnteredDigits = callerEnteredDigitValue;
        this.callVariable1 = callVar1;
        this.callVariable2 = callVar2;
        this.callVariable3 = callVar3;
        this.callVariable4 = callVar4;
        this.callVariable5 = callVar5;
        this.callVariable6 = callVar6;
        this.callVariable7 = callVar7;
        this.callVariable8 = callVar8;
        this.callVariable9 = callVar9;
        this.callVariable10 = callVar10;


        if (aniValue != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 8, aniValue, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (dnisValue != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 10, dnisValue, 32);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (dialedNumValue != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 11, dialedNumValue, 40);
            mfields.put(new Short(mfield.tag), mfield);
        }
        if (callerEnteredDigitValue != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 12, callerEnteredDigitValue, 40);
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

        this.COCConnectionCallID = 0;
        this.COCCallConnectionDeviceIDType = 0xFFFF;
        this.COCCallConnectionDeviceID = null;
        // insertExpVars runs only for a non-empty map; a null or empty map leaves eccs empty and
        // both counts at zero.
        if (eccMap != null && eccMap.size() > 0) {
            insertExpVars(this, eccMap);
        }
    }

    /**
     * Writes the fixed block in the order the stream constructor reads it, then mfields in HashMap
     * iteration order, which need not follow tag or arrival order; the decoder accepts fields in
     * any order. acmiVersion is only passed on to the superclass.
     */
    @Override
    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
            throws IOException {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(routingCrossRefID);
        out.writeUINT(connectionCallID);
        out.writeUSHORT(connectionDeviceIDType);
        out.writeUSHORT(numNamedVariables);
        out.writeUSHORT(numNamedArrays);
        out.writeUINT(peripheralID);

        for (CRACTIMessageField mfield : mfields.values()) {
            out.writeMFIELD(mfield);
        }
    }

    @Override
    public String paramString() {
        // Prints the public fields and eccs; the COC fields and any mfields entry without a public
        // field are not shown.
        StringBuffer buf = new StringBuffer(super.paramString());

        buf.append(", routingCrossRefID: " + routingCrossRefID);
        buf.append(", connectionCallID: " + connectionCallID);
        buf.append(", connectionDeviceIDType: " + connectionDeviceIDType);
        buf.append(", numNamedVariables: " + numNamedVariables);
        buf.append(", numNamedArrays: " + numNamedArrays);

        buf.append(", peripheralID: " + peripheralID);

        buf.append(", timeOut: " + timeOut);
        buf.append(", connectionDeviceID: " + connectionDeviceID);
        buf.append(", currentRoute: " + currentRoute);
        buf.append(", callingDevice: " + callingDevice);

        buf.append(", ani: " + ani);
        buf.append(", dnis: " + dnis);
        buf.append(", dialedNumber: " + dialedNumber);
        buf.append(", callerEnteredDigits: " + callerEnteredDigits);
        buf.append(", callVariable1: " + callVariable1);
        buf.append(", callVariable2: " + callVariable2);
        buf.append(", callVariable3: " + callVariable3);
        buf.append(", callVariable4: " + callVariable4);
        buf.append(", callVariable5: " + callVariable5);
        buf.append(", callVariable6: " + callVariable6);
        buf.append(", callVariable7: " + callVariable7);
        buf.append(", callVariable8: " + callVariable8);
        buf.append(", callVariable9: " + callVariable9);
        buf.append(", callVariable10: " + callVariable10);


        if (eccs != null) {
            // Each key is cast to String, so eccs must hold only String keys here.
            Iterator iterator = eccs.keySet().iterator();
            while (iterator.hasNext()) {
                String name = (String) iterator.next();
                Object obj = eccs.get(name);
                // A String prints as ", name: value" and a List as one ", name[i]: value" entry
                // per element; e.g. a list of "x" and "y" under "arr" gives ", arr[0]: x, arr[1]:
                // y".
                if (obj instanceof String) {
                    buf.append(", " + name + ": " + obj);
                } else {
                    if (obj instanceof java.util.List) {
                        java.util.List list = (java.util.List) obj;
                        for (int ii = 0; ii < list.size(); ii++) {
                            buf.append(", " + name);
                            buf.append("[" + ii + "]: " + list.get(ii));
                        }

                    }
                }
            }
        }
        return buf.toString();
    }


    /**
     * Returns the live map, not a copy: entries a caller adds or removes change what writeMSG
     * sends.
     */
    @Override
    public Map getMFieldMap() {
        return mfields;
    }

    /**
     * The count is written as given by writeMSG; nothing here checks it against the named fields
     * in mfields.
     */
    @Override
    public void setNumNamedVariables(int numNV) {
        this.numNamedVariables = numNV;
    }

    /**
     * Same as for named variables: the value is sent unchecked against mfields.
     */
    @Override
    public void setNumNamedArrays(int numNA) {
        this.numNamedArrays = numNA;
    }

}
