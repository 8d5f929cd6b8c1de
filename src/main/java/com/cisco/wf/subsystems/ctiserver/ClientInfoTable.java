package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.uccx.rest.util.common.CommonRestUtil;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * This class maintains the mapping tables for the connected CTI clients.
 *
 * i.e. a table mapping the client socket to its SocketInfo, a table mapping a mask to the
 * sockets monitoring it and a table mapping the AgentID to the AgentInfo.
 */
public class ClientInfoTable implements DataStructureMonitor {

   /**
    * Look up table: Given a socket , returns com.cisco.wf.subsystems.ctiserver.SocketInfo
    * <p>
    * It is used to store SocketInfo of every new socket connection to this server.
    *
    * <li>Key - Socket pointing to the client.</li> <li>Value- SocketInfo used tracking the client's
    * info.</li>
    */
   private Hashtable<Socket, SocketInfo> socketToSocketInfo;

   /**
    * Look up table: Given a Integer mask, returns the sockets monitoring that mask.
    *
    * <li>Key - Integer mask.</li> <li>Value - Vector of client sockets.</li>
    */
   private Hashtable<Integer, Vector<Socket>> maskToSockets;

   // a hashtable that maps agentIds to agentInfo mapping.
   // key is agentID and value is AgentInfo
   private Hashtable<String, AgentInfo> agentIDToAgentInfo;

   /**
    * Log used for tracing serious failures.
    */
   private Log trace = null;

   /**
    * All three tables are guarded by the socketToSocketInfo monitor, including reads and writes of
    * agentIDToAgentInfo and maskToSockets.
    */
   public ClientInfoTable() {
      socketToSocketInfo = new Hashtable<Socket, SocketInfo>();
      maskToSockets = new Hashtable<Integer, Vector<Socket>>();
      agentIDToAgentInfo = new Hashtable<String, AgentInfo>();
      // get the Trace object.
      trace = CRACTIServer.instance().getTraceObject();
   }

   /**
    * Reports only the sizes of the three tables; entries are not walked.
    */
   @Override
   public void checkData(PrintWriter writer) {
      writer.println("Size of ClientInfoTable.socketToSocketInfo: " + this.socketToSocketInfo.size());
      writer.println("Size of ClientInfoTable.agentIDToAgentInfo: " + this.agentIDToAgentInfo.size());
      writer.println("Size of ClientInfoTable.maskToSockets: " + this.maskToSockets.size());
   }

   public SocketInfo getSocketInfo(Socket s) {
      if (null == s)
         return null;
      SocketInfo si = null;
      // A miss on a closed socket is logged plainly. A miss on an open socket is logged with a
      // stack trace. Both cases return null.
      synchronized (socketToSocketInfo) {
         si = socketToSocketInfo.get(s);
         if (si == null) {
            if (s.isClosed()) {
               trace.debug("NULL socketInfo is found due to socket is closed. " + s.toString());
            } else {
               try
               {
                  // Thrown only so it can be caught at once and its stack trace printed, showing
                  // which caller looked up an unregistered open socket.
                  throw new Exception("null socketInfo");
               }
               catch (Exception e)
               {
                  trace.debug("Found null socketInfo. In general this should not occur. However it may occur when both send and receive threads close the connection asynchronously. "
                          + s.toString());
                  CRACTIServer.printStackTrace(e);
               }
            }

         }
      }
      return si;
   }

   public void addSocketToSocketInfoMap(Socket s, SocketInfo si) {
      if (si == null || s == null)
         return;
      synchronized (socketToSocketInfo) {
         socketToSocketInfo.put(s, si);
      }
   }

   /**
    * The enumeration runs over the live table. The lock is held only while it is created, not
    * while the caller walks it.
    */
   public Enumeration<Socket> getAllSockets() {
      synchronized (socketToSocketInfo) {
         return socketToSocketInfo.keys();
      }
   }

   public Socket getSocketFromID(String agentID) {

      if (agentID == null)
         return null;

      synchronized (socketToSocketInfo) {
         AgentInfo ai = agentIDToAgentInfo.get(agentID);
         return ai == null ? null : ai.getSocket();
      }
   }

   public Socket getAlternateSocketFromID(String agentID) {
      if (agentID == null)
         return null;

      synchronized (socketToSocketInfo) {
         AgentInfo ai = agentIDToAgentInfo.get(agentID);

         return ai == null ? null : ai.getAlternateFinesseSocket();
      }
   }

