/*
 * Holds the inbound RTP stream settings for one call leg behind plain getters and setters. These
 * cover address, port, payload types, bit rate, size, echo cancellation, DTMF handling, party id
 * and key material. The defaults are payload 4, DTMF payload -1, bit rate 8000, size 30, driver
 * DTMF and echo cancellation on, port 0 and no address. The byte-array keys are copied on both set
 * and get, so a caller never shares the stored array.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.dialog.RTPProperties;

import java.net.InetAddress;
import java.util.Arrays;

/**
 *  Stores the inbound RTP stream properties for a call leg.
 */
public class InProp implements RTPProperties.Input {
    private int partyId;
    private int port;
    private int payLoad = 4;
    private int dtmfPayload = -1;
    private boolean driverDTMF = true;
    private InetAddress localAddress;
    private int bitRate = 8000;
    private boolean echoCancellation = true;
    private int size = 30;
    /**
     * Unlike the byte-array keys, the hash key string is stored and returned exactly as given.
     */
    private String hashKey = null;     
    private byte[] saltKey = null;
    private byte[] masterKey = null;
 
    public InProp() {
        localAddress = null;
        port = 0;
    }

    public InetAddress getAddress() { return localAddress; }
    public int getBitRate()         { return bitRate; }
    public boolean getEchoCancellation() { return echoCancellation; }
    public int getPayload()         { return payLoad; }
    public int getPort()            { return port; }
    public int getSize()            { return size; }

    public final void setAddress(InetAddress inAddress) { 
	this.localAddress = inAddress; 
    }
    public final void setBitRate(int newBitRate)         { this.bitRate = newBitRate; }
    public final void setEchoCancellation(boolean flag)  { this.echoCancellation = flag; }
    public final void setPayload(int newPayLoad)         { this.payLoad = newPayLoad; }
    public final void setPort(int port)                  { this.port = port; }    
    public final void setSize(int newSize)               { this.size = newSize; }

    public int getDtmfPayload() {
        return dtmfPayload;
    }

    public final void setDtmfPayload(int dtmfPayload) {
        this.dtmfPayload = dtmfPayload;
    }

    public boolean isDriverDTMF() {
        return driverDTMF;
    }

    public final void setDriverDTMF(boolean driverDTMF) {
        this.driverDTMF = driverDTMF;
    }
    public byte[] getSaltKey() {
    	
   	 	// Returns null while no salt key is set; otherwise it returns a new array of the same
   	 	// length.
   	 	byte[] saltKeyRetVal = null;
   	 	
        if (saltKey != null) {
            saltKeyRetVal = Arrays.copyOf(saltKey, saltKey.length);
        }     
        
        return saltKeyRetVal;
    }

    public void setSaltKey(byte[] saltKey) {
        // Passing null clears the key, and the check is needed because Arrays.copyOf throws on a
        // null array.
        if (saltKey != null) {
            this.saltKey = java.util.Arrays.copyOf(saltKey, saltKey.length);
        } else {
            this.saltKey = null;
        }  
    }

    public byte[] getMasterKey() {
       
   	 	byte[] masterKeyRetVal = null;
   	 	
        if (masterKey != null) {
            masterKeyRetVal = Arrays.copyOf(masterKey, masterKey.length);
        }     
        
        return masterKeyRetVal;
    }

    public void setMasterKey(byte[] masterKey) {
        // Uses the same null handling as setSaltKey, so null clears the stored master key.
        if (masterKey != null) {
            this.masterKey = java.util.Arrays.copyOf(masterKey, masterKey.length);
        } else {
            this.masterKey = null;
        }  
    }   
    public String getHashKey() {
    	return hashKey;
    }

    public void setHashKey(String key) {
    	hashKey = key;
    }

	@Override
	public int getPartyID() {
		return partyId;
	}
	public void setPartyID(int id)
	{
		partyId = id;
	}
}
