/*
 * Listens for call data events on a contact and forwards the changed values to the contact manager
 * as a CMFireContactDataChangedEventReqMsg posted on its message queue. There are three callback
 * shapes: a single field change sends a 16-slot array with only that slot filled, an ECC change
 * sends all slots null plus the ECC map, and a full change sends every field plus the ECC map.
 * Each callback acts only when the event carries CallDataInfo whose set flag is true. The target
 * contact is looked up by the event's source id, with a fallback through the agent named in the
 * event's resource.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallData;
import com.cisco.call.CallDataAdapter;
import com.cisco.call.CallDataEvent;
import com.cisco.call.CallDataInfo;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Callback that gets the CallData from a CallDataEvent and posts
 * it in a CMFireContactDataChangedEventReqMsg.
 */
public class ICDCallDataAdapter extends CallDataAdapter implements LogLevels {

   /** reference to the trace object */
   private static Log log;

   static {
     // The logger is chosen once, when the class loads: the CTI server trace object if both the
     // server and its trace object exist, otherwise the resource manager's log.
     log=(CRACTIServer.instance()!=null && CRACTIServer.instance().getTraceObject()!=null)?CRACTIServer.instance().getTraceObject():RsrcMgr.instance().getLogObject(); 
   }

   /**
    * This method is called when a call data change is detected.
    * @param event the call data event related to the contact
    */
   public void callDataChanged(CallDataEvent event) {

      if (log.isEnabled(XDEBUG))
         log.debug(XDEBUG,"ICDCallDataAdaptor - callDataChanged "+event);

      // Events with no info object are ignored without any logging.
      CallDataInfo callDataInfo = (CallDataInfo)event.getInfo();

      if (callDataInfo != null) {
         // When the set flag is false the change is dropped, so no message is posted.
         boolean bset = callDataInfo.getBsetCallData();
	 if (bset) {
            CallData callData = event.getCallData();
            int index = callData.getFieldIndex();
            // Builds a sparse 16-slot array. For example, field index 3 yields only fieldValues[3]
            // set to the new value, with the other 15 slots null. An index outside 0 to 15 leaves
            // all slots null.
            String [] fieldValues = new String[16];
            for (int i = 0; i < 16; i++) {
               if (i == index) { 
                  fieldValues[i] = callData.getFieldValue();
               }
               else fieldValues[i] = null;
            }
            postCMFireContactDataChangedEventReqMsg(fieldValues,
                                                    null,
                                                    callDataInfo.getResource(),
                                                    callDataInfo.getWrapupData(),
                                                    getRmCmContact(event)
                                                    );
         }
      }
   }

   /**
    * This method is called when a call data ecc change is detected.
    * @param event the call data event related to the contact
    */
   public void callDataEccChanged(CallDataEvent event) {

      if (log.isEnabled(XDEBUG))
         log.debug(XDEBUG,"ICDCallDataAdaptor - callDataEccChanged "+event);

      CallDataInfo callDataInfo = (CallDataInfo)event.getInfo();

      if (callDataInfo != null) {
         boolean bset = callDataInfo.getBsetCallData();
	 if (bset) {
            // All field slots are null here because only ECC variables changed; the ECC map below
            // carries the values.
            String [] fieldValues = new String[16];
            for (int i = 0; i < 16; i++) {
               fieldValues[i] = null;
            }
            CallData callData = event.getCallData();
            HashMap eccValues = callData.getEccValues();
            postCMFireContactDataChangedEventReqMsg(fieldValues,
                                                    eccValues,
                                                    callDataInfo.getResource(),
                                                    callDataInfo.getWrapupData(),
                                                    getRmCmContact(event)
                                                    );
	 }
      }
   }
   public void allCallDataChanged(CallDataEvent event) {

      if (log.isEnabled(XDEBUG))
         log.debug("ICDCallDataAdaptor - allCallDataChanged "+event);

      CallDataInfo callDataInfo = (CallDataInfo)event.getInfo();

      if (callDataInfo != null) {
         boolean bset = callDataInfo.getBsetCallData();
	 if (bset) {
            CallData callData = event.getCallData();
            // Unlike the single-field path, the full array comes straight from CallData, with no
            // resizing or null filling.
            String [] fieldValues = callData.getFieldValues();
            HashMap eccValues = callData.getEccValues();
            postCMFireContactDataChangedEventReqMsg(fieldValues,
                                                    eccValues,
                                                    callDataInfo.getResource(),
                                                    callDataInfo.getWrapupData(),
                                                    getRmCmContact(event)
                                                    );
	 }
      }
   }

