package com.cisco.wf.subsystems.outbound;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.CampaignDataDAO;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactEndedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRsrcStateChangedMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SIPOutboundDialingListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/*
 * Static helper functions shared by the dialers.
 */
public class DialerUtil implements LogLevels
{
   /**
    * Total number minutes/mins in a day
    */
   private static final int FULLDAYMINUTES = 24 * 60; //minutes

   /**
    * Returns the delay in minutes until the next time campaign data can be written.
    *
    * @param campStartDayGMTMins  the start time that this campaign needs to run everyday,
    *                             in minutes-after-midnight GMT.
    * @param intervalMins         interval between campaign data writes.
    * @return int representing delay in mins.
    */
   public static int getDelayForCampaignDataWriteStart( int campStartDayGMTMins, int intervalMins )
   {
      int delay = 0;
      int curMinsGMT; //minute count of current time of the day starting from the GMT00:00:00

      // get starttime in GMT
      curMinsGMT = getCurDayMinsPast00GMT();

      // do the math to  round up to the next time campaigndata can be written
      int diffMins = Math.abs( curMinsGMT - campStartDayGMTMins );
      // Worked example: current 600, start 540, interval 30 gives diff 60, 60 % 30 = 0, so delay =
      // 30. The result is always in 1..intervalMins and never 0; an intervalMins of 0 throws
      // ArithmeticException.
      int remMins = diffMins % intervalMins;
      delay = ( curMinsGMT < campStartDayGMTMins && remMins != 0 ) ? remMins : intervalMins - remMins;

      return delay;
   }

   /**
    * The number of minutes that have passed since start of the day, 00:00:00 GMT being the start.
    * It is the local time of day in minutes minus the local timezone offset; a negative offset
    * is therefore added to the current time.
    */

   public static int getCurDayMinsPast00GMT()
   {
      int curMinsGMT = 0;
      // The Calendar uses the cluster zone, so HOUR_OF_DAY and MINUTE are cluster local time.
      Calendar cal = Calendar.getInstance( getClusterDefaultTimeZone() );

      int offset = getClusterTimeZoneOffset();

      int mins = cal.get( Calendar.MINUTE ) + cal.get( Calendar.HOUR_OF_DAY ) * 60;
      // Example: at UTC-7 the offset is -420, so local 10:00 (600) gives 1020. The value is not
      // wrapped into a day: local 20:00 gives 1620.
      curMinsGMT = mins - offset;

      return curMinsGMT;
   }

   /**
    * Returns the primary timezone of the cluster, or the default timezone of this server if none is set.
    */

   public static TimeZone getClusterDefaultTimeZone()
   {
      ClusterTimeZone clustertz = new ClusterTimeZone();
      TimeZone fromTimeZone = clustertz.getPrimaryTimezone();

      if ( fromTimeZone == null ) //using default of server on which CRS is running
      {
         fromTimeZone = TimeZone.getDefault();
      }
      return fromTimeZone;
   }

   /**
    * Set the campaigndata startime and endTime with proper year, month and day.
    *
    *     The start minutes are converted to local minutes using the timezone offset.
    *      If they are greater than the current local time in minutes, the day is set back by one
    *      and the next start time is taken one day behind.
    *     Set Mins and Hours of this time to the local start minutes
    *     set seconds and milliseconds of this time to 0
    *     sGMTTime will be calculated by timeset (local time - timezoneoffset)
    *     eGMTTime will be calculated by timeset (local time + diffMillis - timezoneoffset)
    * @param startMinsPastGMT00 Start time in minutes past GMT day 00:00:00
    * @param diffMillis the the difference between endtime and start Times
    * @param sGMTTime    Returns the startTime of the campaign data.
    * @param eGMTTime    Returns the endTime of the campaign data.
    * @return next start time
    */
   static public int setStartDateAndEndDateForCampaignData( int startMinsPastGMT00, int diffMillis,
                                                            Date sGMTTime,
                                                            Date eGMTTime )
   {
      if ( sGMTTime == null || eGMTTime == null )
      {
         throw new IllegalArgumentException( "Either of the date objects are null." );
      }

      int timeZoneOffset = getClusterTimeZoneOffset();

      // Example: start 900 GMT with offset -420 gives 480, which is local 08:00. The result can
      // fall below 0 or reach 1440 and above. Calendar is lenient by default, so the set() calls
      // below roll such values into the neighbouring day.
      int  minsPast00Local = startMinsPastGMT00 + timeZoneOffset;
      // The integer division drops any part of a minute. Example: start 900 and diffMillis
      // 7,200,000 give 900 + 120 = 1020.
      int nextStartTime = startMinsPastGMT00 + diffMillis / 60000;
      Calendar calForStartMins = new GregorianCalendar( getClusterDefaultTimeZone() );
      //Get current day mins in GMT. Add the local timeZoneOffset to current day mins
      //so that they are compared with the local start minutes in the same range
      int actualMinsPast00Local = getCurDayMinsPast00GMT() + timeZoneOffset;

      // If today's local start time is still ahead, the window is taken from yesterday, and the
      // next start moves back by 1440 minutes to match.
      if ( minsPast00Local > actualMinsPast00Local )
      {
         calForStartMins.add( Calendar.DATE, -1 );
         nextStartTime = nextStartTime - FULLDAYMINUTES;
      }
      calForStartMins.set( Calendar.MINUTE, minsPast00Local % 60 );
      calForStartMins.set( Calendar.HOUR_OF_DAY, minsPast00Local / 60 );
      calForStartMins.set( Calendar.SECOND, 0 );
      calForStartMins.set( Calendar.MILLISECOND, 0 );

      // Both Date arguments are outputs and are changed in place. The calendar instant is shifted
      // by minus the offset; for an offset of -420 that adds 25,200,000 ms.
      sGMTTime.setTime( calForStartMins.getTime().getTime() - (timeZoneOffset * 60L * 1000L) );
      // The end is the start plus diffMillis with the same shift. Because diffMillis is an int, it
      // covers at most about 24.8 days.
      calForStartMins.add( Calendar.MILLISECOND, diffMillis );
      eGMTTime.setTime( calForStartMins.getTime().getTime() - (timeZoneOffset * 60L * 1000L) );
      return nextStartTime;
   }


