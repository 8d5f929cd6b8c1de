package com.cisco.wf.mrcp.client.implv2;

import com.cisco.util.MRCPClientLog;

import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Turns one MRCPv2 message into an MrcpV2Response. The first line is the start line, and every
 * later line is a header or body line. Tokens that are missing or not numeric on the start line
 * throw from StringTokenizer or Integer.parseInt.
 */
public class MrcpV2ResponseParserImpl {

	protected MRCPClientLog log;
	
	/**
	 * Constructor
	 * @param log
	 */
	public MrcpV2ResponseParserImpl(MRCPClientLog log) {
		this.log = log;
	}

	/**
	 * Only these six names, ignoring case, make the third start-line token an event name. Any
	 * other token is taken as a request id.
	 */
	private boolean isMrcpv2Event(String token) {

		boolean isMrcpV2Event = false;

		if (token.equalsIgnoreCase("SPEECH-MARKER") ||
				token.equalsIgnoreCase("SPEAK-COMPLETE") ||
				token.equalsIgnoreCase("START-OF-INPUT") ||
				token.equalsIgnoreCase("RECOGNITION-COMPLETE") ||
				token.equalsIgnoreCase("RECORD-COMPLETE") ||
				token.equalsIgnoreCase("VERIFICATION-COMPLETE")) {
			isMrcpV2Event = true;
		}

		return isMrcpV2Event;
	}
	
	
	public MrcpV2Response parse(String response) {

		log.xdebug3("MessageHandlerV2.parse  Enter");
		MrcpV2Response mresp = new MrcpV2Response();
		// The delimiter set splits on CR or LF alone, and runs of delimiters yield no empty
		// tokens. So blank lines, including the one before a body, never reach vline.
		StringTokenizer stline = new StringTokenizer(response, "\r\n");
		String line = "";
		// Start parsing the header line
		/**
		 * Header line is of the form for individual request/response (Non - event case):
		 *   MRCP/2.0 <message length> <request id> <status code>  <request state> <timestamp>
		 * Header line is of the form for event case:
		 *  MRCP/2.0 <message length> <event name> <request id>  <request state> <timestamp>
		 */
		
		// Put all the lines inside a vector
		Vector<String> vline = new Vector<String>();
		while (stline.hasMoreTokens()) {
			String s = stline.nextToken();
			vline.addElement(s);
		}

		// parsing the header line
		line = vline.elementAt(0);
		StringTokenizer st = new StringTokenizer(line, " ");
		// expected token is "MRCP/2.0"
		String token = st.nextToken();
		// If the version token differs, the response keeps its default header fields and only
		// parseHeaders fills it.
		if (token.equalsIgnoreCase("MRCP/2.0")) {
			log.xdebug3("MessageHandlerV2.parse  version: " + token);

			// expected token is message len
			token = st.nextToken();
			// The start-line length is only logged. Body extraction relies on Content-Length
			// instead.
			int len = Integer.parseInt(token);
			log.xdebug4("MessageHandlerV2.parse  Message len is : " + len);

			// Expected is event name / request id
			token = st.nextToken();
			if (true == isMrcpv2Event(token)) {
				// Event case
				mresp.eventName = token;
				mresp.mrcpReqId = st.nextToken();
				mresp.bisEvent = true;
				// An event start line has no status code, so 200 is set here.
				mresp.statusCode = 200;
			} else {
				// Non Event case
				mresp.bisEvent = false;
				mresp.eventName = "";
				// token received is request id in this case
				mresp.mrcpReqId = token;
				// expected token is status code
				token = st.nextToken();
				mresp.statusCode = Integer.parseInt(token);
			}

			// expecting request state
			mresp.requestState = st.nextToken();

			log.xdebug4("MessageHandlerV2.parse  Is Event mresp.bisEvent " + mresp.bisEvent);
			if (mresp.bisEvent) {
				log.xdebug4("MessageHandlerV2.parse  Event name: " + mresp.eventName);
			} else {
				log.xdebug4("MessageHandlerV2.parse  Status code: " + mresp.statusCode);
			}
			log.xdebug4("MessageHandlerV2.parse  Request Id " + mresp.mrcpReqId);
			// Succesfully parsed header line at this point.
		}
		
		// Parse the remaining headers
		this.parseHeaders(response, vline, mresp);
		
		return mresp;
	}
	
