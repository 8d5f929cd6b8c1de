package com.cisco.wf.subsystems.outbound;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.crs.outbound.AreaCodeConfig;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.DialingListDAO;
import com.cisco.util.Properties;
import com.cisco.wf.admin.util.AreaCodesLoader;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
* Provides utility methods for Campaign Manager
*/
public class CMgrUtil implements LogLevels, Mnemonics
{

    private Log obLog = null;
    /**
     * Overwritten by each phone number lookup. updateDLC and updateDLCforInvalid use their own
     * parameter of the same name instead.
     */
    private int callStatus = -1;
    private SubsystemOutbound obInstance = null;

    private final DecimalFormat tzHHFormat = new DecimalFormat();
    private final DecimalFormat tzMinFormat = new DecimalFormat();

    private static final String TIMEZONES_PROP = "TimezoneMapping.properties";
    /**
     * Static and replaced on every getTimezoneTbl call, so all instances share the most recent
     * load.
     */
    private static Properties timezoneMappingProp = null;

    public CMgrUtil()
    {
        obInstance = SubsystemOutbound.instance();
        obLog = SubsystemOutbound.getLogObject();

        //setup the DecimalFormat
        tzHHFormat.setMaximumIntegerDigits(2);
        tzHHFormat.setMinimumIntegerDigits(2);
        tzHHFormat.setGroupingUsed(false);
        tzHHFormat.setPositivePrefix("GMT+");
        tzHHFormat.setNegativePrefix("GMT-");

        tzMinFormat.setMaximumIntegerDigits(2);
        tzMinFormat.setMinimumIntegerDigits(2);
        tzMinFormat.setGroupingUsed(false);
        // The minute sign is dropped, so both 30 and -30 format as :30.
        tzMinFormat.setPositivePrefix(":");
        tzMinFormat.setNegativePrefix(":");
    }

    /**
    * Gets the phone number to be dialed from the DialingListConfig object,
    *
    * @param dlc DialingListConfig object
    *
    * @return String phone number
    *
    */
    protected String getPhoneNumber(DialingListConfig dlc)
    {
        callStatus = dlc.getCallStatus();
        int callResult = dlc.getCallResult();
        int lastNumDialed = dlc.getLastNumberDialed();

        String phoneNumber = dlc.getPhone01();

        if (obLog.isEnabled(XDEBUG3))
        {
            obLog.debug(XDEBUG3, "CMgrUtil: getPhoneNumber: callStatus=" + callStatus +
               "callResult=" + callResult + "lastNumDialed=" + lastNumDialed);
        }

        // Selects the stored number first and then adds prefixes. A null selection stays null.
        phoneNumber = getUnformattedPhoneNumber(dlc);
        return getFormattedPhoneNumber(phoneNumber);
    }

    /**
    * Gets the Invalid phone number  to be dialed from the DialingListConfig object,
    *
    * @param dlc DialingListConfig object
    * @param numDialed number for which the call is made
    * @param isConnected true if it was Invalid,False if it was InvalidRefused
    * @return String [] phone number
    *
    */
    protected  String[] getNextNumToDialForInvalid (DialingListConfig dlc, String numDialed, boolean isConnected)
    {
        //Confirm whether there are still numbers to retry?
        if (isConnected)
        {
            // A connected invalid number uses the plain attempt count. A refused one counts the
            // current attempt as well, so it runs out one attempt sooner.
            if (!isRetryValid(dlc))
            {
                if (obLog.isEnabled(DEBUG))
                {
                    obLog.debug("CMgrUtil:getNextNumToDialForInvalid" +
                    " - Max attempts reached for dlcID: " + dlc.getDialingListID());
                }
                return null;
            }
        }else{


        if (!isRetryValidForInvalidNumber(dlc))
            {
                if (obLog.isEnabled(DEBUG))
                {
                    obLog.debug("CMgrUtil:getNextNumToDialForInvalid" +
                    " - Max attempts reached for dlcID: " + dlc.getDialingListID());
                }
                return null;
            }
        }

        //Is it a callback record?
        String nextUnformattedNum=null;
        String nextNumToDial = null;
        String unFormattedNum = removePrefix(numDialed);
        String[] PhoneNums = new String[2];
        // Compares the raw dialed string, not the prefix-stripped one, with the callback number.
        // numDialed must be non-null: removePrefix passes null through, and the equals calls here
        // and below would then throw.
        if (dlc.isCallback() && numDialed.equals(dlc.getCallbackNumber()))
        {
            //Last number dialed: 0-not dialed, 1-primary, 2-Alt 1, 3-Alt 2, 4-Callback

            int lastNumDialed = dlc.getLastNumberDialed();
            // The missing breaks are deliberate fall-throughs. After the primary (1), this gives
            // Alt 1 if present, otherwise Alt 2 if present, otherwise null. After Alt 1 (2), it
            // gives Alt 2 or null. Any other value, including 3 and 4, gives null.
            switch (lastNumDialed)
            {
                case 1 : nextUnformattedNum = dlc.getPhone02();
                          if (nextUnformattedNum == null || "".equals(nextUnformattedNum))
                          {
                              nextUnformattedNum = dlc.getPhone03();
                          }
                          else
                          {
                             break;
                          }
                case 2 : nextUnformattedNum = dlc.getPhone03();
                          if (nextUnformattedNum == null || "".equals(nextUnformattedNum))
                          {
                              nextUnformattedNum = null;
                          }
                          else
                          {
                             break;
                          }
                default     :  nextUnformattedNum = null;
            }

        }
        else
        {
          //Check to which number was invalid and return the next one
        if (unFormattedNum.equals(dlc.getPhone01()))
          {
              if (dlc.getPhone02() != null && !"".equals(dlc.getPhone02()))
              {
                nextUnformattedNum = dlc.getPhone02();
              }else if (dlc.getPhone03() != null && !"".equals(dlc.getPhone03()))
              {
                  nextUnformattedNum = dlc.getPhone03();
              }
          }else if (unFormattedNum.equals(dlc.getPhone02())
          && dlc.getPhone03() != null && !"".equals(dlc.getPhone03()))
          {
              nextUnformattedNum = dlc.getPhone03();
          }
        }


        if (nextUnformattedNum != null)
          nextNumToDial = getFormattedPhoneNumber(nextUnformattedNum);
        else
        {
            if (obLog.isEnabled(DEBUG))
            {
                obLog.debug("CMgrUtil:getNextNumToDialForInvalid" +
                " - No valid next number to dial for dlcID: " + dlc.getDialingListID());
            }
        }
        // Index 0 holds the dialable number with prefixes and index 1 holds the stored form. Both
        // are null when nothing is left to try. The method returns null instead of an array only
        // when the retry limit is reached.
        PhoneNums[0]=nextNumToDial;
        PhoneNums[1] = nextUnformattedNum;
        return PhoneNums;
    }

