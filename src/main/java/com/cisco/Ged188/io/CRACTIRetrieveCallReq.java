/*
 * Models the RetrieveCall request (message type 62) in three forms that convert into one another:
 * constructor arguments, a binary stream, and a string-keyed Hashtable. The three fixed fields
 * (peripheral id, held call id, held device id type) live in plain fields. The tagged string
 * fields (53 held device id, 6 agent instrument) live in mfields, keyed by tag. The stream
 * constructor reads the fixed fields in the order writeMSG writes them, then drains every
 * remaining byte as tagged fields and validates them. Tag 53 is required both when reading and
 * when writing, and getParams emits the keys the Hashtable constructor reads.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * RetrieveCall Request Message.
 */
public class
CRACTIRetrieveCallReq extends CRACTIInvokeMessage {

    private int    _peripheralId;
    private int    _heldConnectionCallId;
    private int    _heldConnectionDeviceIdType;
    private String _heldConnectionDeviceId;
    private String _agentInstrument;

    /**
     * One entry per tag, because the key is the Short tag, so a repeated tag in the input replaces
     * the earlier field.
     */
    private final Map mfields = new HashMap(18);

    /**
     * Leaves mfields empty, so writeMSG on such an instance throws because tag 53 is absent.
     */
    CRACTIRetrieveCallReq() {}

    public
    CRACTIRetrieveCallReq(int peripheralId,
                          int heldConnectionCallId,
                          int heldConnectionDeviceIdType,
                          String heldConnectionDeviceId,
                          String agentInstrument,
                          long invokeID) {

        // message type 62: RetrieveCall
        super(new CRACTIMessageHeader(62),invokeID);

        _peripheralId = peripheralId;
        _heldConnectionCallId = heldConnectionCallId;
        _heldConnectionDeviceIdType = heldConnectionDeviceIdType;
        _heldConnectionDeviceId = heldConnectionDeviceId;

        // tag 53: HeldConnectionDeviceId
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField(
                                      (short) 53, heldConnectionDeviceId, 64);
        // Tag 53 is always stored here, which is what writeMSG later requires.
        mfields.put(new Short(mfield.tag), mfield);

        // The agent instrument is optional; when null, no tag 6 field is stored or written.
        if (agentInstrument != null) {
            _agentInstrument = agentInstrument;
            // tag 6: AgentInstrument
            mfield = new CRACTIUTF8StringMessageField(
                             (short) 6, agentInstrument, 64);
            mfields.put(new Short(mfield.tag), mfield);
        }
    }

    public
    CRACTIRetrieveCallReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException, CRACTIInvalidMessageException {
        super(mhdr, in);

        // These reads must match writeMSG's order: UINT, UINT, then USHORT.
        _peripheralId = in.readUINT();
        _heldConnectionCallId = in.readUINT();
        _heldConnectionDeviceIdType = in.readUSHORT();

        List mfieldList = new ArrayList();
        // Every byte left in the stream is parsed as a tagged field; the loop stops once
        // available() returns 0.
        for ( ; in.available() > 0;) {
            mfieldList.add(in.readMFIELD());
        }

        for (Iterator iterator = mfieldList.iterator(); iterator.hasNext();) {
            CRACTIMessageField mfield = (CRACTIMessageField) iterator.next();
            String tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
            boolean passCheck = true;

            // Both accepted tags share the same 64-byte UTF-8 limit that the building constructor
            // passes.
            int sizeLimit = 64;

            // Only tags 6 and 53 are accepted. Any other tag rejects the whole message with code
            // 3, even if tag 53 is also present.
            switch (mfield.tag) {
            case 6: // AgentInstrument
                if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, sizeLimit)) {
                    _agentInstrument = ((CRACTIUTF8StringMessageField) mfield).value;
                    break;
                } else {
                    passCheck = false;
                }
                break;

            case 53: // HeldConnectionDeviceId
                if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, sizeLimit)) {
                    _heldConnectionDeviceId = ((CRACTIUTF8StringMessageField) mfield).value;
                    break;
                } else {
                    passCheck = false;
                }
                break;

            default:
                throw new CRACTIInvalidMessageException(
                        "illegal message field of type: " + mfield.tagString(),
                        invokeId,
                        3);
            }
            // A field is stored only after it passes its length check; an oversized one throws
            // code 23, and the limit is quoted in the text.
            if (passCheck) {
                mfields.put(new Short(mfield.tag), mfield);
            } else {
                if (sizeLimit > 0) {
                    throw new CRACTIInvalidMessageException(
                            "message field length exceeds " + sizeLimit +
                            " (utf8) bytes: " + mfield.tagString(),
                            invokeId,
                            23);
                }
            }
        }

        // This is checked after all fields are read. A missing tag 53 gives code 6, while tag 6
        // may be absent.
        if (!mfields.containsKey(new Short((short) 53))) {
            throw new CRACTIInvalidMessageException("Required HeldConnectionDeviceId missing: ", invokeId, 6);
        }
    }

    public
    CRACTIRetrieveCallReq(Hashtable parmTable) {
        // Keys are the lower-case names getParams writes. The numeric entries must be decimal
        // strings, or parsing throws NumberFormatException. An absent agentinstrument yields null,
        // so no tag 6 field is created.
        this(Integer.parseInt((String) parmTable.get("peripheralid")),
             Integer.parseInt((String) parmTable.get("heldconnectioncallid")),
             Integer.parseInt((String) parmTable.get("heldconnectiondeviceidtype")),
             (String) parmTable.get("heldconnectiondeviceid"),
             (String) parmTable.get("agentinstrument"),
             Long.parseLong((String) parmTable.get("invokeid")));
    }

    public Hashtable
    getParams() {
        Hashtable table = new Hashtable();
        table.put("peripheralid", Integer.toString(_peripheralId));
        table.put("heldconnectioncallid", Integer.toString(_heldConnectionCallId));
        table.put("heldconnectiondeviceidtype", Integer.toString(_heldConnectionDeviceIdType));
        table.put("heldconnectiondeviceid", _heldConnectionDeviceId);
        // Hashtable rejects null values, so the optional instrument is added only when it is set.
        if (_agentInstrument != null) {
            table.put("agentinstrument", _agentInstrument);
        }
        table.put("invokeid", Long.toString(invokeId));

        return table;
    }

    public void
    writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
        super.writeMSG(out, acmiVersion);

        out.writeUINT(_peripheralId);
        out.writeUINT(_heldConnectionCallId);
        out.writeUSHORT(_heldConnectionDeviceIdType);

        // The check runs after every field is written, so on failure the earlier bytes have
        // already gone to out.
        boolean heldConnectionDeviceIdIsNotSent = true;
        // Fields go out in HashMap iteration order rather than tag order; the reading constructor
        // accepts them in any order.
        for (Iterator iterator = mfields.values().iterator(); iterator.hasNext();) {
            CRACTIMessageField mfield = (CRACTIMessageField) iterator.next();
            if (mfield.tag == 53) {
                heldConnectionDeviceIdIsNotSent = false;
            }
            out.writeMFIELD(mfield);
        }

        if (heldConnectionDeviceIdIsNotSent) {
            throw new IOException("Required HeldConnectionDevideId missing");
        }
    }

    public String
    paramString() {

        StringBuffer buf = new StringBuffer();


        buf.append(super.paramString());
        buf.append( ", peripheraId:" + this._peripheralId);
        buf.append(", heldconnectionCallId:" + this._heldConnectionCallId );
        buf.append(", heldconnectionDeviceIdType: " + this._heldConnectionDeviceIdType);
        buf.append(", heldconnectionDeviceId: " + this._heldConnectionDeviceId);
        buf.append(", agentInstrument: " + this._agentInstrument);

        return buf.toString();
    }
}
