/*
 * Turns a TTS prompt into a playable by choosing an MRCP speech server for it. resolve rejects the
 * request when the system RTP payload is G.729. It then narrows the requested locale to the most
 * specific form the provider manager supports, reads an optional preferred server from the context
 * entry "tts_server", asks the manager for a server and wraps that server in an asynchronous
 * prompt. Under MRCPv2 the chosen server result is stored in the prompt context, so later prompts
 * sharing that context reuse it unless a preferred server is given. cleanupTTS removes a call's
 * container from the subsystem and tears down its session.
 */
package com.cisco.prompt.mrcp.tts.impl;

import com.cisco.audio.WrongAudioFormatException;
import com.cisco.dialog.RTPPort;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.TTSPrompt;
import com.cisco.prompt.TTSPromptProvider;
import com.cisco.prompt.TTSPromptProviderException;
import com.cisco.util.TTSLog;
import com.cisco.wf.media.driver.DriverStreamManager;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.implv2.MrcpV2ClientImpl;
import com.cisco.wf.mrcp.tts.Constants;
import com.cisco.wf.mrcp.util.CiscoIPUtil;
import com.cisco.wf.subsystems.mrcp.tts.MRCPTTSServer;
import com.cisco.wf.subsystems.mrcp.tts.MRCPTTSServerResult;
import com.cisco.wf.subsystems.mrcp.tts.SubsystemMRCPTTS;
import com.cisco.wf.subsystems.mrcp.tts.TTSProviderManager;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The MRCP TTS provider implementation. It contacts the
 * TTSProviderManager to find a server when a prompt is to be resolved.
 */
public class MrcpTTSPromptProviderImpl extends TTSPromptProvider {
	/**
	 * Provider name passed to register in the constructor and to deregister.
	 */
	protected String name;
	protected boolean initialized = false;
	protected String audioFormat = null;
	
	protected Log log;
	protected MRCPExecutorPool executor;
	protected TTSProviderManager mgr = null;
	/**
	 * Set to 5000 here and returned by getTTSTimeOut.
	 */
	protected int ttsTimeOut = 5000;
    /**
     * PromptContext key under which the MRCPv2 server result is cached between prompts of the same
     * context.
     */
    private static final String SELECTED_TTS_SERVER = "SELECTED_TTS_SERVER";
	
    /**
     * Compared against the lowercased URI, so scheme matching ignores case.
     */
    private static final String RTSP = "rtsp:";
    private static final String SIP = "sip:";
	/**
	 * Set once, in the constructor, from the subsystem; it decides how getPreferredServer parses
	 * preferred server strings.
	 */
	private int mrcpVersion;
	
	/**
	 * Keeps the provider from being created without a manager, executor and log.
	 */
	private MrcpTTSPromptProviderImpl(){}
	/**
	 * Creates a ttsProvider
	 * @param providerName
	 */
	public MrcpTTSPromptProviderImpl(String providerName, TTSProviderManager mgr, MRCPExecutorPool executor, Log log) throws TTSPromptProviderException {
		name = providerName;
		this.mgr = mgr;
		this.log = log;
		this.executor = executor;
		// A failed registration is only logged at debug level, and construction still completes.
		try { 
			if(log.isEnabled(LogLevels.DEBUG))
				log.debug( "Calling register..." );
			register( name );
			if(log.isEnabled(LogLevels.DEBUG))
				log.debug("Done with registering...");
		}
		catch( Exception e ) {
			if(log.isEnabled(LogLevels.DEBUG))
				log.debug( "register threw exception", e );
		}
		// Captured once here, while preferredServerSelectionforMRCPv2 asks the subsystem for its
		// version on every call.
		setMrcpVersion(SubsystemMRCPTTS.instance().getMrcpVersion());
	}
	
	/**
	 * Static cache shared by all providers; -1 means it has not been computed yet, and after the
	 * first call it is never recomputed.
	 */
	private static int systemPayload = -1;
	private static boolean isG729SystemPayload() {
		boolean g729SystemPayload = false;
		if(systemPayload < 0) {
			// With no configured payloads the value falls back to 7; otherwise the first
			// configured payload is used.
			if(RTPPort.getRTPPayload() == null || RTPPort.getRTPPayload().length ==0 )
				systemPayload = 7;
			else
				systemPayload = RTPPort.getRTPPayload()[0];
		}
		// True only when the cached payload equals one of the two G.729 payload constants.
		if(systemPayload == DriverStreamManager.Media_Payload_G729 || systemPayload == DriverStreamManager.Media_Payload_G729AnnexA)
			g729SystemPayload = true;
		return g729SystemPayload;
	}
	
