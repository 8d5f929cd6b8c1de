/*
 * Pairs an incoming CTI message with the socket it arrived on, so it can pass through the message
 * queue as a Message. The queue type comes from the message header's type, and getDescription
 * gives a readable form for tracing.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.msgq.Message;

import java.net.Socket;

public class InboundMsg extends Message{
        private CRACTIMessage msg;
        private Socket socket;

        InboundMsg( CRACTIMessage msg, Socket s) {
                // The header type field must be set before construction, because it becomes the
                // queue message type.
                super(msg.mhdr.type);
                this.msg = msg;
                this.socket = s;
        }   

        public Socket getSocket() { return socket; }
        public CRACTIMessage getMsg(){ return msg; }


        public java.lang.String getDescription ()
        {
                
                String description = 
                                    "msg: " + msg.paramString() +
                                    " socket: " + CRACTIServer.printSocket(socket);

                return description;
        }
}
