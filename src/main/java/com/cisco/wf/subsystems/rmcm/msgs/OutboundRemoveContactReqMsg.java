/*
 * An outbound resource message of type MSG_FIRST + 99, that is 100, asking to remove a contact
 * identified by phone number for the given dialer type.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class OutboundRemoveContactReqMsg extends OutboundRsrcsMsg
{
   private String phoneNumber;   
   private DialerType dialerType = null;
   
   public OutboundRemoveContactReqMsg(String phoneNumber, DialerType dialerType)
   {
    super(MessageConstants.MSG_FIRST + 99);
    this.phoneNumber = phoneNumber;
	this.dialerType= dialerType;
   }   
   
   public String getPhoneNumber()
   {
   	   return phoneNumber;
   }   
      
   public DialerType getDialerType()
   {
   	return dialerType;
   }
    
   /**
    * For number 5550100 and a null dialer type this gives "OutboundRemoveContactReqMsg: contact's
    * phone number: 5550100, dialerType:null".
    */
   public String getDescription()
   {        
    	StringBuilder outputBuf= new StringBuilder("OutboundRemoveContactReqMsg: ");
        outputBuf.append("contact's phone number: ");
        outputBuf.append(phoneNumber);
        outputBuf.append(", dialerType:");
        outputBuf.append(dialerType);
		return outputBuf.toString();
    }    
}