   public AgentInfo getAgentInfoFromId(String agentId) {
      if (agentId == null)
         return null;

      synchronized (socketToSocketInfo) {
         return agentIDToAgentInfo.get(agentId);
      }

   }

   /**
    * Returns a new vector, empty if nothing matches. It matches each agent's primary socket only,
    * so an agent bound by its alternate socket alone is not returned.
    */
   public Vector<AgentInfo> getAgentInfoFromSocket(Socket s) {
      if (s == null)
         return null;

      Vector<AgentInfo> agentInfoObjectList = new Vector<AgentInfo>();
      AgentInfo agentInfo;

      synchronized (socketToSocketInfo) {
         Enumeration<AgentInfo> e = agentIDToAgentInfo.elements();
         while (e.hasMoreElements()) {
            agentInfo = e.nextElement();
            Socket agentSocket = agentInfo.getSocket();

            if (agentSocket != null && agentSocket.equals(s)) {
               agentInfoObjectList.addElement(agentInfo);
            }
         }

         return agentInfoObjectList;
      }

   }

   /**
    * The agent is stored only if its socket is already registered. An agent added under an
    * existing agentID replaces the earlier entry.
    */
   public void addAgentInfoToSocketMap(AgentInfo agentInfo) {

      // cannot add null to the table.
      if (agentInfo == null || agentInfo.getSocket() == null) {
         return;
      }

      synchronized (socketToSocketInfo) {

         if (socketToSocketInfo.get(agentInfo.getSocket()) != null) {
            agentIDToAgentInfo.put(agentInfo.getAgentID(), agentInfo);
         }
      }

   }

   public synchronized void clear(int reasonCode) {
      if (trace.isEnabled(LogLevels.XDEBUG)) {
         trace.debug("ClientInfoTable.clear: clear all sockets");
      }

      SocketInfo si = null;
      // Java monitors are reentrant, so the nested calls below can lock socketToSocketInfo again.
      // Hashtable enumerations are not fail-fast, so removals made by closeClientConnection during
      // the loop do not throw.
      synchronized (socketToSocketInfo) {

         // need to send error messages to all the clients.
         Enumeration<Socket> allSockets = getAllSockets();

         while (allSockets.hasMoreElements()) {
            Socket socket = allSockets.nextElement();
            si = null;

            try {
               si = getSocketInfo(socket);

               if (si != null) {
                  // remove old table for this socket.
                  if (si.getMsgToMask() != null) {
                     si.clearMsgTomaskTable();
                  }

               } else {
                  trace.debug("ClientInfoTable.clear: null socketInfo " + socket.toString());
               }
               // closeClientConnection will clear sockets from
               // maskToSockets.
               closeClientConnection(socket, reasonCode);
            } catch (Exception ioe) {
               trace.debug("IOException while clearing socket: " + socket, ioe);
            }

         }// end of while loop
         socketToSocketInfo.clear();
         agentIDToAgentInfo.clear();
         maskToSockets.clear();

      }// end of synchronized block
   }

   void closeClientConnection(Socket s) {
      // Uses a fixed reason code for callers that give none.
      closeClientConnection(s, 32765);
   }

   synchronized void closeClientConnection(Socket s, int reasonCode) {

      ClientConn conn = null;
      // Every registered SocketInfo must be a ClientConn here, or the cast throws. Nothing is
      // cleared for a socket with no entry.
      conn = (ClientConn) getSocketInfo(s);

      if (null != conn) {
         conn.closeClientConnection(reasonCode);
         // The connection is closed before its table entries are removed.
         clearSocket(s);
      }
   }

   public void clearSocket(Socket closedSocket) {
      if (closedSocket == null) {
         return;
      }

      synchronized (socketToSocketInfo) {

         // iterate through the agent info table and check if the closed socket
         // matches that of any agent- If yes then remove the socket from that
         // agent's entry.
         AgentInfo agentInfo;
         // Agents go first, then mask lists, then the socket's own message table, and the socket
         // entry last. getSocketInfo must still find the entry when the message table is cleared.
         Enumeration<AgentInfo> e = agentIDToAgentInfo.elements();

         while (e.hasMoreElements()) {
            agentInfo = e.nextElement();
            updateAgentToAgentInfoMap(closedSocket, agentInfo);
         }

         Integer curMask;

         Vector<Socket> socketList;

         Enumeration<Integer> e1 = maskToSockets.keys();

         while (e1.hasMoreElements()) {
            curMask = e1.nextElement();
            socketList = maskToSockets.get(curMask);

            if (socketList != null && socketList.contains(closedSocket)) {
               // A mask key stays in the table even when its vector becomes empty.
               socketList.removeElement(closedSocket);
            }
         }

         // get the socketinfo and remove the masktotable.
         SocketInfo si = getSocketInfo(closedSocket);

         if (si != null) {
            if (si.getMsgToMask() != null) {
               si.clearMsgTomaskTable();
            }
         }

         if (socketToSocketInfo.containsKey(closedSocket)) {
            socketToSocketInfo.remove(closedSocket);
         }
      }
   }

