package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wfapi.WFTracingLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 Base class of the dialers. Keeps the campaigns that are currently running
 and shares the Outbound and Dialer message queues, the log and the trace
 objects of the Outbound subsystem.
 */
public abstract class Dialer implements LogLevels, Mnemonics, DataStructureMonitor
{
   // runningCampaigns: contains all the campaigns currently running. These campaigns
   // can be an agent, preview , IVR or any combinations of them.
   protected ConcurrentHashMap<Integer, CampaignRunningInfo> runningCampaigns;

   // The following fields will be set to the same objects as owned by the Outbound subsystem.
   protected static MsgQ obMsgQ;
   protected static MsgQ dialerMsgQ;
   protected static WFTracingLog trace;
   protected static Log obLog;
   protected static CMgrUtil cmUtil;

   protected static final String SUB_FACILITY_NAME = "SS_DIALER";

   /**
    * The order here matters: initTracing() must run first, because obLog is used further down in
    * this block and in the constructor. If it ran later, loading the class would fail with a
    * NullPointerException.
    */
   static
   {
      initTracing();

      // initialize the cmgr utility object
      cmUtil = new CMgrUtil();

      // Grab the Outbound MsgQ and Dialer MsgQ
      obMsgQ = SubsystemOutbound.instance().getOutboundMsgQ();
      // These static fields are assigned once, when Dialer is first loaded, and every dialer
      // instance shares them.
      dialerMsgQ = SubsystemOutbound.instance().getDialerMsgQ();

      if ( obLog.isEnabled( DEBUG ) )
      {
         obLog.debug( "Dialer:initialized static variables" );
      }
   }

   protected Dialer()
   {
      if ( obLog.isEnabled( DEBUG ) )
         obLog.debug( "Dialer:Dialer() " );
      // The map starts with capacity 1 and grows as campaigns start.
      runningCampaigns = new ConcurrentHashMap<Integer, CampaignRunningInfo>( 1 );
   }

   /**
    * This clears static queues that every Dialer subclass shares, so afterwards getOutboundMsgQ()
    * returns null for all dialers. The static block does not run again, so the queues stay null
    * for as long as the class is loaded.
    */
   public synchronized void destroy()
   {
      obMsgQ = null;
      dialerMsgQ = null;
   }

   private static void initTracing()
   {
      // Get a logger for system messages specific to Outbound Subsystem
      obLog = SubsystemOutbound.getLogObject();

      trace = SubsystemOutbound.instance().getTraceObject();
   }

   public final synchronized void online()
   {
      if ( obLog.isEnabled( DEBUG ) )
         obLog.debug( "Dialer going online" );
   }


   public final synchronized void offline()
   {
      if ( obLog.isEnabled( DEBUG ) )
         obLog.debug( "Dialer going offline" );
   }


   public MsgQ getOutboundMsgQ()
   {
      return obMsgQ;
   }


   public Log getLogObject()
   {
      return obLog;
   }


   public WFTracingLog getTraceObject()
   {
      return trace;
   }

   /**
    * Returns runningCampaigns, the campaigns currently running on this Dialer.
    */
   public Map<Integer, CampaignRunningInfo> getRunningCampaigns()
   {
      // This returns the live map, not a copy, so callers see campaigns being added and removed.
      // Because it is a ConcurrentHashMap, iterating it while it changes does not throw
      // ConcurrentModificationException.
      return runningCampaigns;
   }

   public abstract void processOutboundStartCampaignMsg(OutboundStartCampaignMsg msg);


   public abstract void processOutboundStopCampaignMsg(OutboundStopCampaignMsg msg);


   public abstract boolean processOutboundRsrcStateChanged(String rsrcID, int state);


   /**
    * Get Dialer Type using Campaign Call Type and Dialer Type from the Campaign Configuration
    *
    * @param campaignTypeFromCampaignConfig
    * @param dialerTypeFromCampaignConfig
    * @return the dialer type, or null if the combination is not known
    */
   protected static DialerType getDialerTypeUsingCampaignConfig(int campaignTypeFromCampaignConfig, int dialerTypeFromCampaignConfig)
   {
      // Mapping rules. Campaign type 0 gives IVR whatever the dialer type is. Campaign type 1 with
      // dialer type 0 gives preview, and with dialer type 1 or 2 gives agent. Any other pair, such
      // as (1, 3) or (2, 0), leaves null, so callers must handle null.
      DialerType retVal = null;

      // IVR Dialer
      if ( campaignTypeFromCampaignConfig == 0 )
      {
         retVal = DialerType.IVR_DIALER;
      }
      else if ( (campaignTypeFromCampaignConfig == 1) &&
                (dialerTypeFromCampaignConfig == 0) )
      {
         // Preview Dialer
         retVal = DialerType.PREVIEW_DIALER;
      }
      else if ( (campaignTypeFromCampaignConfig == 1) &&
                (dialerTypeFromCampaignConfig == 2 || dialerTypeFromCampaignConfig == 1) )
      {
         // Agent Dialer
         retVal = DialerType.AGENT_DIALER;
      }

      return retVal;
   }

   /**
    * Derived class implements.
    *
    * @param campaignId
    * @param csqID
    * @return
    */
   public abstract boolean canDialNextContact(int campaignId, int csqID);


   /**
    *
    * @param msg message with information about the call.
    */
   public synchronized void processOutboundContactDataChangedMsg(OutboundContactDataChangedMsg msg)
   {
      // don't throw any exception from here to avoid breaking the Outbound MsgQ thread.        
      try
      {
         // A null contact or a null call ID ends up in the catch block below rather than leaving
         // this method.
         Contact icdContact = msg.getContact();
         CallContactID callID = icdContact.getICDCallContactID();
         Resource resource = msg.getResource();
         if ( obLog.isEnabled( DEBUG ) )
            obLog.debug( "Dialer::processOutboundContactDataChangedMsg() rsrc:" + resource + ", callID:" + callID.toString() );

         // The debug line above has already run with a null resource; string concatenation prints
         // it as "null".
         if ( resource == null )
         {
            obLog.debug( "Dialer::processOutboundContactDataChangedMsg() resource is NULL. Skip processing" );
            return;
         }

         // No expanded call variables means there is nothing to classify, and the message is
         // dropped quietly.
         Map eccs = msg.getExpVars();

         if ( eccs != null )
         {
            // This runs while holding this dialer's lock, because the enclosing method is
            // synchronized.
            classifyTheCall( msg, eccs );
         }
      }
      // don't throw any exception from here to avoid breaking the Outbound MsgQ thread.
      catch (Exception e)
      {
         obLog.log( "CAUGHT_EXCEPTION", new Object[]
                            {
                               "processOutboundContactDataChangedMsg - throws exception ", e
                            } );
      }
   }


   /**
    * The base class does nothing here. Dialers that classify calls override this method.
    */
   public void classifyTheCall( OutboundContactDataChangedMsg msg, Map eccs )
   {
   }
}