    protected String getUnformattedPhoneNumber (DialingListConfig dlc)
    {
      callStatus = dlc.getCallStatus();
      int callResult = dlc.getCallResult();
      int lastNumDialed = dlc.getLastNumberDialed();

      String phoneNumber = dlc.getPhone01();

      if (obLog.isEnabled(XDEBUG2))
        {
            obLog.debug(XDEBUG2, "CMgrUtil: getUnformattedPhoneNumber: " +
            "dlcID: " + dlc.getDialingListID());
        }

      //move on to the next number after the one dialed last
      if (callResult == 6 ||
          callResult == 7 ||
          callResult == 2 ||
          callResult == 4)
      {

            // Fall-through again. From 1, return Alt 1 if present, otherwise Alt 2 if present.
            // From 2, return Alt 2 if present. Otherwise execution reaches case 3, and null means
            // no number is left. Values 0 and 4 restart at the primary.
            switch (lastNumDialed)
            {
                case 1 : phoneNumber = dlc.getPhone02();
                         if (phoneNumber == null || "".equals(phoneNumber))
                         {
                             phoneNumber = dlc.getPhone03();
                         }
                         else
                         {
                             return phoneNumber;
                         }
                case 2 : phoneNumber = dlc.getPhone03();
                         if(phoneNumber == null || "".equals(phoneNumber))
                         {
                            phoneNumber = null;
                         }
                         else
                         {
                             return phoneNumber;
                         }
                case 3 :     phoneNumber = null;
                             break;
                default     : phoneNumber = dlc.getPhone01();
                              return phoneNumber;

             }

      }
      //use the callback number, else the number dialed last
      else if (callResult == 8 ||
          callResult == 14 ||
          callResult == 15)
      {
         // A callback number is used only when it is non-blank after trimming. It is returned
         // untrimmed. Otherwise the number dialed last is redialed, with the primary for values 0,
         // 1 and 4.
         String callbackNumber = dlc.getCallbackNumber();

         if (callbackNumber != null && callbackNumber.trim().length() > 0)
         {
            phoneNumber = callbackNumber;
         }
         else
         {
            switch (lastNumDialed)
            {
                case 1 : break;

                case 2 : phoneNumber = dlc.getPhone02();
                         break;

                case 3 : phoneNumber = dlc.getPhone03();
                         break;

                default     : phoneNumber = dlc.getPhone01();
                              break;

            }
         }
      }
      //use the number dialed last
      else if( callResult == 11)
      {

            switch (lastNumDialed)
            {

                case 1 : break;

                case 2 : phoneNumber = dlc.getPhone02();
                         break;

                case 3 : phoneNumber = dlc.getPhone03();
                         break;

                default     : phoneNumber = dlc.getPhone01();
                              break;

            }
      }else
      {
         // Every other call result starts again from the primary number.
         phoneNumber = dlc.getPhone01();
      }
      return phoneNumber;
    }


    /**
    * Gets the phone number to be dialed.
    * For domestic numbers (not starting with the intl prefix or '+'), the long
    * distance prefix is prepended to long distance numbers, and to local numbers
    * when configured; otherwise the local area code may be stripped.
    * The dialing prefix, if configured, is prepended last.
    *
    * @param String phone number
    *
    * @return returnNum phone number to be dialed
    *
    */
    private String getFormattedPhoneNumber (String phoneNum)
    {
        if (obLog.isEnabled(XDEBUG3))
        {
            obLog.debug(XDEBUG3, "CMgrUtil: getFormattedPhoneNumber: phoneNum=" + phoneNum);
        }

        // A null number passes straight through unchanged and receives no prefixes.
        String numToDial = phoneNum;
        if (numToDial != null)
        {
            // compare the prefixes to see if they are configured
            String localAreaCode = null;
            int lenAreaCode = 0;
            String intPrefix = obInstance.getIntPrefix();
            boolean isValidIprefix = false;
            if (intPrefix != null && !"".equals(intPrefix))
            {
                isValidIprefix = true;
            }

            String longDistPrefix = obInstance.getLongDistPrefix();
            boolean isValidLprefix = false;

            String dialingPrefix = obInstance.getDialingPrefix();

            localAreaCode = obInstance.getLocalAreaCode();

            if (localAreaCode != null && !"".equals(localAreaCode))
            {
                lenAreaCode = localAreaCode.length();
            }

            if (longDistPrefix != null && !"".equals(longDistPrefix))
            {
                isValidLprefix = true;
            }

            if (obLog.isEnabled(XDEBUG3))
                    obLog.debug(XDEBUG3, "CMgrUtil: getFormattedPhoneNumber: intPrefix=" + intPrefix +
                     " localAreaCode = " + localAreaCode + " lenAreaCode = " + lenAreaCode +
                     " include lac = " + obInstance.isIncludeLocalAreaCode() +
                     " dialingPrefix = " + dialingPrefix +
                     " longDistPrefix = " + longDistPrefix);

            //check for e.164 here. e164 formatted numbers begin with a '+'
            boolean isPhoneNumE164Formatted = phoneNum.startsWith("+");

            // Domestic means the number neither starts with a configured international prefix nor
            // begins with '+'. International and E.164 numbers only receive the dialing prefix.
            // For example, with area code 408, long distance prefix 1, dialing prefix 9 and both
            // include flags off, 4085551234 becomes 95551234 and 2125551234 becomes 912125551234.
            if (((isValidIprefix && !phoneNum.startsWith(intPrefix)) || (!isValidIprefix)) &&
                    !isPhoneNumE164Formatted) //domestic number
            {
                    if (obLog.isEnabled(XDEBUG3))
                        obLog.debug(XDEBUG3, "CMgrUtil.getFormattedPhoneNumber(): domestic number");

                    // A number counts as local only when an area code is configured and the number
                    // starts with it. isIncludeLongDistPrefix is checked first and wins over
                    // isIncludeLocalAreaCode. When it is set but no long distance prefix is
                    // configured, the number is left as is.
                    if (lenAreaCode > 0 && phoneNum.startsWith(localAreaCode)) //local number
                    {
                            if (obLog.isEnabled(XDEBUG3))
                                obLog.debug(XDEBUG3, "CMgrUtil.getFormattedPhoneNumber(): local number");

                            if (obInstance.isIncludeLongDistPrefix())
                            {
                               if (isValidLprefix)
                               {
                                   numToDial = longDistPrefix.concat(phoneNum) ;
                                   if (obLog.isEnabled(XDEBUG3))
                                        obLog.debug(XDEBUG3, "CMgrUtil.getFormattedPhoneNumber(): prepended long dist prefix: " + longDistPrefix);
                               }
                            }
                            else if (!obInstance.isIncludeLocalAreaCode())
                            {
                                 //strip area code from number
                                 if (lenAreaCode > 0)
                                 {
                                     numToDial = phoneNum.substring(lenAreaCode);
                                 }

                            }
                    }
                    else //long distance number
                    {
                            if (obLog.isEnabled(XDEBUG3))
                              obLog.debug(XDEBUG3, "CMgrUtil.getFormattedPhoneNumber(): long distance number");

                            if (isValidLprefix)
                            {
                              numToDial = longDistPrefix.concat(phoneNum) ;
                            }

                    }

             }

             // Prepend the dialing prefix if one is configured.
         if (dialingPrefix != null && !"".equals(dialingPrefix) )
         {
          numToDial = dialingPrefix.concat(numToDial) ;
         }
         obLog.debug(XDEBUG3, "numToDial=" + numToDial);
        }
        return numToDial;
    }