	private void parseHeaders(String response, Vector<String> vline, MrcpV2Response mresp) {

	    String temp = "";
    	mresp.contentLen = 0;
		for (int i = 1; i < vline.size(); i++) {
			temp = vline.elementAt(i);

			// This match is case sensitive. The value is everything after the first ": ".
			if (temp.contains("Channel-Identifier")) {
				int index = temp.indexOf(": ");
				String channelid = temp.substring(index + 2);
				mresp.setChannelIdentifier(channelid);
				log.xdebug2("MessageHandlerV2.parse  Channel id is  " + mresp.getChannelIdentifier());
			}

			// Matching is a case-insensitive substring test, and the first match in this order
			// wins for a line.
			if (temp.toLowerCase(Locale.ENGLISH).indexOf("completion-cause") >= 0) {
				// parse the completion cause code into string and integer
				parseCompletionCode(temp, mresp);
			} else if (temp.toLowerCase(Locale.ENGLISH).indexOf("content-type") >= 0) {
				parseContentType(temp, mresp);
			} else if (temp.toLowerCase(Locale.ENGLISH).indexOf("content-length") >= 0) {
				parseContentLength(temp, mresp);
			}
		}

		// Once we have the content length set it
		if (mresp.contentLen > 0) {
			// The body is taken as the last contentLen characters of the whole text. For example,
			// 500 characters with Content-Length 120 give characters 380 to 499.
			mresp.resultstr = response.substring(response.length() - mresp.contentLen);
			log.xdebug4("MessageHandlerV2.parse  Result str set");
		}

		// For non-event responses, resultstr becomes everything after the start line and its CRLF,
		// replacing any body set above.
		if (false == mresp.bisEvent) {
			if (vline.size() > 0) {
				mresp.resultstr = response.substring(vline.elementAt(0).length() + "\r\n".length());

			}
		}

	}

    private void parseContentType(String temp, MrcpV2Response mresp) {
        
        // The value keeps the leading space that follows ':'.
        mresp.contentType = temp.substring(temp.indexOf(":")+1);
        log.xdebug2("MessageHandlerV2 content type = " +  mresp.contentType);
    }
    
    private void parseContentLength(String temp, MrcpV2Response mresp) {
        
        // Only the first whitespace-separated token after ':' is read. No token leaves contentLen
        // at the 0 set in parseHeaders.
        temp =  temp.substring(temp.indexOf(":")+1);
        StringTokenizer tokens = new StringTokenizer(temp);
        if ( tokens.hasMoreTokens() ) {
            mresp.contentLen = Integer.parseInt(tokens.nextToken() ) ;
        }
        log.xdebug2("MessageHandlerV2 content length = " +  mresp.contentLen);
    }
    
    private void parseCompletionCode(String temp, MrcpV2Response mresp) {
        
        // For example, "Completion-Cause: 000 success" gives code 0 and cause "success". A second
        // token that is missing leaves completionCause unchanged.
        temp =  temp.substring(temp.indexOf(":")+1);
        StringTokenizer tokens = new StringTokenizer(temp);
        if ( tokens.hasMoreTokens() ) {
            mresp.completionCauseCode = Integer.parseInt( tokens.nextToken() );
        }
        if ( tokens.hasMoreTokens() ) {
            mresp.completionCause = tokens.nextToken();
        }
        
        log.xdebug1("MessageHandlerV2 completionCause = " +  mresp.completionCause);
    }

}
