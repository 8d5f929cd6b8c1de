/*
 * Keeps three lookup tables for connected CTI clients: each client socket mapped to its
 * SocketInfo, agent IDs mapped to AgentInfo records that point back at a socket, and integer masks
 * mapped to the sockets registered under them. A socket must be in the SocketInfo table before
 * agents or masks can be attached to it; that table is the anchor for the other two. Every table
 * is read and changed while holding the monitor of socketToSocketInfo, so that one lock guards all
 * three. clearSocket and clear undo the registrations. checkSanity closes sockets that are still
 * referenced by agents or masks but no longer have a SocketInfo.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 *--Class Description------------------------------------------------------------
 * Class to hold Client Socket to Socket Information mapping. For given set 
 * of CTI client socket connection. It holds certain socket information
 *
 */
public class ClientInfoTable implements DataStructureMonitor {

        /**
        * maintain hashtable of socket key to struct info 
        *
        */
        private Hashtable socketToSocketInfo= null; // socket -> SocketInfo
        /**
         * Keys are Integer mask values; each value is a Vector of sockets. A mask key stays in the
         * table with an empty Vector after its last socket is removed.
         */
        private Hashtable maskToSockets = null; // mask -> list of sockets
        /**
         * Keyed by the agent ID string; several agents may share one socket, so this table is
         * scanned linearly when looking up by socket.
         */
        private Hashtable agentIDToAgentInfo = null; //AgentID -> AgentInfo

        private Log trace = null;


        public ClientInfoTable() {

                socketToSocketInfo= new Hashtable();
                maskToSockets = new Hashtable();
                agentIDToAgentInfo = new Hashtable();

                trace = CRACTIServer.instance().getTraceObject();


        }

        /**
         * Writes the sizes of the internal tables.
         */
        public void checkData(PrintWriter writer)
        {
        writer.println("Size of ClientInfoTable.socketToSocketInfo: " + socketToSocketInfo.size());
        writer.println("Size of ClientInfoTable.agentIDToAgentInfo: " + agentIDToAgentInfo.size());
        writer.println("Size of ClientInfoTable.maskToSockets: " + maskToSockets.size());
        }


        /**
         * Returns null for a null or unregistered socket. Callers such as clear, clearSocket and
         * toString already hold this lock when they call here, which works because Java monitors
         * are reentrant.
         */
        public  SocketInfo getSocketInfo( java.net.Socket s){
                if(s == null) return null;

                SocketInfo si;

                synchronized(socketToSocketInfo){
                        si=(SocketInfo)socketToSocketInfo.get(s);


                       if(si == null){
                               if(s.isClosed()){
                                       trace.debug("NULL socketInfo is found due to socket is closed. " 
                                                           + s.toString());
                               }
                               else{
                                       // The exception is thrown and caught on the spot only to
                                       // capture the current call stack for printStackTrace; it
                                       // never leaves this method.
                                       try{
                                               throw new Exception("null socketInfo");
                                       }
                                       catch(Exception e){
                                               trace.debug("Found null socketInfo. " +
                                                           "In general this should not occur." +
                                                           " However it may occur when both send and " +
                                                           "receive threads close" +
                                                           " the connection asynchronously. "
                                                           +   s.toString());

                                               CRACTIServer.printStackTrace(e);
                                       }
                               }

                       }
                }
                return si;
        }

        /**
         * Ignores the call if either argument is null. A second call for the same socket replaces
         * its earlier SocketInfo.
         */
        public void addSocketToSocketInfoMap( Socket s, SocketInfo si)
        {
                if( si==null || s==null)
                        return;

                synchronized (socketToSocketInfo) {

                    this.socketToSocketInfo.put( s, si);

                }

        }

        /**
         * Returns a live enumeration over the table's keys, and the lock covers only its creation.
         * clear() holds the same lock for its whole loop, so the table cannot change under it
         * there.
         */
        public Enumeration getAllSockets()
        {
                synchronized (socketToSocketInfo) {
                    return socketToSocketInfo.keys();
                }
        }