    /**
    * Gets call cache size from CampaignConfig
    *
    * @param campaignID unique identifier of campaign to which the call belongs
    *
    * @return int call cache size
    *
    */
    protected int getCacheSize(int campaignID)
    {
      int cacheSize = 0;

      CampaignConfig campaignConfig = CampaignMgr.instance().
                getCampaignConfig(campaignID);

      // A missing campaign gives a cache size of 0.
      if (campaignConfig != null)
        {
          cacheSize = campaignConfig.getCacheSize();
        }
      return cacheSize;
    }

    /**
    * Gets retry policy for "answering machine"
    *
    * @param campaignID unique identifier of campaign to which the call belongs
    *
    * @return boolean - true if machine should be retried based on 
    *                   campignconfig retry policy (true if no campaign is found),
    *                   false otherwise
    *
    */
    protected boolean isAnsMcRetry(int campaignID)
    {
      boolean isRetry = true;

      CampaignConfig campaignConfig = CampaignMgr.instance().
                getCampaignConfig(campaignID);

      // A missing campaign keeps the default of retrying.
      if (campaignConfig != null)
        {
         isRetry = campaignConfig.isAnsMcRetry();
        }

      return isRetry;
    }

    /**
    * Determines if the specified phone number's current time is within
    * the allowed calling time in the campaign.
    * First the timezone is determined from GMT Zone of the phone
    * number. Then the local time is obtained and compared to the
    * calling time of the campaign.
    *
    * @param phoneNum phone number to be compared.
    *
    * @return true if it is a valild time to dial the number,
    *         false otherwise.
    *
    */
    protected boolean isValidLocalTime(DialingListConfig dlc, String phoneNum)
    {
            boolean isValidTime = false;

      // An ID that is not recognised makes TimeZone.getTimeZone fall back to GMT.
      TimeZone zone = TimeZone.getTimeZone(getTimeZoneId(dlc, phoneNum));

      if (obLog.isEnabled(XDEBUG))
            {
                obLog.debug(XDEBUG, "CMgrUtil: isValidLocalTime: timezone=" + zone);
            }

            Calendar cal = new GregorianCalendar(zone);

            // Minutes since local midnight in the number's zone, for example 14:30 gives 870. In a
            // DST period, an area that does not observe DST is shifted back by the savings, so
            // with 60 minutes of savings 870 becomes 810.
            int localTimeMins = (cal.get(Calendar.HOUR_OF_DAY) * 60) +
                                                        cal.get(Calendar.MINUTE);
            //get the DST observed value of the current phone number
            boolean isDstObs = true;
            if (phoneNum.equals(dlc.getPhone01()))
            {
              isDstObs = dlc.isDstZonePhone01();
            }
            else if (phoneNum.equals(dlc.getPhone02()))
            {
              isDstObs = dlc.isDstZonePhone02();
            }
            else if (phoneNum.equals(dlc.getPhone03()))
            {
              isDstObs = dlc.isDstZonePhone03();
            }

            if (obLog.isEnabled(XDEBUG))
           obLog.debug(XDEBUG, "CMgrUtil: isValidLocalTime: DST observed=" + isDstObs);

           //Take the DST shift out for area codes that do not observe DST
             if (!isDstObs && zone.useDaylightTime() && zone.inDaylightTime(new Date()))
            {
                localTimeMins -= zone.getDSTSavings()/60000;
                if (obLog.isEnabled(XDEBUG2))
                    obLog.debug(XDEBUG2, "CMgrUtil: isValidLocalTime: " +
                                        "AreaCode does not observe DST so DST not taken into account");
            }

            int globalStartTime = obInstance.getCustDialingStartTime();
            int globalEndTime = obInstance.getCustDialingEndTime();

            if (obLog.isEnabled(XDEBUG2))
            {
                StringBuffer sb = new StringBuffer("CMgrUtil: isValidLocalTime: localTimeMins=");
                sb.append(localTimeMins);
                sb.append(" globalStartTime=");
                sb.append(globalStartTime);
                sb.append(" globalEndTime=");
                sb.append(globalEndTime);
                obLog.debug(XDEBUG2, sb);
            }

            // Both ends of the window are inclusive. A window whose start is greater than its end
            // never matches, because no minute value can satisfy both tests.
            if (localTimeMins >= globalStartTime &&
                    localTimeMins <= globalEndTime)   //system calling time
            {
                isValidTime = true;
            }

            if (obLog.isEnabled(XDEBUG))
            {
                obLog.debug(XDEBUG, "CMgrUtil: isValidLocalTime: isValidTime=" + isValidTime);
            }

            return isValidTime;
    }

    /**
    * Determines if the record can be retried for the campaign.
    * The total number of calls made to the record (which is the sum
    * of the attempts made on each phone number) is compared against
    * the number of attempts allowed in the campaign.
    *
    * @param dlc DialingListConfig object to be dialed.
    *
    * @return true if the number of previous attempts made to the record
    *  is less than the maximum attempts allowed in the campaign,
    *         false otherwise.
    *
    */
    protected boolean isRetryValid(DialingListConfig dlc)
    {
      boolean isRetry = false;

      int campaignID = dlc.getCampaignID();
      int maxAttempts = 0;
      int totalAttempts = 0;

      CampaignConfig campaignConfig = CampaignMgr.instance().
                getCampaignConfig(campaignID);

      if (campaignConfig != null)
            {
                maxAttempts = campaignConfig.getMaxAttempts();
      // Callback records are limited by their callback attempts alone. Other records are limited
      // by the total over all three phones, for example 1+1+0=2 < 3 allows a retry. A missing
      // campaign gives false.
      if (dlc.isCallback())
          totalAttempts = dlc.getCallsMadeToCallbackNum();
      else
          totalAttempts = dlc.getCallsMadeToPhone01() +
               dlc.getCallsMadeToPhone02() + dlc.getCallsMadeToPhone03();

                if (obLog.isEnabled(XDEBUG))
                {
                    obLog.debug(XDEBUG, "CMgrUtil: isRetryValid: totalAttempts=" + totalAttempts);
                }
                if (obLog.isEnabled(XDEBUG))
                {
                    obLog.debug(XDEBUG, "CMgrUtil: isRetryValid: maxAttempts=" + maxAttempts);
                }

                if (totalAttempts < maxAttempts)
                {
                   isRetry = true;
                }
      }

      return isRetry;
    }


    /**
    * Determines if the record can be retried for the campaign. For InvalidRefused
    * case
        * The total number of calls made to the record (which is the sum
        * of the attempts made on each phone number) is compared against
        * the number of attempts allowed in the campaign.
        *
        * @param dlc DialingListConfig object to be dialed.
        *
        * @return true if the number of previous attempts made to the record
    *  is less than the maximum attempts allowed in the campaign,
    *         false otherwise.
        *
        */
        protected boolean isRetryValidForInvalidNumber(DialingListConfig dlc)
        {
          boolean isRetry = false;

          int campaignID = dlc.getCampaignID();
          int maxAttempts = 0;
          int totalAttempts = 0;

          CampaignConfig campaignConfig = CampaignMgr.instance().
                    getCampaignConfig(campaignID);

          if (campaignConfig != null)
                {
                maxAttempts = campaignConfig.getMaxAttempts();

        // Always sums the three phone counters, even for callback records, plus one for the
        // attempt in progress. With max 3 and two earlier calls, 3 < 3 gives false.
        totalAttempts = dlc.getCallsMadeToPhone01() +
                        dlc.getCallsMadeToPhone02() +
                                                dlc.getCallsMadeToPhone03()+
                                                1; //for current set of attempts

        if (obLog.isEnabled(XDEBUG))
                    {
                        obLog.debug(XDEBUG,"CMgrUtil: isRetryValidForInvalidNumber: " +
                        "totalAttempts=" + totalAttempts + ","+
                        "maxAttempts=" + maxAttempts );
                    }

        if (totalAttempts < maxAttempts)
        {
           isRetry = true;
        }
          }

          return isRetry;
        }

