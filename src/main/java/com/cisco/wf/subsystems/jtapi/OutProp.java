/*
 * Holds one mutable set of outbound RTP properties that RTPProperties.Output consumers read
 * through its getters. Setters store values without checking them, and fields not set keep their
 * defaults. The master and salt key arrays are copied both when set and when read, so this object
 * never shares those arrays with callers.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.dialog.RTPProperties;

import java.net.InetAddress;
import java.util.Arrays;

//===========================================================================

public class OutProp
  implements RTPProperties.Output {
  /**
   * These defaults hold until the matching setter runs: payload 4, bit rate 1, size 30, precedence
   * 0 and silence suppression on.
   */
  private int           payLoad          = 4;
  /**
   * remoteAddress starts as null, and maxFramesPerPacket and port start as 0, until they are set.
   */
  private InetAddress   remoteAddress;
  private int           bitRate          = 1;
  private int           maxFramesPerPacket;
  private int           port;
  private int           size             = 30;
  private int           precedenceValue  = 0;
  private boolean       silenceSuppression     = true;
  private String        hashKey;
  /**
   * These are private copies. Both stay null until a non-null array is set.
   */
  private byte[]        masterKey;
  private byte[]        saltKey;


  //-------------------------------------------------------------------------

  @Override
  public InetAddress getAddress() {
    // Returns null if setAddress has not been called.
    return remoteAddress;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getBitRate() {
    return bitRate;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getMaxFramesPerPacket() {
    // Returns 0 until setMaxFramesPerPacket is called.
    return maxFramesPerPacket;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getPayload() {
    return payLoad;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getPort() {
    // Returns 0 until setPort is called. setPort does not check the range.
    return port;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getPrecedenceValue() {
	return precedenceValue;
  }

  //-------------------------------------------------------------------------

  @Override
  public boolean getSilenceSuppression() {
	return silenceSuppression;
  }

  //-------------------------------------------------------------------------

  @Override
  public int getSize() {
    return size;
  }

  //-------------------------------------------------------------------------

  public final void setAddress(final InetAddress newAddress) {
    // Any address, including null, is stored as given.
    remoteAddress = newAddress;
  }

  //-------------------------------------------------------------------------

  public final void setBitRate(final int newBitRate) {
    bitRate = newBitRate;
  }

  //-------------------------------------------------------------------------

  public final void setMaxFramesPerPacket(final int newMaxFramesPerPacket) {
    maxFramesPerPacket = newMaxFramesPerPacket;
  }

  //-------------------------------------------------------------------------

  public final void setPayload(final int newPayLoad) {
    payLoad = newPayLoad;
  }

  //-------------------------------------------------------------------------

  public final void setPort(final int port) {
    this.port = port;
  }

  //-------------------------------------------------------------------------

  public final void setPrecedenceValue(final int pValue) {
	precedenceValue = pValue;
  }

  //-------------------------------------------------------------------------

  public final void setSilenceSuppression(final boolean flag) {
    silenceSuppression = flag;
  }

  //-------------------------------------------------------------------------

  public final void setSize(final int newSize) {
    size = newSize;
  }

  //-------------------------------------------------------------------------

  public String getHashKey() {
    // The hash key is a plain String reference, stored and returned without a copy, unlike the
    // byte-array keys.
    return hashKey;
  }

  //-------------------------------------------------------------------------

  public void setHashKey(final String key) {
    hashKey = key;
  }

  //-------------------------------------------------------------------------
  /**
  * Returns a copy of the salt key, or null if none is set.
  *
  * @return byte[]
  */
  @Override
  public byte[] getSaltKey() {
    // Returns a new array each call, so a caller that changes it does not change the stored key. A
    // null key stays null.
    byte[] saltKeyRetVal = null;
    if (saltKey != null) {
        saltKeyRetVal = Arrays.copyOf(saltKey, saltKey.length);
    }
    return saltKeyRetVal;
  }

  //-------------------------------------------------------------------------

  public void setSaltKey(byte[] saltKey) {
    if (saltKey != null) {
        // Copies the input so that later changes to the caller's array do not reach the stored
        // key. Passing null clears the key.
        this.saltKey = Arrays.copyOf(saltKey, saltKey.length);
    } else {
        this.saltKey = null;
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public byte[] getMasterKey() {
    byte[] masterKeyRetVal = null;
    if (masterKey != null) {
        // Same copy-on-read rule as getSaltKey. An empty stored array gives a new empty array, and
        // null gives null.
        masterKeyRetVal = Arrays.copyOf(masterKey, masterKey.length);
    }
    return masterKeyRetVal;
  }

  //-------------------------------------------------------------------------

  public void setMasterKey(byte[] masterKey) {
    if (masterKey != null) {
        // Copies the caller's array, as setSaltKey does. Passing null clears the key.
        this.masterKey = Arrays.copyOf(masterKey, masterKey.length);
    } else {
        this.masterKey = null;
    }
  }

  //-------------------------------------------------------------------------

  @Override
  public int getPartyID() {
      // Always returns 0, whatever setPartyID was given.
      return 0;
  }

  //-------------------------------------------------------------------------

  public void setPartyID(int id) {

  }
}

//===========================================================================