   /**
    * An update is handled exactly like a single-field change.
    */
   public void callDataUpdated(CallDataEvent event) {
      callDataChanged(event);
   }

   /**
    * An ECC update is handled exactly like an ECC change.
    */
   public void callDataEccUpdated(CallDataEvent event) {
      callDataEccChanged(event);
   }

   private void postCMFireContactDataChangedEventReqMsg(
                                                        String[] cdValues,
                                                        HashMap eccValues,
                                                        Object rsrc,
                                                        String agentWorkWrapupData,
                                                        CallContact rmcmContact
                                                       ) {
	   
      if (log.isEnabled(XDEBUG))
         log.debug(XDEBUG,"ICDCallDataAdaptor - posting CMFireContactDataChangedEventReqMsg");
      // instanceof is false for null, so a contact that could not be resolved means no message is
      // posted.
      if (rmcmContact instanceof CallContact)
      {
    	      // The agents connected at the time of the event and the current time are captured
    	      // into the message when it is built.
    	      Vector connAgents = rmcmContact.getConnectedAgents();
    	      CMFireContactDataChangedEventReqMsg msg = 
    	         new CMFireContactDataChangedEventReqMsg(rmcmContact, 
    	                                                 rsrc, 
    	                                                 rmcmContact.getContactType(), 
    	                                                 cdValues,
    	                                                 eccValues,
    	                                                 agentWorkWrapupData,
    	                                                 new Date(),
    	                                                 connAgents
    	                                                 );                                                 
    	      // The message is queued for the contact manager, not handled on this callback's
    	      // thread.
    	      ContactMgr.instance().getCmMsgQ().post(msg);
      } 
      if (log.isEnabled(XDEBUG)){
	      // For a null contact both debug lines below are written, because the second instanceof
	      // test is also false for null.
	      if (rmcmContact ==null)
             log.debug(XDEBUG,"ICDCallDataAdaptor - null rmcmContact, not posting CMFireContactDataChangedEventReqMsg");
	      if(!(rmcmContact instanceof CallContact))
             log.debug(XDEBUG,"ICDCallDataAdaptor - rmcmContact problem, not posting CMFireContactDataChangedEventReqMsg");
      }
   }

   private CallContact getRmCmContact(CallDataEvent event)
   {
       CallContact retContact = null;
       // The event's source id, converted to a string, serves as the call id both for the contact
       // manager lookup and for the agent lookup below.
       String callID = event.getSourceId().toString();
       
       // The first lookup goes to the contact manager by call id. The fallback below runs only if
       // that returns null.
       retContact = (CallContact)ContactMgr.getRmCmContact(callID);
       if (retContact == null){
           //contact not found, try to get it from the
           //associated resource
           CallDataInfo callInfo = (CallDataInfo) event.getInfo();
  		   Object rsrc = callInfo.getResource();
  		   Agent agent = null;
  		   if(rsrc != null){
  			   // A String resource is treated as an agent extension and resolved through the
  			   // resource manager; an Agent is used directly. Any other type leaves agent null.
  			   if(rsrc instanceof String){ 
  			       agent = (Agent)RsrcMgr.instance().getResourceFromExtension((String)rsrc);
  			       if (log.isEnabled(XDEBUG))
  			           log.debug(XDEBUG,"ICDCallDataAdaptor - rsrc from CallDataEvent is "+rsrc);
  			   }
  			   else if(rsrc instanceof Agent){
  				   agent = (Agent) rsrc;
  			       if (log.isEnabled(XDEBUG))
  			           log.debug(XDEBUG,"ICDCallDataAdaptor - rsrc from CallDataEvent is Agent: "+agent.getID());
  			   }
  			   if(agent != null){
  				   if (log.isEnabled(XDEBUG))
  			           log.debug(XDEBUG,"ICDCallDataAdaptor - getting rmcmContact from "+callID);
  				   // The agent's contact associated with this call id is fetched twice: once to
  				   // test it for null and once to read its call contact.
  				   if(agent.getAssociatedContact(callID) != null){
  					   retContact = agent.getAssociatedContact(callID).getCallContact();
  				   }
  			   }
  		   }
       }
       // The result may still be null, and callers pass that null on to the post method, which
       // then skips posting.
       if (retContact == null)
           if (log.isEnabled(XDEBUG))
             log.debug(XDEBUG,"ICDCallDataAdaptor - cannot retrieve RmCmContact");
       return retContact;
   }
}