        /**
     * Check for Callback type record; if it is one, marks the callback number
     * as last dialed and counts the call made to it.
     *
     */
    protected boolean isDlcUpdatedAsCallbackRecord(DialingListConfig dlc, String phoneNumDialed)
    {
        String unformattedNumber = removePrefix(phoneNumDialed);
      String callbackNumber = dlc.getCallbackNumber();
        String callsmadetoCallbackNum = null;
        callsmadetoCallbackNum = Integer.toString(dlc.getCallsMadeToCallbackNum());
        boolean isDlcUpdated = false;
      if(obLog.isEnabled(XDEBUG))
      {
        obLog.debug(XDEBUG,"CMgrUtil:updateDLC: callback= " + callbackNumber +
                          "callsmadetocallbacknum= " + callsmadetoCallbackNum);
      }

      //Check if it is a callback record
      if (dlc.isCallback() && unformattedNumber.equals(callbackNumber))
        {
             obLog.debug(XDEBUG, "updateDLC forCallback, callsmadetocallbacknum: = " + dlc.getCallsMadeToCallbackNum());
             dlc.setLastNumberDialed(4); //callback number
             dlc.setCallsMadeToCallbackNum(dlc.getCallsMadeToCallbackNum() + 1);
        isDlcUpdated = true;

        }
        return isDlcUpdated;
    }
    /**
    * Updates DialingListConfig object
    *
    * @param dlc DialingListConfig object to be updated
    * @param phoneNumDialed number for which the call is made
    * @param callResult result of call, e.g., answer.
    *
    */
    protected void updateDLC(DialingListConfig dlc, String phoneNumDialed, int callResult, int callStatus)
    {
        if(phoneNumDialed != null && !"".equals(phoneNumDialed)){
        String unformattedNumber = removePrefix(phoneNumDialed);
        String phone01 = dlc.getPhone01();
        String phone02 = dlc.getPhone02();
        String phone03 = dlc.getPhone03();

        if (obLog.isEnabled(XDEBUG))
        {
            obLog.debug(XDEBUG, "CMgrUtil:updateDLC:phone01= " + phone01 +
            "unformattedNumber= " + unformattedNumber);
        }

        if (obLog.isEnabled(XDEBUG))
        {
            obLog.debug(XDEBUG, "CMgrUtil:updateDLC, callstatus=" + callStatus);
        }

        //check if it is callback record
        if (!isDlcUpdatedAsCallbackRecord(dlc, phoneNumDialed))
        {
            //update attempts counters and last number dialed
            if (dlc.getCallStatus() == 2)
        {
            if (unformattedNumber.equals(phone01))
            {
                dlc.setLastNumberDialed(1);
         dlc.setCallsMadeToPhone01(dlc.getCallsMadeToPhone01() + 1);
            }
            else if (unformattedNumber.equals(phone02))
            {
                dlc.setLastNumberDialed(2);
         dlc.setCallsMadeToPhone02(dlc.getCallsMadeToPhone02() + 1);
            }
            else if (unformattedNumber.equals(phone03))
            {
                dlc.setLastNumberDialed(3);
         dlc.setCallsMadeToPhone03(dlc.getCallsMadeToPhone03() + 1);
            }
        }

            // The per-number result is recorded whatever the stored status is. Callback records
            // skip both the counters and the per-number results.
            if(unformattedNumber.equals(phone01))
        {
            dlc.setCallResult01(callResult);
        }
        else if(unformattedNumber.equals(phone02))
        {
            dlc.setCallResult02(callResult);
        }
        else if(unformattedNumber.equals(phone03))
        {
            dlc.setCallResult03(callResult);
        }
        }
        }
        // The overall result and status are written even when no number was dialed. This method
        // does not persist the record.
        dlc.setCallResult(callResult);
        dlc.setCallStatus(callStatus);

    }

    /**
     * Update DialingListConfig object
     * Since when dealing with invalid numbers, the DLC record is immediately
     * updated.
     * dlc DialingListConfig object to be updated
     * @param phoneNumDialed number for which the call is made
     * @param callResult result of call, e.g., answer.
     */
    protected void updateDLCforInvalid (DialingListConfig dlc,
     String phoneNumDialed, int callResult, int callStatus)
    {
        try
        {
        if(phoneNumDialed != null && !"".equals(phoneNumDialed))
        {
        String unformattedNumber = removePrefix(phoneNumDialed);
        String phone01 = dlc.getPhone01();
        String phone02 = dlc.getPhone02();
        String phone03 = dlc.getPhone03();

        if (obLog.isEnabled(XDEBUG))
        {
            obLog.debug(XDEBUG, "CMgrUtil:updateDLCforInvalid:phone01="
             + phone01 + "unformattedNumber= " + unformattedNumber);
        }

        if (obLog.isEnabled(XDEBUG))
        {
            obLog.debug(XDEBUG, "CMgrUtil:updateDLCforInvalid, " +
             "callstatus=" + callStatus);
        }

        //check if it is callback record
        if (!isDlcUpdatedAsCallbackRecord(dlc, phoneNumDialed))
        {
            //update last number dialed
            if (dlc.getCallStatus() == 2)
            {
                if (unformattedNumber.equals(phone01))
                {
                    dlc.setLastNumberDialed(1);
                }
                else if (unformattedNumber.equals(phone02))
                {
                    dlc.setLastNumberDialed(2);
                }
                else if (unformattedNumber.equals(phone03))
                {
                    dlc.setLastNumberDialed(3);
                }
            }

            if(unformattedNumber.equals(phone01))
          {
            dlc.setCallResult01(callResult);
          }
          else if(unformattedNumber.equals(phone02))
            {
                dlc.setCallResult02(callResult);
            }
            else if(unformattedNumber.equals(phone03))
            {
                dlc.setCallResult03(callResult);
            }
          }
        }

        dlc.setCallResult(callResult);
        dlc.setCallStatus(callStatus);

        // Persists immediately. On IOException or ConfigException the in-memory record keeps the
        // changes, and the failure is only logged at DEBUG level.
        dlc.replace();
        if(obLog.isEnabled(XDEBUG))
           {
              obLog.debug( XDEBUG,"CMgrUtil.updateDLCforInvalid: " +
              "updated DialingListConfig ID:" + dlc.getDialingListID());

              StringBuffer sb = new StringBuffer("CMgrUtil.updateDLCforInvalid: ");
              sb.append("dlcID: ");
              sb.append(dlc.getDialingListID());
                sb.append(" LastNumberDialed=");
                sb.append(dlc.getLastNumberDialed());
                sb.append(" callResult=");
                sb.append(callResult);
                sb.append(" callStatus=");
                sb.append(callStatus);

                obLog.debug(XDEBUG, sb.toString());
           }
      }
        catch (IOException ioe)
        {
            if(obLog.isEnabled(DEBUG))
            obLog.debug("Unable to update DialingListConfig object in repository: ", ioe);
        }
        catch (ConfigException ce)
        {
            if(obLog.isEnabled(DEBUG))
            obLog.debug("Unable to update DialingListConfig object in repository: ", ce);
        }

    }
    /**
     * Removes the configured prefixes from the callback number.
     *
     * @param callbacknum callback number
     * @return callback number without prefixes
     */
    protected String getUnformattedCallBackNum(String callbacknum)
    {

        String unformattedcallbackNum = removePrefix(callbacknum);

        return unformattedcallbackNum;
    }

