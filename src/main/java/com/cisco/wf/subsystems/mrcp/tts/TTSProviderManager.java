/*
 * Selects an MRCP text-to-speech server for each prompt from the servers configured for one
 * provider on the local cluster node. init reads the server configurations and builds an
 * MRCPTTSServer for each matching entry. It indexes each server by locale and gender in serverMap
 * and records one default gender per locale in genderMap; the Integer values in serverMap are
 * positions in ttsServerArray. getServer turns the prompt's gender into male, female or neutral,
 * honours a preferred server IP, and falls back to other genders when a list is missing, then
 * walks ttsServerArray round robin from a shared cursor under _arrayLock to return the next alive
 * server. Reachability callbacks set and clear a per-server alarm flag and log each change once,
 * and destroy removes the statistics entries and empties the maps.
 */
package com.cisco.wf.subsystems.mrcp.tts;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.mrcp.tts.MRCPTTSProviderConfig;
import com.cisco.crs.mrcp.tts.MRCPTTSServerConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.TTSPrompt;
import com.cisco.util.MultiLevelHashMap;
import com.cisco.util.MultiLevelMap;
import com.cisco.util.TTSLog;
import com.cisco.wf.mrcp.MRCPProviderListener;
import com.cisco.wf.mrcp.MRCPProviderManager;
import com.cisco.wf.mrcp.MRCPServer;
import com.cisco.wf.mrcp.stats.MRCPServerStats;
import com.cisco.wf.mrcp.tts.Constants;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * TTSProviderManager, one per provider.
 */
public class TTSProviderManager extends MRCPProviderManager implements Constants {
    
    /**
     * Keyed by the locale string as configured. The first server that lists a locale fixes its
     * default gender, and later servers cannot change it. isLocaleSupported and every
     * default-gender lookup in getServer read only this map.
     */
    private Map genderMap = Collections.synchronizedMap(new HashMap(5));    /* map of locale, default gender */
    
    // 2 level map : first key is locale, second key is gender. final value is List of Integer indexes pointing to servers in ttsServerArray
    private MultiLevelMap serverMap = com.cisco.util.Collections.synchronizedMultiLevelMap(new MultiLevelHashMap());   
    
    /**
     * Holds the servers in the order init accepted them; the Integer values stored in serverMap
     * and returned by getPreferedServer are indexes into this array. It stays null when no
     * configured server passes init's filters.
     */
    private MRCPTTSServer[] ttsServerArray = null;
    
    /**
     * Round-robin cursor shared by all locale and gender lists, so requests for different locales
     * still advance the same position; it is read and written only inside synchronized(_arrayLock)
     * in getServer.
     */
    private int nextServerIndex = 0;
    
    /**
     * Guards nextServerIndex and the reads of ttsServerArray in getServer and getPreferedServer.
     */
    private Object _arrayLock = new Object();
    
    /**
     * These three strings are the only second-level keys put into serverMap and the only values
     * getFormattedGenderString produces for genderMap.
     */
    private static final String MALE = "male";
    
    private static final String FEMALE = "female";
    
    private static final String NEUTRAL = "neutral";
    
    /**
     * The MRCP version is taken from the SubsystemMRCPTTS singleton and set before init runs, so
     * it is already in place when init creates the servers.
     */
    public TTSProviderManager(MRCPTTSProviderConfig mrcp_provider_config,MRCPProviderListener l, Log log) {
        super(mrcp_provider_config.getProviderName(), l, log);
        setMrcpVersion( SubsystemMRCPTTS.instance().getMrcpVersion() );
        init(mrcp_provider_config);
    }
    
