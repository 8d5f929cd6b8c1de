/*
 * Carries one request for an agent campaign: how many agents to reserve and which contacts to
 * dial, with the campaign's running info. It offers getters for each part and a one-line
 * description for logging.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.wf.subsystems.outbound.msgs.OutboundMsg;

import java.util.List;

public class ReserveAndDialAgentOutboundContactsMsg extends OutboundMsg
{    
   /**
    * May be null; getDescription then reports 0 contacts and lists no IDs.
    */
   private List<OutboundContactInfo> contactsToDial = null;
   private int numOfAgentsToReserve;
   private AgentCampaignRunningInfo campInfo = null;
   
   /**
    * Keeps the caller's list reference, so later changes to that list show through
    * getContactsToDial.
    */
   public ReserveAndDialAgentOutboundContactsMsg(AgentCampaignRunningInfo campInfo, int numAgentsToReserve, List<OutboundContactInfo> contactsToDial)   
   {
     this.contactsToDial=contactsToDial;
     this.numOfAgentsToReserve = numAgentsToReserve;
     this.campInfo = campInfo;
   }

   /**
    * @return the contactsToDial
    */
   public List<OutboundContactInfo> getContactsToDial()
   {
      return contactsToDial;
   }

   /**
    * @return the numOfAgentsToReserve
    */
   public int getNumOfAgentsToReserve()
   {
      return numOfAgentsToReserve;
   }  

   public AgentCampaignRunningInfo getCampInfo()
   {
      return campInfo;
   }
   
   @Override
   public String getDescription()
   {
     // Needs campInfo to be non-null. Each dialing list ID is followed by " , ", e.g. two contacts
     // give "# Contacts to Dial: 2 dlc ids: 7 , 9 , ".
     StringBuffer descBuffer = new StringBuffer();
      
     descBuffer.append("ReserveAndDialAgentOutboundContactsMsg for campaign id ");
     descBuffer.append(campInfo.getCampaignID());
     descBuffer.append(" # Agents to Reserve: ");
     descBuffer.append(numOfAgentsToReserve);
     descBuffer.append(" # Contacts to Dial: ");
     if( contactsToDial != null)
     {
        descBuffer.append(contactsToDial.size());
        descBuffer.append(" dlc ids: ");
        for( OutboundContactInfo obInfo : contactsToDial)
        {
           descBuffer.append( obInfo.getDialingListConfig().getDialingListID());
           descBuffer.append( " , ");
        }
     }
     else
     {
        descBuffer.append(0);
     }
    
     return descBuffer.toString();
   }
}
