/*
 * Wraps a RouteRegisterEvent, which carries a peripheral ID followed by tagged fields 198 (enable
 * flag as an unsigned short) and 199 (device ID string). It is either parsed and validated from a
 * stream, or built from an invoke id, a device ID and a flag as message type 211. writeMSG writes
 * the peripheral ID and then the stored tagged fields. The public fields hold the decoded values
 * that the getters and getParams return.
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

/** class used to wrap a RouteRegisterEvent message
 *
 */
public class CRACTIRouteRegisterEvent extends CRACTIInvokeMessage {
    /**
     * Defaults to 1, and the building constructor does not set it, so a built event writes 1
     * unless the field is assigned.
     */
    public int 		peripheralID = 1;
    public boolean  enableFlag = true;
    public String   deviceID  = null;
    private final Map mfields = new HashMap(15);
    
    CRACTIRouteRegisterEvent(){
        peripheralID = 1;
        enableFlag = true;
        deviceID = null;
    }
/** 
	* Constructor for CRACTIRouteRegisterEvent.
 	 */
    public
    CRACTIRouteRegisterEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
      throws IOException, CRACTIInvalidMessageException {
        super(mhdr, in);

	// The peripheral ID is the only fixed field; everything after it is read as tagged fields.
	peripheralID = in.readUINT();
        List mfieldList = new ArrayList();
	for (; in.available() > 0;) {
            mfieldList.add(in.readMFIELD());
        }

        for (Iterator iterator = mfieldList.iterator(); iterator.hasNext();) {
            CRACTIMessageField mfield = (CRACTIMessageField) iterator.next();

             switch (mfield.tag) {
             // Any non-zero value means enabled; for example, 2 gives true and 0 gives false.
             case 198: // EnableFlag
                 if (((CRACTIUnsignedShortMessageField) mfield).value.intValue() == 0)
                     enableFlag = false;
                 else
                     enableFlag = true;
                 mfields.put(new Short(mfield.tag), mfield);
                 break;
             case 199: // DeviceID
                 deviceID = ((CRACTIUTF8StringMessageField) mfield).value;
                 mfields.put(new Short(mfield.tag), mfield);
                 break;
             // Any tag other than 198 or 199 rejects the message with code 3.
             default:
                 throw new CRACTIInvalidMessageException(
                         "illegal message field of type: " + mfield.tagString(),
                         invokeId,
                         3);
	     }
	}

	// Only the device ID is required. If tag 198 is absent, enableFlag keeps its initializer value
	// of true.
	if (!mfields.containsKey(new Short((short) 199)) || deviceID == null) {
            throw new CRACTIInvalidMessageException("Required Data missing: ", invokeId, 6); 
        }
    }

    /** A routing client's registration of the route point deviceID (enableFlag true asks for its route requests). */
    public CRACTIRouteRegisterEvent(long invokeId, String deviceID, boolean enableFlag) {
        super(new CRACTIMessageHeader(211), invokeId);
        this.deviceID = deviceID;
        this.enableFlag = enableFlag;
        // The flag is encoded as 1 or 0, which the parsing rule decodes back to the same boolean.
        mfields.put(new Short((short) 198), new CRACTIUnsignedShortMessageField((short) 198, new Integer(enableFlag ? 1 : 0)));
        mfields.put(new Short((short) 199), new CRACTIUTF8StringMessageField((short) 199, deviceID));
    }

    /** Writes the event in the wire order the stream constructor reads. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(peripheralID);
        // Tagged fields follow HashMap iteration order, not tag order.
        for (Iterator iterator = mfields.values().iterator(); iterator.hasNext();) {
            out.writeMFIELD((CRACTIMessageField) iterator.next());
        }
    }

    public String
    paramString() {

        StringBuffer buf = new StringBuffer();


        buf.append(super.paramString());
        buf.append( ", peripheraid:" + this.peripheralID);
        buf.append(", enableflag:" + this.enableFlag );
        buf.append(", deviceid:" + this.deviceID);

        return buf.toString();
    }

    public Hashtable
    getParams() {
        Hashtable table = new Hashtable(10);
        // The enable flag is not put into this table.
        table.put(new String("invokeid"), Long.toString(invokeId));
	table.put(new String("peripheralid"), Integer.toString(peripheralID));
	// Skipped when null because Hashtable rejects null values.
	if (deviceID != null)
		table.put(new String("deviceid"), deviceID);

        return table;
    }

    public boolean 
    getEnableFlag() { 
        return enableFlag; 
    }
    
    public String
    getDeviceID() { 
        return deviceID; 
    }
}