        /**
         * Returns null for a null ID, for an unknown ID, or when the stored AgentInfo has no
         * socket.
         */
        public Socket getSocketFromID( String agentID)
        {
                Socket socket;

                if( agentID==null)
                        return null;

                synchronized(socketToSocketInfo){

                        AgentInfo ai = (AgentInfo)agentIDToAgentInfo.get(agentID);

                        socket = (ai==null) ? null : ai.getSocket();    
                }
                return socket;
        }




        /**
         * Scans every AgentInfo and keeps those whose socket equals s. Returns an empty Vector if
         * none match and null only when s is null.
         */
        public Vector getAgentInfoFromSocket( Socket s)
        {
                if( s==null)
                        return null;

                Vector agentInfoObjectList = new Vector();

                synchronized(socketToSocketInfo){

                    for(Enumeration e = this.agentIDToAgentInfo.elements(); e.hasMoreElements(); )
                    {
                            AgentInfo agentInfo =(AgentInfo)e.nextElement();
                            if( ((agentInfo.getSocket()).equals(s)))                    
                            {
                                    agentInfoObjectList.addElement(agentInfo);
                            }
                    }

                }

                return agentInfoObjectList;

        }

        /**
         * The agent is stored only if its socket already has a SocketInfo; otherwise the call does
         * nothing. An existing entry with the same agent ID is replaced.
         */
        public void addAgentInfoToSocketMap( AgentInfo agentInfo)
        {
                if( agentInfo==null)
                        return;
                        
                synchronized (socketToSocketInfo) {

                        if( this.socketToSocketInfo.get(agentInfo.getSocket()) != null){
                                this.agentIDToAgentInfo.put( agentInfo.getAgentID(), agentInfo);
                        }

                }
        }

        /**
         * Synchronized on this as well as on the table lock, which matches closeClientConnection,
         * so a close and a full clear cannot interleave.
         */
        public synchronized void  clear(int reasonCode) {

                if(trace.isEnabled(LogLevels.XDEBUG)) trace.debug("ClientInfoTable.clear: clear all sockets");

                synchronized (socketToSocketInfo) {

                        for (Enumeration e = getAllSockets(); e.hasMoreElements();) {
                                Socket socket = (Socket) e.nextElement();
                                SocketInfo si = null;
                                try {
                                        
                                        
                                        si = getSocketInfo(socket);
                                        if (si != null) {
                                                if (si.getMsgToMask() !=null)
                                                        si.clearMsgTomaskTable();
                                        } else {
                                                trace.debug("ClientInfoTable.clear: null socketInfo " + socket.toString());
                                        }
                        
                                        
                                        // closeClientConnection also calls clearSocket, so each
                                        // socket's agent and mask entries are dropped here. A
                                        // failure for one socket is logged and the loop moves on
                                        // to the next.
                                        closeClientConnection(socket, reasonCode);
                                }
                                catch (Exception ioe) {
                                        
                                        trace.debug("IOException while clearing socket: " + socket ,ioe);
                                }
                        
                        }
                        // Wiping all three tables at the end drops any entries the per-socket
                        // closes left behind, including sockets whose close threw.
                        socketToSocketInfo.clear();
                        agentIDToAgentInfo.clear();
                        maskToSockets.clear();
                }
        }
        

