package com.cisco.wf.subsystems.jtapi;
import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import java.util.ArrayList;

import javax.telephony.Address;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures
{
    /**
     * Static, so one log is shared by the ports of every group.
     */
    protected static Log jtapiLog;

    /**
     * Static, so every port of every group queues its work on this one executor.
     */
    protected static PooledExecutor executor;

    public class Port extends JTAPICallControlChannel implements Listenable
    {
        /**
         * Compared with address names to pick out the events that belong to this port.
         */
        private final String snum;

        InCallObserverImpl inCallObs = null;

        CallImpl call = null;

        private boolean transferStart = false;

        /**
         * When true, a repeated CallCtlConnOfferedEv is accepted again instead of ignored. The
         * retry clears it.
         */
        private boolean acceptFailed = false;              
        
        /**
         * ConnCreatedEv events whose trimmed call ID equals this value are ignored.
         */
        private String consultCallMediaID = null;     

        // Transfer events received while no InCallObserver was set
        private ArrayList notProcessedEventList = new ArrayList<>();

        /**
         * Listens for call events on the port's address. It handles connection creation inline and
         * passes offers and transfers to the executor.
         */
        private class AddressCallObserver implements CallControlCallObserver,CiscoTerminalObserver, CiscoSynchronousObserver
        {
            public void callChangedEvent(CallEv[] eventList)
            {

                for (int i = 0; i < eventList.length; i++)
                {
                    // ConnCreatedEv
                    if (eventList[i].getID() == 106)
                    {
                        // Posted only when the CallImpl is waiting for this event, so unsolicited
                        // ConnCreatedEv events never reach the message queue.
                        if (call != null && call.isWaitingForConnCreated())
                        {                            
                            jtapiLog.debug(LogLevels.DEBUG, "Posting ConnCreatedEv received for CTI Port " + snum + " to the msgQ");
                            inCallObs.getMsgQ().post(new CallMessageConnCreated(call));
                        }
                        
                        
                        ConnEv connEv = (ConnEv) eventList[i];
                        CiscoConnection conn = (CiscoConnection) connEv.getConnection();
                        Address addr = conn.getAddress();
                        CiscoCall ciscoCall = (CiscoCall) conn.getCall();
                        // Reads the field once, so the null check, the arrival type and the
                        // setters below all act on the same CallImpl even if the field is
                        // reassigned.
                        CallImpl callcontact = call;                        
                       
                        if(callcontact == null)
                        {
                        	jtapiLog.debug(LogLevels.DEBUG, "AddressCallObserver:ConnCreatedEv: call contact is null");
                        	// Each return in this branch leaves callChangedEvent entirely, so
                        	// later events in the same batch and the summary log at the end are
                        	// not handled.
                        	return;
                        }
                        int aType = callcontact.getArrivalType();
                                               
                        // outbound arrival type
                        if( aType == 8 )
                        {
                            jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedEv: Outbound call");

                            if (! snum.equals(addr.getName()))
                            {
                                jtapiLog.debug(LogLevels.XDEBUG,"AddressCallObserver:ConnCreatedEv: returning since this ConnCreated event is for the remote endpoint");                              
                                jtapiLog.debug(LogLevels.XDEBUG, "snum = " + snum + ", addr.getName = " + addr.getName());
                                return;
                            }
                            
                        }
                      
                        String cid =   ciscoCall.getCallID().toString().trim();                        
                                              
                        //if this conn created is for the consult call - ignore it
                        if(consultCallMediaID != null && consultCallMediaID.compareTo(cid) == 0)
                        {                             
                        	jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedE\t returning since this ConnCreated event is for a consult call");
                            return;
                        }

                        
                            
                        String protocolCallRef = null;   
                        // If the address has no terminals, protocolCallRef stays null and null is
                        // stored below. Only the first terminal is used.
                        Terminal[] terminals = addr.getTerminals();
                        if (terminals != null)
                        {
                            jtapiLog.debug(LogLevels.XDEBUG, "AddressCallObserver:ConnCreatedEv: Just before GetCallConnUniqueID");
                            protocolCallRef = TAPIPortGroup.this.getCallConnUniqueID(conn, terminals[0]);
                        }
                        
                        jtapiLog.debug().append("AddressCallObserver:ConnCreatedEv: Protocol Call Ref = ").append(protocolCallRef).flush();

                        // Outbound calls store the reference as the destination side. All other
                        // arrival types store it as the originating side.
                        if( aType == 8 )            
                        {            	
                            callcontact.setDestProtocolCallRef(protocolCallRef);
                            jtapiLog.debug("Set the DestProtocolCallRef to " + protocolCallRef);
                        }
                        else
                        {
                        	callcontact.setOrigProtocolCallRef(protocolCallRef);
                            jtapiLog.debug("Set the OrigProtocolCallRef to " + protocolCallRef);
                        }
                    }
                    // TermConnCreatedEv
                    else if (eventList[i].getID() == 116)
                    {
                        // As with ConnCreatedEv, the event is posted only while the CallImpl is
                        // waiting for it.
                        if (call != null && call.isWaitingForTermConnCreated())
                        {
                            jtapiLog.debug(LogLevels.DEBUG, "Posting TermConnCreatedEv received for CTI Port " + snum + " to the msgQ");
                            inCallObs.getMsgQ().post(new CallMessageTermConnCreated(call));
                        }
                    }
                    // CallCtlConnOfferedEv
                    else if (eventList[i].getID() == 211)
                    {
                        CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                        // Only offers to this port's own address are handled. Offers seen for
                        // other parties of the call are ignored.
                        if (snum.equals(conn.getAddress().getName()))
                        {
                            // Timing is measured only when XDEBUG5 is enabled and a redirect time
                            // was recorded. For example, a current time of 5000 ms and an
                            // afterRedirectTimer of 4200 give 800 ms.
                            if (jtapiLog.isEnabled(XDEBUG5) && call!=null && call.afterRedirectTimer !=0)
                                call.connOfferedTime = System.currentTimeMillis()-call.afterRedirectTimer;
                                                        
                            final CallControlConnection connection = conn;
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            try
                            {
                                // Handling runs through the shared executor instead of the JTAPI
                                // observer thread. execute can throw InterruptedException, which
                                // is caught below.
                                executor.execute("CALL_CONN_OFFERED:" + snum, new Runnable(){
                                    public void run()
                                    {
                                        // Locks the Port so that this handling never overlaps the
                                        // transfer start and end runnables, which take the same
                                        // lock.
                                        synchronized(Port.this)
                                        {
                                        	String origCallId;
                                			if (call != null){
                                				origCallId = String.valueOf(call.getId());
                                			}
                                			else{
                                				origCallId = "?";
                                			}
                                            // This local CiscoCall shadows the Port field for the
                                            // rest of the block, so "call" here is the JTAPI call
                                            // and "Port.this.call" is the CallImpl.
                                            CiscoCall call = (CiscoCall) connection.getCall();
                                            CiscoCallID callID = call.getCallID();
                                            Address trpAddr = call.getLastRedirectedAddress();
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append("CallID: ").append(origCallId).
                                                append(", MediaID: ").append(callID).
                                                append(" CallCtlConnOfferedEv received for CTI Port: ").
                                                append(connection.getAddress().getName()).
                                                append(", lastRedirectedAddress: ").
                                                append(trpAddr != null ? trpAddr.getName() : null).
                                                flush();
                                                                                                
                                            // A redirected offer that arrives with no CallImpl for
                                            // this port is turned away.
                                            if( (Port.this.call == null) && (trpAddr != null) )
                        					{	
                            					jtapiLog.log("ACTIVE_CALL_REJECTED", new Object[] {origCallId, callID, snum});
                            					reject(call, connection);
                            				
                            					return ;
                        					}
                        					 
                        					// Without a last redirected address there is no route
                        					// name to look up, so the offer cannot be routed.
                        					if(trpAddr == null)
                        					{                            					
                            					jtapiLog.log("NULL_LAST_REDIRECTED_ADDR", new Object[] {origCallId, callID, snum});
                            					reject(call, connection);
                            				    
                            					return ;
                        					}
                        					
                        					// ignore a repeated ConnOfferedEv once the call has been accepted,
                        					// unless the accept on the earlier one failed
                        					 if(Port.this.call !=null && Port.this.call.isConnOfferedAlready() && acceptFailed == false)
                        					 {
                        					 	 if(jtapiLog.isEnabled(DEBUG))
                                                 	jtapiLog.debug().append("CallID: ").append(origCallId).
                                                 	append(", MediaID: ").append(callID).
                                                 	append(" ignoring CallCtlConnOfferedEv, since it has been accepted").
                                                	append((inCallObs != null && inCallObs.ciscoConsultCall != null) ?
                                                            " on "+inCallObs.ciscoConsultCall.getCallID() : "").
                                                 	flush();   
                        					 	return;                    					
                        					 }
                        					 
                            				
                            				String routeAddr = trpAddr.getName();
                                            Route route = TAPIPortGroup.this.getRoute(routeAddr);
                            				
                            				// This is the retry path. The flag is cleared so that
                            				// only a new failure allows another retry, and the
                            				// route stored on the call replaces the one just
                            				// looked up.
                            				if(Port.this.call !=null && Port.this.call.isConnOfferedAlready() && acceptFailed == true)
                            				{
                            					if(jtapiLog.isEnabled(DEBUG))
                                                 	jtapiLog.debug().append("CallID: ").append(origCallId).
                                                 	append(", MediaID: ").append(callID).
                                                 	append(" received second CallCtlConnOfferedEv, not ignoring it as accept on the first CallCtlConnOfferedEv had failed.").
                                                 	flush(); 

                            					acceptFailed = false;
                            					route = Port.this.call.route;
                            				}
                                            
                                            if (route == null)
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" AddressCallObserver, Rejecting call, ").
                                                    append("CTI Route Point: ").append(routeAddr).
                                                    append(" does not exists in route table").
                                                    flush();
                                                reject(call, connection);
                                                
                                                // Port.this.call is non-null here, because both
                                                // null-related cases returned above inside the same
                                                // lock on Port.
                                                Port.this.call.rejected(12);
                                                return;
                                            }

                                            // The route must list this port as active before it
                                            // can be given the call.
                                            if (!route.isActiveFor(Port.this))
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" Rejecting call for CTI Route Point: ").append(routeAddr).
                                                    append(" CTI Port: ").append(snum).
                                                    append(" is not on active list").
                                                    flush();                                                
                                                reject(call, connection);

                                                Port.this.call.rejected(12);
                                                return;
                                            }

                                            // The route may refuse the port even when the port is
                                            // active.
                                            if (!route.acceptsFor(Port.this))
                                            {
                                                if(jtapiLog.isEnabled(DEBUG))
                                                    jtapiLog.debug().append("CallID: ").append(origCallId).
                                                    append(", MediaID: ").append(callID).
                                                    append(" Rejecting call for CTI Route Point: ").append(routeAddr).
                                                    append(" as requested by route").
                                                    flush();
                                                // Only this rejection releases the route for the
                                                // port. The other rejections happen before the route
                                                // has accepted this port.
                                                route.release(Port.this);                                                
                                                reject(call, connection);
                                                
                                                Port.this.call.rejected(21);
                                                return;
                                            }
                                            
                                            // Marked before accepting, so a repeated
                                            // CallCtlConnOfferedEv is dropped by the check above
                                            // unless acceptFailed is true at that moment.
                                            Port.this.call.setConnOfferedAlready(true);
                                            
                                            int retVal = accept(call, connection, route, callEv);

                                            // Cleared whatever accept returned. A return value of
                                            // -1 is only reflected in the log line below.
                                            transferStart = false;
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append("CallID: ").append(origCallId).
                                                append(", MediaID: ").append(callID).
                                                append(" Accepting call for CTI Route Point: ").append(routeAddr).
                                                append(" on CTI Port: ").append(snum).
                                                append((retVal == -1) ? " failed" : "").
                                                append(", ciscoCause=").append(callEv.getCiscoCause()).
                                                flush();
                                        }
                                    }

					                                              
                                });
                            }
                            catch (InterruptedException e)
                            {
                            	// The offer is only logged when queuing is interrupted. No accept
                            	// or reject is attempted.
                            	String origCallId;
                            	if (call != null){
                            		origCallId = String.valueOf(call.getId());
                        		}
                        		else{
                        			origCallId = "?, conn="+conn.toString();
                        		}
                                jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN OFFERED", e});
                            }
                        }
                    }
                    // CiscoTransferStartEv
                    else if (eventList[i].getID() == 1073754118)
                    {
                        try
                        {
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            
                            // Set right away on the observer thread, before the queued runnable
                            // runs. The flag is cleared again only after an accept in the
                            // CallCtlConnOfferedEv handling.
                            transferStart = true;
                                                                               
                            executor.execute("CALL_TRANSFER_START:" + snum, new Runnable(){
                                public void run()
                                {
                                    synchronized(Port.this)
                                    {
                                        if(inCallObs != null) {
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append(inCallObs.getIDs()).
                                                append(", got CiscoTransferStartEv event on the AddressCallObserver, posting it to InCallObserver.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                flush();
                                            inCallObs.processCiscoCallEv(callEv);
                                        }
                                        else {
                                            // With no InCallObserver the event is kept in
                                            // notProcessedEventList instead of being dropped.
                                            notProcessedEventList.add(callEv);
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().
                                          		  append("CallID:?"+" MediaId:"+
                                          		  		((CiscoCall)callEv.getCall()).getCallID()).
                                                append(", got CiscoTransferStartEv event on the AddressCallObserver, ").
                                                append("InCallObserver is null.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                append(", notProcessedEventList = "+notProcessedEventList).
                                                flush();
                                        }
                                    }
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                        	String origCallId;
                        	if (call != null){
                        		origCallId = String.valueOf(call.getId());
                    		}
                    		else{
                        		CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                    			origCallId = "?, conn="+conn.toString();
                    		}
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN TRANSFER START", e});
                        }
                    }
                    // CiscoTransferEndEv
                    else if (eventList[i].getID() == 1073754117)
                    {
                        try
                        {
                            final CiscoCallEv callEv = (CiscoCallEv)eventList[i];
                            // Same handling as the transfer start, except that transferStart is
                            // left unchanged.
                            executor.execute("CALL_TRANSFER_END:" + snum, new Runnable(){
                                public void run()
                                {
                                    synchronized(Port.this)
                                    {
                                        if(inCallObs != null) {
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().append(inCallObs.getIDs()).
                                                append(", got CiscoTransferEndEv event on the AddressCallObserver, posting it to InCallObserver.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                flush();
                                            inCallObs.processCiscoCallEv(callEv);
                                        }
                                        else {
                                            notProcessedEventList.add(callEv);
                                            if(jtapiLog.isEnabled(DEBUG))
                                                jtapiLog.debug().
                                          		  append("CallID:?"+" MediaId:"+
                                          		  	((CiscoCall)callEv.getCall()).getCallID()).
                                                append(", got CiscoTransferEndEv event on the AddressCallObserver, ").
                                                append("InCallObserver is null.").
                                                append(" Port.this.transferStart = "+transferStart).
                                                append(", notProcessedEventList = "+notProcessedEventList).
                                                flush();
                                        }
                                    }
                                }
                            });
                        }
                        catch (InterruptedException e)
                        {
                        	String origCallId;
                        	if (call != null){
                        		origCallId = String.valueOf(call.getId());
                    		}
                    		else{
                        		CallControlConnection conn = (CallControlConnection) ((ConnEv) eventList[i]).getConnection();
                    			origCallId = "?, conn="+conn.toString();
                    		}
                            jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {origCallId, "CONN TRANSFER END", e});
                        }
                    }
                }

                // The batch summary is built on the executor and only when DEBUG is enabled. It is
                // skipped whenever a branch above has returned.
                if (jtapiLog.isEnabled(DEBUG))
                {
                    final CallEv[] evList = eventList;
                    try
                    {
                        executor.execute("CALL_EVENT_LOG:" + snum, new Runnable(){
                            public void run()
                            {
                                StringBuffer buff = new StringBuffer(100);
                                if(inCallObs != null)
                                    buff.append(inCallObs.getIDs());
                                buff.append(" Got ");
                                for (int i = 0; i < evList.length; i++)
                                    buff.append(evList[i] + ", ");
                                buff.append(" events on the AddressCallObserver.");
                                jtapiLog.debug().append(buff.toString()).flush();
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                        jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {"CONN EVENT LOG", e});
                    }
                }
            }


            /**
             * Rejects the offered connection and swallows any failure, so callers continue as if
             * the reject succeeded. The CiscoCall is used only for its media ID in the log text.
             */
            private void reject(CiscoCall call, CallControlConnection connection)
            {
            	String origCallId;
        		// Reads the field once, so the null check and the getId call see the same object.
        		CallImpl c = Port.this.call;
    			if (c != null){
    				origCallId = String.valueOf(c.getId());
    			}
    			else{
    				origCallId = "?";
    			}
                String concatId = "CallID:" + origCallId +                                        
                                        " MediaId:" + call.getCallID();
                try
                {
                    connection.reject();
                }
                catch(InvalidStateException e)
                {
                    // The state is read after the failure, so a reject that came too late because
                    // the call had already ended is not logged.
                    int connectionState = connection.getState();
                    
                    // not logged when the connection is already disconnected (89) or failed (52)
                    if ((connectionState != 89) && (connectionState != 52))
                    {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {concatId, "REJECT", Integer.valueOf(connectionState), TAPIPortGroup.getCCNExceptionDetails(e), e});
                    }
                }
                catch (Exception e)
                {
                    int connectionState = connection.getState();
                    
                    if ((connectionState != 89) && (connectionState != 52))
                    {
                        jtapiLog.log("CALL_CONTROL_EXCEPTION", new Object[] {concatId, "REJECT", TAPIPortGroup.getCCNExceptionDetails(e), e});
                    }
                }
            }

        }


    }
}
