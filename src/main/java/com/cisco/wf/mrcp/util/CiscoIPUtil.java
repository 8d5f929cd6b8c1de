/*
 * Extracts a bare server host from SIP or RTSP URIs through a lazily created singleton, using
 * string slicing for SIP and java.net.URI for RTSP.
 */
package com.cisco.wf.mrcp.util;

import java.net.URI;
import java.net.URISyntaxException;

public class CiscoIPUtil {

    private static CiscoIPUtil instance = null;

    private CiscoIPUtil()
    {
      // Do Nothing
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CiscoIPUtil getInstance() {
        if (instance == null) {
            instance = new CiscoIPUtil();
        }
        return instance;
    }

   // Given a SIP URI get the server address.
    public String getServerSipUri(String sipURI)
          throws URISyntaxException {
       int indexStart = sipURI.indexOf('@');
       if(indexStart < 0)
          throw new URISyntaxException("Invalid SIP URL, using one of the configured TTS servers ", sipURI);
       String server = sipURI.substring(indexStart + 1);
       int indexend = server.indexOf(':');
       // A colon right after '@' (index 0) leaves the remainder unchanged.
       if (indexend > 0){
          server = server.substring(0,indexend );
       }
       return server;
    }

    // Given a RTSP URI get the server address.
    public String getServerRtspUri(String rtspURI)
          throws URISyntaxException {
       URI uri = new URI(rtspURI);
       String server =  uri.getHost();
       // getHost gives null when the URI has no parseable host, for example "rtsp:foo".
       if(server == null)
       {
          throw new URISyntaxException("Invalid RTSP URL, using one of the configured TTS servers  ", rtspURI);
       }
       return server;
    }
 }