        void closeClientConnection(Socket s) {   
                // Uses a fixed default reason code for callers that have none of their own.
                closeClientConnection(s, 32765);
        }
        
        
        synchronized void closeClientConnection(Socket s, int reasonCode) {

                // The stored SocketInfo must be a ClientConn; any other subtype throws
                // ClassCastException here, which clear() catches and logs.
                ClientConn conn = (ClientConn)getSocketInfo(s);
                if(conn != null) {
                        conn.closeClientConnection(reasonCode);
                        // Registrations are removed only after the connection close returns. If
                        // the socket has no SocketInfo, nothing is closed or cleared.
                        clearSocket(s);
                }

        }
        
        
        /**
         * Removes s from the agent table, then from every mask list, then clears its
         * message-to-mask table and removes it from the SocketInfo table. A null socket is
         * ignored.
         */
        public void clearSocket(Socket s) {
                if(s == null)
                        return;

                synchronized(socketToSocketInfo){


                    //agentIDToAgentInfo (remove if the same socket)
                    for(Enumeration e = this.agentIDToAgentInfo.elements(); e.hasMoreElements(); )
                    {
                            AgentInfo agentInfo =(AgentInfo)e.nextElement();
                            if( ((agentInfo.getSocket()).equals(s))) {
                                    this.agentIDToAgentInfo.remove(agentInfo.getAgentID());
                            }
                    }


                    //maskToSockets (remove if one of the socket)
                    for(Enumeration e = this.maskToSockets.keys(); e.hasMoreElements(); ) {
                            Integer curMask = (Integer)e.nextElement();
                            Vector socketList = (Vector)maskToSockets.get(curMask);
                            if(socketList != null && socketList.contains(s)) {
                                    // The mask key is kept even when its Vector becomes empty, so
                                    // getSocketsFromMask can then return an empty Vector instead
                                    // of null.
                                    socketList.removeElement(s); 
                            }
                    }



                    // socketToSocketInfo
                    SocketInfo si = getSocketInfo(s);

                    if (si!= null && si.getMsgToMask() != null) {
                             si.clearMsgTomaskTable();
                    }
                    // SocketInfo removal comes last so the getSocketInfo lookup just above still
                    // finds the entry whose message table is cleared.
                    if(socketToSocketInfo.containsKey(s))
                            this.socketToSocketInfo.remove(s);

                }//synchronized

        }//clearSocket


        /**
         * Manual exercise: registers four sockets, then attaches masks 1, 16, 17 and 1 directly.
         * Because 17 is stored under its own key, it is not split into bits the way
         * addSocketWithMask would split it.
         */
        public static void main(String[] args){


                ClientInfoTable  clientInfo = new ClientInfoTable();

                try{

                        Socket s1 = new Socket("172.21.10.135", 42027);
                        Socket s2 = new Socket("172.21.10.135", 42027);
                        Socket s3 = new Socket("172.21.10.135", 42027);
                        Socket s4 = new Socket("172.21.10.135", 42027);



                        SocketInfo si1 = new SocketInfo();
                        SocketInfo si2 = new SocketInfo();
                        SocketInfo si3 = new SocketInfo();
                        SocketInfo si4 = new SocketInfo();


                        String agentDN1 = new String("agentDN1");
                        String agentDN2 = new String("agentDN2");
                        String agentDN3 = new String("agentDN3");
                        String agentDN4 = new String("agentDN4");
                        String agentID1 = new String("agentID1");
                        String agentID2 = new String("agentID2");
                        String agentID3 = new String("agentID3");
                        String agentID4 = new String("agentID4");



                        clientInfo.addSocketToSocketInfoMap(s1, si1);
                        clientInfo.addSocketToSocketInfoMap(s2, si2);
                        clientInfo.addSocketToSocketInfoMap(s3, si3);
                        clientInfo.addSocketToSocketInfoMap(s4, si4);


                        clientInfo.toString();

                        int mask1  = 1;
                        int mask2  = 16;
                        int mask3 =  17;
                        clientInfo.addSocketToMaskToSocketsMap(s1, mask1);
                        clientInfo.addSocketToMaskToSocketsMap(s2, mask2);
                        clientInfo.addSocketToMaskToSocketsMap(s3, mask3);
                        clientInfo.addSocketToMaskToSocketsMap(s4, mask1);

                        clientInfo.toString();

                }
                catch(Exception e){
                        e.printStackTrace();

                }


        }
        /**
         * Builds a text dump of all three tables. In the middle section a line break is written
         * only after each agent, so a socket with no agents runs into the next entry.
         */
        public String toString(){
                String ret = new String();

                ret = ret + "Socket to SocketInfo:\n";
                for(Enumeration e = socketToSocketInfo.keys(); e.hasMoreElements();){

                        Socket s = (Socket)e.nextElement();
                        SocketInfo si = getSocketInfo(s);
                        ret = ret  + " : " + CRACTIServer.printSocket(s) + ", SocketInfo:"  + ((si == null)? "null":si.toString()) +  "\n";

                }


                ret = ret + "Socket To AgentInfo\n";

                for(Enumeration e = getAllSockets(); e.hasMoreElements(); ) {

                        Socket socket = (Socket)e.nextElement();
                        Vector agInfoList = getAgentInfoFromSocket(socket);
                        ret = ret + CRACTIServer.printSocket(socket) + ", ";                
                        for(int i =0;i<agInfoList.size();++i) {
                                AgentInfo agentInfo = (AgentInfo)agInfoList.elementAt(i);
                                ret = ret +  "AgentID:" + agentInfo.getAgentID() + " , " + "AgentDN:" + agentInfo.getAgentDN() + "\n";                         
                        }
                }

                ret = ret + "Mask To Sockets\n";                                                    

                for(Enumeration e = maskToSockets.keys(); e.hasMoreElements();)    {           
                        Integer s= (Integer)e.nextElement();                                        
                        Vector si = (Vector)maskToSockets.get(s);                                      
                        ret = ret + "Mask: " + s.intValue()  + " - Sockets: ";         
                        if(si != null){     
                                for(Enumeration ev = si.elements(); ev.hasMoreElements(); ){                                  
                                        Socket socket = (Socket)ev.nextElement();           
                                        ret = ret + CRACTIServer.printSocket(socket)  + ", \n";       
                                }                                    
                        }                                                                     
                }                                                                               



                return ret;
        }

