package com.cisco.wf.subsystems.outbound.sip.impl;

import com.cisco.wf.subsystems.outbound.sip.impl.config.CPAConfiguration;
import com.cisco.wf.subsystems.outbound.sip.impl.config.Configuration;
import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipMIMEVersionHeader;
import com.dynamicsoft.DsLibs.DsSipObject.DsSipMessage;

/**
 * This class is an internal SDP trivial (sic) implementation with default values
 */
public class SDPBodyImpl {

	/**
	 * The 101 here must match the DTMF entry in audioCodecsPayloadTypes.
	 */
	protected static final String DTMF_FMTP_SPEC = "a=fmtp:101 0-16";
	
	/** constatnt for new line characters in SDP*/
    private static final String CRLF = "\r\n" ;
    /** constatnt for SDP content type header string*/
    private static final String SDP_CONTENT_TYPE = "Content-Type: application/sdp";
    /** constatnt for SDP content disposition header string*/
    private static final String SDP_CONTENT_DISPOSITOPN = "Content-Disposition: session;handling=required";
    
    /** constatnt for CPA content type header string*/
    private static final String CPA_CONTENT_TYPE = "Content-Type: application/x-cisco-cpa";
    /** constatnt for CPA content disposition header string*/
    private static final String CPA_CONTENT_DISPOSITOPN = "Content-Disposition: signal;handling=optional";
    
    static final DsByteString DS_CPA_CONTENT_TYPE = new DsByteString(CPA_CONTENT_TYPE);
    

    // currently having only audio codecs 0 for PCMU and 101 for dtmf
    private static final int[] audioCodecsPayloadTypes = {0, 101};

    /**
     * This string is both the boundary parameter in the content type and the delimiter in the
     * body, so both change together.
     */
    private static final String UNIQUE_BOUNDARY = "unique_boundary";
    private static final DsByteString DS_BODY_CONTENT_TYPE = new DsByteString("multipart/mixed;boundary=" + UNIQUE_BOUNDARY);

    private static final float MIME_VERSION = 1.0f;

    private final String body;

    /**
     * Always throws; subclasses must call the three-argument constructor.
     */
    protected SDPBodyImpl() {
        throw new IllegalStateException("invalid constructor");
    }
    
    /**
     * Constructs a new SDP body
     * @param host
     * @param port
     * @param config
     */
    SDPBodyImpl(String host, int port, Configuration config) {
        if (host == null) {
            throw new NullPointerException("illegal null host");
        }
        // Only -1 is rejected; every other port value is written into the m= line unchanged.
        if (port == -1) {
            throw new IllegalArgumentException("Illegal negative port");
        }

        // sessionId keeps the low 12 bits of the current milliseconds, giving a range of 0 to
        // 4095. Example: 10000 & 0xfff = 1808. Bodies built 4096 ms apart get the same id.
        long currTime = System.currentTimeMillis();
        // make it simple, as little as possible
        int sessionId = ((int)currTime)&0xfff;

        StringBuilder tmp = new StringBuilder(1024);

        // Each part's headers end with an empty line before its content.
        tmp.append("--").append(UNIQUE_BOUNDARY).append(CRLF)
        .append(SDP_CONTENT_TYPE).append(CRLF)
        .append(SDP_CONTENT_DISPOSITOPN).append(CRLF)
        .append(CRLF);

        tmp.append("v=0").append(CRLF);
        tmp.append("o=Cisco-UCCX ").append(sessionId).append(' ').append(1)
        .append(" IN IP4 ").append(host).append(CRLF);
        tmp.append("s=SIP Call").append(CRLF);
        tmp.append("c=IN IP4 ").append("0.0.0.0").append(CRLF);
        tmp.append("t=0 0").append(CRLF);
        // Example for port 16384: "m=audio 16384 RTP/AVP 0 101 " with a trailing space before
        // CRLF.
        tmp.append("m=audio ").append(port).append(" RTP/AVP ");
        for(int i=0; i<audioCodecsPayloadTypes.length; i++) {
            tmp.append(Integer.toString(audioCodecsPayloadTypes[i])).append(' ');
        }
        tmp.append(CRLF);
        // One rtpmap per payload type; a type added to the array without a case in getNameRate
        // gets "Unkn/8000".
        for(int i=0; i<audioCodecsPayloadTypes.length; i++) {
            tmp.append("a=rtpmap:").append(Integer.toString(audioCodecsPayloadTypes[i])).append(' ')
            .append(getNameRate(audioCodecsPayloadTypes[i])).append(CRLF);
        }
        // ptime is fixed to 20ms for all outbound calls
        tmp.append("a=ptime:").append(Integer.toString(20)).append(CRLF);
        // only support 0-16 digits
        tmp.append(DTMF_FMTP_SPEC).append(CRLF);
        
        // add cpa content
        CPAConfiguration cpaConfig = config.getCPAConfiguration();
        // The CPA part follows the SDP directly with no blank line, so the SDP's last CRLF ends
        // that part.
        tmp.append("--").append(UNIQUE_BOUNDARY).append(CRLF)
        .append(CPA_CONTENT_TYPE).append(CRLF)
        .append(CPA_CONTENT_DISPOSITOPN).append(CRLF)
        .append(CRLF);
        // Each CPA value is appended as its string form, with no range checks here.
        tmp.append("Events=").append(cpaConfig.getEvents()).append(CRLF);
        tmp.append("CPAMinSilencePeriod=").append(cpaConfig.getMinSilencePeriod()).append(CRLF);
        tmp.append("CPAAnalysisPeriod=").append(cpaConfig.getAnalysisPeriod()).append(CRLF);
        tmp.append("CPAMaxTimeAnalysis=").append(cpaConfig.getMaxTimeAnalysis()).append(CRLF);
        tmp.append("CPAMinValidSpeechTime=").append(cpaConfig.getMinValidSpeechTime()).append(CRLF);
        tmp.append("CPAMaxTermToneAnalysis=").append(cpaConfig.getMaxTermToneAnalysis()).append(CRLF);
        
        // add the closing boundary
        tmp.append("--").append(UNIQUE_BOUNDARY).append("--").append(CRLF);
        
        body = tmp.toString();
    }
    
    /**
     * sets this sdp as body into the message
     * @param message
     */
    public void addBody(DsSipMessage message) {
        if (message == null) {
            throw new NullPointerException("illegal null message");
        }
        // set mime version
        DsSipMIMEVersionHeader mimeVersionHeader = new DsSipMIMEVersionHeader(MIME_VERSION);
        message.addHeader(mimeVersionHeader);
        // now set the body
        message.setBody(body.getBytes(), DS_BODY_CONTENT_TYPE);
    }

    @Override
    public String toString() {
        return body;
    }

    // helper method for body
    private String getNameRate(int type) {
        // Only 0 and 101 are used today; the other cases apply only if audioCodecsPayloadTypes
        // grows.
        switch (type) {
        case 0: return "PCMU/8000"; 
        case 4: return "G723/8000"; 
        case 8: return "PCMA/8000"; 
        case 18: return "G729/8000"; 
        case 97: return "red/8000"; 
        case 101: return "telephone-event/8000"; 
        default: return "Unkn/8000"; 
        }
    }
}