   /**
    * Returns the local timezone offset from GMT
    * Ex: for GMT-PDT = -7*60 mins
    *
    * @return Timezone offset from GMT in minutes
    */
   public static int getClusterTimeZoneOffset()
   {
      Calendar localCal = new GregorianCalendar( getClusterDefaultTimeZone() );
      // ZONE_OFFSET and DST_OFFSET are both in milliseconds. Example: -28,800,000 + 3,600,000 =
      // -25,200,000 ms, which is -420 minutes. The DST part follows the current moment, so the
      // result changes when daylight saving starts or ends.
      return ( localCal.get( Calendar.ZONE_OFFSET ) + localCal.get( Calendar.DST_OFFSET ) ) / 60000;
   }

   /**
    * Retrieves the number of ready agents for the CSQs of the given campaign.
    *
    * @param campaignID
    * @param campInfo
    * @return int Number of ready agents for the CSQs of the campaign.
    */
   public static int getNumberOfReadyAgents( int campaignID, AgentCampaignRunningInfo campInfo )
   {

      SubsystemOutbound.instance().logMsg( XDEBUG, "DailerUtil:getNumberOfReadyAgents : campaign ID: " + campaignID );
      int noOfReadyAgents = 0;

      //get list of CSQIDs assocaited for this campaign id
      int csqIDs[] = CampaignMgr.instance().getCSQIdList( campaignID );
      // A null array means the campaign has no CSQs, so the count is 0. An empty array still goes
      // on to RsrcMgr, as an empty map.
      if ( csqIDs == null ) // no CSQs assigned to this campaign
      {
         SubsystemOutbound.instance().logMsg( DEBUG, "DailerUtil:getNumberOfReadyAgents  No CSQs assigned to campaign ID: " + campaignID );
         return noOfReadyAgents;
      }

      //create map with csq id, allocation and working agents
      Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap = new LinkedHashMap<Integer, List<Integer>>();
      populateCSQIDAllocationAndWorkingAgentMap( campInfo, csqIDs, csqIDAllocationAndWorkingAgentMap );
      //call RSRC manager to get number of ready agents as per allocation.
      noOfReadyAgents = RsrcMgr.instance().getNumOfReadyAgentForGivenCSQs( csqIDAllocationAndWorkingAgentMap );

      SubsystemOutbound.instance().logMsg( XDEBUG, "DailerUtil:getNumberOfReadyAgents  # Ready OB Agents after removing duplicates : " + noOfReadyAgents );
      return noOfReadyAgents;

   }
   public static void populateCSQIDAllocationAndWorkingAgentMap( AgentCampaignRunningInfo campInfo, int csqIDs[], Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap )
   {
      for ( int csqID : csqIDs )
      {
         // Position matters in this list: index 0 holds the CSQ allocation and index 1 holds the
         // number of working outbound agents.
         List<Integer> allocationAndWorkingAgent = new ArrayList<Integer>();
         allocationAndWorkingAgent.add( CampaignMgr.instance().getCSQAllocation( csqID ) );
         allocationAndWorkingAgent.add( campInfo.getNumOfWorkingObAgentForCSQ( csqID ) );
         csqIDAllocationAndWorkingAgentMap.put( csqID, allocationAndWorkingAgent );
      }
   }
   /**
    * Process a OutboundRsrcStateChangedMsg. The Preview Dialer is asked first; if it
    * does not handle the resource, the state change is passed on to the Agent Dialer.
    *
    * @param msg The message with the new Resource state
    */
   public static void processOutboundRsrcStateChangedMsg( OutboundRsrcStateChangedMsg msg )
   {
      String rsrcID = msg.getRsrcID();
      int state = msg.getState();
      SubsystemOutbound.instance().logMsg( XDEBUG, "DialerUtil:processOutboundRsrcStateChangedMsg() for " + rsrcID + ", state:" + state );

      // The Preview Dialer is asked first. The Agent Dialer sees the state change only when the
      // Preview Dialer returns false.
      if ( PreviewDialer.instance().processOutboundRsrcStateChanged( rsrcID, state ) )
      {
         return;
      }
      else
      {
         // This is an agent-based call so pass off state change info to it
         SubsystemOutbound.instance().logMsg( XDEBUG, "DialerUtil:processOutboundRsrcStateChangedMsg() Rsrc not in use by Preview Dialer. Invoking the handler for agent dialer." );
         AgentDialer.instance().processOutboundRsrcStateChanged( rsrcID, state );
      }
   }

