/*
 * Static helpers for outbound configuration: filtering CSQ ID lists against the outbound
 * subsystem's allocation-percentage table and against the CSQs already used by campaigns,
 * converting minute-of-day times between time zones, and publishing a campaign's automatic import
 * schedule. The filter methods share one pattern: they walk the caller's list with an iterator,
 * remove rejected IDs in place and return the removed ones, so callers see both the kept and the
 * rejected IDs. Campaign usage comes from getAssignedCSQList, which groups campaign CSQ IDs under
 * two fixed keys that isCSQAssignedInCampaign later reads. The class keeps no state besides
 * constants and the logger.
 */
package com.cisco.wf.admin.util;

import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.OutboundSubsystemConfig;
import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.util.jms.OutboundTopicNotifier;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/*
 * Utility class for Outbound from Web.
 */
public class OBUtil {

    private static final String PREVIEW                =  "Preview" ;  //$NON-NLS-1$
    private static final String PREDPROG             =  "PredProg" ;     //$NON-NLS-1$
    /**
     * Multiplier turning an hour count into milliseconds, e.g. 2 hours gives 7,200,000.
     */
    private static final long HRS_TO_MILLIS = 3600 * 1000;
    /**
     * Number of minutes in a day, 1440, the bound for minute-of-day values.
     */
    private static final int MINS_IN_A_DAY = 24 * 60;
    private static final Log log = AppAdminLog.getLog();

    /**
     * Get the list of Outbound CSQs whose Allocation Percentages are defined in the new OB deployment file format
     */
    public static ArrayList<String> getFilteredAvailCSQList(Hashtable<Integer,String> csqIdToNameTbl, byte dialerType)
            throws ConfigNotFoundException, ConfigException,  ClassNotFoundException, IOException{

        ArrayList<String> avail_csqList = new ArrayList<String>();
        OutboundSubsystemConfig obConfig = OutboundSubsystemConfig.getOutboundSubsystemConfig();
        //get ALL allocation percentages
        Hashtable csqAllocPerctsTable = obConfig.getAllCSQAllocPerct();
        ArrayList<Integer> avail_csqIdList = new ArrayList<Integer>();
        // Candidates are every CSQ that has an allocation percentage; they are copied into a
        // separate list so the in-place removal below does not touch the keySet view of the config
        // table.
        avail_csqIdList.addAll(csqAllocPerctsTable.keySet());

        // Removes IDs already assigned in a campaign for this dialer type; the returned list of
        // removed IDs is not needed here.
        filterInValidOutboundCSQAcrossCampaigns(avail_csqIdList, dialerType);

        // IDs unbox to int here and rebox on get; an ID with no entry in csqIdToNameTbl is
        // skipped, so the result can be shorter than the filtered ID list.
        for(int icsqID : avail_csqIdList){
            String csqName = (csqIdToNameTbl.get(icsqID));
            if (csqName != null)
                avail_csqList.add(csqName);
        }
        log.debug("Available csqList constructed in OutboundUtil.getFilteredAvailCSQList() -:" + avail_csqList); //$NON-NLS-1$
        return avail_csqList;
    }

    /**
     * Removes from csqIDs, in place, each ID that is not a key of the allocation-percentage table
     * and returns the removed IDs in encounter order, so the caller's list must support
     * Iterator.remove. For example, with table keys {1,2} and input [1,3,2,3], the input becomes
     * [1,2] and the result is [3,3].
     */
    public static List<Integer> filterInValidOutboundCSQ(List<Integer> csqIDs)throws ConfigNotFoundException, ConfigException, IOException, ClassNotFoundException{
        List<Integer> invalidCSQs = new ArrayList<Integer>();
        OutboundSubsystemConfig obConfig = OutboundSubsystemConfig.getOutboundSubsystemConfig();
        //get ALL allocation percentages
        Hashtable csqAllocPerctsTable = obConfig.getAllCSQAllocPerct();
        Set<Integer> validCSQIds = csqAllocPerctsTable.keySet();
        // Validate Outbound csqids
        Iterator<Integer> iter = csqIDs.iterator();
        Integer val = null;
        while(iter.hasNext()){
            val = iter.next();
            if(!validCSQIds.contains(val)){
                iter.remove();
                invalidCSQs.add(val);
            }
        }
        log.debug("invalidCSQs inside filterInValidOutboundCSQ():"+ invalidCSQs); //$NON-NLS-1$
        return invalidCSQs;
    }