    /**
    * Parses the callback number string, drops its first two characters,
    * removes the prefix, and returns the result.
    *
    * @param callbackNumStr String to be parsed.
    *
    * @return String passed string without the prefix
    *
    */
    protected String parseCallbackNumber(String callbackNumStr)
    {
        // Drops the first two characters before stripping prefixes. Input shorter than two
        // characters throws.
        String rawCallbackNum = callbackNumStr.substring(2);

        String unformattedCallbackNum = removePrefix(rawCallbackNum);

        return unformattedCallbackNum;
    }
    private String removePrefix(String phoneNum)
    {
        if (obLog.isEnabled(XDEBUG3))
        {
            obLog.debug(XDEBUG3, "CMgrUtil: removePrefix : phoneNum=" + phoneNum);
        }

        if (phoneNum != null)
        {
            // compare the prefixes to see if they are configured
            String localAreaCode = null;
            int lenAreaCode = 0;

            String intPrefix = obInstance.getIntPrefix();
            boolean isValidIprefix = false;
            if (intPrefix != null && !"".equals(intPrefix))
            {
                isValidIprefix = true;
            }

            String longDistPrefix = obInstance.getLongDistPrefix();
            boolean isValidLprefix = false;

            String dialingPrefix = obInstance.getDialingPrefix();

            localAreaCode = obInstance.getLocalAreaCode();
            if (localAreaCode != null && !"".equals(localAreaCode))
            {
                lenAreaCode = localAreaCode.length();
            }

            if (longDistPrefix != null && !"".equals(longDistPrefix))
            {
                isValidLprefix = true;
            }

            if (obLog.isEnabled(XDEBUG3))
                obLog.debug(XDEBUG3, "CMgrUtil: removePrefix(): intPrefix="
                     + intPrefix + " localAreaCode=" + localAreaCode
                     + " lenAreaCode=" + lenAreaCode
                     + " include lac=" + obInstance.isIncludeLocalAreaCode());


        // -- Remove the dialing prefix if one is configured and the number starts with it. --
        if ((dialingPrefix != null) && (!"".equals(dialingPrefix)) ) {
            if ( phoneNum.startsWith(dialingPrefix)) {
                phoneNum = phoneNum.substring(dialingPrefix.length()) ;
            }
        }

        // Reverses the domestic formatting so the result can be compared with the stored phone
        // fields. For example, with dialing prefix 9 and long distance prefix 1, 912125551234
        // becomes 12125551234 and then 2125551234.
        if (((isValidIprefix && !phoneNum.startsWith(intPrefix)) || (!isValidIprefix)) &&
                !phoneNum.startsWith("+")) //domestic number
            {
                    if (obLog.isEnabled(XDEBUG3))
                        obLog.debug(XDEBUG3, "CMgrUtil.removePrefix(): domestic number");

                    // With both include flags off, a local number was dialed without its area code and a
                    // long distance one after the long distance prefix, so a number without it is local.
                    if ((lenAreaCode > 0) && (phoneNum.startsWith(localAreaCode)
                            || (isValidLprefix && !obInstance.isIncludeLongDistPrefix()
                                && !obInstance.isIncludeLocalAreaCode() && !phoneNum.startsWith(longDistPrefix)))) //local number
                    {
                            if (obLog.isEnabled(XDEBUG3))
                                obLog.debug(XDEBUG3, "CMgrUtil.removePrefix(): local number");

                            if (obInstance.isIncludeLongDistPrefix())
                            {
                              if (isValidLprefix)
                              {
                                    if (phoneNum.startsWith(longDistPrefix))
                                    {
                                      // chop if long distance prefix if there
                                      phoneNum = phoneNum.substring(
                                                        longDistPrefix.length());
                                    }
                                    if (obLog.isEnabled(XDEBUG3))
                                        obLog.debug(XDEBUG3,
                                            "CMgrUtil.removePrefix(): removed long dist prefix: " + longDistPrefix);
                              }
                            }
                            else if (!obInstance.isIncludeLocalAreaCode())
                            {
                                 // put the area code in front of the number
                       if (lenAreaCode > 0)
                       {
                          phoneNum = localAreaCode.concat(phoneNum);
                       }
                            }
                    }
                    else //long distance number
                    {
                      if (obLog.isEnabled(XDEBUG3))
                          obLog.debug(XDEBUG3, "CMgrUtil.removePrefix(): long distance number");

              // The long distance prefix is removed only when the number actually starts with it.
              // Numbers dialed without it come back unchanged.
              if (isValidLprefix && phoneNum.startsWith(longDistPrefix))
              {
                    phoneNum = phoneNum.substring(longDistPrefix.length());
              }
                    }
             }

            if (obLog.isEnabled(XDEBUG3))
                obLog.debug(XDEBUG3, "Phone number after removing prefix = " + phoneNum);
        }
        return phoneNum;
    }

