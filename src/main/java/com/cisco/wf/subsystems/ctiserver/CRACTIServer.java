package com.cisco.wf.subsystems.ctiserver;

import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.autoConfig.CTIConfigDataProcessor;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.BufferedWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;

/**
 * Contains the top level algorithms of the ACMI Server. The algorithms are designed with a
 * multithreaded, communication queue approach. Threads are started for each of the client
 * connections. The client threads put incoming messages on the <b>inboundCSMsgQ</b>. A
 * thread created when the ACMI Server was initialized processes messages from the inbound queue.
 * Another thread created at initialization processes messages from the <b>outboundCSMsgQ</b>
 * and delivers them to the client connections.
 */
public class CRACTIServer
	implements LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
	/** defines the size of the server pool thread */
	private final static int SERVERPOOL_SIZE = 2;
	
	/**
	 * Assigned once, by the first constructor run. Later constructions change neither this nor
	 * trace.
	 */
	private static CRACTIServer	instance = null;	// singleton instance	
	
	private static String	SUB_FACILITY_NAME = "ICD_CTI";

	private int port = 0;	// port on which ACMI Server listens

	/**
	 * Both stay 0 until init() reads them from the RMCM subsystem configuration.
	 */
	private long hbInterval = 0;
	private long watchdogInterval = 0;

	// message queue for posting messages to the RMCM subsystem
	private static MsgQ rmMsgQ = null;
	// RMCM message queue
	private static MsgQ cmMsgQ = null;

	// inbound call semantics queue - receives inbound messages from the ACMI Client
	// for processing
	private static MsgQ inboundCSMsgQ = null;
	
	// outbound call semantics queue - receives messages aimed at the ACMI Client 
	// for processing and delivery to the ACMI Client
	private static MsgQ outboundCSMsgQ = null;

	// thread for processing the message classes coming from the ACMI Client
	private static com.cisco.executor.Thread inboundMsgProcessingThread = null;

	// thread for processing the message classes aimed at the ACMI Client
	private static com.cisco.executor.Thread outboundMsgProcessingThread = null;

	/**
	 * Created in init() and set to null by destroy(). checkData() and offline() dereference it
	 * directly, so they need init() to have run and destroy() not yet.
	 */
	private static ClientConnMgr clientConnectionMgr = null;

	private static CRACTIEventHandler ctiEventHandler = null;
	
	
	private static Log trace = null;

	private boolean engineActiveStatus = false;
	
	private PooledExecutor serverPoolExecutor = null;

	// constructor is private. initialization steps executed in init()
	private CRACTIServer()
	{
		if ( instance == null )
		{
			instance = this;
			trace = Log.getLog(SUB_FACILITY_NAME);
		}
	}

	/** our singleton accessor */
	public static CRACTIServer instance()
	{
		// Lazily creates the singleton. trace is set by the constructor, so static helpers that
		// log need this to have run once.
		if ( instance == null )
		{
			instance = new CRACTIServer();
		}
		return instance;
	}

	public Log getTraceObject()
	{
		return trace;
	}
	
	
	private void readPort()
	{
		// read the configuration parameter for TCPPort
		port = SubsystemRmCm.instance().getTCPPort();
	}
	
	private void readHeartbeatInterval()
	{
		// read the configuration parameter for HeartbeatInterval
		hbInterval = SubsystemRmCm.instance().getHeartBeatInterval();
	}
	
	public long getHeartbeatInterval()
	{
		return hbInterval;
	}
	
	public long getWatchdogInterval()
	{
		return watchdogInterval;
	}
	
	private void readWatchdogInterval()
	{
		// read the configuration parameter for WatchDogInterval
		watchdogInterval = SubsystemRmCm.instance().getWatchdogInterval();
	}
	
	public MsgQ getRMMsgQ()
	{
		return( rmMsgQ );
	}
	
	public void setRMMsgQ( MsgQ msgq)
	{
		rmMsgQ = msgq;
	}
	
	public MsgQ getCMMsgQ()
	{
		return( cmMsgQ );
	}
	
	public void setCMMsgQ( MsgQ msgq)
	{
		cmMsgQ = msgq;
	}

	/**
	 * Same object as getConnMgr(), returned through its ClientInfoTable view.
	 */
	public ClientInfoTable getClientInfoTable()
	{
		return clientConnectionMgr;
	}
	
	public ClientConnMgr getConnMgr()
	{
		return clientConnectionMgr;
	}
	
	// outbound call semantics queue
	public MsgQ getCSOutboundMsgQ()
	{
		return outboundCSMsgQ;
	}
	
	public void setCSOutboundMsgQ( MsgQ msgq)
	{
		outboundCSMsgQ = msgq;
	}
	
	public MsgQ getCSInboundMsgQ()
	{
		return inboundCSMsgQ;
	}
	
	
	/**
	 * A null queue, before init() or after destroy(), is reported with sizes of 0.
	 */
	@Override
	public void checkData(PrintWriter writer)
	{
		if( null != inboundCSMsgQ )
		{
			writer.println("Last size of CTIServer.inboundCSMsgQ: " + inboundCSMsgQ.getLastSize());
	        writer.println("Max size of CTIServer.inboundCSMsgQ: " + inboundCSMsgQ.getMaxSize());
		}
		else
		{
			writer.println("Last size of CTIServer.inboundCSMsgQ: " + 0);
	        writer.println("Max size of CTIServer.inboundCSMsgQ: " + 0);
		}
		
		if( null != outboundCSMsgQ )
		{	
			writer.println("Last size of CTIServer.outboundCSMsgQ: " + outboundCSMsgQ.getLastSize());
	        writer.println("Max size of CTIServer.outboundCSMsgQ: " + outboundCSMsgQ.getMaxSize());
		}
		else
		{
			writer.println("Last size of CTIServer.outboundCSMsgQ: " + 0);
	        writer.println("Max size of CTIServer.outboundCSMsgQ:  "+ 0);			
		}
				
		if( null != clientConnectionMgr )
			clientConnectionMgr.checkData(writer);

	}

	/**
	 * Order matters. The port is read before startMgr() uses it, and both queues and their
	 * processor threads exist before clients can connect and post. Any failure is logged and
	 * rethrown as WFSubsystemException, and the later steps are not done.
	 */
	public final synchronized void init() throws WFSubsystemException
	{
		try
		{	
			readPort();
			readHeartbeatInterval();
			readWatchdogInterval();
			
			// initialize the call semantics queues
			inboundCSMsgQ = new MsgQ();
			outboundCSMsgQ = new MsgQ();

			// Two pool threads: one each for the inbound and outbound processors submitted below.
			serverPoolExecutor = new PooledExecutor( "SERVER", trace, SERVERPOOL_SIZE );
			// initialize the client connection manager
			clientConnectionMgr = new ClientConnMgr();


			// initialize the systems inbound message processing thread
			inboundMsgProcessingThread =
					new com.cisco.executor.Thread("CTIInboundProcessor", "CTIInboundProcessor", trace, new CSInboundMsgProcessor());
			serverPoolExecutor.execute("InboundMsgQ", inboundMsgProcessingThread);
			
			if (trace.isEnabled(DEBUG))
				trace.debug( "CTI SERVER: CSInboundMsgProcessor INITIALIZED");

			// initialize the systems outbound message processing thread
			outboundMsgProcessingThread =
				new com.cisco.executor.Thread("CTIOutboundProcessor", "CTIOutboundProcessor", trace, new CSOutboundMsgProcessor());
			serverPoolExecutor.execute("outboundMsgQ", outboundMsgProcessingThread);

			if ( trace.isEnabled( DEBUG ) )
				trace.debug( "CTI SERVER: CSOutboundMsgProcessor INITIALIZED" );

			//start the client connection manager..
			clientConnectionMgr.startMgr(port);

			if ( trace.isEnabled( DEBUG ) )
				trace.debug( "CTI SERVER: client connection manager INITIALIZED" );

			// instantiate and initialize the CTI event handler
			ctiEventHandler = new CRACTIEventHandler();
			ctiEventHandler.init();

			if ( trace.isEnabled( DEBUG ) )
				trace.debug( "CTI SERVER: CRACTIEventHandler INITIALIZED" );
			trace.log("CTI_SERVER_INITIALIZED");
		}
		catch(Exception e)
		{
			trace.log( "CTI_SERVER_INIT_FAILED", new Object[] {"CTI SERVER NOT INITIALIZED", e} );
			throw new WFSubsystemException("cannot start CTI Server", e);
		}
	}

	public synchronized void online()
	{
		if ( trace.isEnabled( DEBUG ) )
			trace.debug( "CTI SERVER going online" );
		CTIConfigDataProcessor.instance().online();
		engineActiveStatus = true;
	}
	
	public synchronized void offline()
	{
		if(trace.isEnabled(DEBUG))
			trace.debug("CTI SERVER going offline");
		// clear the client hash table, closing connections because the engine is going offline
		clientConnectionMgr.clear(32764);
		engineActiveStatus = false;
		CTIConfigDataProcessor.instance().offline();
	}

	/**
	 * Shutdown order: stop accepting clients, stop the event handler, then interrupt the processor
	 * threads and drop the queues. Unlike init(), online() and offline(), this is not
	 * synchronized.
	 */
	public final void destroy()
	{	
		//stop the client connection manager..
		clientConnectionMgr.stopMgr();

		if (trace.isEnabled(DEBUG))
		{
			trace.debug("CTIServer: destroy: client connectionManager stopped");
		}

		ctiEventHandler.stop();
		
		if( trace.isEnabled(DEBUG))
		{
			trace.debug("CTIServer: destroy: event handler stopped");
		}


		serverPoolExecutor.shutdownNow();
		
		if( !serverPoolExecutor.isTerminatedAfterShutdown() )
		{
			try
			{
				// Waits at most 5000 ms. A timeout or an interrupt is only logged, and shutdown
				// continues.
				serverPoolExecutor.awaitTerminationAfterShutdown(5000L);
			}
			catch(Exception e)
			{
				trace.debug( ERROR, "CTI SERVER: couldn't gracefully stop both in/outbound msg threads" );
			}
		}

		if (trace.isEnabled(DEBUG))
		{
			trace.debug("CTI SERVER: CSInboundMessage processor interrupted");
			trace.debug("CTI SERVER: CSOutboundMessage processor interrupted");
		}

		// Nulled only after the processor threads are stopped. From here checkData() reports
		// zeros.
		inboundCSMsgQ = null;
		outboundCSMsgQ = null;
		
		
		// Logged before the manager reference is dropped below.
		if (trace.isEnabled(DEBUG))
			trace.debug("CTI SERVER: Client Information : " + clientConnectionMgr.toString());
			
		clientConnectionMgr = null;

		trace.log("CTI_SERVER_STOPPED");
		CTIConfigDataProcessor.instance().destroy();
	}
	
	/**
	 * True only between online() and offline().
	 */
	public boolean getEngineActiveStatus()
	{
		return engineActiveStatus;
	}

	/**
	 * prints a socket in appropriate format.
	 */
	public static String printSocket(Socket s)
	{
		// check for socket existence just in case..
		if ( s == null )
			return "Socket: null";
		
		// otherwise, define a string build and append the appropriate parameters
		StringBuilder	socketStringBuilder = new StringBuilder("Socket[addr=");
		// A null socket gives "Socket: null". Otherwise the result looks like Socket[addr=<host
		// address>,port=<remote port>,localport=<local port>], using the literal address with no
		// name lookup.
		socketStringBuilder.append( s.getInetAddress().getHostAddress());
		socketStringBuilder.append(",port=").append(s.getPort());
		socketStringBuilder.append(",localport=").append(s.getLocalPort());
		socketStringBuilder.append("]");

		return socketStringBuilder.toString();
	}
	
	public static void printStackTrace(Exception t)
	{
		// The trace text is always built; only the log call depends on DEBUG. trace must already
		// exist, which needs instance() to have run.
		StringWriter	debugWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(new BufferedWriter( debugWriter ), true );

		t.printStackTrace(printWriter);
		// Makes sure everything buffered reaches debugWriter before it is read.
		printWriter.flush();

		if ( trace.isEnabled( DEBUG ) )
			trace.debug( debugWriter.toString() );
	}
	
}