	/**
	 * Supplies a playable that will play the prompt given it's key and some other
	 * cruft.
	 *
	 * @param prompt the pasive prompt object to pass on to the playable.
	 * @param locale the locale to pass to the playable
	 * @param context the context to pass on to the playable
	 * @param queue the prompt queue to pass to the playable
	 * @return a playable that can be inserted into any prompt or played itself
	 * @throws PromptException an error has occured
	 */
	@Override
	public Playable resolve(TTSPrompt prompt, Locale locale,
			PromptContext context, PromptQueue queue) throws PromptException {
			
		if( log.isEnabled(LogLevels.XDEBUG) )
			log.debug("Entered MRCPTTSPromptProviderImpl.resolve() for: " + name );

		//check if codec is G729.. if it is so throw Exception for MRCP
		if(isG729SystemPayload()){
			log.debug(  "MRCPTTSPromptProviderImpl : TTS Service Not Supported for G729 codec" );
			throw new PromptException( "TTS Server is Unavailable" );	
		}
		
		MRCPTTSServer server = null;
		MRCPTTSServerResult serverResult = null;
		Locale supportedLocale = null;
		// This local wrapper shadows the field, so every later log call in resolve goes through it
		// and carries the tts_unique_id from the context when one is present.
		TTSLog log = new TTSLog(this.log);
		Object id = context.get("tts_unique_id") ;
		if ( null != id ) {
			String strId = id.toString() ;
			log.setLogUniqueId(strId);
		}
		
		// An empty server list fails before any locale or server lookup.
		if(mgr.getServers().size() <= 0){
			log.debug("TTS Server is not configured");
			throw new PromptException( "TTS Server is Unavailable" );	
		}
		// find the requested locale or its closest supported base version
		supportedLocale =  getSupportedLocale(prompt, locale) ;
		
		if (null == supportedLocale) {
			if(log.isEnabled(LogLevels.DEBUG))
				log.debug("locale " + locale + " and its base versions are not supported");
			throw new PromptException("Locale : "+ locale +" for requested/default gender is not supported");
		}

		log.debug(LogLevels.XDEBUG2, "tts-server from prompt context :: " + context.get("tts_server") );
		// Null when the context has no tts_server, when its value is empty, or when it does not
		// parse as a valid address for the current MRCP version.
		String preferred = getCiscoTtsPropertyIp(context.get("tts_server")) ;
        // if binding already exists, dont get new server
        serverResult = preferredServerSelectionforMRCPv2(prompt, context,
				serverResult, supportedLocale, log, preferred);
        // Under MRCPv1 the helper returns the null it was given, so this is the only lookup. Under
        // MRCPv2 this runs as a second attempt when the cached or fresh lookup gave null.
        if(null == serverResult){
            serverResult = mgr.getServer(prompt, supportedLocale, preferred, log ) ;
        }

		if( serverResult == null ){
			log.debug( "MRCPTTSPromptProviderImpl.resolve(): No server match for " + locale );
			throw new PromptException( "TTS Server is Unavailable" );
		}
	
		server = serverResult.getServer();
		String gender = serverResult.getGender();
		
		// The manager can return a result whose server is null, which is treated the same as no
		// result.
		if (server == null){
			log.debug("No server match found for requested locale or its base version");
			throw new PromptException( "TTS Server is Unavailable" );
		}
		
		if(log.isEnabled(LogLevels.DEBUG))
			log.debug("got server " + server.getIP());

		// Any WrongAudioFormatException from building the prompt is converted into a
		// PromptException.
		try {
			return new MrcpTTSAsyncPrompt( this, prompt, server, executor, supportedLocale, gender,log );
		}
		catch (WrongAudioFormatException wfe) {
			if(log.isEnabled(LogLevels.DEBUG))
				log.debug("couldn't create asyncprompt");
			throw new PromptException("Wrong audio format exception thrown by async prompt constructor");
		}
	}

    /**
     * Acts only under MRCPv2; otherwise it returns the serverResult argument unchanged. With a
     * preferred server it always performs a fresh lookup and overwrites the cached entry. Without
     * one it reuses the cached entry, and it looks up and caches a server only when that entry is
     * null. A null lookup result is also stored, so the next prompt tries again.
     */
    private MRCPTTSServerResult preferredServerSelectionforMRCPv2(
			TTSPrompt prompt, PromptContext context,
			MRCPTTSServerResult serverResult, Locale supportedLocale, TTSLog log,
			String preferred) {
        SubsystemMRCPTTS.instance();
		if(Constants.MRCPV2 == SubsystemMRCPTTS.instance().getMrcpVersion()){
                if(null != preferred){
                    serverResult = mgr.getServer(prompt, supportedLocale, preferred , log ) ;
                    context.put(SELECTED_TTS_SERVER, serverResult);
                }else{
                    if((serverResult = (MRCPTTSServerResult)context.get(SELECTED_TTS_SERVER))== null){
                        serverResult = mgr.getServer(prompt, supportedLocale, preferred , log ) ;
                        context.put(SELECTED_TTS_SERVER, serverResult);
                    }
                }
            }
        return serverResult;
    }

