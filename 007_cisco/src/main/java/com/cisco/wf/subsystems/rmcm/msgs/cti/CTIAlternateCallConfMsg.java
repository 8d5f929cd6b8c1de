/*
 * Outbound confirmation wrapper. The public constructor passes the code 41, the invoke id and the
 * socket to the superclass, then builds the CRACTIAlternateCallConf that this object holds. Each
 * call to convertToCRACTIMsg returns that same instance, and getDescription appends its
 * paramString.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAlternateCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * This message wraps a CRACTIAlternateCallConf.
 *
 */
public class CTIAlternateCallConfMsg
   extends CTIMgrTPCCConfMsg
{
   /**
    * This is null only for an object made by the no-argument constructor, and convertToCRACTIMsg
    * checks for that case before returning it.
    */
   private final CRACTIMessage msg;

   private CTIAlternateCallConfMsg()
   {
      super(-1, -1L, null);
      msg = null;
   }

   /**
    * Used to wrap an outbound message.
    * @param invokeId
    * @param sock
    * @throws IllegalArgumentException
    */
   public CTIAlternateCallConfMsg(long invokeId, Socket sock)
         throws IllegalArgumentException
   {
      super( 41, invokeId,sock);
      msg = new CRACTIAlternateCallConf(invokeId);
   }

   /**
    * Returns the wrapped message.
    */
   public CRACTIMessage convertToCRACTIMsg()
      throws IOException
   {
      if (msg == null)
      {
         throw new IOException("Outbound message not constructed");
      }
      return msg;
   }

   public String getDescription()
   {
      return "CTIAlternateCallConfMsg " + super.getDescription() + ", " +
             "Details: " + msg.paramString();
   }
}
