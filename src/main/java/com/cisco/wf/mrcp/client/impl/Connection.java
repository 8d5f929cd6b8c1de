/*
 * Wraps one TCP socket to a fixed host and port and tracks a numeric state held in a
 * ConnectionState object. connect() opens the socket and records state 1 on success or 3 on any
 * failure, logging the cause. close() resets the state to 0 before closing the socket. The stream
 * accessors need a successful connect() first, and isConnected() reports true only for state 2,
 * which must be set through setState().
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Connection {
	private String hostAddress;
	private int port;
	private Socket sock;
	private ConnectionState state;
	private Log log;
	public static final String IP4="IP4";
	public static final String IP6="IP6";

	public Connection (String host, int port, Log log) {
		hostAddress=host;
		this.port=port;
		// Starts in state 0 with no socket, so sock stays null until connect() succeeds.
		state=new ConnectionState(0);
		this.log=log;
	}

	public void connect() {
		try {
			sock = new Socket(hostAddress,port);
			state.setState(1);
		} catch(BindException be) {
				log.debug("BindException caught on connect() : server = "
					+ hostAddress + " port = " + port + " ", be) ;
				state.setState(3);
		} catch(UnknownHostException uhe) {
				log.debug("UnknownHostException caught on connect() : server = "
					+ hostAddress + " port = " + port + " ", uhe) ;
				state.setState(3);
		} catch(SocketException se) {
				log.debug("SocketException caught on connect() : server = "
					+ hostAddress + " port = " + port + " ", se) ;
				state.setState(3);
		} catch(IOException ioe) {
				log.debug("IOException caught on connect() : server = "
					+ hostAddress + " port = " + port + " ", ioe) ;
				state.setState(3);
		}
	}

	public int getState() {
		return state.getState();
	}

	public void setState(int state) {
		this.state.setState(state);
	}

	public boolean connectionStateEquals(int state) {
		if(this.state.equals(state))
			return true;
		return false;
	}

	/**
	 * Throws NullPointerException if connect() has not yet succeeded, because sock is still null.
	 */
	public InputStream getInputStream() throws IOException {
		return sock.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return sock.getOutputStream();
	}

	public boolean isConnected() {
		if(state.equals(2))
			return true;
		return false;
	}

	public boolean isConnectedTo (String host, int port) {
		if(state.equals(2)
				&& hostAddress.equals(host)
				&& this.port == port)
			return true;
		return false;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public int getPort() {
		return port;
	}

	public String getHostAddressType() {
		return IP4;
	}

	public void setHostAddress(String addr) {
		hostAddress = addr;
	}

	public void setHostAddressType(String str) {
		return;
	}

	public void close() {
		try {
			log.log("Connection::close - Closing connection to "+hostAddress+":"+port);
			// The state object is replaced before closing, so a failed close sets 3 on the new
			// object; with no socket, the NullPointerException is caught by the second clause and
			// also yields 3.
			state = new ConnectionState(0);
			sock.close();
		}
		catch (IOException ioe) {
			state.setState(3);
		}
		catch (Exception e) {
			state.setState(3);
		}
	}
}
