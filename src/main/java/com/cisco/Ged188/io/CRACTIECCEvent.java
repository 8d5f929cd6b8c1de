package com.cisco.Ged188.io;

import java.util.Map;

/** All Emergency Call Control events (received by delegate) should implement
  * this interface; it allows a means of specifying the number of variables
  * that can be in the MFieldMap for user events.
  */

public interface CRACTIECCEvent {
   /** Return a map of m-fields in this message. */
   public Map getMFieldMap(); 

   /** Set the number of named varibles for this message. */
   public void setNumNamedVariables(int num);

   /** Set the number of named arrays for this message. */
  public void setNumNamedArrays(int num);  
}
