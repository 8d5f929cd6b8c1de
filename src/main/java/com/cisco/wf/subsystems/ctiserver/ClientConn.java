/*
 * Reads messages from one client socket on a dedicated thread, records receive times, and forwards
 * each message paired with its socket to the server's inbound call-semantics queue. Malformed
 * input and open requests with unsupported versions get failure confirmations on the outbound
 * queue instead. An accepted open request fixes the ACMI version that later reads use. On an I/O
 * failure the thread pings the client's address for diagnostics and asks the connection manager to
 * close the connection; closing reports agents with valid sessions out of service to the RMCM
 * queue, then closes the socket.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIInputStream;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.ADOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;
import com.cisco.wfapi.subsystem.WFSubsystem;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.Vector;

class ClientConn
	extends SocketInfo
	implements Runnable, LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Set by CreateThread; run reads its name in log messages, so CreateThread must be called
	 * before run executes.
	 */
	private com.cisco.executor.Thread runner = null;
	private ClientConnMgr	connMgr = null;

	/**
	 * mgr receives closeClientConnection calls when reading fails and supplies the agent and
	 * session lookups for this socket.
	 */
	ClientConn(Socket s, ClientConnMgr mgr)
	{
		super(s);
		connMgr = mgr;
	}
	
	// creates the thread running this connection and returns it
	com.cisco.executor.Thread CreateThread(String thread_name )
	{
	    // The thread wraps this Runnable under the given name and is kept in runner for log
	    // messages; it is not started here.
	    runner = new com.cisco.executor.Thread(thread_name, thread_name, trace, this);
	    return runner;
	}	
  
	@Override
	public void run()
	{
	    // Stays null only if opening the stream fails, and in that case the method returns before
	    // the loop and the close below.
	    CRACTIInputStream	in = null;

	    // get client table reference//
	    ClientInfoTable clientInfo = CRACTIServer.instance().getClientInfoTable();
	 
	    // create the input stream from the ACMI Client Socket
	    // this should always succeed
	    try
	    {
	    	in = new CRACTIInputStream(socket.getInputStream(), trace);
	    }
	    catch (IOException e)
	    {    	
	    	trace.log( "SOCKET_IO_EXCEPTION", new Object[] {"ClientConnMgr: IOException getting input stream "
	    			+ " for socket: " + CRACTIServer.printSocket(socket) + " in client thread " 
	    			+ runner.getName(), e} );
	        // Without an input stream the connection cannot be served, so the socket's entry is
	        // cleared from the client table and the thread ends at once.
	        clientInfo.clearSocket(socket);
	        return;
	    }
	      
	    // Only the three I/O catch blocks set done; invalid or otherwise failing messages get a
	    // failure confirmation and reading continues.
	    boolean done = false;
	    while (!done)
	    {	    
	    	try
	    	{	    		
	    		// The read uses the ACMI version that processMsg stores when it accepts an open
	    		// request.
	    		CRACTIMessage msg = in.readMSG(this.getACMIVersion());
	    		//
	    		// process the inbound message..
	    		//
	    		processMsg(msg);
    		}
	    	catch (EOFException ef)
	    	{
   				// EOFException and SocketException are subclasses of IOException, so their
   				// handlers must come before the general IOException one or the code would not
   				// compile; EOF is logged only at XDEBUG, unlike the other two failures.
   				if (trace.isEnabled(XDEBUG))
					trace.log( "SOCKET_READ_EXCEPTION", new Object[] {String.format("ClientConnMgr: EOFException reading msg from input stream of socket : %s "
							+ " in client thread %s.", CRACTIServer.printSocket(socket), runner.getName()) , ef});    	
			
	        	// The ping only logs whether the peer host still answers; it does not change how
	        	// the connection is closed.
	        	pingClient (socket.getInetAddress().getHostAddress());
	        	connMgr.closeClientConnection(socket);
	        	done = true;
	    	}
	    	catch (SocketException se)
	    	{	    		
	    		trace.log( "SOCKET_READ_EXCEPTION", new Object[] {"ClientConnMgr: SocketException reading msg from input stream of socket : "
	    						+ CRACTIServer.printSocket(socket) + " in client thread " + runner.getName(), se} );
	    		
	    		// If SocketException has occurred, we need to delete entry in hashtable because socket is no longer active.
	        	pingClient (socket.getInetAddress().getHostAddress());
	        	connMgr.closeClientConnection(socket);
	
	        	done = true;
	    	}
	    	catch(IOException ioe)
	    	{
	    		trace.log( "SOCKET_IO_EXCEPTION", new Object[] {"ClientConnMgr: IOException reading msg from input stream of socket : "
						+ CRACTIServer.printSocket(socket) + " in client thread " + runner.getName(), ioe} );
	
	        	pingClient (socket.getInetAddress().getHostAddress());
	        	connMgr.closeClientConnection(socket);
	        	done = true;
	    	}
	    	catch(CRACTIInvalidMessageException e)
	    	{
	    		if( trace.isEnabled(DEBUG))
					trace.debug("ClientConnMgr: Inbound Message processorInvalid message exception : "+ e.getErrorCode(), e);
		
	    		// Echoes the exception's invoke id and error code back to this socket through the
	    		// outbound queue, then keeps reading.
	    		CTIFailureConfMsg	msg = new CTIFailureConfMsg
	    		(e.getInvokeID(), e.getErrorCode(), e.toString(), socket);
	    		MsgQ tmpQ = CRACTIServer.instance().getCSOutboundMsgQ();
	    		tmpQ.post(msg);

	    		if( trace.isEnabled(DEBUG))
	    			trace.debug("ClientConnMgr: posted failure conf to oubound Q. msg : "+msg.getDescription()+" for socket: "+
	    			CRACTIServer.printSocket(socket));
	    	}
	    	catch (Exception e)
	    	{
	    		trace.log( "SOCKET_READ_EXCEPTION", new Object[] {" ClientConnMgr: exception reading msg", e} );
		
	    		// With no request context available, the failure confirmation carries invoke id 0
	    		// and error code 0.
	    		CTIFailureConfMsg	msg = new CTIFailureConfMsg(0L, 0, socket);
	    		MsgQ tmpQ = CRACTIServer.instance().getCSOutboundMsgQ();
	    		tmpQ.post(msg);

	    		if( trace.isEnabled(DEBUG))
	    			trace.debug("ClientConnMgr: posted failure conf to oubound Q. msg : "+msg.getDescription()+" for socket: "+
	    			CRACTIServer.printSocket(socket));
	    	}
		}
		
		try
		{
			// Reached only after an I/O failure, by which point the manager has already been asked
			// to close the connection.
			in.close();
		}
		catch(IOException e)
		{
			trace.log( "SOCKET_IO_EXCEPTION", new Object[] {"ClientConnMgr: IOException closing input stream in thread : " + this+ " ", e} );
		}
			
			
		if ( trace.isEnabled( DEBUG ) )
			trace.debug("returning from thread : " + runner.getName());
	}

	/*
	 * Not synchronized since the socket is dedicated to this instance
	 */
	private void processMsg(CRACTIMessage msg)
	{
		// Checking XDEBUG first avoids building the paramString text for every message when
		// tracing is off.
		if ( trace.isEnabled(XDEBUG) )
		{
			trace.debug(LogLevels.XDEBUG, "ClientConnMgr: Processing msg on socket:" + CRACTIServer.printSocket(socket) +
				" Msg is {" + msg.paramString() + " }");
		}

		Date d = new Date();
		// Stamps the arrival time in milliseconds before any validation, so even a rejected open
		// request counts as activity on this connection.
		setTimeLastMsgRcvd(d.getTime());

		MsgQ tmp = CRACTIServer.instance().getCSInboundMsgQ();
		// The message is paired with its source socket before the open-request check but is posted
		// only if that check passes.
		InboundMsg tmpMsg = new InboundMsg(msg, socket);
		
		if( msg instanceof CRACTIOpenReq )
		{
			CRACTIOpenReq ctiOpenReqMsg = (CRACTIOpenReq)msg;
    		//
    		// check the version number (must be between 10 and 18); otherwise,
    		// reject the connection by posting a failure conf to the outbound Q;
    		// otherwise, set the client version
    		//
    	    if ( (ctiOpenReqMsg.versionNumber < 10) || (ctiOpenReqMsg.versionNumber > 18) )
    		{
    			// For example, a versionNumber of 9 or 19 lies outside 10..18 and yields the text
    			// "Unsupported ACMI version9", with no space before the number.
    			String errorStr = "Unsupported ACMI version" + String.valueOf(ctiOpenReqMsg.versionNumber);
    			CTIFailureConfMsg	failureMsg = new CTIFailureConfMsg
    				(ctiOpenReqMsg.invokeId, 0, errorStr, socket);
    			MsgQ tmpQ = CRACTIServer.instance().getCSOutboundMsgQ();
    			tmpQ.post(failureMsg);

    			if ( trace.isEnabled( DEBUG ) )
    			{
    				trace.debug( "Unsupported ACMI version" + String.valueOf(ctiOpenReqMsg.versionNumber));
    			}
    			// Returning here skips both setACMIVersion and the inbound post, so a rejected
    			// open request never reaches the inbound processor and the read version stays
    			// unchanged.
    			return;
    		}
    		else
    		{
    			// Versions 10 through 18 are stored here, and run passes the stored value to
    			// readMSG for every later message on this socket.
    			setACMIVersion(ctiOpenReqMsg.versionNumber);
    		}
		}

		tmp.post(tmpMsg);		
	}

	/**
	 * Every lookup here takes this socket as its key, so the lookups run before the socket is
	 * closed at the end; reasonCode is passed unchanged into each ADOutOfServiceMsg.
	 */
	void closeClientConnection(int reasonCode) 
	{
		Vector agentList = connMgr.getAgentInfoFromSocket(socket);
		
		// Post-route registrations made over this socket are cleared even when no agents are
		// attached to it.
		PostRouteMgr.instance().clearRouteRegisterTableBySocket(socket);

		/* get the agentID since we need to send a ADOutOfSvc message to RMCM Subsystem*/
		if( agentList != null )
		{
			for(int i=0; i< agentList.size();i++)
			{
				AgentInfo agentInfo = (AgentInfo)agentList.get(i);	
				
				String agentDN = agentInfo.getAgentDN();
				String agentID = agentInfo.getAgentID();
		
				// An entry with neither an id nor a DN has no agent to report, so it is skipped
				// without logging.
				if( agentID == null && agentDN == null)
				{
					/*Agent is not logged in yet or agent is checking for agent state.. */
					continue;
				}

				trace.log("CLIENT_SOCKET_CLOSED",
					new Object[] {"ClientConnMgr before closing Socket:" + 
					"socket is "+CRACTIServer.printSocket(socket) +  " for agentID:"+ agentID});
									
				/* 	Only send ADOutOfService if the socket has a valid session. */
				SocketInfo si = connMgr.getSocketInfo(socket);
				// Agents on a socket that has no SocketInfo or no valid session get only the log
				// line above and no out-of-service message.
				if( si != null )
				{
					if( si.getSessionValid() == true)
					{
						/*	Dont send the ADOutOfServiceMssg if alternate Finesse socket is set and
						 *  doesnt match this socket (happens in case of Finesse Failover case)
						 */
						Socket alternateSocket = agentInfo.getAlternateFinesseSocket();
						// Example: an agent on socket A with alternate Finesse socket B; closing A
						// posts nothing, while closing B, or closing A with no alternate set,
						// posts the message.
						if(alternateSocket != null && !socket.equals(alternateSocket))
						{
							trace.log("CLIENT_SOCKET_CLOSED",new Object[] {"ClientConnMgr NOT posting ADOutOfServiceMsg for agentID:"+
								agentID + ", agentDN: " +agentDN+ " since alternateFinesseSocket is set. alternateFinesseSocket: "+alternateSocket});						
						}
						else
						{
							trace.log("CLIENT_SOCKET_CLOSED",
									new Object[] {"ClientConnMgr  posting ADOutOfServiceMsg for agentID:"+ agentID + ", agentDN: " +agentDN});
							ADOutOfServiceMsg msg = new ADOutOfServiceMsg(agentID, agentDN, reasonCode);
							CRACTIServer.instance().getRMMsgQ().post(msg);
						}
					}
				}	
			}
		}

		try 
		{	
			// The socket is closed only after all out-of-service messages are queued; an
			// IOException from close is ignored.
			socket.close();
		}
		catch (IOException e) 
		{	
		}
	}
	/**
	 * Skips the ping when the remote address equals this host's address; if getLocalHost fails,
	 * localAddr stays null, equals returns false and the ping still runs.
	 */
	public synchronized void pingClient (Socket s)
	{
		InetAddress inetAddr  = s.getInetAddress();
		String ipAddr         = inetAddr.getHostAddress();
		InetAddress localAddr = null;		
		try
		{
			localAddr = InetAddress.getLocalHost();
		}
		catch(Exception e)
		{
			if ( trace.isEnabled( LogLevels.DEBUG ) )
				trace.debug("Unable to get local host. Remote host is " + ipAddr);
		}
		
		if (inetAddr.equals(localAddr))
		{
			// Ping only if the address does NOT match the engines 
			// address.		
			
			if ( trace.isEnabled( LogLevels.DEBUG ) )
				trace.debug("Ping not executed because ip address is the local host: " + ipAddr );
		}
		else
		{
			pingClient(ipAddr);	    			
		}	
	}
	
	/**
	 * Synchronized on this connection, so a ping that waits up to the 3000 ms reachability timeout
	 * blocks other pings on the same instance.
	 */
	public synchronized void pingClient (String ipAddr)
	{
		// Do not ping while the RmCm Subsystem is in state 4 or 5.
		int subState = SubsystemRmCm.instance().getState();
		
		// RmCm states 4 and 5 suppress the ping entirely; the state is logged by name only at
		// XDEBUG.
		if (subState == 4 || subState == 5)
		{
			if ( trace.isEnabled( XDEBUG ) )
				trace.debug("Ping not executed because RmCm Subsystem state is: " + WFSubsystem.STATE.toString(subState) );
			return;
		}

		try 
		{
			// Lookup a host name for ipaddr address..
			InetAddress hostAddr = InetAddress.getByName(ipAddr);
			
			//	Ping host to see if it is reachable
			boolean isHostReachable = hostAddr.isReachable (3000);			
			// The reachability result is only logged, and only at XDEBUG; lookup or probe failures
			// go to the stack-trace helper, which logs at DEBUG.
			if ( trace.isEnabled( LogLevels.XDEBUG ) )
				trace.log("CLIENT_PING_INFO", new Object[] {"ClientConnectionHandler: " + hostAddr.getHostAddress() + " is " + (isHostReachable?"reachable":"not reachable")});	
		}		
		catch(Exception ie)
		{
			CRACTIServer.printStackTrace(ie);
		}	
	}	
}
