package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.rmcm.DialerType;

/**
 * The GWCall class is a way of identifying outbound calls.  There is an outbound call instance
 * for each call that we are currently dialing even if the dialed call is ringing or if the user 
 * has answered the call.
 * 
 * Any state that we need to keep for a call should be added to the GWCall instance.
 * 
 *
 */
public class GWCall implements LogLevels
{
   private final String campaignCallerID;
   private final String contactNumToDial;
   private final int dlcID;
   private final int csqID;
   private CPAStatusCode cpaStatus = null;
   private DialerType dialerType = null; // indicates which dialer created this GWCall.
   private String rsrcID = null; // rsrcID is the Agent's ID. This may be null if this call is an IVR call.
   // Thread that monitors the state of this call.
   private GWCallStateMonitorThread callStateMonitorThread = null;

   /**
    * Indicates whether the call is to be transferred to the CUCM, and whether to an agent or to IVR.
    * If this is not set, then the call is a normal SIP call.
    */
   private TRANSFER_TO_CUCM_TYPE transferToCUCM = null;

   /**
    * @see ASMTerminatingToneDetectionThread
    */
   private ASMTerminatingToneDetectionThread asmTermThread = null;

   /**
    * This field indicates the customer RNA Timeout for this call.
    */
   private int custRNATimeout = 0;
   /**
    * Whether call progress analysis is enabled for this call.
    */
   private boolean cpaEnabled = true;

   public boolean isCpaEnabled()
   {
      return cpaEnabled;
   }


   public void setCpaEnabled( boolean cpaEnabled )
   {
      this.cpaEnabled = cpaEnabled;
   }

   private static final Log obLog;

   static
   {
      obLog = SubsystemOutbound.getLogObject();
   }

   /**
    * The call ID starts as an empty string, not null, until setCallID() is called.
    */
   private String callID = "";

   /**
    * These flags are volatile so that a change made by one thread, for example the call state
    * monitor thread, is seen by the others.
    */
   private volatile boolean transferToCUCMComplete = false;

   private volatile boolean transferToCUCMInitiated = false;

   public boolean isTransferToCUCMInitiated()
   {
      return transferToCUCMInitiated;
   }


   /**
    * Set transfer initiated flag based on the condition. 
    * 
    * @param transferToCUCMInitiated
    */
   public void setTransferToCUCMInitiated( boolean transferToCUCMInitiated )
   {
      this.transferToCUCMInitiated = transferToCUCMInitiated;
   }

   private volatile boolean transferToCUCMRinging = false; // set to true/false when the Transfer to CUCM is in Ringing/connected state.

   public static enum TRANSFER_TO_CUCM_TYPE
   {
      TRANSFER_TO_AGENT,
      TRANSFER_TO_IVR
   };


   public GWCall( String campaignCallerID, String contactNumToDial, // contact number to dial.
             int dlcID, int csqID, DialerType dialerType )
   {
      // require a Caller ID
      if ( campaignCallerID == null )
      {
         if ( obLog.isEnabled( DEBUG ) )
            obLog.debug( "GWCall: campaignCallerID is NULL. Customer will not see a caller ID!! Setting it to empty string." );

         // The caller ID is replaced with an empty string, so equals() and hashCode() never meet a
         // null campaignCallerID.
         campaignCallerID = "";
      }

      this.campaignCallerID = campaignCallerID;
      // require a number to dial
      if ( contactNumToDial == null )
         throw new NullPointerException( "invalid null contactNumToDial" );

      // Throwing here stops construction, even though campaignCallerID has already been assigned.
      if ( dialerType == null )
         throw new NullPointerException( "invalid null dialerType" );

      this.dialerType = dialerType;
      this.contactNumToDial = contactNumToDial;
      this.dlcID = dlcID;
      this.csqID = csqID;
   }

   /**
    * Only the caller ID, number, dlcID and csqID count toward equality. Two GWCalls with different
    * call IDs, resources or states compare equal.
    */
   @Override
   public boolean equals( Object o )
   {
      // ptr check is true
      if ( this == o )
         return true;

      // type of an actual GWCall?
      if ( !(o instanceof GWCall) )
         return false;

      GWCall gwCall = ( GWCall ) o;
      // match on campaignCallerID, contactNumToDial, dlcID, and csqID
      // campaignCallerID and contactNumToDial will never be null as enforced by the GWCall constructor.
      return gwCall.campaignCallerID.equals( campaignCallerID ) &&
             gwCall.contactNumToDial.equals( contactNumToDial ) &&
             gwCall.getDlcID() == dlcID &&
             gwCall.csqID == csqID;
   }

   @Override
   public int hashCode()
   {
      // This uses the same four fields as equals(), and all of them are final, so the hash cannot
      // change while the GWCall is a key in a hash map.
      return campaignCallerID.hashCode() +
             contactNumToDial.hashCode() +
             String.valueOf( dlcID ).hashCode() +
             String.valueOf( csqID ).hashCode();
   }


