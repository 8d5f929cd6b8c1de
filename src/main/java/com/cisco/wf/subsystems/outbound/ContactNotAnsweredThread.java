/*
 * Runs a one-shot timer for a dialed contact. When the timeout expires, it posts an
 * OutboundContactNotAnsweredMsg carrying the resource, contact and dialer type to Dialer's message
 * queue. A plain interrupt cancels the post, while wakeupAndSendRNAMsg makes it go out at once.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactNotAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.Resource;

public class ContactNotAnsweredThread extends Thread implements LogLevels, Mnemonics {
       private int timeout;
       private Resource resource = null;
       private boolean runNowFlag = false;
       private Contact contact = null;
       private DialerType dialerType;
       
       /**
        * Sets timeout 0, no resource or contact, and the IVR dialer. Set the resource and contact
        * before start(), or the message carries nulls.
        */
       public ContactNotAnsweredThread()
       {
           timeout = 0;
           resource = null;
           contact = null;
           dialerType = DialerType.IVR_DIALER;
       }

       public ContactNotAnsweredThread(int timeout, Resource resource, Contact contact, DialerType dialerType)
       {
           this.timeout = timeout;
           this.resource = resource;
           this.contact = contact;
           this.dialerType = dialerType;
       }

       public void setResource(Resource resource)
       {
           this.resource = resource;
       }

       public void setContact(Contact contact)
       {
           this.contact = contact;
       }

       public Resource getResource()
       {
           return resource;
       }

       public Contact getContact()
       {
           return contact;
       }

       public void run()
       {
           boolean bInterrupted = false;

           try
           {
               sleep(timeout);
           } 
           catch (InterruptedException e)
           {
               bInterrupted = true;
           }

           // Posts on normal expiry, or on an interrupt that came after runNowFlag was set. A
           // plain interrupt() sends nothing.
           if (!bInterrupted || runNowFlag )
           {
               Dialer.obMsgQ.post(new OutboundContactNotAnsweredMsg(resource, contact, dialerType));
           }
       }

       public void wakeupAndSendRNAMsg()
       {
           // The flag is set before the interrupt so that run() sees it when it catches the
           // InterruptedException.
           runNowFlag = true;
           interrupt();
       } 
   }
