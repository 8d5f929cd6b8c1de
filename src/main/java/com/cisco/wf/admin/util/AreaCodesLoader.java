/*
 * Keeps an in-memory list of area code configs and picks the one that matches the start of a phone
 * number. The single instance is built lazily; its constructor loads every config through
 * AreaCodeConfig.getAllAreaCodes() and then registers acListener, whose create and modify handlers
 * replace entries by area code and whose delete handler reloads everything to find the entry that
 * vanished. Public methods that touch the list are synchronized on the loader, and
 * getAreaCodeConfig sorts the shared list in place, so the order seen by callers and by the delete
 * handler is the order left by the last lookup.
 */
package com.cisco.wf.admin.util;

import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigListener;
import com.cisco.crs.outbound.AreaCodeConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class AreaCodesLoader implements LogLevels {
    /**
     * This a singleton class maintains the list of area code configs.
     */
    private static AreaCodesLoader instance = null;

    //ArrList of AreaCodeConfig
    private List<AreaCodeConfig> allAreaCodes = null;

    protected static final Log obLog = AppAdminLog.getLog();
    /**
     * Instance field initializers, including acListener, run before this body, so init() registers
     * a listener that already exists.
     */
    private AreaCodesLoader() {
       init();
    }
 
    /**
     * Builds the loader on the first call; the lock on the class makes concurrent first calls
     * share one instance.
     */
    public static synchronized AreaCodesLoader instance() {
        if (instance == null) 
            instance = new AreaCodesLoader();
        return instance;
    }

    /**
     * Swaps in a new empty list before loading, so a second call drops cached entries, but it also
     * registers acListener once more.
     */
    public final synchronized void init()  {
        
        // Contains all AreaCodeConfig objects
        this.allAreaCodes = new ArrayList<AreaCodeConfig>(2);
        
        this.loadAreaCodeConfig();
        
        try {
            AreaCodeConfig.addConfigListener(AreaCodeConfig.class, acListener);
            if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.init(): Successfully added AreaCodeConfig Listener");
        } 
        catch (Exception ce) {
            // A failed registration is only logged; the list then stays as loaded and no longer
            // follows config events.
            if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.init(): Error adding AreaCodeConfig Listener -- exception : "+ce);
        }

    }

    /**
     * Appends to the current list without clearing it, so calling this on its own a second time
     * adds every config again. If the fetch or a cast fails, entries added before the failure
     * stay.
     */
    public void loadAreaCodeConfig() {

        try {
            // AreaCodeConfig info.
            Config[] configs = AreaCodeConfig.getAllAreaCodes();
            for (int i = 0; i < configs.length; i++){
                AreaCodeConfig acConfig = (AreaCodeConfig)configs[i];
                this.allAreaCodes.add(acConfig);
            }
        }catch(Exception e) {
              if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.loadAreaCodeConfig():error loading aread codes "+e);
        }

    }
    
    /**
     * Hands out the same list object that this class mutates and sorts, not a copy.
     */
    public synchronized List<AreaCodeConfig> getAllAreaCodes() {
        return this.allAreaCodes;
    }
    
    public synchronized void addToAllAreaCodes(AreaCodeConfig areaCode) {
       this.allAreaCodes.add(areaCode);
    }

    public synchronized void deleteFromAllAreaCodes(AreaCodeConfig areaCode) {
        this.allAreaCodes.remove(areaCode);
    }
    
    //Function to add/reaplce areaCode in allAreaCOdes list.
    private synchronized void replaceAcInAllAc(AreaCodeConfig replaceAreaCode) {
        // Matches by area code string: with cached codes 1 and 44, an incoming 44 removes the
        // first cached 44 and appends the new object at the end; an incoming 91 is just appended.
        boolean isFound = false;
        AreaCodeConfig areaCode = null;
        
        Iterator iter = this.allAreaCodes.iterator();
        while(iter.hasNext()) {
          areaCode = (AreaCodeConfig) iter.next();
          if(areaCode.getAreaCode().equals(replaceAreaCode.getAreaCode())) {
              isFound = true;
              break;
          }
        }
        
        // The flag is needed because after a full loop without a match, areaCode still holds the
        // last element, which must not be removed.
        if (isFound) {
            this.deleteFromAllAreaCodes(areaCode);
        }
        // Add ac to all ac list.
        this.addToAllAreaCodes(replaceAreaCode);
    }
    
    /**
     * Returns the config whose code, read as a number, is largest among those that prefix the
     * number, or null when none does.
     */
    public synchronized AreaCodeConfig getAreaCodeConfig (String phoneNum) {
        AreaCodeConfig acMatched = null;
        
        String phoneNumber = phoneNum;
        // A leading plus sign is dropped so that a stored code such as 44 can prefix +4412.
        if (phoneNum.trim().startsWith("+")) {
            phoneNumber = phoneNum.substring(1);
        }
        
        //Sorting allAreaCodes in decreasing numeric order of the area code
        Collections.sort(this.allAreaCodes,new Comparator<AreaCodeConfig>() {
            // Every area code must parse with Integer.parseInt, or the sort throws
            // NumberFormatException out of this lookup. The sort reorders the shared list itself.
            public int compare(AreaCodeConfig first, AreaCodeConfig second){
                return Integer.parseInt(first.getAreaCode()) < Integer.parseInt(second.getAreaCode())  ? -1 : 
                    (Integer.parseInt(first.getAreaCode()) == Integer.parseInt(second.getAreaCode()) ? 0 : 1);
            }         
        });
        // Reversing the ascending sort gives descending numeric order, so a code such as 441 is
        // tried before 44.
        Collections.reverse(this.allAreaCodes);
        
        Iterator iter = this.allAreaCodes.iterator();
        while(iter.hasNext())
        {
          AreaCodeConfig acConfig = (AreaCodeConfig)iter.next();
          String areaCode = acConfig.getAreaCode();
          // Example: codes 1, 44 and 441 with +4412345 give 4412345 and the order 441, 44, 1; 441
          // is a prefix, so it is returned.
          if (phoneNumber.startsWith(areaCode)){
            acMatched = acConfig;
            break;
          }
        }
        
        return acMatched;
    }
    
    /* Keeps allAreaCodes in sync with area code config events */

    ConfigListener acListener = new ConfigListener() {
        // Creation goes through the replace path, so an event for a code already cached replaces
        // that entry instead of adding a second one; a failed cast or lookup is only logged.
        public void configCreated(ConfigEvent event) {
            AreaCodeConfig acConfig = null;
            try {
                acConfig = (AreaCodeConfig)event.getConfig();
                if(acConfig != null) {
                  if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configCreated():areaCode: " + acConfig.getAreaCode());
                  AreaCodesLoader.this.replaceAcInAllAc(acConfig);  
                }
            } catch (Exception e) {
                if (obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configCreated: Failed to get areaCode from "+event, e);
            }
        }

        // Modification replaces the cached entry with the same area code; if the code itself
        // changed, the entry under the old code is kept and the new one is appended.
        public void configModified(ConfigEvent event) {
            AreaCodeConfig acConfig = null;
            try {
                acConfig = (AreaCodeConfig)event.getConfig();
                if(acConfig != null) {
                  if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configModified():areaCode: " + acConfig.getAreaCode());
                  AreaCodesLoader.this.replaceAcInAllAc(acConfig);
                
                }
                
            } catch (Exception e) {
                if (obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configModified():Failed to get areaCode from "+event, e);
            }
        }

        // The event's config is not used here. The deleted entry is found by reloading all codes
        // and taking the first cached code that is missing from the reload. If the reload fails,
        // nothing is removed.
        public void configDeleted(ConfigEvent event) {
            // List to contain latest set of ALL AreaCODES, taking from DB...
            List latestAreaCodes = new ArrayList(4);
            // Stays zero when the reload returns null, so every cached entry then lacks a match
            // and the first one is removed.
            int numAreaCodesLatest = 0;
            
            //Taking latest list to decide which AC was deleted
            try{
                Config[] latestConfigs = AreaCodeConfig.getAllAreaCodes();
                
                if(latestConfigs != null){
                    //ALL Area-Codes list present in DB...
                    //Copy them into the list.
                    numAreaCodesLatest = latestConfigs.length; 
                    AreaCodeConfig ac;
                    for(int i=0; i < numAreaCodesLatest; i++){
                      ac=(AreaCodeConfig)latestConfigs[i];
                      latestAreaCodes.add(ac);
                    }
                }
            }catch(Exception e) {
              if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configDeleted "+e);
              return;
            }
            
            // Example: cached 1, 44, 91 and reload 1, 91; 1 matches, 44 has no match and becomes
            // deletedAreaCode.
            int numOldAreaCodes = AreaCodesLoader.this.allAreaCodes.size();
            AreaCodeConfig deletedAreaCode = null;
            boolean isMatch = false;
            String aCodeOld = null;
            String aCodeNew = null;
            //Compare with Ac list loaded...
            //An old Ac without a match in the latest list is the deleted one...
            for(int i=0; i<numOldAreaCodes; i++){
              isMatch = false;
              for(int j=0; j<numAreaCodesLatest; j++){
                aCodeOld = AreaCodesLoader.this.allAreaCodes.get(i).getAreaCode();
                aCodeNew = ((AreaCodeConfig)latestAreaCodes.get(j)).getAreaCode();
                if(aCodeOld.equals(aCodeNew)){
                  isMatch = true;
                  break;
                }     
              }
              if(!isMatch){
                   //No match
                   deletedAreaCode = AreaCodesLoader.this.allAreaCodes.get(i);
                   // Only the first unmatched entry is removed per event, even if several cached
                   // codes are gone from the reload.
                   break;
              }
            }
            
            if (deletedAreaCode != null) {
              if(obLog.isEnabled(DEBUG)) obLog.debug("AreaCodesLoader.configDeleted():areaCode: " + deletedAreaCode.getAreaCode());
              AreaCodesLoader.this.deleteFromAllAreaCodes(deletedAreaCode);
            }
        }

        public void configRefresh(ConfigEvent event) {
            //No implementaion yet...
        }

        public void configRefreshAll(ConfigEvent event) {
            //No implementaion yet...
        }
    };
    
    
}