   public int getDlcID()
   {
      return dlcID;
   }


   public String getCampaignCallerID()
   {
      return campaignCallerID;
   }


   public String getContactNumToDial()
   {
      return contactNumToDial;
   }


   public int getCSQID()
   {
      return csqID;
   }


   public void setCPAStatusCode( CPAStatusCode cpaCode )
   {
      cpaStatus = cpaCode;
   }


   public CPAStatusCode getCPAStatusCode()
   {
      return cpaStatus;
   }


   public String getCallID()
   {
      return callID;
   }


   /**
    * @param callID
    */
   public void setCallID( String callID )
   {
      this.callID = callID;
   }


   public DialerType getDialerType()
   {
      return dialerType;
   }


   /**
    * Set the AgentID associated with this call.  For IVR calls this will be null.
    *
    * @param rsrcID agent ID
    */
   public void setRsrcID( String rsrcID )
   {
      this.rsrcID = rsrcID;
   }


   public String getRsrcID()
   {
      return rsrcID;
   }


   public void setCallStateMonitorThread( GWCallStateMonitorThread custRNAThread )
   {
      this.callStateMonitorThread = custRNAThread;
   }


   public GWCallStateMonitorThread getCallStateMonitorThread()
   {
      return callStateMonitorThread;
   }


   public void setASMTermThread( ASMTerminatingToneDetectionThread asmTermThread )
   {
      this.asmTermThread = asmTermThread;
   }


   public ASMTerminatingToneDetectionThread getASMTermThread()
   {
      return asmTermThread;
   }


   public void setTransferToCUCM( TRANSFER_TO_CUCM_TYPE transferType )
   {
      this.transferToCUCM = transferType;
   }


   public boolean isTransferToCUCM()
   {
      // This is true only once a transfer type is set and the initiated flag is also set.
      // isTransferToAgent() and isTransferToIVR() check only the type.
      return transferToCUCM != null && isTransferToCUCMInitiated();
   }


   public boolean isTransferToAgent()
   {
      return transferToCUCM == TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_AGENT;
   }


   public boolean isTransferToIVR()
   {
      return transferToCUCM == TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_IVR;
   }


   @Override
   public String toString()
   {
      StringBuilder outputBuf = new StringBuilder( "GWCall: " );
      outputBuf.append( " dlcID: " );
      outputBuf.append( dlcID );
      outputBuf.append( ", csqID: " );
      outputBuf.append( csqID );
      outputBuf.append( ", contactNumToDial:" );
      outputBuf.append( contactNumToDial );
      // The transfer type is appended with no label, and it prints "null" for a normal SIP call.
      outputBuf.append( transferToCUCM );
      if ( cpaStatus != null )
      {
         outputBuf.append( ", cpaStatus:" );
         outputBuf.append( cpaStatus.toString() );
      }
      outputBuf.append( ", dialerType:" );
      outputBuf.append( dialerType );
      if ( rsrcID != null )
      {
         outputBuf.append( ", rsrcID:" );
         outputBuf.append( rsrcID );
      }

      return outputBuf.toString();
   }


   public int getCustRNATimeout()
   {
      return custRNATimeout;
   }


   public void setCustRNATimeout( int customerRNATimeout )
   {
      this.custRNATimeout = customerRNATimeout;
   }


   public boolean isTransferToCUCMComplete()
   {
      return transferToCUCMComplete;
   }


   public void setTransferToCUCMComplete( boolean bComplete )
   {
      this.transferToCUCMComplete = bComplete;
   }

   /**
    * The volatile flags make each single read or write visible to other threads. A check on one
    * flag followed by a set of others is only atomic if callers hold this monitor.
    */
   private Object callStateMonitor = new Object();   // monitor guarding the state of this call.


   public Object getStateMonitor()
   {
      return callStateMonitor;
   }

   private volatile boolean ringingReceived = false;  // set to true once a ringing indication is received.


   public void setRingingReceived( boolean ringingReceived )
   {
      this.ringingReceived = ringingReceived;
   }


   public boolean isRingingReceived()
   {
      return ringingReceived;
   }

   private volatile boolean callAnswered = false; // set to true if call answered by Customer


   public boolean isCallAnswered()
   {
      return callAnswered;
   }


   public void setCallAnswered( boolean callAnswered )
   {
      this.callAnswered = callAnswered;
   }

   private volatile boolean cpaComplete = false; // Set to true if CPA is complete for this call


   public boolean isCpaComplete()
   {
      return cpaComplete;
   }


   public void setCpaComplete( boolean cpaComplete )
   {
      this.cpaComplete = cpaComplete;
   }


   public void setTransferToCUCMRinging( boolean cucmTrfRinging )
   {
      transferToCUCMRinging = cucmTrfRinging;
   }


   public boolean isTransferToCUCMRinging()
   {
      return transferToCUCMRinging;
   }
}
