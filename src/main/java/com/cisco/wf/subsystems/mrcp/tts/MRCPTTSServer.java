package com.cisco.wf.subsystems.mrcp.tts;

import com.cisco.crs.mrcp.tts.MRCPTTSServerConfig;
import com.cisco.log.Log;
import com.cisco.wf.mrcp.MRCPProviderManager;
import com.cisco.wf.mrcp.MRCPServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MRCPTTSServer extends MRCPServer {
    /**
     * Maps each locale to its genders string. The map is synchronized because locales can be added
     * and removed from different threads.
     */
    private Map localeMap = Collections.synchronizedMap(new HashMap(3));

    /**
     * Constructor for MRCPTTSServer.
     */
    public MRCPTTSServer(MRCPProviderManager provMgr, MRCPTTSServerConfig serverConfig,
    		Log log){
        super(provMgr, serverConfig.getProviderName(), serverConfig.getServerName(), serverConfig.getPort(), log);
    }
    
    /**
     * Add a supported locale
     * @param locale String
     * @param genders String
     */
    public void addSupportedLocale(String locale, String genders){
        // The first registration for a locale wins. To change its genders, remove the locale and
        // then add it again.
        synchronized(localeMap) {
            if(!localeMap.containsKey(locale)) {
                localeMap.put(locale, genders);
            }
        }        
    }

    /**
     * Remove a supported locale
     * @param locale locale
     */
    public void removeSupportedLocale(String locale){
        while(localeMap.containsKey(locale)) {
            localeMap.remove(locale);
        }        
    }

    /**
     * Return an iterator to the list of supported locales
     * @return iterator
     */
    public Iterator getSupportedLocales(){
        synchronized(localeMap) {
            return new ArrayList(localeMap.keySet()).iterator();
        }
    }
    
    /**
     * Get supported gender for given locale.
     * 
     * @param locale
     * @return String
     */
    public String getSupportedGenders(String locale){
        // Returns null for a locale that was never added or has been removed.
        return (String) localeMap.get(locale);
    }
}