    /**
    * Parses the callback date string, extracts the date and time,
    * and returns them in the Date objects.
    *
    * @param callbackDateStr String to be parsed.
    * @param tzId String timezone id of the callback number
    *
    * @return Date Date value parsed from the passed string.
    *
    */
    protected java.util.Date getCallbackDate(String callbackDateStr, String tzId)
    {
        String dateTimeStr = null;

        int year=0;
        int mon=0;
        int day=0;
        int hour=0;
        int min=0;

        java.util.Date callbackDate = null;

        //Format: MMddyyyy HH:mm

        dateTimeStr = callbackDateStr.substring(8);
        dateTimeStr = dateTimeStr.trim();


        String monStr = dateTimeStr.substring(0,2);
        // Calendar months are zero-based, so 03 becomes 2.
        mon = Integer.parseInt(monStr) - 1;

        String dayStr = dateTimeStr.substring(2,4);
        day = Integer.parseInt(dayStr);

        String yearStr = dateTimeStr.substring(4,8);
        year = Integer.parseInt(yearStr);

        String hurStr = dateTimeStr.substring(9,11);
        hour = Integer.parseInt(hurStr);

        String minStr = dateTimeStr.substring(12,14);
        min = Integer.parseInt(minStr);

        Calendar cal = Calendar.getInstance();
        // The fields are set in the server's default zone. Seconds and milliseconds keep the
        // values of the current time, because set does not change them.
        cal.set(year,mon,day,hour,min);

        //Convert it to GMT using the timezone of the callback number
        TimeZone callBackNum_tz = TimeZone.getTimeZone(tzId);

        // Offsets in milliseconds. DST is added only when the callback moment itself falls in
        // daylight time.
        int gmtOffset = callBackNum_tz.getRawOffset();

        // check for observes daylight savings time
        if (callBackNum_tz.useDaylightTime()&& callBackNum_tz.inDaylightTime(cal.getTime()))
        {
            gmtOffset += callBackNum_tz.getDSTSavings();
        }

        callbackDate = new Date(cal.getTimeInMillis() - gmtOffset);

        if (obLog.isEnabled(XDEBUG))
        {
            StringBuffer sb = new StringBuffer(300);
            sb.append("CMgrUtil.getCallbackDate. year : ");
            sb.append(year);
            sb.append(" mon: ");
            sb.append(mon);
            sb.append(" date : ");
            sb.append(day);
            sb.append(" hrs: ");
            sb.append(hour);
            sb.append(" min: ");
            sb.append(min);
            sb.append(" timezone: ");
            sb.append(callBackNum_tz);
            sb.append(" converted callbackDate(GMT): ");
            sb.append(callbackDate);
        }

        return callbackDate;
    }
    /**
    * Determines if the current system time is within the limit
    * around the callback time.
    *
    * The current time is obtained.Compares with the callbackTime
    *
    * @param callbackDate callback date, limit callback record time limit (in seconds)
    *
    * @return boolean
    *         true if it is a valid time to dial the number
    *         false otherwise
    */
    protected boolean isInCallbackTimeLimit(java.util.Date callbackDate, int limit)
    {
        boolean isInLimit = false;
        java.util.Date curDate = new java.util.Date();

        TimeZone server_tz = TimeZone.getDefault();
        //Need to get the GMT offset of the application server first.
        int gmtOffset = server_tz.getRawOffset();

        // check for observes daylight savings time
        if (server_tz.useDaylightTime()&& server_tz.inDaylightTime(curDate))
        {
            gmtOffset += server_tz.getDSTSavings();
        }

        //As Date class takes the relative value from 1970
        long curtime = ((curDate.getTime() - gmtOffset)/1000);
        long cbtime = (callbackDate.getTime())/1000;

        // Inclusive window of limit seconds on each side. For example, with limit 300 the call is
        // valid from 300 s before to 300 s after the callback time. A negative limit never
        // matches.
        if(curtime >= (cbtime - limit) && curtime <= (cbtime + limit))
        {
           isInLimit=true;
        }
        return isInLimit;
    }
    /**
    * Determines the Timezone id for the given phone number.
    *
    * The phone number's gmt zone is used to obtain the timezone id from
    * GMTZone<>TimeZone id mapping table.
    * If the phone number does not match any of the DL phone numbers,
    * the AreaCode field of phone number is determined and the gmt
    * zone is obtained from AreaCodes table.
    * If none of the parameters can be matched, system's
    * default timezone is retrieved.
    *
    * @param dlc DailingListConfig object to be dialed.
    *        phoneNum phone number to be dialed.
    *
    * @return timezone_id String TimezID
    *
    */
    protected String getTimeZoneId(DialingListConfig dlc, String phoneNum)
    {
   String tzIndex = null;
   String timezone_id = null;
   Properties tzProp = getTimezoneTbl();

        if (obLog.isEnabled(XDEBUG))
          obLog.debug(XDEBUG,"CMgrUtil.getTimeZoneId - phoneNum=" + phoneNum);

   // phone01 is dereferenced without a null check, while phone02 and phone03 are checked first.
   if (dlc.getPhone01().equals(phoneNum))
   {
           tzIndex = String.valueOf(dlc.getGmtZonePhone01());
   }
   else if (dlc.getPhone02() != null && dlc.getPhone02().equals(phoneNum))
   {
           tzIndex = String.valueOf(dlc.getGmtZonePhone02());
   }
   else if (dlc.getPhone03() != null && dlc.getPhone03().equals(phoneNum))
   {
           tzIndex = String.valueOf(dlc.getGmtZonePhone03());
   }
   else {
//Get the area code time based on the area code
           AreaCodeConfig areaCodeConfig =
           AreaCodesLoader.instance().getAreaCodeConfig(phoneNum);

           if (obLog.isEnabled(XDEBUG))
         obLog.debug(XDEBUG,"CMgrUtil.getTimeZoneId - areaCodeConfig=" + areaCodeConfig + " for phoneNum=" + phoneNum);

           if (areaCodeConfig != null)
                     tzIndex = String.valueOf(areaCodeConfig.getGMTzone());

        if (obLog.isEnabled(XDEBUG))
        obLog.debug(XDEBUG,"CMgrUtil.getTimeZoneId - tzIndex=" + tzIndex);
   }

   // Server zone only when nothing matched. A matched zone index with no entry in the mapping
   // table yields a null ID.
   if (tzIndex == null)
    {
            //get the server timezone and use it as default
      if (obLog.isEnabled(XDEBUG))
        obLog.debug(XDEBUG,"CMgrUtil.getTimeZoneId - No match. Defaulting to server timezone");

            TimeZone tz = TimeZone.getDefault();
            timezone_id = tz.getID();
    }
    else
    {
            timezone_id = tzProp.getProperty(tzIndex);
    }

        return timezone_id;
    }

    /**
    * Determines the GMT offset in minutes of the phone number.
    *
    * The phone number's gmt zone is used to obtain the timezone id from
    * GMTZone<>TimeZone id mapping table. The corresponding time zone object
    * is retrieved and the gmt offset of that zone is obtained.
    * If the phone number does not match any of the DL phone numbers,
    * the Area Code Time of phone number is determined and the gmt
    * zone is obtained from AreaCodes table.
    * If none of the parameters can be matched, system's
    * default timezone is retrieved.
    *
    * @param dlc DialingListConfig object to be dialed.
    *        phoneNum phone number to be dialed.
    *
    * @return gmtOffset int offset in minutes
    */
    protected int getGmtOffset(DialingListConfig dlc, String phoneNum)
    {
   int gmtOffset = 0;

   TimeZone tz = TimeZone.getTimeZone(getTimeZoneId(dlc, phoneNum));
   // getOffset includes the current DST shift. For example, a -300 minute zone with 60 minutes of
   // savings gives -240 in summer, and the adjustment below restores -300 for areas that do not
   // observe DST.
   gmtOffset = tz.getOffset(System.currentTimeMillis()) / 60000;

   //get the DST observed value of the current phone number
      boolean isDstObs = true;
      if (phoneNum.equals(dlc.getPhone01()))
      {
    isDstObs = dlc.isDstZonePhone01();
      }
      else if (phoneNum.equals(dlc.getPhone02()))
      {
    isDstObs = dlc.isDstZonePhone02();
      }
      else if (phoneNum.equals(dlc.getPhone03()))
      {
    isDstObs = dlc.isDstZonePhone03();
      }

      if (obLog.isEnabled(XDEBUG))
    obLog.debug(XDEBUG, "CMgrUtil: getGmtOffset: DST observed=" + isDstObs);


      //Take the DST shift out for area codes that do not observe DST
   if (!isDstObs && tz.useDaylightTime() && tz.inDaylightTime(new Date()))
   {
        gmtOffset -= tz.getDSTSavings()/60000;
    if (obLog.isEnabled(XDEBUG2))
    obLog.debug( XDEBUG2, "CMgrUtil: getGmtOffset: " +
        "AreaCode does not observe DST so DST not taken into account");
   }

   return gmtOffset;
    }

