/*
 * Mutable holder of RTP input settings, implementing RTPProperties.Input. Setters store values for
 * the matching getters, and the key arrays are copied on the way in and out.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.dialog.RTPProperties;

import java.net.InetAddress;
import java.util.Arrays;

public class InProp 
implements RTPProperties.Input {

	/**
	 * These defaults hold until a setter runs: payload 4, bit rate 1, size 30 and echo
	 * cancellation on, while the address stays null and the port stays 0.
	 */
	private int payLoad = 4;
	private int bitRate = 1;
	private int size = 30;
	private InetAddress localAddress;
	private int port;
	private boolean echoCancellation = true;
	private String hashKey;
	private byte[] masterKey;
	private byte[] saltKey;

	public InetAddress getAddress() { return localAddress; }
	public int getBitRate() { return bitRate; }
	public boolean getEchoCancellation() { return echoCancellation; }
	public int getPayload() { return payLoad; }
	public int getPort() { return port; }
	public int getSize() { return size; }

	public final void setAddress(InetAddress inAddress) {
		localAddress = inAddress;
	}

	public final void setBitRate(int newBitRate) {
		bitRate = newBitRate;
	}

	public final void setEchoCancellation(boolean flag) {
		echoCancellation = flag;
	}

	public final void setPayload(int newPayLoad) {
		payLoad = newPayLoad;

	}

	public final void setPort(int port) {
		this.port = port;
	}

	public final void setSize(int newSize) {
		size = newSize;
	}

	public int getDtmfPayload() {
		return 0;
	}

	public void setDtmfPayload(int dtmfPayload) {
	}

	public boolean isDriverDTMF() {
		return false;
	}

	public void setDriverDTMF(boolean driverDTMF) {
	}

	/**
	 * The hash key is stored and returned as given, without copying.
	 */
	public String getHashKey() {
        return hashKey;
    }
    
    public void setHashKey(String key) {
        hashKey = key;
    }

	/**
	 * Returns a copy, or null when no key is set, so changing the result never alters the stored
	 * key.
	 */
	public byte[] getSaltKey() {
		byte[] saltKeyRetVal = null;
		if (saltKey != null) {
			saltKeyRetVal = Arrays.copyOf(saltKey, saltKey.length);
		}
		return saltKeyRetVal;
	}

	/**
	 * Stores a copy, so later changes to the caller's array don't reach this object, and null
	 * clears the key.
	 */
	public void setSaltKey(byte[] saltKey) {
		if (saltKey != null) {
			this.saltKey = Arrays.copyOf(saltKey, saltKey.length);
		} else {
			this.saltKey = null;
		}
	}

	/**
	 * Follows the same copy-out rule as getSaltKey.
	 */
	public byte[] getMasterKey() {
		byte[] masterKeyRetVal = null;
		if (masterKey != null) {
			masterKeyRetVal = Arrays.copyOf(masterKey, masterKey.length);
		}
		return masterKeyRetVal;
	}

	/**
	 * Follows the same copy-in and null rule as setSaltKey.
	 */
	public void setMasterKey(byte[] masterKey) {
		if (masterKey != null) {
			this.masterKey = Arrays.copyOf(masterKey, masterKey.length);
		} else {
			this.masterKey = null;
		}
	}

	public int getPartyID() {
		return 0;
	}

	public void setPartyID(int partyID) {
	}

}
