/*
 * Holds one terminal's type code, device name, type name, instrument count and set of instrument
 * names as a mutable value object that can be cloned and serialized. Values come in through the
 * constructor or the setters and go out through the getters and toString, and none of them is
 * checked. The instrument count is stored on its own, and nothing keeps it equal to the size of
 * the set.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

import java.io.Serializable;
import java.util.HashSet;

public class TerminalInfo implements Cloneable, Serializable
{
  private int terminalType;
  private String terminalDeviceName;
  private String terminalTypeName = null;
  private int numInstruments;
  private HashSet<String> instruments;

  @Override
  public Object clone() throws CloneNotSupportedException 
  {
     // super.clone copies every field shallowly, so the clone shares the same String objects as
     // this one.
     TerminalInfo clonedTerminalInfo = (TerminalInfo)super.clone();
     // The clone gets its own copy of the set, so adding or removing names in one object does not
     // change the other.
     clonedTerminalInfo.instruments = (HashSet<String>)this.instruments.clone();
     return clonedTerminalInfo;
  }
  
  public int getTerminalType() 
  {
        return terminalType;
  }
  
  public String getTerminalDeviceName() 
  {
        return terminalDeviceName;
  }
  
  public String getTerminalTypeName()
  {
        return terminalTypeName;
  }

  public int getNumInstruments()
  {
    return numInstruments;
  }

  /**
   * Returns the stored set itself, not a copy, so changes made through it also change this object.
   */
  public HashSet<String> getInstruments()
  {
    return instruments;
  }

  public void setTerminalType(final int terminalType) 
  {
    this.terminalType = terminalType;
  }

  public void setTerminalDeviceName(final String terminalDeviceName) 
  {
    this.terminalDeviceName = terminalDeviceName;
  }

  public void setTerminalTypeName(final String terminalTypeName)
  {
    this.terminalTypeName = terminalTypeName;
  }
  
  public void setNumInstruments(final int numInstruments)
  {
    this.numInstruments = numInstruments;
  }

  /**
   * Stores the caller's set without copying it, so later changes the caller makes to that set show
   * up here.
   */
  public void setInstruments(final HashSet<String> instruments)
  {
    this.instruments = instruments;
  }

  /**
   * Keeps the given set by reference, just as setInstruments does.
   */
  public TerminalInfo( int terminalType, String terminalDeviceName, String terminalTypeName, int numInstruments, HashSet<String> instruments) 
  {
        this.terminalType = terminalType;
        this.terminalDeviceName = terminalDeviceName;
        this.terminalTypeName=terminalTypeName; 
        this.numInstruments = numInstruments;
        this.instruments = instruments;
  }    

  @Override    
  public String toString() 
  {
      return "TerminalInfo(terminalType=" + this.getTerminalType() + 
              ", terminalDeviceName=" + this.getTerminalDeviceName() + 
              ", terminalTypeName=" + this.getTerminalTypeName() +
              ", numInstruments=" + this.getNumInstruments() +
              ", instruments=" + this.getInstruments() 
              + ")";
  }  
  
}  /*  TerminalInfo   */
