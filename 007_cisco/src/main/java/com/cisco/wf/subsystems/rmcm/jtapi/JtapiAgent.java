/*
 * Checks agent set-state and logon requests against the extensions this agent already holds before
 * those requests go further. Each check returns true to let the request go on. Otherwise it logs a
 * LOGIN_FAILED or RESOURCE_STATE_CHANGE_FAILED entry, posts a CTIControlFailureMsg built from the
 * request's ID and socket, and returns false. So a false result means a failure reply has already
 * been queued for the requester.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;

public class JtapiAgent extends Agent
{
   /**
    * Passes every argument unchanged to Agent; this subclass adds no fields of its own.
    */
   public JtapiAgent(String agentName, String agentID, String extn, boolean autoAvail, int numericID, int rsrcGroupID, boolean bSupervisor, String firstName, String lastName)
   {
      super(agentName, agentID, extn, autoAvail, numericID, rsrcGroupID,
                      bSupervisor, firstName, lastName);
   }

/** JtapiAgent dependent Processing */

   public boolean processSASReqProtocolDependent(CTISetAgentStateReqMsg msg)
   {
      // A null DN skips both comparisons below, so the method returns true without checking
      // anything.
      String msgExtn = msg.getAgentDN();

      if (msgExtn != null)
      {
         // state 0 is a login request
         if (msg.getState() == 0)
         {
            // Login requests are matched against newIaqExtn, while every other state is matched
            // against iaqExtn below. The match is an exact, case-sensitive equals, so "1001" and
            // "1001 " do not match.
            if (!newIaqExtn.equals(msgExtn))
            {
               rmLog.log("LOGIN_FAILED", 
                         new Object[]{RsrcMgr.getModuleInfo(),msg.getDescription(),
                         "Extn in msg:"+msgExtn+" does not match agent's newIaqExtn:"+newIaqExtn});
      
               CTIControlFailureMsg cfMsg = new CTIControlFailureMsg( msg.getReqID(),
                                       260,
                                       0,
                                       "The agent instrument is invalid: " + msgExtn,
                                       msg.getSocket());
               // Posts straight to RsrcMgr's CTI message queue and returns at once, so the request
               // is not processed further.
               RsrcMgr.instance().getCTIMsgQ().post( cfMsg );
               return false;
            }
         }
         else
         {
            // For non-login states a mismatch is answered with code 1010 rather than the 260 used
            // for logins.
            if (!iaqExtn.equals(msgExtn))
            {
               rmLog.log("RESOURCE_STATE_CHANGE_FAILED", 
                       new Object[]{RsrcMgr.getModuleInfo(),msg.getDescription(),
                       "Extn in msg:"+msgExtn+" does not match agent's extn:"+iaqExtn});
               CTIControlFailureMsg cfMsg = new CTIControlFailureMsg( msg.getReqID(),
                                        1010,
                                        0,
                                        "The agent instrument is invalid: " + msgExtn,
                                        msg.getSocket());
               RsrcMgr.instance().getCTIMsgQ().post( cfMsg );
            
               return false;
            }
         }
      }

      return true;
   }
   
   /**
    * Checks a logon in two stages: first that the agent has a usable newIaqExtn, then, when the
    * request carries a DN, that it equals the extension taken from the user object. Each failure
    * queues a reply through postCTIMessage and returns false.
    */
   public boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
   {
      /*
       * Perform initial Validations.
       * 1. IAQExtn to verify if the resource has an ICD extension.
       * 
       */

      if (  newIaqExtn == null || 
            newIaqExtn.length() == 0 ||
            newIaqExtn.equalsIgnoreCase( "none" ) )
      {
         String err = "Login failed because resource does not have an ICD extn.";
         rmLog.log( "LOGIN_FAILED", 
                    new Object[]{RsrcMgr.getModuleInfo(),
                    msg.getDescription(),
                    "resource does not have an ICD extn."} );
         // Unlike the other failures in this class, this reply puts 0 in the first code slot and
         // 88003 in the second.
         CTIControlFailureMsg cfMsg = 
            new CTIControlFailureMsg( msg.getReqID(),
                                      0,
                                      88003,
                                      err,
                                      msg.getSocket() );
         postCTIMessage( cfMsg );
         
         return false;
      }
      else
      {
         String agentDN = msg.getAgentDN();
         
         // A null or empty DN skips the user-object comparison, so such a logon passes on the
         // extension check alone. For example, newIaqExtn "2001" with DN "" returns true.
         if( ( agentDN != null ) && ( agentDN.length() != 0 ) )
         {
            String extnFromUserObj = Agent.getExtnFromUserObj( user );

            if( extnFromUserObj == null )
            {
               StringBuffer traceStr = 
                  new StringBuffer( "Error: Can not retrieve extension from UserObj" );
               rmLog.log( "LOGIN_FAILED",
                          new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                          traceStr.toString()} );
               CTIControlFailureMsg cfMsg =
                  new CTIControlFailureMsg( msg.getReqID(),
                                            256,
                                            0,
                                            traceStr.toString(),
                                            msg.getSocket() );
               postCTIMessage( cfMsg );
               return false;
            }

            // Also an exact equals, so a DN of "2001" fails against a user-object extension of
            // "02001".
            if( !extnFromUserObj.equals( agentDN ) )
            {
               StringBuffer traceStr = 
                  new StringBuffer( "Error: The AgentDN sent by the Login Request is " );
               traceStr.append( agentDN ).
                  append( " and the ICD extension from CCM is " ).
                  append( extnFromUserObj );
               rmLog.log( "LOGIN_FAILED",
                          new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                          traceStr.toString()} );
               CTIControlFailureMsg cfMsg = 
                  new CTIControlFailureMsg( msg.getReqID(),
                                            260,
                                            0,
                                            traceStr.toString(),
                                            msg.getSocket() );
               postCTIMessage( cfMsg );
               return false;
            }
         }
      }

      return true;
   }
}