   private void updateAgentToAgentInfoMap(Socket closedSocket, AgentInfo agentInfo) {
      Socket agentSocket = agentInfo.getSocket();
      Socket alternateSocket;
      boolean socketMatched = false;
      alternateSocket = agentInfo.getAlternateFinesseSocket();

      if (agentSocket != null && agentSocket.equals(closedSocket)) {
         socketMatched = true;
         agentInfo.setSocket(null);
      }

      if (alternateSocket != null && alternateSocket.equals(closedSocket)) {
         trace.debug("Closing client connection as client is disconnected. Setting alternative Finesse to NULL");
         agentInfo.setAlternateFinesseSocket(null);
         socketMatched = true;
      }

      // An agent stays mapped while either its primary or its alternate socket is still set.
      // Example: closing only the alternate socket keeps the entry with its primary socket.
      if (socketMatched == true) {
         // check if agent info is Socket = null; Alternate Socket=null
         // then remove entry from agentInfo Table
         if (agentInfo.getSocket() == null && agentInfo.getAlternateFinesseSocket() == null) {
            // Removing during the elements() walk in clearSocket does not throw, because Hashtable
            // enumerations are not fail-fast.
            agentIDToAgentInfo.remove(agentInfo.getAgentID());
         }
      }

   }

   /**
    * @param args
    */
   public static void main(String[] args) {

      // Four registered sockets under three masks. s1 and s4 share 0x01, so that vector holds two
      // sockets. 0x11 is stored as a key of its own, unlike addSocketWithMask, which would split
      // it into 0x10 and 0x01.
      ClientInfoTable clientInfo = new ClientInfoTable();
      try {
         Socket s1 = new Socket("172.21.10.135", 42027);
         Socket s2 = new Socket("172.21.10.135", 42027);
         Socket s3 = new Socket("172.21.10.135", 42027);
         Socket s4 = new Socket("172.21.10.135", 42027);

         // create socketInfo for each of the above sockets

         SocketInfo si1 = new SocketInfo();
         SocketInfo si2 = new SocketInfo();
         SocketInfo si3 = new SocketInfo();
         SocketInfo si4 = new SocketInfo();

         clientInfo.addSocketToSocketInfoMap(s1, si1);
         clientInfo.addSocketToSocketInfoMap(s2, si2);
         clientInfo.addSocketToSocketInfoMap(s3, si3);
         clientInfo.addSocketToSocketInfoMap(s4, si4);

         clientInfo.toString();

         int mask1 = 0x01;
         int mask2 = 0x10;
         int mask3 = 0x11;

         // now add sockets to mask to sockets table entries.
         clientInfo.addSocketToMaskToSocketsMap(s1, mask1);
         clientInfo.addSocketToMaskToSocketsMap(s2, mask2);
         clientInfo.addSocketToMaskToSocketsMap(s3, mask3);
         clientInfo.addSocketToMaskToSocketsMap(s4, mask1);

         clientInfo.toString();

      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns info about all the Sockets, their agents and their monitoring masks
    *
    * @return String which contains the table contents
    */
   @Override
   public String toString() {

      SocketInfo si = null;
      Socket s = null;
      String ret = new String("Socket to SocketInfo:\n");
      Enumeration<Socket> e = socketToSocketInfo.keys();
      while (e.hasMoreElements()) {
         s = e.nextElement();
         si = getSocketInfo(s);
         ret += " : " + CRACTIServer.printSocket(s) + ", SocketInfo:" + (si == null ? "null" : si.toString()) + "\n";
      }
      ret += "Socket To AgentInfo\n";
      Enumeration<Socket> e1 = getAllSockets();
      while (e1.hasMoreElements()) {
         Socket socket = e1.nextElement();
         // Agents bound only by an alternate socket are not listed, since the match is on the
         // primary socket.
         Vector<AgentInfo> agInfoList = getAgentInfoFromSocket(socket);
         ret += CRACTIServer.printSocket(socket) + ", ";
         for (int i = 0; i < agInfoList.size(); i++)
         {
            AgentInfo agentInfo = agInfoList.elementAt(i);
            ret += " AgentInfo: " + agentInfo.toString() + "\n";
         }
      }
      ret += "Mask To Sockets\n";
      Vector<Socket> si1 = null;
      Integer s1 = null;
      Enumeration<Integer> e2 = maskToSockets.keys();
      while (e2.hasMoreElements()) {
         s1 = e2.nextElement();
         si1 = maskToSockets.get(s1);
         ret += "Mask: " + s1.intValue() + " - Sockets: ";
         if (si1 != null) {
            Socket socket;
            Enumeration<Socket> ev = si1.elements();
            while (ev.hasMoreElements()) {
               socket = ev.nextElement();
               ret += CRACTIServer.printSocket(socket) + ", \n";
            }
         }
      }
      return ret;
   }

   /**
    * Looks for sockets still referenced by agents or by mask lists but no longer registered. Each
    * such socket is cleared from the tables and closed.
    */
   public void checkSanity() {
      Set<Socket> socketSet = new HashSet<Socket>();

      AgentInfo agentInfo;
      Enumeration<AgentInfo> e = agentIDToAgentInfo.elements();

      while (e.hasMoreElements()) {
         agentInfo = e.nextElement();

         Socket agentSocket = agentInfo.getSocket();
         Socket alternateSocket = agentInfo.getAlternateFinesseSocket();
         if (agentSocket != null) {
            socketSet.add(agentSocket);
         }
         if (alternateSocket != null) {
            socketSet.add(alternateSocket);
         }

      }

      // The set removes duplicates, so a socket shared by several agents is cleared and closed
      // once.
      clearAndCloseSockets(socketSet);
      socketSet.clear();

      Enumeration<Vector<Socket>> e1 = null;

      e1 = maskToSockets.elements();
      Vector<Socket> socketVector = null;

      while (e1.hasMoreElements()) {
         socketVector = e1.nextElement();

         if (socketVector != null) {
            for (int j = 0; j < socketVector.size(); j++) {
               socketSet.add(socketVector.elementAt(j));
            }
         }
      }

      clearAndCloseSockets(socketSet);
      socketSet.clear();

   }

   /**
    * Only sockets missing from socketToSocketInfo are touched. Failures on close are ignored.
    */
   private void clearAndCloseSockets(Set<Socket> socketSet) {
      Iterator<Socket> sockets = socketSet.iterator();
      Socket curSocket;

      while (sockets.hasNext()) {
         curSocket = sockets.next();

         if (!socketToSocketInfo.containsKey(curSocket)) {
            clearSocket(curSocket);
            try {
               curSocket.close();
            } catch (IOException e2) {
            }
         }
      }
   }

   public void addSocketToMaskToSocketsMap(Socket s, int mask) {
      if (s == null) {
         return;
      }

      synchronized (socketToSocketInfo) {
         // Only registered sockets are added. There is no duplicate check, so adding the same
         // socket twice under one mask lists it twice.
         if (socketToSocketInfo.get(s) != null)
         {
            Vector<Socket> socketList = null;
            Integer maskInt = mask;

            if (maskToSockets.containsKey(maskInt)) {
               socketList = maskToSockets.get(maskInt);
            } else {
               socketList = new Vector<Socket>();
            }

            socketList.addElement(s);// to the tail of the vector.
            maskToSockets.put(maskInt, socketList);
         }

      }
   }

   /**
    * Gets the monitoring mask for a message type from the socket's SocketInfo.
    *
    * @param messageType
    * @param s
    * @return int mask, or -1 if none is found
    */
   public int getMaskFromMsg(int messageType, Socket s) {
      // Returns -1 when the socket has no SocketInfo, the SocketInfo has no message table, or the
      // message type has no entry. messageType is boxed to an Integer key.
      SocketInfo si = getSocketInfo(s);
      if (si == null)
         return -1;
      Hashtable<?, ?> msgToMask = si.getMsgToMask();
      if (msgToMask != null) {
         Integer obj = (Integer) msgToMask.get(messageType);
         if (obj != null) {
            return obj.intValue();
         } else {
            return -1;
         }
      } else {
         return -1;
      }
   }

   /**
    * Gets the Sockets monitoring the given mask.
    *
    * @param mask
    * @return Vector contains Sockets
    */
   public Vector<Socket> getSocketsFromMask(int mask) {
      synchronized (socketToSocketInfo) {
         // Returns the vector held in the table itself, which clearSocket also edits. Returns null
         // if the mask was never registered, and it can be empty after its sockets were cleared.
         return maskToSockets.get(mask);
      }
   }

   /**
    * Adds the given socket under each monitoring mask bit set in the given mask.
    *
    * @param s
    * @param mask
    */
   public void addSocketWithMask(Socket s, int mask) {
      if (s == null) {
         return;
      }

      // Only these five bits are honoured, and each becomes its own key. Example: 0x11 adds s
      // under 0x10 and under 0x01, and any other bits are ignored.
      int x = (mask & 0x10);
      if (x != 0) {
         addSocketToMaskToSocketsMap(s, 0x10);
      }

      x = (mask & 0x01);
      if (x != 0) {
         addSocketToMaskToSocketsMap(s, 0x01);
      }

      if ((mask & 0x40000) != 0) {
         addSocketToMaskToSocketsMap(s, 0x40000);
      }

      if ((mask & 0x80) != 0) {
         addSocketToMaskToSocketsMap(s, 0x80);
      }

      if ((mask & 0x1000000) != 0) {
         addSocketToMaskToSocketsMap(s, 0x1000000);
      }

   }

   public Vector<Socket> getBridgeModeSockets() {
      // Same live vector as getSocketsFromMask(0x10). Null if no socket was ever added under that
      // mask.
      return getSocketsFromMask(0x10);
   }

   public List<AgentInfo> getOtherAgentWithSharedExtFromAgentInfo(String agtDN) {
      if (agtDN == null)
         return null;

      ArrayList<AgentInfo> list = new ArrayList<AgentInfo>();

      synchronized (socketToSocketInfo) {
         AgentInfo otherAgent;
         Enumeration<AgentInfo> e = agentIDToAgentInfo.elements();

         while (e.hasMoreElements()) {
            otherAgent = null;
            otherAgent = e.nextElement();
            // Every stored agent must have a non-null DN, since equals is called on it. The
            // caller's own agent is included if its DN matches.
            if (otherAgent.getAgentDN().equals(agtDN)) {
               list.add(otherAgent);
            }
         }

         return list;
      }
   }

   /**
    * Removes the mapping of the given agentID if it is bound to the given socket
    *
    * @param agtID
    * @param s
    */
   public void removeMappingFromSocket(String agtID, Socket s) {

      if (agtID == null || s == null) {
         return;
      }

      synchronized (socketToSocketInfo) {
         AgentInfo agentInfo = agentIDToAgentInfo.get(agtID);

         if (agentInfo != null) {
            // Only the primary socket counts. An agent bound to s only as its alternate socket is
            // left mapped.
            if (s.equals(agentInfo.getSocket()))
               agentIDToAgentInfo.remove(agtID);
         }
      }
   }

   /**
    * Checks if the socket is a CTI Client socket or internal cluster nodes.
    *
    * Compares the host name of the client socket against the cluster host names.
    *
    * @param socketFromMsg
    * @return boolean - response.
    */
   public boolean isCTIClientSocketFromCCXClusterNodes(Socket socketFromMsg) {

      boolean response = false;
      String nodeHostName = null;

      // socketFromMsg must not be null, because it is dereferenced before the try.
      trace.debug("isCTIClientSocketFromCCXClusterNodes - start validating for socket: " + socketFromMsg.toString());

      try {
         // getHostName may do a reverse lookup and falls back to the address text. The result is
         // false if the name is not a cluster host name or the lookup throws UnknownHostException.
         nodeHostName = socketFromMsg.getInetAddress().getHostName();

         // Check if nodeHostName from socket is a clusterHostname.
         if (CommonRestUtil.isClusterHostname(nodeHostName)) {
            response = true;
         }
      } catch (UnknownHostException e) {
         trace.debug("isCTIClientSocketFromCCXClusterNodes nodeHostName: " + nodeHostName, e);
      }

      trace.debug("isCTIClientSocketFromCCXClusterNodes - done validating for socket: " + socketFromMsg.toString()
            + " and response:" + response);

      return response;
   }
}