    /**
    * Sets the call result of the phone number for the last call made to it.
    * Also sets the callResult for corresponding phone1/2/3 field based on the
    * phone number dialed .
    *
    * @param dlc DialingListConfig object whose callResult field is to be set.
    * @param callResult call result to be set.
    *
    */
    protected void setCallResult(DialingListConfig dlc, int callResult, String phoneNumDialed)
    {
   // The overall result is always set. A per-phone result is set only when the dialed number, with
   // prefixes stripped, matches a stored phone.
   dlc.setCallResult(callResult);

   if(phoneNumDialed != null && !"".equals(phoneNumDialed)){
   String unformattedNumber = removePrefix(phoneNumDialed);

   if(unformattedNumber.equals(dlc.getPhone01()))
   {
           dlc.setCallResult01(callResult);
   }
   else if(unformattedNumber.equals(dlc.getPhone02()))
   {
           dlc.setCallResult02(callResult);
   }
   else if(unformattedNumber.equals(dlc.getPhone03()))
   {
           dlc.setCallResult03(callResult);
   }
   }
    }
    /*
     * Reset all records with call status 2 to call status 7
     */
    final static void setActiveRecordsToUnknown() {
        DialingListDAO dao = (DialingListDAO)Provider.getDAO("DialingListDAO");
        // Changes every record with call status 2 to status 7, across all campaigns.
        dao.txUpdateCallStatusMatchingRecords(
                2,
                7);
    }

    /*
     * Reset the campaign's records with call status 2 to call status 7
     */
    final static void setActiveRecordsToUnknown(int campaignId) {
        DialingListDAO dao = (DialingListDAO)Provider.getDAO("DialingListDAO");
        // Same change, limited to the given campaign.
        dao.txUpdateCallStatusMatchingRecords(
                campaignId,
                2,
                7);
    }

    /*
     *
     * Method to read the timezones mapping from the timezonemapping.properties file
     */
    public static Properties getTimezoneTbl()
    {
      try {
    // Reloads the table on every call. If loading throws, the previous static value is returned,
    // or null if nothing was ever loaded.
    timezoneMappingProp =  Config.getProperties(TIMEZONES_PROP);
      }
      catch( Exception e )  {
        System.out.println("CMgrUtil.getTimezoneTbl - Timezonemapping.properties doesn't exist! " + e.getMessage());
        e.printStackTrace();
      }

      return timezoneMappingProp;
    }

