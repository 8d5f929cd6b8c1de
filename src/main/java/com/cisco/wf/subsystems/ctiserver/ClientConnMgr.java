/*
 * Runs a TCP accept loop that turns each incoming client socket into a ClientConn and runs it on a
 * pooled executor. startMgr opens the listening socket, starts this object's run method on a
 * one-thread pool, and starts a watchdog and a sanity-check task on a two-thread helper pool.
 * stopMgr sets shouldStop, shuts the pools down, closes the socket and clears the inherited table.
 * The accept thread and the callers of startMgr and stopMgr share serverSocket and shouldStop,
 * both volatile, and use this object's monitor when opening a socket. When accepting fails, run
 * closes the listener and keeps trying to reopen it on the same port until that works or a stop is
 * requested.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.executor.PooledExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

public class ClientConnMgr extends ClientInfoTable implements Cloneable, Runnable, LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * Volatile because the accept thread replaces it on reopen while stopMgr closes it from
     * another thread. It is null before start, after stop, and between a failed accept and a
     * successful reopen.
     */
    private volatile ServerSocket serverSocket = null;
    /**
     * Acts as the running flag: startMgr does its setup only while this is null, and stopMgr acts
     * only while it is set.
     */
    private com.cisco.executor.Thread runner = null;
    private WatchdogThread watchdog = null;
    private SanityCheckThread sanityCheckThread = null;
    /**
     * Checked before every accept and in each reopen loop; volatile so the accept thread sees a
     * stop set by stopMgr.
     */
    private volatile boolean shouldStop = false;
    /**
     * Static, so every instance shares it; it is set from the server singleton in startMgr, which
     * must run before run or stopMgr log anything.
     */
    private static Log trace = null;
    /**
     * Kept so run can reopen the listener on the same port after a failure.
     */
    private int port = 0;
    /**
     * One-thread pool that runs the accept loop; clientConnPool gets one task per accepted client,
     * helperPool the watchdog and sanity check.
     */
    private PooledExecutor mainExecPool = null;
    private PooledExecutor clientConnPool = null;
    private PooledExecutor helperPool = null;

    /**
     * The listening socket: on all interfaces, or on the one address the system property
     * com.cisco.wf.subsystems.ctiserver.bindAddress names (e.g. 127.0.0.1).
     */
    private static ServerSocket listen(int port) throws java.io.IOException {
        // The property is read on each call, so every reopen in run binds with the value set at
        // that moment.
        String address = System.getProperty("com.cisco.wf.subsystems.ctiserver.bindAddress");
        // A backlog of 50 is also the default of the one-argument constructor, so both branches
        // queue the same number of pending connections.
        return address == null ? new ServerSocket(port) : new ServerSocket(port, 50, java.net.InetAddress.getByName(address));
    }

    /**
     * Starts the ClientConnMgr listening on the passed port
     */
    public synchronized void startMgr(int port) throws Exception {
        try {

            StringBuffer tmp = null;
            trace = CRACTIServer.instance().getTraceObject();
            this.port = port;

            // A second call while running skips this block, but port has already been overwritten
            // above and run uses the new value on its next reopen.
            if (runner == null) {
                mainExecPool = new PooledExecutor("ClientConnMgr", trace, 1);
                // Reset so a manager that was stopped earlier can be started again.
                shouldStop = false;
                // Opened before the runner is submitted, because run returns at once when
                // serverSocket is null.
                serverSocket = listen(port);

                runner = new com.cisco.executor.Thread("Server_Thread",
                        "Server_Thread", trace, this);

                mainExecPool.execute("Server_Thread", runner);
               
                clientConnPool = new PooledExecutor("CLIENTPOOL", trace);

                if (trace.isEnabled(DEBUG)) {
                    tmp = new StringBuffer().append("ClientConnMgr: listening on ").append(port).
                          append("  and thread is ").append(runner.getName());
                    trace.debug(tmp.toString());
                }

                
                // Create a helper pool with max threads of 2, for the following
                // 2 threads.
                helperPool = new PooledExecutor("ClientConnMgrHelpers",trace,2);
                
                watchdog = new WatchdogThread(trace);

                helperPool.execute("Watchdog Thread", watchdog);
                
                if (trace.isEnabled(DEBUG))
                {
                    tmp = new StringBuffer().append("ClientConnMgr: watchdog thread: ").
                        append(watchdog.getName()).
                        append(" started.");
                    trace.debug(tmp.toString());
                }
                
                sanityCheckThread = new SanityCheckThread(trace);

                helperPool.execute("SanityCheck Thread", sanityCheckThread);
                
                if (trace.isEnabled(DEBUG))
                {
                    tmp = new StringBuffer().append("ClientConnMgr: sanity check thread: ").
                        append(sanityCheckThread.getName()).
                        append(" started.");
                    trace.debug(tmp.toString());
                }
                
                tmp = null;

            }
        } catch (Exception e) {
            // Rethrows unchanged, so a failed listen reaches the caller with runner still null and
            // a later startMgr can try again.
            throw e;
        }
    }

    /*
     * Stops the client connection manager
     */
    public synchronized void stopMgr() {
        // A null runner means the manager is not running, so stopping twice does nothing.
        if (runner != null) {
            // Set before the pools and socket are shut down so that the accept loop, once woken,
            // leaves instead of reopening the listener.
            shouldStop = true;
            mainExecPool.shutdownNow();
            helperPool.shutdownNow();
            watchdog = null;
            sanityCheckThread = null;
            runner = null;
            mainExecPool = null;
            helperPool = null;
            try {
                // Read into a local because the accept thread may set the field to null at the
                // same time.
                ServerSocket listening = serverSocket;
                if (listening != null) {
                    // Closing makes the blocked accept in run throw; with shouldStop already true,
                    // run skips the reopen loop and exits.
                    listening.close();
                }
            } catch (IOException ioe) {
                trace.log("SOCKET_IO_EXCEPTION", 
                        new Object[]{" ClientConnMgr: IOException while closing server socket",
                    ioe});
            }

            clear(32765);

            // Shut down after the listener is closed, and only then set to null.
            clientConnPool.shutdownNow();
            clientConnPool = null;
            serverSocket = null;
            
        }
    }

    /**
     * Accepts client connections and hands each one to the client pool,
     * reopening the server socket when accepting fails.
     */
    @Override
    public void run() {
        // Connections are registered in the server singleton's table, not in the table this class
        // inherits.
        ClientInfoTable clientInfo = CRACTIServer.instance().getClientInfoTable();
        // Counts accepted clients to give each client thread a distinct name suffix.
        int x = 0;
        if (serverSocket != null) {
            while (!shouldStop) {
                try {
                    // Blocks until a client connects or the socket is closed; a close from stopMgr
                    // ends up in the catch blocks below.
                    Socket tmpClientSocket = serverSocket.accept();
                    try {
                        // Linger of zero makes close reset the connection at once instead of
                        // draining unsent data; no-delay turns off Nagle batching so small
                        // messages go out immediately.
                        tmpClientSocket.setSoLinger(true, 0);
                        tmpClientSocket.setTcpNoDelay(true);
                    } catch (IOException soe) {
                        trace.log("SOCKET_IO_EXCEPTION",
                                new Object[]{" ClientConnMgr: IOException occurred while setting options on socket " + CRACTIServer.printSocket(tmpClientSocket), soe});
                        try {
                            tmpClientSocket.close();
                        } catch (IOException e) {
                            trace.log("SOCKET_IO_EXCEPTION",
                                    new Object[]{" ClientConnMgr: IOException occurred while closing socket " + CRACTIServer.printSocket(tmpClientSocket), e});
                        }
                        // A socket whose options cannot be set is dropped, and the loop goes back
                        // to accept the next client.
                        continue;
                    }
                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(DEBUG, 
                                "ClientConnMgr: accepted a client and client is connected at: " + CRACTIServer.printSocket(tmpClientSocket));
                    }
                    ClientConn client_conn = new ClientConn(tmpClientSocket, this);
                    Date d = new Date();
                    // Starts the idle clock at accept time, so a client that never sends anything
                    // is timed from when it connected.
                    client_conn.setTimeLastMsgRcvd(d.getTime());

                    //Get Idle Timeout from config value.
                    trace.debug("ClientConnMgr::run HeartBeatInterval: " + (SubsystemRmCm.instance().getHeartBeatInterval()));
                    // The idle timeout is the configured heartbeat interval, read for each
                    // connection, so a changed setting applies to later clients.
                    client_conn.setIdleTimeout(SubsystemRmCm.instance().getHeartBeatInterval());

                    try {

                        // Without an output stream the connection cannot reply, so the socket is
                        // closed and no ClientConn is registered or started.
                        CRACTIOutputStream out = new CRACTIOutputStream(tmpClientSocket.getOutputStream(), trace);

                        client_conn.setOutputStream(out);


                    } catch (IOException ioe) {

                        trace.log("SOCKET_IO_EXCEPTION",
                                new Object[]{" ClientConnMgr: Exception occurred while getting output stream for socket " + CRACTIServer.printSocket(tmpClientSocket), ioe});

                        try {
                            tmpClientSocket.close();

                        } catch (IOException e) {
                            trace.log("SOCKET_IO_EXCEPTION",
                                    new Object[]{" ClientConnMgr: IOException occurred while closing socket " + CRACTIServer.printSocket(tmpClientSocket), e});

                            continue;
                        }
                        continue;
                    }

                    // Records whether the socket comes from a cluster node, as the table decides,
                    // before the connection is registered.
                    client_conn.setCTIClientFromCCXClusterNodes(clientInfo.isCTIClientSocketFromCCXClusterNodes(tmpClientSocket));

                    // Registered before its thread is created and submitted, so the table already
                    // holds the connection when that thread starts.
                    clientInfo.addSocketToSocketInfoMap(tmpClientSocket, client_conn);

                    // The first client gets thread name client_thread_0, the second
                    // client_thread_1, and so on.
                    com.cisco.executor.Thread client_thread = client_conn.CreateThread("client_thread_" + x);
                    x++;

                    if (trace.isEnabled(DEBUG)) {
                        trace.debug("ClientConnMgr: Client thread connected at socket: " + CRACTIServer.printSocket(tmpClientSocket) + "is " + client_thread.getName());
                    }
                    
                    // From here the client thread owns the socket; the accept loop keeps no
                    // reference to it.
                    clientConnPool.execute("client_thread_" + x, client_thread);

                } catch (IOException ioe) {
                    // Any I/O failure on accept is treated as a broken listener: it is closed and
                    // a new one is opened on the same port.
                    trace.log("SOCKET_IO_EXCEPTION",
                            new Object[]{" ClientConnMgr: IOException occurred while accepting a client", ioe});

                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(" ClientConnMgr: Closing server socket");
                    }
                    try {
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                        serverSocket = null;
                    } catch (IOException e) {
                        trace.log("SOCKET_IO_EXCEPTION",
                                new Object[]{" ClientConnMgr: IOException while closing the server socket to reopen it.", e});
                    }

                    // No reopen once a stop is requested, so stopMgr's close is final.
                    if (!shouldStop) {
                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: trying to reopen server socket");
                        }

                        // Repeats until a listen succeeds or a stop is requested; each failed
                        // listen is logged and tried again.
                        while (serverSocket == null && !shouldStop) {
                            try {
                                // The same monitor that startMgr and stopMgr hold, so a reopen
                                // cannot interleave with stopMgr. shouldStop is rechecked inside
                                // because stopMgr may have run while this thread waited for the
                                // lock.
                                synchronized (this) {
                                    if (!shouldStop) {
                                        serverSocket = listen(port);
                                    }
                                }
                                if (serverSocket == null) {
                                    com.cisco.executor.Thread.sleep(2000);
                                }

                            } catch (IOException e) {
                                trace.log("SOCKET_IO_EXCEPTION",
                                        new Object[]{" ClientConnMgr: IOException while reopening server socket",
                                    e});
                            } catch (InterruptedException e) {
                                trace.log("SOCKET_INTERRUPTED_EXCEPTION",
                                        new Object[]{" ClientConnMgr: InterruptedException while reopening server socket", e});
                            }
                        }

                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: reopened server socket. ");
                        }
                    }

                } catch (SecurityException ioe) {
                    trace.log("SOCKET_ACCEPT_EXCEPTION",
                            new Object[]{" ClientConnMgr: SecurityException occurred while accepting a client.", ioe});

                    try {
                        serverSocket.close();
                        serverSocket = null;
                    } catch (IOException e) {
                        trace.log("SOCKET_IO_EXCEPTION",
                                new Object[]{" ClientConnMgr: IOException while reopening server socket",
                            e});
                    }

                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(" ClientConnMgr: trying to reopen server socket");
                    }

                    if (!shouldStop) {
                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: trying to reopen server socket");
                        }

                        while (serverSocket == null && !shouldStop) {
                            try {
                                synchronized (this) {
                                    if (!shouldStop) {
                                        serverSocket = listen(port);
                                    }
                                }

                                if (serverSocket == null) {
                                    com.cisco.executor.Thread.sleep(2000);
                                }
                            } catch (IOException e) {
                                trace.log("SOCKET_IO_EXCEPTION",
                                        new Object[]{" ClientConnMgr: IOException while reopening server socket",
                                    e});
                            } catch (InterruptedException e) {
                                trace.log("SOCKET_IO_EXCEPTION",
                                        new Object[]{" ClientConnMgr: InterruptedException while reopening server socket", e});
                            }
                        }

                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: reopened server socket.");
                        }
                    }

                } catch (Exception e) {
                    trace.log("SOCKET_ACCEPT_EXCEPTION",
                            new Object[]{" ClientConnMgr: Exception occurred while accepting a client.", e});

                    if (trace.isEnabled(DEBUG)) {
                        trace.debug(" ClientConnMgr: Closing server socket");
                    }

                    try {
                        serverSocket.close();
                        serverSocket = null;
                    } catch (IOException ie) {
                        trace.log("SOCKET_IO_EXCEPTION",
                                new Object[]{" ClientConnMgr: IOException while reopening server socket",
                            ie});
                    }

                    if (!shouldStop) {
                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: trying to reopen server socket");
                        }

                        while (serverSocket == null && !shouldStop) {
                            try {
                                synchronized (this) {
                                    if (!shouldStop) {
                                        serverSocket = listen(port);
                                    }
                                }

                                if (serverSocket == null) {
                                    com.cisco.executor.Thread.sleep(2000);
                                }
                            } catch (IOException ioe) {
                                trace.log("SOCKET_IO_EXCEPTION",
                                        new Object[]{" ClientConnMgr: IOException while reopening server socket",
                                    ioe});
                            } catch (InterruptedException ioe) {
                                trace.log("SOCKET_INTERRUPTED_EXCEPTION",
                                        new Object[]{" ClientConnMgr: InterruptedException while reopening server socket",
                                    ioe});
                            }
                        }//while
                        // The new socket is logged, which shows the address and port it was bound
                        // to.
                        if (trace.isEnabled(DEBUG)) {
                            trace.debug(" ClientConnMgr: reopened server socket: " + serverSocket);
                        }
                    }

                }

            }
        }
    }

    /**
     * Starts a manager on port 2000 and returns, leaving the accept loop running on its pool
     * thread; any exception from startMgr is reduced to a console message.
     */
    public static void main(String[] args) {
        ClientConnMgr mgr = new ClientConnMgr();

        try {
            mgr.startMgr(2000);
        } catch (Exception e) {
            System.out.println("Exception while starting mgr");
        }

    }
}//end ClientConnMgr