    /**
     * Campaign-only filtering: passes false, so IDs lacking an allocation percentage are kept.
     */
    public static List<Integer> filterInValidOutboundCSQAcrossCampaigns(List<Integer> csqIDs, byte dialerType)throws ConfigNotFoundException, ConfigException, IOException, ClassNotFoundException{
        return filterInValidOutboundCSQAcrossCampaigns(csqIDs, false, dialerType);
    }
    /**
     * @param csqIDs - List of CSQ Ids
     */
    public static List<Integer> filterInValidOutboundCSQAcrossCampaigns(List<Integer> csqIDs, boolean bValidateOutboundCSQ, byte dialerType)
            throws ConfigNotFoundException, ConfigException, IOException, ClassNotFoundException {
        // When bValidateOutboundCSQ is true, IDs without an allocation percentage are removed
        // first, so the campaign check below only sees the rest, and the returned list holds those
        // IDs followed by the campaign-assigned ones. The campaign map is built once per call,
        // before any removal.
        List<Integer> invalidCSQIds = new ArrayList<Integer>();
        HashMap<String, ArrayList<Integer>> csqMap = getAssignedCSQList();
        if (bValidateOutboundCSQ) {
            invalidCSQIds.addAll(filterInValidOutboundCSQ(csqIDs));
        }
        // Validate Outbound csqids
        Iterator<Integer> iter = csqIDs.iterator();
        Integer iCSQID = null;

        while (iter.hasNext()) {
            iCSQID = iter.next();
            // Matching IDs are removed from the caller's list and recorded as invalid.
            if (isCSQAssignedInCampaign(dialerType, iCSQID, csqMap)) {
                iter.remove();
                invalidCSQIds.add(iCSQID);
            }
        }
        log.debug("invalidCSQIds inside filterInValidOutboundCSQAcrossCampaigns():"+ invalidCSQIds); //$NON-NLS-1$
        return invalidCSQIds;
    }

    /**
     * Reports whether iCSQID appears in the campaign lists chosen by dialerType: dialer type 0
     * looks only at the PREDPROG list, any other value at both lists. A null csqMap, or any
     * exception raised while reading it, yields false. Maps returned by getAssignedCSQList hold
     * both keys, so the lists read here are non-null for them.
     */
    private static boolean isCSQAssignedInCampaign(byte dialerType,
            Integer iCSQID, HashMap<String, ArrayList<Integer>> csqMap) {
        boolean found = false;
        ArrayList<Integer> csqListPreview = null;
        ArrayList<Integer> csqListProgrPred = null;
        try {
            if (null != csqMap) {
                csqListPreview = csqMap.get(PREVIEW);
                csqListProgrPred = csqMap.get(PREDPROG);
                log.debug("csqList for Preview in OutboundUtil.isCSQAssignedInCampaign() -:" + csqListPreview); //$NON-NLS-1$
                log.debug("csqList for ProgrPred in OutboundUtil.isCSQAssignedInCampaign() -:" + csqListProgrPred); //$NON-NLS-1$
                if (dialerType == 0) {
                    found = csqListProgrPred.contains(iCSQID);
                } else {
                    // The non-short-circuit | evaluates both contains calls; the result is true if
                    // either list holds the ID.
                    found = (csqListProgrPred.contains(iCSQID) | csqListPreview.contains(iCSQID));
                }
            }
        } catch (Exception e) {
            log.debug("Exception in OutboundUtil.isCSQAssignedInCampaign() -:" + e); //$NON-NLS-1$
        }
        return found;
    }