	/**
	 * Deregisters this provider.
	 */
	public void deregister() {
		deregister(name);
	}
	
	/**
	 * Return the timeout value
	 * @return the TTS timeout
	 */
	public int getTTSTimeOut(){
		return ttsTimeOut;
	}
	/**
	 * Finds the most specific supported locale, falling back to its base versions.
	 */
	private Locale getSupportedLocale (TTSPrompt prompt, Locale locale) {
		// sup stays false unless the manager confirms a candidate, and a false value makes the
		// method return null whatever _loc holds.
		boolean sup = false;
		Locale _loc = null ;
		try {
			if(log.isEnabled(LogLevels.XDEBUG))
				log.debug(LogLevels.XDEBUG, "MrcpTTSPromptProviderImpl.getSupportedLocale() : locale requested = :" + locale.toString() + ":");
			String localeString = locale.toString();
 	
		// Splits the locale text on underscores and fills lang, country and variant by position,
		// with level counting the parts found, up to 3; extra parts are ignored. Adjacent
		// underscores yield no empty token, so a locale with a variant but no country, such as
		// "en__POSIX", puts the variant into the country slot.
		StringTokenizer st = new StringTokenizer( localeString,"_" );
 	
 		String lang = "";
		String country = "";
		String variant = "";
		int i=0;
		int level=0;
 		String token="";
 		
 		while(st.hasMoreTokens()){
			token = st.nextToken();
			switch(i){
				case 0: lang = token;
						level = 1;
						break;
				case 1: country = token;
						level = 2;
						break;
				case 2: variant = token;
						level = 3;
						break;
				default: break;
			} // switch
			 i++;
		} // while

		int tmpLevel = 0;
				
		if(log.isEnabled(LogLevels.XDEBUG5))
			 log.debug(LogLevels.XDEBUG5, "MrcpTTSPromptProviderImpl.getSupportedLocale() : Requested Locale is of level : " + level);
			
		tmpLevel = level;

		// Tries candidates from most to least specific and stops at the first supported one. For
		// example, "en_US" checks en_US, then en. An empty locale gives level 0, so the loop never
		// runs and null is returned.
		while(tmpLevel!=0){
			_loc= null;
			if(tmpLevel == 1)
				_loc = new Locale(lang,"","");
			else if(tmpLevel==2)
				_loc = new Locale(lang,country,"");
			else if(tmpLevel==3)
				_loc = new Locale(lang,country,variant);

			if(log.isEnabled(LogLevels.XDEBUG5))
				log.debug(LogLevels.XDEBUG5, "MrcpTTSPromptProviderImpl.getSupportedLocale() : checking support for :" + _loc.toString() + ":");
			
			if (null!=_loc)
				sup = mgr.isLocaleSupported(prompt, _loc);

			if(sup) {
				if(log.isEnabled(LogLevels.XDEBUG5))
					log.debug(LogLevels.XDEBUG5, "MrcpTTSPromptProviderImpl.getSupportedLocale() : supported locale is :" + _loc.toString()+":");
				break;
			}
			else{
				if(log.isEnabled(LogLevels.XDEBUG5))
					log.debug(LogLevels.XDEBUG5, "MrcpTTSPromptProviderImpl.getSupportedLocale() : locale :" + _loc.toString() +": is not supported");
			}

			tmpLevel--;
		} // while
		}
		catch (Exception e) {
			// Any failure, including one from the manager, clears _loc, so the method returns
			// null.
			log.debug(" MrcpTTSPromptProviderImpl.getSupportedLocale() : Exception encountered - " + e.getMessage());
			_loc = null;
		}

		if(!sup) {
			return null;
		}

		return _loc;

	}
	/* <p>
      * This method parses the value of com.cisco.tts-server parameter, and extract out the IP/Host name information.
      * Uri - <scheme>:[//[<user>[:<pwd>]@]<urihost>[<Port>]]
      * Ip/host - <protocol>://<hostname><port>   
      * </p> 
      */
	public String getCiscoTtsPropertyIp (Object tts_server_url) {
		String preferredServer = null;
		// A null value or an empty string yields null without parsing.
		if (tts_server_url != null && tts_server_url.toString().length() > 0) {
			String preferredUrl = tts_server_url.toString();
			log.debug("com.cisco.tts-server property set to =  " + preferredUrl);
			
			preferredServer = getPreferredServer(preferredUrl);
			
			log.debug("Prefered IP =  " + preferredServer);
		}
		return preferredServer;
	}
    public String getPreferredServer(String  preferredUri) {
        String preferredIP = null;
        CiscoIPUtil util = CiscoIPUtil.getInstance();
        try {
            if(Constants.MRCPV1 == getMrcpVersion() && preferredUri.toLowerCase().startsWith(RTSP)) {
                preferredIP = util.getServerRtspUri(preferredUri );
            }else if(Constants.MRCPV2 == getMrcpVersion() && preferredUri.toLowerCase().startsWith(SIP)){
                preferredIP = util.getServerSipUri(preferredUri);
            }else{
            preferredIP = preferredUri;
            }
            if(preferredIP == null) {
                throw new URISyntaxException("Invalid URI, using one of the configured TTS servers ",preferredUri);
            }else if((Constants.MRCPV1 == getMrcpVersion() && preferredIP.toLowerCase().startsWith(SIP))||
                (Constants.MRCPV2 == getMrcpVersion() && preferredIP.toLowerCase().startsWith(RTSP))) {
                throw new URISyntaxException("Invalid URI, using one of the configured TTS servers ",preferredUri);
            }
        }catch (URISyntaxException e) {
            log.debug("URISyntaxException: "+ e.getMessage());
            if(Constants.MRCPV1 == getMrcpVersion()) {
                log.debug("Supported formats are 'rtsp://10.10.10.10:4900', 'IP address' or 'hostName'");
            }else{
                log.debug("Supported formats are 'sip:tts@10.10.10.10:5060', 'IP address' or 'hostName'");
            }
            preferredIP = null;
        }
        if (log.isEnabled(LogLevels.XDEBUG2))
            log.debug( "MrcpTTSPromptProviderImpl.getPreferredServer preferredIP " + preferredIP);
        return preferredIP;
    }
	/**
	 * This method fetches another server...
	 */
	public MRCPTTSServerResult getNextServer(TTSPrompt prompt, Locale locale, PromptContext context, String server, TTSLog log) throws PromptException {
		log.debug( "MRCPTTSPromptProviderImpl.getNextServer" );
		
		MRCPTTSServerResult serverResult = null;
		log.debug(LogLevels.XDEBUG2, "tts-server from prompt context :: " + context.get("tts_server") );
		String preferred = getCiscoTtsPropertyIp(context.get("tts_server")) ;
			
		// The preferred server is parsed again from the context on each call and handed to the
		// manager together with the given server string. No MRCPv2 context caching happens on this
		// path.
		serverResult = mgr.getNextServer(prompt, locale, preferred, server, log);
		
		if( serverResult == null ){
			log.debug( "MRCPTTSPromptProviderImpl.resolve(): No server match for " + locale );
			throw new PromptException( "No server match found for requested locale" );
		}
		return serverResult;
	}
    /**
     * Private and called only from the constructor, so the version cannot change after
     * construction.
     */
    private void setMrcpVersion(int mrcpVersion) {
        this.mrcpVersion = mrcpVersion;
    }
    public int getMrcpVersion(){
        return mrcpVersion;
    }

	@Override
	public boolean cleanupTTS(String callId) {

		// Used only for the size logged at the end.
		Map<String, MrcpTTSContainer> containerMap = SubsystemMRCPTTS.instance().getContainerMap(); 
	
		// remove the container for this call and tear down its session
		MrcpTTSContainer ttsContainer = null;
		// The container is removed from the subsystem whatever its state, but only an initialized
		// one gets the teardown steps. In those steps the receiver is stopped and fully cleaned up
		// before the session is destroyed.
		ttsContainer = SubsystemMRCPTTS.instance().getAndRemove(callId);
		
		if(ttsContainer!= null && ttsContainer.isInitialized()){
			ttsContainer.getReceiver().stop(); //  close the connection
			ttsContainer.getReceiver().waitTillCleanup();
			((MrcpV2ClientImpl)ttsContainer.getMrcpClient()).destroySession(); // Destroy running session
			
		}
		log.debug("cleanupTTS - after removing container map size is " + containerMap.size() );
		// Returns true in every case, including when no container existed for the call.
		return true;
	}
}