        /**
         * Reads the tables without taking the socketToSocketInfo lock; clearSocket takes it for
         * each removal. Any socket referenced by an agent or a mask list but missing from the
         * SocketInfo table is cleared and closed, and close failures are ignored.
         */
        public void checkSanity() {
                // agentIDToAgentInfo (null if socketToSocketInfo doesn't have the socket)                                                                                                   
                ArrayList socketList = new ArrayList();

                
                // Sockets are collected first, so clearSocket, which removes agent entries, does
                // not run while this table is being enumerated.
                for(Enumeration e = this.agentIDToAgentInfo.elements(); e.hasMoreElements(); )
                {
                        AgentInfo agentInfo =(AgentInfo)e.nextElement();
                        socketList.add(agentInfo.getSocket());
                }

                for(int i=0; i<socketList.size(); i++) {
                        Socket curSocket = (Socket) socketList.get(i);
                        if( ! socketToSocketInfo.containsKey(curSocket)) {
                                clearSocket(curSocket);
                                try {
                                        // A socket can appear in the list more than once; closing
                                        // an already closed Socket has no effect, and a repeat
                                        // clearSocket finds nothing left to remove.
                                        curSocket.close();
                                } catch(IOException io) { }
                        }
                }

                socketList.clear();

                // maskToSockets (clean up sockets without SocketInfo)
                

                for(Enumeration e = this.maskToSockets.keys(); e.hasMoreElements(); ) {
                        // Each Vector is copied into socketList before any removal, for the same
                        // reason as the agent pass above.
                        Vector socketVector = (Vector)maskToSockets.get(e.nextElement());
                        if(socketVector != null) {
                                for(int j =0; j<socketVector.size(); j++){
                                        socketList.add(socketVector.elementAt(j));
                                }
                        }                                                                
                }

                for(int i=0; i<socketList.size(); i++) {
                        Socket curSocket = (Socket) socketList.get(i);
                        if( ! socketToSocketInfo.containsKey(curSocket)) {
                                clearSocket(curSocket);
                                try {
                                        curSocket.close();
                                } catch(IOException io) { }
                        }
                }
        }


        // Bit mask on socket
        public void addSocketToMaskToSocketsMap(Socket s, int mask){
                if( s==null) return;

                synchronized (socketToSocketInfo) {
                    // The mask is recorded only for a socket that already has a SocketInfo.
                    if(this.socketToSocketInfo.get(s) != null) {         

                            Vector socketList = null;
                            Integer maskInt = new Integer(mask);
                            if( this.maskToSockets.containsKey(maskInt)){
                                    socketList = (Vector)this.maskToSockets.get(maskInt);

                            }
                            else{
                                    socketList = new Vector();

                            }   

                            // Vector.addElement does not check for duplicates, so registering the
                            // same socket twice under one mask lists it twice.
                            socketList.addElement(s);
                            this.maskToSockets.put(maskInt, socketList);                   
                    }
                }
        }



