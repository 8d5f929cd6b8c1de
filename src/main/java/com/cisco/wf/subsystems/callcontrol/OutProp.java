/*
 * Holds the settings for one outgoing RTP stream behind the RTPProperties.Output getters: remote
 * address and port, payload, bit rate, frame and size values, precedence, silence suppression,
 * encryption keys and a party id. Each value is set through a plain setter with no checks. The
 * salt and master key arrays are copied both when stored and when returned, so no caller shares
 * the stored array.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.dialog.RTPProperties;

import java.net.InetAddress;
import java.util.Arrays;

public class OutProp
	implements RTPProperties.Output
{
	private int partyId;
	/**
	 * Payload, bit rate, size, precedence and silence suppression start at these values unless
	 * their setters change them.
	 */
	private int payLoad = 4;
	private InetAddress remoteAddress;
	private int port;
	private int bitRate = 8000;
	private int maxFramesPerPacket;
	private int size = 30;
	private int precedenceValue = 0;
	private boolean silenceSuppression = true;

	// Encryption
	private String hashKey = null;
	/**
	 * Each holds a private copy made in its setter and stays null until one is set.
	 */
	private byte[] saltKey = null;
	private byte[] masterKey = null;

	/**
	 * Port and max frames per packet start at -1 and the address at null until their setters run.
	 */
	public OutProp()
	{
		maxFramesPerPacket = -1;
		remoteAddress = null;
		port = -1;
	}

	public InetAddress getAddress()
	{
		return remoteAddress;
	}

	public int getBitRate()
	{
		return bitRate;
	}

	public int getMaxFramesPerPacket()
	{
		return maxFramesPerPacket;
	}

	public int getPayload()
	{
		return payLoad;
	}

	public int getPort()
	{
		return port;
	}

	public int getPrecedenceValue()
	{
		return precedenceValue;
	}

	public boolean getSilenceSuppression()
	{
		return silenceSuppression;
	}

	public int getSize()
	{
		return size;
	}

	public final void setAddress(InetAddress newAddress)
	{
		remoteAddress = newAddress;
	}

	public final void setBitRate(int newBitRate)
	{
		bitRate = newBitRate;
	}

	public final void setMaxFramesPerPacket(int newMaxFramesPerPacket)
	{
		maxFramesPerPacket = newMaxFramesPerPacket;
	}

	public final void setPayload(int newPayLoad)
	{
		payLoad = newPayLoad;
	}

	public final void setPort(int port)
	{
		this.port = port;
	}

	public final void setPrecedenceValue(int pValue)
	{
		precedenceValue = pValue;
	}

	public final void setSilenceSuppression(boolean flag)
	{
		silenceSuppression = flag;
	}

	public final void setSize(int newSize)
	{
		size = newSize;
	}

	public String getHashKey()
	{
		return hashKey;
	}

	public void setHashKey(String key)
	{
		hashKey = key;
	}

	/**
	 * Returns a fresh copy on each call, or null when no salt key is stored, so changing the
	 * result leaves this object unchanged.
	 */
	public byte[] getSaltKey()
	{
		byte[] saltKeyRetVal = null;

		if (saltKey != null)
		{
			saltKeyRetVal = Arrays.copyOf(saltKey, saltKey.length);
		}
		return saltKeyRetVal;
	}

	/**
	 * Stores a copy of the given array, so later changes by the caller do not reach it; null
	 * clears the key.
	 */
	public void setSaltKey(byte[] saltKey)
	{
		if (saltKey != null)
		{
			this.saltKey = Arrays.copyOf(saltKey, saltKey.length);
		}
		else
		{
			this.saltKey = null;
		}
	}

	public byte[] getMasterKey()
	{
		byte[] masterKeyRetVal = null;

		if (masterKey != null)
		{
			masterKeyRetVal = Arrays.copyOf(masterKey, masterKey.length);
		}
		return masterKeyRetVal;
	}

	public void setMasterKey(byte[] masterKey)
	{
		if (masterKey != null)
		{
			this.masterKey = Arrays.copyOf(masterKey, masterKey.length);
		}
		else
		{
			this.masterKey = null;
		}
	}

	/**
	 * Reads 0 until setPartyID is called, as the field has no initializer.
	 */
	public int getPartyID()
	{
		return partyId;
	}

	public void setPartyID(int partyId)
	{
		this.partyId = partyId;
	}
}