    /**
     * Loads the provider's servers and must run before getServer or getNextServer, because both
     * index ttsServerArray directly. The parent is initialised with the provider's license count
     * first.
     */
    public void init(MRCPTTSProviderConfig provider_cfg) {
        super.init(provider_cfg.getNumLicenses());
        Config[] servers = null;
        int index = 0;
        Exception found_exception = null;
        // A ConfigNotFoundException means no servers are configured, so it is cleared and servers
        // stays null, which leads to the Empty Server List branch. Any other read failure ends
        // init with no servers added.
        try {
            servers = MRCPTTSServerConfig.getAllMRCPTTSServers();
        } catch (ConfigException e_ce) {
            found_exception = e_ce;
            if(e_ce instanceof ConfigNotFoundException) {
                found_exception = null;
            }
        } catch (IOException e_io) {
            found_exception = e_io;
        } catch (ClassNotFoundException e_cnfe) {
            found_exception = e_cnfe;
        }
        if(null != found_exception) {
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProviderManager:init - Exception in getting Server List", found_exception);
            }
            return;
        }
        
        if (null !=servers && 0 != servers.length) {
            List tmpServers = new ArrayList(5);
            // Only servers whose provider name matches this manager, ignoring case, and that are
            // associated with this cluster node are used; skipped entries do not consume an index.
            int localNodeId = Cluster.getCluster().getLocalNode().getId();
            for (int i=0; i<servers.length; i++) {
                try {
                    MRCPTTSServerConfig serverConfig = (MRCPTTSServerConfig)servers[i];
                    if (!serverConfig.getProviderName().equalsIgnoreCase(mrcpProviderName)) {
                        continue; // provider does not match
                    }
                    if(!serverConfig.isAssociatedWithNode(localNodeId)) {
                        if(log.isEnabled(LogLevels.DEBUG)) {
                            log.debug("TTSProviderManager:init - ignore " + serverConfig + " because not associated with localNodeId=" + localNodeId);
                        }
                        continue;
                    }
                    if(log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("TTSProviderManager:init - Creating MRCPTTSServer for " + serverConfig);
                    }

                    // The server object is created before its locales are parsed, so it is still
                    // added even when every one of its locales fails to parse.
                    MRCPTTSServer mrcp_tts_server = new MRCPTTSServer(this, serverConfig, log);
                                
                    String[] locales_array = serverConfig.getLocales();
                    String[] gender_array = serverConfig.getGenders();
                    String[] def_gender_array = serverConfig.getDefGenders();
                    
                    // The locale, gender and default-gender arrays are read in parallel by
                    // position j. If either of the other two arrays is shorter, the out-of-range
                    // access is caught below and only that locale is skipped.
                    for (int j=0; j<locales_array.length; j++) {
                        try {
                            String locale_str = locales_array[j];
                            String gender = gender_array[j];
                            String def_gender = def_gender_array[j];
                            
                            // An empty value gives substring(-1), which throws, so the catch below
                            // skips that locale. A value ending in '2' becomes female, one ending
                            // in '1' becomes male, and any other final character becomes neutral.
                            int stringlength = def_gender.length();
                            def_gender = def_gender.substring(stringlength - 1);
                            
                            /* the default gender code is the last character of the configured value */
                            
                            def_gender = getFormattedGenderString(def_gender); 
                            try 
                            {
                                // Only the first registration of a locale is kept, so the default
                                // gender seen first in configuration order wins for the whole
                                // provider.
                                if (!genderMap.containsKey(locale_str)) 
                                {
                                    genderMap.put(locale_str, def_gender);
                                    if(log.isEnabled(LogLevels.DEBUG)) {
                                        log.debug("TTSProvMgr:Const - added locale to Gender Map -" + 
                                                   locale_str + " with default gender-" + 
                                                   def_gender);
                                    }
                                }
                            } catch (Exception gmape) {
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - Exception encountered while populating Gender Map - " + 
                                               locale_str, gmape);
                                }
                                continue; 
                                // skip this lang & continue with others
                            }

                            // Keeps the text after the first colon. With no colon, indexOf returns
                            // -1 and the whole string is kept, so both '1:3' and '3' yield '3'.
                            gender = gender.substring(gender.indexOf(":") + 1);
                            // The locale is added to the server before the code is parsed. A
                            // non-numeric gender therefore leaves the locale on the server and in
                            // genderMap but puts no entry in serverMap.
                            mrcp_tts_server.addSupportedLocale(locale_str,gender);
                            
                            if(log.isEnabled(LogLevels.DEBUG)) {
                                log.debug("TTSProvMgr:Const - added locale-" + locale_str + " with genders-" + gender);
                            }
                            
                            // Each branch below appends this server's index to one list per gender
                            // it covers and creates the list on first use; a combined code lists
                            // the same index under two or three genders.
                            int gender_code = Integer.parseInt(gender);
                            
                            if(gender_code == GENDER_MALE || gender_code == GENDER_FEMALE || gender_code == GENDER_NEUTRAL)
                            { 
                                // For a single-gender code, the numeric string is mapped through
                                // getFormattedGenderString, which recognises only '1' and '2', so
                                // any other single code is stored under neutral.
                                gender = getFormattedGenderString(gender);
                                if (serverMap.containsKey(locale_str,gender)) {
                                    List serverList = (List)serverMap.get(locale_str, gender);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,gender,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + gender + " in Server Map");
                                }
                            }
                            
                            else if (gender_code == GENDER_MALE_FEMALE) {
                                
                                // Combined codes are matched against the constants rather than the
                                // string, so the index goes directly under both named genders
                                // without getFormattedGenderString.
                                if (serverMap.containsKey(locale_str,MALE)) {
                                    List serverList = (List)serverMap.get(locale_str, MALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,MALE,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + MALE + " in Server Map");
                                }
                                
                                if (serverMap.containsKey(locale_str,FEMALE)) {
                                    List serverList = (List)serverMap.get(locale_str, FEMALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,FEMALE,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + FEMALE + " in Server Map");
                                }
                            }
                        
                            else if (gender_code == GENDER_MALE_NEUTRAL) {
                                
                                if (serverMap.containsKey(locale_str,MALE)) {
                                    List serverList = (List)serverMap.get(locale_str, MALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,MALE,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + MALE + " in Server Map");
                                }
                                
                                if (serverMap.containsKey(locale_str,NEUTRAL)) {
                                    List serverList = (List)serverMap.get(locale_str, NEUTRAL);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,NEUTRAL,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + NEUTRAL + " in Server Map");
                                }
                            }
                            
                            else if (gender_code == GENDER_FEMALE_NEUTRAL) {
                                
                                if (serverMap.containsKey(locale_str,FEMALE)) {
                                    List serverList = (List)serverMap.get(locale_str, FEMALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,FEMALE,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + FEMALE + " in Server Map");
                                }
                                
                                if (serverMap.containsKey(locale_str,NEUTRAL)) {
                                    List serverList = (List)serverMap.get(locale_str, NEUTRAL);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,NEUTRAL,serverList);
                                }
                                if (log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + NEUTRAL + " in Server Map");
                                }
                            }
                            
                            else { // any other gender code: register the server for male, female & neutral
                                
                                // Any code not matched above makes the server a candidate for all
                                // three genders of this locale.
                                if (serverMap.containsKey(locale_str,MALE)) {
                                    List serverList = (List)serverMap.get(locale_str, MALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,MALE,serverList);
                                }
                                if(log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + MALE + " in Server Map");
                                }
                                
                                if (serverMap.containsKey(locale_str,FEMALE)) {
                                    List serverList = (List)serverMap.get(locale_str, FEMALE);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,FEMALE,serverList);
                                }
                                if(log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + FEMALE + " in Server Map");
                                }
                                
                                if (serverMap.containsKey(locale_str,NEUTRAL)) {
                                    List serverList = (List)serverMap.get(locale_str, NEUTRAL);
                                    serverList.add(Integer.valueOf(index));
                                } else {
                                    List serverList = new ArrayList(3);
                                    serverList.add(Integer.valueOf(index));
                                    serverMap.put(locale_str,NEUTRAL,serverList);
                                }
                                if(log.isEnabled(LogLevels.DEBUG)) {
                                    log.debug("TTSProvMgr:Const - added server-" + mrcp_tts_server.getIP() + " to Locale-" + locale_str + " Gender-" + NEUTRAL + " in Server Map");
                                }
                            }
                            
                        } catch(Exception e) {
                            // Only the current locale is dropped; the server is still added with
                            // the locales that parsed.
                            if(log.isEnabled(LogLevels.DEBUG)) {
                                log.debug("TTSProvMgr:Const - Exception encountered while iterating through list of locales for a server object " + serverConfig.getServerName() + e);
                            }
                            continue;
                        }
                    }
                                
                    // addServer registers statistics and hands the server to the parent's
                    // serverArray. tmpServers mirrors that order so positions line up with the
                    // indexes already stored in serverMap, and ttsServerArray is rebuilt from it
                    // after each accepted server.
                    addServer(mrcp_tts_server);
                    tmpServers.add(mrcp_tts_server);
                    
                    /* ttsserver consisting of locales & genders that it supports is now added to MRCPTTSProviderManager */
                    index++;
                    
                } catch(Exception e) {
                    // A failure for one server configuration is logged and the loop moves on;
                    // index is not advanced in that case.
                    if(log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("Exception encountered while iterating through MRCPTTSServerConfig iterator" + e);
                    }
                    continue;
                }
                /* addServer( TTSServer ) fills serverArray with the current server. thus to keep consistency maintained with that .*/
                ttsServerArray = (MRCPTTSServer [])tmpServers.toArray( new MRCPTTSServer[ tmpServers.size() ] );
            }
        } else {
            // Reached both for an empty configuration and after a ConfigNotFoundException;
            // ttsServerArray then remains null.
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProviderManager:init - Empty Server List");
            }
        }
    }
    
    /**
     * NOT-SYNCH
     */
    private void addServer(MRCPTTSServer s) {
        if (log.isEnabled(LogLevels.DEBUG)) {
            log.debug("TTSProvMgr::addServer Adding TTS server");
        }
        
        MRCPServerStats stats = MRCPServerStats.getInstance();
        // Registers the server's IP with the shared MRCPServerStats instance. clearServerCounters
        // removes it with the same arguments, so the two calls stay paired.
        stats.addServer(s.getIP(),2);
        // The parent call is what places the server in serverArray, which getServers and
        // clearServerCounters read.
        super.addServer( s );
    }
    
    public boolean isLocaleSupported(TTSPrompt tts_prompt, Locale locale) {
        // Answers from genderMap alone, keyed by Locale.toString() such as 'en_US'. The prompt is
        // not consulted, and a locale counts as supported whether or not any of its servers is
        // alive.
        return  genderMap.containsKey(locale.toString());
    }
    
    
    /**
     * Finds a server other than oldServer for the given prompt and locale.
     */
    public MRCPTTSServerResult getNextServer(TTSPrompt tts_prompt, Locale locale, String preferreservername, String oldServer, TTSLog tlog) 
    {
        log.debug("TTSProvMgr:getNextServer Enter");
        
        MRCPTTSServerResult tmpResult = null;
        
        // Calls getServer at most once per configured server, and each call moves the shared
        // cursor, so successive calls can return different servers. The first result whose IP
        // differs from oldServer, ignoring case, is returned, and a null result stops the search.
        // If every attempt returns oldServer, that last result is returned anyway, as happens when
        // the preferred name equals oldServer. Example: if getServer yields A and then B and
        // oldServer is A, B is returned.
        for(int count=0;count<ttsServerArray.length;count++)
        {
            tmpResult = getServer(tts_prompt, locale,preferreservername,tlog);
            if(tmpResult == null)
            {
                break;
            }
            if(!(tmpResult.getServer().getIP()).equalsIgnoreCase(oldServer))
            {
                log.debug("TTSProvMgr:getNextServer got server " + tmpResult.getServer().getIP());
                break;
            }
        }
        
        log.debug("TTSProvMgr:getNextServer Exit");
        
        return tmpResult;
    }
    
    /** 
     * @return null if no alive TTS server can be found for that locale and gender
     * @throws NullPointerException if locale is null (need to catch higher up)
     */
    public MRCPTTSServerResult getServer(TTSPrompt tts_prompt, Locale locale,String preferreservername, TTSLog log) {
        // Inside this method the name log refers to the TTSLog parameter, not the manager's Log
        // field, so all logging here goes to the per-request log. locale.toString() must match the
        // locale strings used as keys in init.
        String _locale = locale.toString();
        Integer _gender = tts_prompt.getGender();
        boolean bUsingConfiguredGender = false;
        String _genderToUse;
        
        if(log.isEnabled(LogLevels.DEBUG)) {
            log.debug("TTSProvMgr:getServer - Get server for locale=" + _locale);
        }
        
        // A prompt without a gender uses the locale's default from genderMap, or neutral when the
        // locale is unknown. This does not count as a configured gender, so the gender fallback
        // below applies.
        if (_gender == null) {
            if(log.isEnabled(LogLevels.XDEBUG2)) {
                log.debug("TTSProvMgr:getServer - gender configured in Prompt is NULL. Trying with default genders.");
            }
            _genderToUse = (String)genderMap.get(_locale);
            if (_genderToUse == null) {
                if(log.isEnabled(LogLevels.XDEBUG3)) {
                    log.debug("TTSProvMgr:getServer - No default gender found for locale=" + _locale + ". Using NEUTRAL gender");
                }
                _genderToUse = "neutral";
            }
            if(log.isEnabled(LogLevels.XDEBUG)) {
                log.debug("TTSProvMgr:getServer - Using locale=" + _locale + " default gender=" + _genderToUse );
            }
        } else {
            int nGender = _gender.intValue();
            // Only the male and female codes count as a configured gender. Any other value,
            // including the neutral code, is handled like an absent gender.
            switch(nGender) {
            case GENDER_MALE:
                _genderToUse = MALE;
                bUsingConfiguredGender = true;
                if(log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug("TTSProvMgr:getServer - Using locale=" + _locale + " and configured gender=" + _genderToUse );
                }
                break;
            case GENDER_FEMALE:
                bUsingConfiguredGender = true;
                _genderToUse = FEMALE;
                if(log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug("TTSProvMgr:getServer - Using locale=" + _locale + " and configured gender=" + _genderToUse );
                }
                break;
            default: // gender is NEUTRAL or default
                if(log.isEnabled(LogLevels.XDEBUG2)) {
                    log.debug("TTSProvMgr:getServer - gender configured in Prompt is probably default. Trying with default genders.");
                }
                _genderToUse = (String)genderMap.get(_locale);
                if (_genderToUse == null) {
                    if(log.isEnabled(LogLevels.XDEBUG3)) {
                        log.debug("TTSProvMgr:getServer - No default gender found for locale=" + _locale + ". Using NEUTRAL gender");
                    }
                    _genderToUse = "neutral";
                }
                if(log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug("TTSProvMgr:getServer - Using locale=" + _locale + " default gender=" + _genderToUse );
                }
                break;
            }
        }
        // by now we have a valid _gender
        List serverList = null;
        // A preferred server is matched by IP only, ignoring locale and gender. When it matches,
        // its single-index list replaces the serverMap lookup; if that server is not alive, the
        // round robin below finds nothing and null is returned without trying serverMap.
        if(preferreservername != null)
        {
            serverList = getPreferedServer(preferreservername,log);
        }
        if(serverList == null)
        {
            serverList = (List)serverMap.get(_locale,_genderToUse);    
        }
        
        // When the preferred name matched no server, serverMap was already tried above by locale
        // and gender. The lookups below also use serverMap by locale and gender.
        if (serverList == null) {
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProvMgr:getServer - No server found using locale-" + _locale +" Gender-" + _genderToUse);
            }
            // For an explicitly configured male or female, the only retry is the locale's default
            // gender and no cross-gender fallback happens. Example: a prompt asks for male on a
            // locale whose default is female and which has only female servers, so the female list
            // is used and the Result carries female.
            if (bUsingConfiguredGender) { // if no server is there for that locale and configured gender
                if(log.isEnabled(LogLevels.XDEBUG)) {
                    log.debug("TTSProvMgr:getServer - We were using configured gender. Try with default gender for locale-"+_locale);
                }
                String def_gender = (String)genderMap.get(_locale);
                if (def_gender == null) {
                    def_gender = "neutral"; 
                    if(log.isEnabled(LogLevels.XDEBUG2)) {
                        log.debug("TTSProvMgr:getServer - No default gender found for locale=" + _locale + ". Use NEUTRAL gender");
                    }
                }

                if (def_gender.equals(_genderToUse)) { // configured and default gender are the same, so there is nothing else to try
                    if(log.isEnabled(LogLevels.XDEBUG)) {
                        log.debug("TTSProvMgr:getServer - Configured gender and Default gender are same. No server can be found in this case.");
                    }
                    return null;
                } else { // retry with the default gender of the locale
                    
                    _genderToUse = def_gender;
                    
                    if(log.isEnabled(LogLevels.XDEBUG2)) {
                        log.debug("TTSProvMgr:getServer - Configured gender different from default gender. Using locale=" + _locale + " default gender=" + _genderToUse );
                    }
                    
                    serverList = (List)serverMap.get(_locale,_genderToUse);    
                    if (serverList == null) { // no server for Default gender of that locale ... no point in gender fallback.
                        if(log.isEnabled(LogLevels.XDEBUG)) {
                            log.debug("TTSProvMgr:getServer - No Server found for locale=" + _locale + " gender=" + _genderToUse);
                        }
                        return null;
                    }
                }
            } else {
                // do gender fallback
                if(log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("TTSProvMgr:getServer - No Server found for locale=" + _locale + " gender=" + _genderToUse);
                    log.debug("TTSProvMgr:getServer - Now doing gender fallback");
                }
                
                // getFallbackServer writes the gender it last tried into gender_sb. After a
                // successful fallback it therefore names the gender whose list matched, which is
                // then copied into _genderToUse. Example: default female with no female list but a
                // male list yields the male list and a Result gender of male.
                StringBuffer gender_sb = new StringBuffer(_genderToUse);
                
                if(_genderToUse.compareTo(FEMALE) == 0) // if configured or default gender is female then when it fails go for male & then neutral
                {
                    serverList = getFallbackServer(gender_sb,MALE,NEUTRAL,_locale);
                    if(serverList == null)
                        return null;
                }
                else if(_genderToUse.compareTo(MALE) == 0) // if configured or default gender is male then when it fails go for female & then neutral
                {
                    serverList = getFallbackServer(gender_sb,FEMALE,NEUTRAL,_locale);
                    if(serverList == null)
                        return null;
                }
                else if(_genderToUse.compareTo(NEUTRAL) == 0) // if configured or default gender is neutral then when it fails go for female & then male
                {
                    serverList = getFallbackServer(gender_sb,FEMALE,MALE,_locale);
                    if(serverList == null)
                        return null;
                }
                else
                    return null;
                
                _genderToUse = gender_sb.toString();
            }
        }

        if(log.isEnabled(LogLevels.XDEBUG2)) {
            log.debug("TTSProvMgr:getServer - Finding valid server");
            log.debug("TTSProvMgr:getServer - using locale=" + _locale + " and gender=" + _genderToUse);
        }
        /* now round robin & find the next alive server supporting the resultant locale & gender */
        synchronized(_arrayLock) {
            // Checks the slot at the cursor first, then walks the remaining slots once in
            // wrap-around order, stopping when it returns to the start, so each server is tested
            // at most once per call. On success the cursor moves to the slot after the chosen
            // server; on failure it is left unchanged. Example: three servers, cursor 1, list [0,
            // 2], server 2 alive: slot 1 is not listed, slot 2 matches, the cursor becomes 0 and
            // server 2 is returned.
            int newIndex = this.nextServerIndex;
            Integer newServer = Integer.valueOf(newIndex);
            MRCPTTSServer s = ttsServerArray[newIndex];
            if (serverList.contains(newServer) &&
                s.isAlive()) {
                nextServerIndex = evaluateNextServerIndex(nextServerIndex);
                // The gender returned is the one whose list was actually used, which may differ
                // from the prompt's gender after fallback.
                return new Result(s,_genderToUse);
            }
            int tempServerIndex = evaluateNextServerIndex(nextServerIndex);
            while (tempServerIndex != nextServerIndex) {
                Integer nextServer = Integer.valueOf(tempServerIndex);
                s = ttsServerArray[tempServerIndex];
                if (serverList.contains(nextServer) &&
                        s.isAlive()) {
                    nextServerIndex = evaluateNextServerIndex(tempServerIndex);
                    return new Result(s,_genderToUse);
                }
                tempServerIndex = evaluateNextServerIndex(tempServerIndex);
            }
        }

        // no alive server found
        
        return null;
    }
    
    /**
     * Returns a one-element list holding the index of the first server whose IP equals the
     * preferred name, ignoring case. It returns null when none matches or when ttsServerArray is
     * null or empty. The argument must be non-null, and getServer only calls it in that case.
     */
    private List<Integer> getPreferedServer(String preffered,TTSLog tlog)
    {
        List<Integer> serverList = new ArrayList<Integer>();
        int index = 0;
        tlog.debug(LogLevels.XDEBUG, " Called getPreferedServer method from getServer() method when the preffered tts-server is defined in application ");
        try
        {
        synchronized (_arrayLock) {
                if(ttsServerArray != null && ttsServerArray.length>0)
                {
            
                    for (MRCPTTSServer tempSever : Arrays.asList(ttsServerArray))
                    {
                        tlog.debug(LogLevels.XDEBUG2, "Lookup in the config data to match tts-server defined in application: " + tempSever.getIP());
                        if(preffered.equalsIgnoreCase(tempSever.getIP()))
                        {
                            serverList.add(Integer.valueOf(index));
                            tlog.debug(LogLevels.XDEBUG2, " Found the tts-server in the config data " + ttsServerArray[index]);
                            tlog.debug(LogLevels.XDEBUG2, " The returning server list size = " + serverList.size() + " and contain " + serverList);
                            return serverList;
                        }
                        index++;
                    }
                }
        }
            if(serverList.size() == 0 )
            {
                // A miss is reported by raising a URISyntaxException that is caught just below, so
                // its message goes to the manager's Log field rather than the request's TTSLog.
                // The caller then gets null and falls back to serverMap.
                throw new URISyntaxException("Preferred server did not match with any of the configured TTS servers, using one of the configured TTS servers ", preffered);  
            }
        }
        catch (URISyntaxException e) {
            log.debug("TTSProvMgr:getPreferedServer Exception: "+e.getMessage());
        }
        
        tlog.debug(" The getPreferedServer method is returning NULL ");
        return null;
    }
    public List getServers() {
        // Returns the parent's serverArray field itself, filled by addServer, not ttsServerArray.
        return serverArray;
    }
    
    @Override
    public MRCPServer getServer(String serverName) {
        // Delegates unchanged to MRCPProviderManager.
        return super.getServer(serverName);
    }
    
    @Override
    public boolean isProviderEmpty() {
        return super.isProviderEmpty();
    }

    /**
     * NOT-SYNCH internal - accesses the ttsServerArray
     */    
    private int evaluateNextServerIndex(int currentServerIndex) {
        // Advances by one and wraps to zero at the end, so with three servers 0 goes to 1, 1 to 2
        // and 2 to 0. ttsServerArray must be non-null and non-empty, and its only callers run
        // inside synchronized(_arrayLock).
        int newIndex = currentServerIndex + 1;
        if (newIndex >= ttsServerArray.length) {
            newIndex = 0;
        }
        return newIndex;
    }
    
    private void clearServerCounters() {
        // Undoes addServer's statistics registration for every server in serverArray, using the
        // same arguments addServer used.
        MRCPServerStats stats = MRCPServerStats.getInstance();
        MRCPServer server = null;
        
        Iterator serverIter = serverArray.iterator();
        
        while( serverIter.hasNext() ) {
            server=null;
            server = (MRCPServer)serverIter.next();
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProviderManger clearing server " + server);
            }
            stats.removeServer( server.getIP(),2);
        }
    }

    
    @Override
    protected void destroy() {
        // clearServerCounters runs before super.destroy so it reads serverArray before the
        // parent's teardown. The maps are emptied and the cursor reset, so getServer finds no
        // server lists afterwards.
        clearServerCounters();
        genderMap.clear();
        serverMap.clear();
        nextServerIndex = 0;
        super.destroy();
    }

    private String getFormattedGenderString(String gender)
    {
        // Matches exact strings only: '1' gives male, '2' gives female, and anything else, such as
        // '0', '3' or '01', gives neutral.
        if(gender.equals(Integer.toString(1)))
            return MALE;
        else if(gender.equals(Integer.toString(2)))
            return FEMALE;
        else
            return NEUTRAL;
    }
    
    private List getFallbackServer(StringBuffer gender_sb, String gender1,String gender2,String locale)
    {
        // Tries gender1 and then gender2 for the locale, writing the gender last tried into
        // gender_sb so the caller can tell which one matched. When neither list exists it returns
        // null and gender_sb holds gender2. An exception during the lookups is logged, and the
        // current value, normally null, is returned.
        List fallbackserverList = null;
        
        try
        {
            gender_sb.setLength(0);
            gender_sb.append(gender1);
            
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProvMgr:getFallbackServer - Using locale=" + locale + " gender=" + gender_sb);
            }
            
            fallbackserverList = (List)serverMap.get(locale,gender_sb.toString());    
            if (fallbackserverList == null) {
                if(log.isEnabled(LogLevels.DEBUG)) {
                    log.debug("TTSProvMgr:getFallbackServer - Could not find server for locale=" + locale + " gender=" + gender_sb);
                    log.debug("TTSProvMgr:getFallbackServer - Now trying locale=" + locale + " gender=" + gender2);
                }
                
                gender_sb.setLength(0);
                gender_sb.append(gender2);
                
                fallbackserverList = (List)serverMap.get(locale,gender_sb.toString());    
                if (fallbackserverList == null) {
                    if(log.isEnabled(LogLevels.DEBUG)) {
                        log.debug("TTSProvMgr:getFallbackServer - Could not find server for locale=" + locale + " gender=" + gender_sb);
                    }
                }
            }
        }
        catch (Exception e) {
            if(log.isEnabled(LogLevels.DEBUG)) {
                log.debug("TTSProvMgr:getFallbackServer - Exception doing gender fallback", e);
            }
        }
        
        return fallbackserverList;
    }
    
    public static class Result
        implements MRCPTTSServerResult {
        /**
         * Pair handed back by getServer: the chosen server and the gender string whose server list
         * produced it; both are set only in the constructor.
         */
        private MRCPTTSServer _server;
        private String _gender;
        
        public Result(MRCPTTSServer srv, String gender) {
            _server = srv;
            _gender = gender;
        }
        @Override
        public MRCPTTSServer getServer() {
            return _server;
        }
        @Override
        public String getGender() {
            return _gender;
        }
    }
    
    @Override
    protected void notifyServerReachable(MRCPServer srv, int previousState) {
        if(this.log.isEnabled(LogLevels.XDEBUG5)) {
            this.log.debug("TTSProvMgr:notifyServerReachable");
        }
        
        // The parent is notified first. Afterwards, if the alarm flag is set, as
        // notifyServerUnreachable does, a SERVER UP entry is logged and the flag cleared, so each
        // recovery is logged once.
        super.notifyServerReachable(srv, previousState);
        
        if(true == srv.isAlarmRaised())
        {

            this.log.log("SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED",new Object[] { getMRCPProviderName(), srv.getIP() + " SERVER UP" });
            
            srv.setAlarmRaised(false);
        }

    }
    
    @Override
    protected void notifyServerUnreachable(MRCPServer srv, int previousState) {
        if(this.log.isEnabled(LogLevels.XDEBUG5)) {
            this.log.debug("TTSProvMgr:notifyServerUnreachable");
        }
        // The flag makes the SERVER DOWN entry appear once per outage even if this callback
        // repeats, and it is set before the parent is notified. Both directions log under the same
        // message key and differ only in the appended text.
        if(false == srv.isAlarmRaised())
        {
            srv.setAlarmRaised(true);
            this.log.log("SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED",new Object[] { getMRCPProviderName(), srv.getIP() + " SERVER DOWN" });
        }

        super.notifyServerUnreachable(srv, previousState);
    }
}