   /**
    * Construct and instance of SIPOutboundDialingListData using outboundInfo and parameters.
    * Populates various fields of SIPOutboundDialingListData based on outboundInfo.
    * 
    * @param outboundInfo
    * @param csqID
    * @param callResult
    * @return SIPOutboundDialingListData instance.
    */
   public static SIPOutboundDialingListData getDialingListDataFromOutboundContactInfo( OutboundContactInfo outboundInfo, int csqID, byte callResult )
   {
      SIPOutboundDialingListData agentDialingListData = new SIPOutboundDialingListData();
      DialingListConfig dlc = outboundInfo.getDialingListConfig();
      agentDialingListData.setDlcID( dlc.getDialingListID() );
      agentDialingListData.setAgentID( outboundInfo.getAgentID() );
      agentDialingListData.setCallResult( callResult );
      agentDialingListData.setCampaignID( dlc.getCampaignID() );
      agentDialingListData.setCampaignName( outboundInfo.getCampaignName() );
      agentDialingListData.setCSQId( csqID );
      agentDialingListData.setPhoneNumber( outboundInfo.getPhoneNumber() );
      agentDialingListData.setAccountNumber( dlc.getAccountNumber() );

      agentDialingListData.setFirstName( dlc.getFirstName() );
      agentDialingListData.setLastName( dlc.getLastName() );

      agentDialingListData.setTimeZone( outboundInfo.getTimeZone() );
      agentDialingListData.setCampaignType( outboundInfo.getCampaignType() );
      agentDialingListData.setCallBack( outboundInfo.isCallback() );
      // Example: an abandon wait of 5 s gives the call start time plus 5000 ms.
      agentDialingListData.setMinEndTimeForShortCall( outboundInfo.getCallStartTime() + getCustomerAbandonWaitTimeInMillis( outboundInfo ) );

      return agentDialingListData;

   }

   /**
    * Gets customer abandonate wait time in milliseconds.
    * 
    * @param outboundInfo
    * @return int value in millis.
    */
   private static int getCustomerAbandonWaitTimeInMillis( OutboundContactInfo outboundInfo )
   {
      // The seconds are multiplied as an int, so values above 2,147,483 seconds overflow.
      return ( ( outboundInfo.getRunningCampaignInfo().getCustAbanwaitTime() ) * 1000 );
   }

   /**
    * This method delegates OutboundContactDataChangedMsg to correct Dialer i.e. AgentDialer or PreviewDialer
    * 
    * @param msg OutboundContactDataChangedMsg
    */
   public static void processOutboundContactDataChangedMsg( OutboundContactDataChangedMsg msg )
   {
      Contact contact = msg.getContact();
      // Contacts that are not CallContacts are ignored, and neither dialer is called.
      if ( contact instanceof CallContact )
      {
         if ( ( ( CallContact ) contact ).isAgentOutbound() )
         {
            AgentDialer.instance().processOutboundContactDataChangedMsg( msg );
         }
         else
         {
            PreviewDialer.instance().processOutboundContactDataChangedMsg( msg );
         }
      }
   }

   /**
    * This method delegates OutboundContactEndedMsg to correct Dialer i.e. AgentDialer or PreviewDialer
    * 
    * @param msg
    */
   public static void processOutboundContactEndedMsg( OutboundContactEndedMsg msg )
   {
      Contact contact = msg.getContact();
      if ( contact instanceof CallContact )
      {
         if ( ( ( CallContact ) contact ).isAgentOutbound() )
         {
            AgentDialer.instance().processOutboundContactEndedMsg( msg );
         }
         else
         {
            PreviewDialer.instance().processOutboundContactEndedMsg( msg );
         }
      }
   }

   /**
    * This will delete all campaign datas for this campaign id even if some of them have been flagged inactive
    * before. Note: it does not delete them, just marks them as deleted. 
    * @param campaignID
    */
   public static void deleteAllCampaignDataForCampaign( int campaignID )
   {
      // Failures are logged at DEBUG only and never reach the caller, so the caller cannot tell
      // whether the records changed.
      try
      {
         SubsystemOutbound.instance().logMsg( DEBUG, "DialerUtil.deleteAllCampaignDataForCampaign(): marking all campaigndata records as inactive for campaignID:" + campaignID );
         CampaignDataDAO campaignDataDAO = ( CampaignDataDAO ) Provider.getDAO( "CampaignDataDAO" );
         campaignDataDAO.txDelete( campaignID );
      }
      catch (Exception e)
      {
         SubsystemOutbound.instance().logMsg( DEBUG, "DialerUtil.deleteAllCampaignDataForCampaign(): could not mark campaigndata records as inactive for campaignID:" + campaignID, e );
      }
   }
}