        /**
         * Looks up the message type in the socket's own message-to-mask table. It returns -1 when
         * the socket is unknown, the table is null, or the type is missing. For example, a table
         * holding 5 mapped to 16 gives 16 for type 5 and -1 for type 6.
         */
        public int getMaskFromMsg(int messageType, Socket s){
                SocketInfo si = null;
                si = getSocketInfo(s);

                if (si == null) return -1;

                Hashtable msgToMask = si.getMsgToMask();

                if( msgToMask != null)

                {
                      Object obj =  msgToMask.get( new Integer (messageType));

                        if (obj != null) {
                              Integer mask = (Integer)obj;

                              return mask.intValue();
                        }
                }

                return -1;
        }


        public  Vector getSocketsFromMask( int mask ){
                synchronized (socketToSocketInfo) { 
                        // Returns the live Vector stored in the table, or null if nothing was ever
                        // registered under this exact value. The match is exact, so sockets stored
                        // under 17 are not returned for 16.
                        return (Vector)maskToSockets.get( new Integer( mask ) );
                }
        }

        


        // registers the socket under each single-bit mask it subscribes to
        public void addSocketWithMask(Socket s, int mask){
                if(s == null) {
                        return;
                }

                // Each tested bit is registered under its own value: 0x10 is 16, 0x40000 is 262144
                // and 0x80 is 128. For mask 0x40091 the socket is added under 16, 1, 262144 and
                // 128; any other bits are ignored.
                int x = mask & 0x10;
                if(x != 0)
                        addSocketToMaskToSocketsMap( s, 16);


                x = mask & 1;
                if(x != 0)
                        addSocketToMaskToSocketsMap( s, 1);

                if((mask & 0x40000) != 0)
                        addSocketToMaskToSocketsMap( s, 262144);

                if((mask & 0x80) != 0)
                        addSocketToMaskToSocketsMap( s, 128);

        }


        public Vector getBridgeModeSockets(){


                // Same lookup as getSocketsFromMask(16), so it may return null.
                return getSocketsFromMask( 16);
        }
        
        // get a list of other AgentInfo that share the same agent dn as the input agent
        // The assumption is that agent DN is the same for the same extension
        // Output: 
        //       Return a list of AgentInfo that shared the same DN
        public List getOtherAgentWithSharedExtFromAgentInfo( String agtDN ){
        		
        		// Returns null for a null DN and otherwise a new list, possibly empty. The list
        		// includes every matching agent, the one that owns this DN included, because
        		// nothing is excluded.
        		if( agtDN == null) {
                        return null;
                }
        		
        		ArrayList list = new ArrayList(); 
        		
        		synchronized(socketToSocketInfo){       			
    					AgentInfo otherAgent=null;
    					
    					for(Enumeration e = this.agentIDToAgentInfo.elements(); e.hasMoreElements(); )
                        {	            
    					    otherAgent=(AgentInfo)e.nextElement();  
    					    if( (otherAgent.getAgentDN().equals(agtDN)) )
                            {
    					        list.add(otherAgent);
    					    }
    					}
        		}
        		
        		return list;
        }
 

		// remove only the mapping of agt id to socket and keep everything else (i.e. socketinfo, mask...)
		public void removeMappingFromSocket(String agtID, Socket s){
			
			// Removes the entry only if it is bound to this same socket. An entry with the same ID
			// bound to a different socket is kept, and the socket's SocketInfo and masks are never
			// touched.
			if(agtID == null || s == null){
				return;
			}
			
			synchronized( socketToSocketInfo ){
				
				AgentInfo agentInfo = (AgentInfo)agentIDToAgentInfo.get(agtID);
				if(agentInfo == null ){
					return;
				}
				if( agentInfo.getSocket().equals(s) ){
					agentIDToAgentInfo.remove(agtID);
				}
				
			}
		}
        

}