    public static Date convertToGmt(Date date)
    {
        if (null == date)
            return null;

        TimeZone tz = TimeZone.getDefault();
        // Uses the server's default zone. DST is taken off only when the date still falls in
        // daylight time after the shift, so values near the changeover are not moved across it.
        // For example, with +60 raw and 60 savings, 12:00 becomes 11:00 and then 10:00.
        Date ret = new Date(date.getTime() - tz.getRawOffset());
        // if we are now in DST, back off by the delta.
        if (tz.inDaylightTime(ret))
        {
            Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());
            // if we're in DST with daylight savings, take it off
            if (tz.inDaylightTime(dstDate))
            {
                ret = dstDate;
            }
        }
        return ret;
    }

        /**
         * Function to get the converted Time
         *
         * @param time, in minutes, for which the new offset is to be calculated from
         * @param from TimeZone
         * @param to TimeZone
         *
         *@return int
         */
        public static int getConvertedTime(int time,TimeZone fromTimeZone,TimeZone toTimeZone)
        {
                int offset_fromTZ = fromTimeZone.getRawOffset();
                int offset_toTZ = toTimeZone.getRawOffset();

                // Uses raw offsets only, so DST is ignored. For example, from a -300 to a -480
                // minute zone, 600 becomes 420. The result is not wrapped, so it can be negative
                // or 1440 and above.
                int relativeTZOffset = (offset_toTZ - offset_fromTZ)/60000;

                time += relativeTZOffset;

                return time;
        }

    public static String validateDedicatedPorts(int numDedicatedPorts,int currentCampaignID,int currentDialingGMTStartTime,int currentDialingGMTEndTime)
    {
        Log log = SubsystemOutbound.getLogObject();

        String msg = "";
        // Returns an empty string when the request is acceptable and an error text otherwise. Zero
        // dedicated ports are never checked.
        if (numDedicatedPorts == 0){
            return msg;
        }

        int maxlicensedoutboundports = Cluster.getCluster().getLicense().get("OUTBOUND_IVR_PORT");

        List<CampaignConfig> sortedCampaigns = getSortedOverlappingCampaigns(currentCampaignID,currentDialingGMTStartTime,currentDialingGMTEndTime);

        int size = sortedCampaigns.size();

        if(log.isEnabled(DEBUG))
        {
        for (int campindex = 0; campindex < size; campindex++)
            {
                log.debug("CMgrUtil.validateDedicatedPorts - sorted campaigns:" + sortedCampaigns.get(campindex));
            }
        }
        int alreadyDedicatedPorts = getMaxAlreadyDedicatedPorts(sortedCampaigns);
        // For example, 24 licensed ports with a peak of 20 already dedicated leaves 4. A request
        // for 5 is rejected and a request for 4 is accepted.
        int availablePortsForDedication = maxlicensedoutboundports - alreadyDedicatedPorts ;
        if ((numDedicatedPorts > 0) && ((availablePortsForDedication < 0) || (availablePortsForDedication == 0))){
            msg="No more available ports. OUTBOUND_IVR_PORT="+maxlicensedoutboundports+". Already Dedicated Ports="+alreadyDedicatedPorts;
            log.debug("CMgrUtil.validateDedicatedPorts - ERROR - " + msg);
            return msg;

        }else if ((alreadyDedicatedPorts == 0) && (numDedicatedPorts > maxlicensedoutboundports)){
            msg="dedicatedPorts not in range. OUTBOUND_IVR_PORT="+maxlicensedoutboundports+". Already Dedicated Ports="+alreadyDedicatedPorts;
            log.debug("CMgrUtil.validateDedicatedPorts - ERROR - " + msg);
            return msg;
        }else if (numDedicatedPorts > availablePortsForDedication){
            msg="dedicatedPorts not in range. OUTBOUND_IVR_PORT="+maxlicensedoutboundports+". Already Dedicated Ports="+alreadyDedicatedPorts;
            log.debug("CMgrUtil.validateDedicatedPorts - ERROR - " + msg);
            return msg;
        }
        return msg;
    }
    private static int getMaxAlreadyDedicatedPorts(List<CampaignConfig> sortedCampaigns)
        {
            if (sortedCampaigns.isEmpty())
                return 0;

            Log log = SubsystemOutbound.getLogObject();

            List<Integer> startTimes= new ArrayList<Integer>();
            List<Integer> endTimes = new ArrayList<Integer>();
            List<Integer> ports = new ArrayList<Integer>();
            boolean overlaps=false;
            int campEndTime = 0;
            int campStartTime = 0;
            int campPorts = 0;

            int listStartTime = 0;
            int listEndTime = 0;
            int listPorts = 0;

            int alreadyDedicatedPorts = 0;
            int size = sortedCampaigns.size();

            // Builds a timeline from the campaigns, which must arrive sorted by start time, and
            // returns its highest port total. Three parallel lists stay index-aligned, so segment
            // j spans startTimes[j] to endTimes[j] and carries ports[j]. Every insertion below
            // must keep those three lists the same length.
            for (int portindex = 0;portindex < size;portindex++)
            {
                overlaps = false;
                campStartTime = sortedCampaigns.get(portindex).getStartTime();
                campEndTime = sortedCampaigns.get(portindex).getEndTime();
                campPorts = sortedCampaigns.get(portindex).getDedicatedPorts();

                for (int j=0;j < startTimes.size();j++)
                {
                    listEndTime = endTimes.get(j);
                    listPorts =ports.get(j);
                    listStartTime = startTimes.get(j);

                    // The campaign starts inside segment j, so the segment is split at the
                    // campaign start and the overlap part carries the summed ports. For example,
                    // segment 60-180 with 2 ports and a campaign 120-240 with 3 ports become
                    // 60-120:2, 120-180:5 and 180-240:3, giving a peak of 5.
                    if (campStartTime < listEndTime)
                    {
                        overlaps=true;
                        // Campaign ends inside segment j. For example, 60-240:2 with a campaign
                        // 120-180:3 becomes 60-120:2, 120-180:5 and 180-240:2. The index then
                        // skips past the two segments just inserted.
                        if (campEndTime < listEndTime)
                        {
                            startTimes.add(j+1,campStartTime);
                            endTimes.add(j,campStartTime);
                            startTimes.add(j+2,campEndTime);
                            endTimes.add(j+1, campEndTime);
                            ports.add(j+1,listPorts+campPorts);
                            ports.add(j+2,listPorts);
                            j=j+2;
                        }
                        else if (campEndTime == listEndTime)
                        {
                                        startTimes.add(j+1,campStartTime);
                                        endTimes.add(j,campStartTime);
                                        ports.add(j+1,listPorts+campPorts);
                                        j=j+1;
                        }
                        else
                        {
                            startTimes.add(j+1,campStartTime);
                            endTimes.add(j,campStartTime);
                            // The tail piece starts where the old segment ended, read after the
                            // insert above has shifted that end to index j+1. It runs to the
                            // campaign end and carries only the campaign's ports.
                            startTimes.add(j+2,endTimes.get(j+1));
                            endTimes.add(j+2,campEndTime);
                            ports.add(j+1,listPorts+campPorts);
                            ports.add(j+2,campPorts);
                            j=j+2;
                        }

                    }
                    else if (campEndTime < listStartTime)
                    {
                        break;
                    }
                }
                // No overlap with any existing segment, so the campaign is appended as its own
                // segment with its own port count.
                if (overlaps == false)
                {
                  startTimes.add(campStartTime);
                  endTimes.add(campEndTime);
                  ports.add(campPorts);
                }
        }

            size = ports.size();

            alreadyDedicatedPorts = 0;
            // The result is the largest per-segment total, not the sum over all campaigns.
            // Campaigns that never run at the same time do not add up.
            for (int portindex = 0; portindex < size; portindex++)
            {
                log.debug("CMgrUtil.getMaxAlreadyDedicatedPorts - divided starttime:"+startTimes.get(portindex)+" endtime :"+endTimes.get(portindex)+" ports:"+ports.get(portindex));

                   if (ports.get(portindex) > alreadyDedicatedPorts)
                   {
                      alreadyDedicatedPorts = ports.get(portindex);
                   }
            }
            log.debug("CMgrUtil.getMaxAlreadyDedicatedPorts - alreadyDedicatedPorts:"+ alreadyDedicatedPorts);

            return alreadyDedicatedPorts;
        }
    private static List<CampaignConfig> getSortedOverlappingCampaigns(int currentCampaignID,int currentDialingGMTStartTime,int currentDialingGMTEndTime)
    {
        CampaignConfig campConfig=null;
        int tempCampaignID = 0;
        int tempCampaignStartTime = 0;
        int tempCampaignEndTime = 0;
        Log log = SubsystemOutbound.getLogObject();
        List<CampaignConfig> sortedCampaigns = new ArrayList<CampaignConfig>();


        try
        {
            Config[] campArray = CampaignConfig.getAllCampaigns();

            for (int i = 0; i < campArray.length; i++)
            {
                campConfig = (CampaignConfig)(Object)campArray[i];

                tempCampaignID = campConfig.getCampaignID();
                // Disabled campaigns and the campaign being validated are left out.
                if ((campConfig.isEnabled()) && (tempCampaignID != currentCampaignID))
                {
                    tempCampaignStartTime = campConfig.getStartTime();
                    tempCampaignEndTime = campConfig.getEndTime();

                    // Inclusive overlap test, so campaigns that only touch at an endpoint still
                    // count as overlapping.
                    if ((tempCampaignStartTime <= currentDialingGMTEndTime) &&
                        (tempCampaignEndTime >= currentDialingGMTStartTime))
                    {
                        if (log.isEnabled(DEBUG))
                        {
                          StringBuffer sb = new StringBuffer("CMgrUtil.getSortedOverlappingCampaigns")
                                  	.append(" - Campaign Time Overlap:Current Campaign:")
                                        .append("[CampaignID=")
                                        .append(currentCampaignID)
                                        .append(", StartTime=")
                                        .append(currentDialingGMTStartTime)
                                        .append(", EndTime=")
                                        .append(currentDialingGMTEndTime)
                                        .append("] with Campaign:")
                                        .append("[CampaignID=")
                                        .append(tempCampaignID)
                                        .append(", StartTime=")
                                        .append(tempCampaignStartTime)
                                        .append(", EndTime=")
                                        .append(tempCampaignEndTime)
                                        .append("]");
                          log.debug(sb.toString());
                        }

                        int size = sortedCampaigns.size();
                        int index = 0;
                        for (index = 0; index < size ; index++)
                        {
                            // Insertion sort by start time. The strict comparison places a
                            // campaign after any with the same start, so ties keep the order of
                            // the configuration array.
                            if (tempCampaignStartTime <
                             sortedCampaigns.get(index).getStartTime())
                            {
                                sortedCampaigns.add(index, campConfig);
                                break;
                            }
                        }
                        if (index == size)
                        {
                            sortedCampaigns.add(campConfig);
                        }
                    }
                }
            }
        }
        catch (ConfigException cfe)
        {
            log.debug("CMgrUtil.getSortedOverlappingCampaigns() - Error Occured " + cfe.getMessage(), cfe);
        }
        catch (IOException ioe)
        {
            log.debug("CMgrUtil.getSortedOverlappingCampaigns() - IO Error occured  " + ioe.getMessage(), ioe);
        }
        catch (ClassNotFoundException cnfe)
        {
            log.debug("CMgrUtil.getSortedOverlappingCampaigns() - class not found " + cnfe.getMessage(), cnfe);
        }
        return sortedCampaigns;
    }
}
