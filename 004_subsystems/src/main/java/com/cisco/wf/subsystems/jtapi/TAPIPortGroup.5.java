package com.cisco.wf.subsystems.jtapi;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruptedException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.RTPPort;
import com.cisco.dialog.RTPProperties;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoBaseMediaTerminal;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoMediaCapability;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRegistrationException;
import com.cisco.jtapi.extensions.CiscoTermEvFilter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.subsystem.WFSubsystemException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.telephony.Address;
import javax.telephony.Provider;
import javax.telephony.Terminal;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures,
                                                                             Mnemonics, LogCTIPortGroupFailures
{
   protected static Log           jtapiLog;

   private static InetAddress     localHost;
   private static Inet6Address    v6Addr;

   protected static PooledExecutor        executor;
   protected static QueuedExecutor        queuedExecutor;

   Provider                       provider;
   private int[]                  algorithIds = { AES_128_COUNTER_80 };

   public class Port extends JTAPICallControlChannel implements Listenable
   {
      private final String                    snum;
      final Provider                          provider;
      final Address                           address;
      private final AddressCallObserver       callObs;
      private final ServiceAddressObserver    addrObs;
      InCallObserverImpl                      inCallObs          = null;
      private int                             udpPort = 0;
      private final CiscoMediaTerminal        mediaTerm;
      private CiscoMediaCapability[]          payloadSet         = null;
      private QueuedExecutor                  queuedExecutor     = null;
      int                                     departureType      = 1;

      @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
      private Port(Provider provider, String num)
         throws WFSubsystemException
      {
         this.provider = provider;
         this.snum = num;
         // One capability per configured RTP payload, kept at the same index as the payload list.
         // An empty payload list leaves this array empty and skips the loop.
         payloadSet = new CiscoMediaCapability[RTPPort.getRTPPayload().length];
         StringBuffer  payloadString = new StringBuffer(", payload[" + RTPPort.getRTPPayload().length + "]: ");
         int i;
         for (i=0;i < RTPPort.getRTPPayload().length;++i)
         {
            // The payload summary is built only when DEBUG is on. Otherwise the later log lines
            // carry just its header.
            if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
               if (i > 0) payloadString.append(", ");
               payloadString.append(i).append("=").append(RTPProperties.Payload.toString(RTPPort.getRTPPayload()[i]));
            }
            // Each supported payload code gets the smallest frame size of 20, 30 or 60 ms that is
            // not below rtpMaxFrameSize. For example, 20 gives 20, 25 gives 30, 45 gives 60, and
            // 61 is rejected. Values of 20 or less, including zero or negatives, all give 20.
            if (RTPPort.getRTPPayload()[i] == 4)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(4, 20);
               else
                  if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                     payloadSet[i] = new CiscoMediaCapability(4, 30);
                  else
                  if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                     payloadSet[i] = new CiscoMediaCapability(4, 60);
                  else
                  {
                     // Thrown before the try block below, so the port is neither disposed nor
                     // wrapped in the "Unable to register" exception.
                     WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                     jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                     throw e;
                  }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 2)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(2, 20);
               else
                  if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                     payloadSet[i] = new CiscoMediaCapability(2, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(2, 60);
               else
               {
                  WFSubsystemException
                                e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 11)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(11, 20);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                  payloadSet[i] = new CiscoMediaCapability(11, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(11, 60);
               else
               {
                  WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            if (RTPPort.getRTPPayload()[i] == 12)
            {
               if (SubsystemJTAPI.rtpMaxFrameSize <= 20)
                  payloadSet[i] = new CiscoMediaCapability(12, 20);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize <= 30)
                  payloadSet[i] = new CiscoMediaCapability(12, 30);
               else
               if (SubsystemJTAPI.rtpMaxFrameSize  <= 60)
                  payloadSet[i] = new CiscoMediaCapability(12, 60);
               else
               {
                  WFSubsystemException e = new WFSubsystemException("Unsupported max RTP frame size " +
                                                                       SubsystemJTAPI.rtpMaxFrameSize);
                  jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
                  throw e;
               }
            }
            else
            {
               // Any payload code other than the four handled above stops construction of the
               // port.
               WFSubsystemException e = new WFSubsystemException("Unsupported system codec " +
                                                                 RTPProperties.Payload.toString(RTPPort.getRTPPayload()[i]));
               jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,e.getMessage(),e});
               throw e;
            }
         }

         Terminal terms[] = null;
         try
         {
            // Only the first network interface is scanned. v6Addr ends up as the last
            // non-link-local IPv6 address found there. It keeps its earlier value if there is
            // none, and because it is static every new port overwrites it. Any exception here goes
            // to the catch below and is reported as a registration failure.
            Enumeration<InetAddress>
                              e=((NetworkInterface)
                                 NetworkInterface.getNetworkInterfaces().nextElement()).
                                                                       getInetAddresses();
            InetAddress       a = null;
            while (e.hasMoreElements())
            {
               a = e.nextElement();
               if (a instanceof Inet6Address && !((Inet6Address)a).isLinkLocalAddress())
               {
                  v6Addr = (Inet6Address)a;
               }
            }
            address = provider.getAddress(snum);
            terms = address.getTerminals();
            // Null terminals, or a first terminal that is not a CiscoBaseMediaTerminal, fall
            // through to the NO_TERMINAL_OBJ failure. An empty array fails on terms[0] and is
            // reported by the catch below.
            if ((terms != null) && (terms[0] instanceof CiscoBaseMediaTerminal))
            {
               // Only the first terminal of the address is used
               mediaTerm = (CiscoMediaTerminal)terms[0];
               // The payload loop index is reused as the retry counter.
               i = 0;
               if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) jtapiLog.debug().append(payloadString).flush();
               // Retry registration every 5 seconds; give up at once on provider shutdown,
               // or after more than 12 failures while the provider is in service
               while (true)
               {
                  try
                  {
                     mediaTerm.getIPAddressingMode();
                     final int ipAddressingMode = getOptimalAddressingMode();
                     if (jtapiLog.isEnabled(LogLevels.DEBUG))
                     {
                        jtapiLog.debug().append("IPaddressing Mode:" +
                                                          ipAddressingMode).flush();
                        jtapiLog.debug().append("IPv6 Address :" +
                                                        ((v6Addr == null) ? "v6 is NULL": v6Addr.getHostAddress())).flush();
                     }

                     ((CiscoBaseMediaTerminal)mediaTerm).register((ipAddressingMode==1 ? null :
                                                                                                                  localHost),
                           udpPort,
                           payloadSet,
                           2,
                           (SubsystemJTAPI.isSRTPEnabled() ? algorithIds : null),
                           (ipAddressingMode == 0 ? null : v6Addr),
                           ipAddressingMode);
                  }
                  catch (CiscoRegistrationException excp)
                  {
                     // A shutdown provider is never retried. The rethrow reaches the outer catch,
                     // which disposes the port and wraps the error.
                     if (provider.getState() == Provider.SHUTDOWN)
                     {
                        throw((CiscoRegistrationException)excp);
                     }
                     // Failures count only while the provider is in service, so an out-of-service
                     // provider is retried every 5 s without limit. In service, the 13th failure
                     // throws after 12 sleeps, about 60 s in all.
                     if (provider.getState() == Provider.IN_SERVICE)
                     {
                        i++;
                     }
                     if (i > 12)
                     {
                        throw((CiscoRegistrationException)excp);
                     }
                     if (jtapiLog.isEnabled(LogLevels.DEBUG))
                     {
                        String  failReason = null;
                        if (excp instanceof CiscoJtapiException)
                        {
                           CiscoJtapiException jtapiExcp = (CiscoJtapiException)excp;
                           failReason = jtapiExcp.getErrorName() + "[0x" +
                                                Integer.toHexString(jtapiExcp.getErrorCode()) + "]=" +
                                                            jtapiExcp.getErrorDescription();
                        }
                        jtapiLog.debug(LogLevels.DEBUG).append("Sleeping 5 secs to re-register for CTI Port: ").
                                                       append(snum).append(payloadString).
                                                       append(", max frame: ").append(SubsystemJTAPI.rtpMaxFrameSize).
                                                       append(" ms, after getting error ").append(failReason).
                                                       append(excp).flush();
                     }
                     com.cisco.executor.Thread.sleep(5000);
                     continue;
                  }
                  // Reached only after register returns without an exception.
                  break;
               }
               if (jtapiLog.isEnabled(LogLevels.DEBUG))
               {
                  jtapiLog.debug().append((SubsystemJTAPI.isSRTPEnabled() ? "Successfully registered CTI Port in SRTP Mode : ":
                                                             "Successfully registered CTI Port: ")).append(snum).append(payloadString).
                                          append(", with max frame size: ").append(SubsystemJTAPI.rtpMaxFrameSize).flush();
               }
               // Observers are attached only after registration succeeds. The call observer goes
               // on both the media terminal and the address.
               callObs = new AddressCallObserver();
               mediaTerm.addObserver(callObs);
               address.addCallObserver(callObs);
               addrObs = new ServiceAddressObserver(TAPIPortGroup.this, this);
               address.addObserver(addrObs);
               if (SubsystemJTAPI.isSRTPEnabled())
               {
                  // The filter is read, changed and set back, so the RTP key events flag takes
                  // effect only through setFilter.
                  CiscoTermEvFilter mediaFilter = (CiscoTermEvFilter) mediaTerm.getFilter();
                  mediaFilter.setRTPKeyEventsEnabled(true);
                  mediaTerm.setFilter(mediaFilter);
               }
               // Each port gets its own queued executor, named after the port number. Idle threads
               // are kept for 30000 ms.
               this.queuedExecutor = new QueuedExecutor("PORT_QEXE_" + snum, jtapiLog, new LinkedQueue());
               this.queuedExecutor.setDebugLevel(LogLevels.XDEBUG4);
               this.queuedExecutor.setKeepAliveTime(30000);
               // A newly built port always starts out of service.
               setState(Channel.OUT_OF_SERVICE);
               // This return is the only successful exit. Falling through reaches the
               // NO_TERMINAL_OBJ throw below.
               return;
            }
         }
         catch (Exception e)
         {
            String  failReason = null;
            if (e instanceof CiscoJtapiException)
            {
               failReason = ((CiscoJtapiException)e).getErrorName() + "[0x" +
                                      Integer.toHexString(((CiscoJtapiException)e).getErrorCode()) + "]=" +
                                                    ((CiscoJtapiException)e).getErrorDescription();
            }
            else
            {
               failReason = e.getMessage();
            }
            jtapiLog.log("UNABLE_REGISTER_CTIPORT", new Object[]{snum,failReason,e});
            // Every failure inside the try disposes the port before throwing.
            dispose();
            throw new WFSubsystemException("Unable to register CTI Port: " + snum,e);
         }
         jtapiLog.log("NO_TERMINAL_OBJ", new Object[]{snum});
         dispose();
         throw new WFSubsystemException("Could not get terminal object for CTI Port: " + snum);
      }

      @Override
      public void accept() throws ApplicationException
      {
         // Long.MAX_VALUE is passed as the timeout for an answer with no practical limit.
         this.accept(Long.MAX_VALUE);
      }

      @Override
      public void accept(long timeout) throws ApplicationException
      {
         // Every call-control method first checks abort, then converts a pending task interruption
         // into ApplicationInterruptedException before touching the call.
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("accept " + getContact(),e);
         }

         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // The negative-timeout check runs only after the observer check, and its
            // IllegalArgumentException passes through unwrapped.
            if (timeout < 0)
            {
               throw new IllegalArgumentException("timeout value can not be less than zero");
            }
            inCallObs.answer(timeout);
         }
         catch (IllegalContactStateException e)
         {
            // Contact-state and channel errors are rethrown as they are. Any other
            // WFExecutionException is wrapped in a ChannelExecutionException for this port.
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void accept(String dest, long timeout) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("accept " + getContact(),e);
         }
         CallImpl    call = (CallImpl)this.getContact();


         if (call == null)
         {
            if (jtapiLog.isEnabled(LogLevels.DEBUG))
            {
               jtapiLog.debug("Unable to init CTI port, outbound contact is null");
            }
            // Outbound calls need a contact already assigned to this port, and that contact must
            // be in the INITIATED state.
            throw new ChannelExecutionException((CallImpl)null, this,"can't make call because the contact is null");
         }
         if (call.getState() != CallContact.INITIATED)
         {
            Exception e = new IllegalContactStateException(call, this, "can't make an outbound call in " + call.getState() + " call state");
            jtapiLog.log("MAKE_CALL_FAILED",new Object[]{call,snum,e});
            throw ((IllegalContactStateException)e);
         }
         if (jtapiLog.isEnabled(LogLevels.DEBUG))
         {
            jtapiLog.debug("CallID:" + call.getId() +
                          " Media ID:" + call.getImplId() +
                          ", CTI Port selected for outbound call: " + this);
         }
         // The route is released even when acquire fails, and the call is rejected with code 1.
         if (!call.route.acquire(this))
         {
            call.route.release(this);
            call.rejected(1);
            throw new ChannelExecutionException(call, this, "Exceeded max number of concurrent sessions for outbound route", 1);
         }
         // The call is assigned and associated before the observers are added. A failure while
         // adding observers releases the route and rejects the call with code 7.
         assign(call);
         call.associated(call.route, this, null);
         try
         {
            InCallObserverImpl    inObs = createInCallObserverImpl(call.ciscoCall, call, call.route);
            call.ciscoCall.addObserver(inObs);
            mediaTerm.addObserver(inObs);
         }
         catch (Exception e)
         {
            jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[]{call,"CREATE",e});
            call.route.release(this);
            call.rejected(7);
            throw new ChannelExecutionException(call, this, "Unable to add CallObserver in Create OutBound call", 7);
         }

         try
         {
            // Unlike the other operations, this path does not check inCallObs for null before use.
            inCallObs.makeCall(dest, timeout);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void reject() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("reject " + getContact(),e);
         }
         CallImpl    call = (CallImpl)getContact();

         // Both the observer and the contact must be present. The ContactInactiveException may
         // therefore carry a null call.
         if (inCallObs == null || call == null)
         {
            throw new ContactInactiveException(call, this, "inCallObs is null");
         }
         try
         {
            inCallObs.reject(0);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(call, this, e.getMessage(), e);
         }
      }

      @Override
      public void hold() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("hold " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            inCallObs.hold();
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void unhold() throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("unhold " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // Unhold is issued only when termConnState is 6. In any other state this method
            // returns without error.
            if (inCallObs.termConnState == 6)
            {
               inCallObs.unhold();
            }
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
      }

      @Override
      public void redirect(String dest, boolean reset) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("redirect " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // departureType stays at 4 only while the redirect runs, and the finally block always
            // restores 1, even on failure.
            departureType = 4;
            // The transfer precondition is checked before any redirect is issued. The call's
            // result code is then judged by checkTransferResult.
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            retVal = inCallObs.redirect(dest, dest, false, reset,null);
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
        finally
         {
            departureType = 1;
         }
      }

      @Override
      public void redirect(String dest, String origCalledAddr) throws ApplicationException
      {
         isAborted();
         try
         {
             ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
             throw new ApplicationInterruptedException("redirect " + getContact(), e);
         }
         if (inCallObs == null)
         {
             throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
             departureType = 4;
             inCallObs.checkTransferPreCondition(dest);
             int retVal = 0;
             // This variant never resets and forwards origCalledAddr. The other overload passes
             // null for it.
             retVal = inCallObs.redirect(dest, dest, false,  false, origCalledAddr);
             checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
             throw e;
         }
         catch (ChannelExecutionException e)
         {
             throw e;
         }
         catch (WFExecutionException e)
         {
             throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
	      finally
         {
            departureType = 1;
         }
      }

      @Override
      public void blindTransfer(String dest) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("blindTransfer " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            // useBlindTransfer selects a real transfer (departureType 5) or a redirect
            // (departureType 4). The finally block resets it to 1 either way.
            if (SubsystemJTAPI.useBlindTransfer)
            {
               departureType = 5;
               retVal = inCallObs.transfer(dest, dest);
            }
            else
            {
               departureType = 4;
               retVal = inCallObs.redirect(dest, dest, false, false,null);
            }
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
         finally
         {
           departureType = 1;
         }
      }

      @Override
      public void takeBackAndTransfer(String dest, long timeout) throws ApplicationException
      {
         isAborted();
         try
         {
            ApplicationTask.currentTask().isInterrupting();
         }
         catch (InterruptedException e)
         {
            throw new ApplicationInterruptedException("takeBackAndTransfer " + getContact(),e);
         }
         if (inCallObs == null)
         {
            throw new ContactInactiveException(getContact(), this, "inCallObs is null");
         }
         try
         {
            // departureType is 6 for the duration of the take-back, including the precondition
            // check, and is reset to 1 in the finally block.
            departureType = 6;
            inCallObs.checkTransferPreCondition(dest);
            int    retVal = 0;
            retVal = inCallObs.takeBackAndTransfer(dest, timeout);
            checkTransferResult(retVal);
         }
         catch (IllegalContactStateException e)
         {
            throw e;
         }
         catch (ChannelExecutionException e)
         {
            throw e;
         }
         catch (WFExecutionException e)
         {
            throw new ChannelExecutionException(getContact(), this, e.getMessage(), e);
         }
         finally
         {
            departureType = 1;
         }
      }

   } /* end of class Port */
}