    /**
     * Builds a map with two keys, PREVIEW and PREDPROG, from all campaigns of campaign type 1: CSQ
     * IDs of those with dialer type 0 go under PREVIEW, the others under PREDPROG. Other campaign
     * types are ignored, and an ID used by several campaigns appears once per campaign.
     */
    private static HashMap<String, ArrayList<Integer>> getAssignedCSQList()
            throws ConfigException, IOException, ClassNotFoundException,
            ConfigNotFoundException {
        ArrayList<Integer> csqPreviewList = new ArrayList<Integer>();
        ArrayList<Integer> csqPredProgList = new ArrayList<Integer>();
        HashMap<String, ArrayList<Integer>> csqMap = new HashMap<String, ArrayList<Integer>>();
        Config[] campaigns = null;
        CampaignConfig campConfig = null;

        try {

            // A ConfigNotFoundException here is logged and leaves campaigns null, so the loop is
            // skipped and both lists come back empty; other config exceptions propagate.
            campaigns = com.cisco.crs.outbound.CampaignConfig.getAllCampaigns();
        } catch (ConfigNotFoundException cnfe) {
            log.debug("ConfigNotFoundException thrown for  getAssignedCSQList", cnfe);
        }

        // The null check in the loop condition covers the case where no campaigns were loaded.
        for (int i=0; null != campaigns && i < campaigns.length; i++) {
            campConfig = (CampaignConfig) campaigns[i];
            int[] csqIds = null;
            if (campConfig.getCampaignType() == 1 && campConfig.getDialerType() == 0) {
                csqIds = campConfig.getCSQIDs();
                for(int j=0; j < csqIds.length;j++){
                     csqPreviewList.add(csqIds[j]);
                }
            }else if (campConfig.getCampaignType() == 1 && campConfig.getDialerType() != 0) {
                csqIds = campConfig.getCSQIDs();
                for(int j=0; j < csqIds.length;j++){
                    csqPredProgList.add( csqIds[j]);
               }

            }
        }
        csqMap.put(PREVIEW, csqPreviewList);
        csqMap.put(PREDPROG, csqPredProgList);
        log.debug("csqMap constructed in OutboundUtil.getAssignedCSQList() -:" + csqMap);  //$NON-NLS-1$
        return csqMap;
    }

    /**
     * Shifts a minute value by the difference between the two zones' UTC offsets at the current
     * instant, so daylight-saving status is taken from now, not from the time being converted.
     * Example: from a zone at UTC to one at UTC+5:30, offsets 0 and 19,800,000 ms give 330
     * minutes, so 600 becomes 930. The result is not wrapped; pass it to
     * adjustTimeWithinMinutesInADay.
     */
    public static  int getConvertedTime(int time, TimeZone fromTimeZone, TimeZone toTimeZone) {
        long now = System.currentTimeMillis();
        int offset_fromTZ = fromTimeZone.getOffset(now);
        int offset_toTZ = toTimeZone.getOffset(now);
        int relativeTZOffset = ((offset_toTZ - offset_fromTZ)/60000); // time difference in minutes

        time = time + relativeTZOffset;
        return time;
    }

    /**
     * Wraps a minute-of-day by one day at most: -30 becomes 1410 and 1500 becomes 60. Inputs below
     * -1440, or at or above 2880, stay outside 0 to 1439 after this single adjustment.
     */
    public static  int adjustTimeWithinMinutesInADay(int time) {
        if(time < 0) {
            time = time + MINS_IN_A_DAY;
        } else if(time >= MINS_IN_A_DAY) {
            time = time - MINS_IN_A_DAY;
        }
        return time;
    }

    /**
     * Publishes the campaign's import schedule through OutboundTopicNotifier. With automatic
     * scheduling on, it sends the configured schedule time and a repeat interval converted from
     * hours to milliseconds, which is 0 when repeat is not allowed. With it off, both values are
     * sent as absent.
     */
    public static void invokeOutboundTopicNotifier(CampaignConfig campConfig) {
        int campId = campConfig.getCampaignID();

        if (campConfig.isAutomaticScheduleEnabled()) {

            long scheduleTimeInMillis = campConfig.getScheduleTime();
            // For example, a repeat interval of 3 hours becomes 10,800,000 ms.
            long repeatIntervalInMillis = campConfig.isAllowRepeat() ? campConfig.getRepeatInterval() * HRS_TO_MILLIS : 0;

            log.
                debug(String.format("OBUtil.invokeOutboundTopicNotifier - calling OutboundTopicNotifier on Auto Import save with campId: %d, Schedule enabled: %b, Schedule time: %d, RepeatInterval in ms: %d",
                        campId, campConfig.isAutomaticScheduleEnabled(), scheduleTimeInMillis, repeatIntervalInMillis));

            OutboundTopicNotifier.INSTANCE.notifyContactImportScheduleChange(campId, true,  Optional.of(scheduleTimeInMillis), Optional.of(repeatIntervalInMillis));

        } else {
            log.
                debug(String.format("OBUtil.invokeOutboundTopicNotifier - calling OutboundTopicNotifier on Auto Import save with campId: %d, Schedule enabled: false", campId));
            OutboundTopicNotifier.INSTANCE.notifyContactImportScheduleChange(campId, false, Optional.absent(), Optional.absent());
        }
    }

}
