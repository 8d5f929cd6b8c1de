/*
 * Holds lowercase header and parameter names, most of which SdpContentParserImpl matches against
 * lowercased response lines. Also holds public fields for a parsed response, which start empty or
 * zero.
 */
package com.cisco.wf.mrcp.client.impl;

public class MrcpResponse
{
   public static final String CSEQUENCE = "cseq";
   public static final String SESSION = "session";
   public static final String TRANSPORT = "transport";
   public static final String CONTENT_LENGTH = "content-length";
   public static final String CONTENT_TYPE = "content-type";

   public static final String CLIENT_PORT = "client_port";
   public static final String SERVER_PORT = "server_port";
   public static final String TELEPHONE_EVENT = "telephone-event";
   public static final String DESTINATION = "destination";
   public static final String COMPLETION_CAUSE = "completion-cause";
   public static final String STATUS = "status";
   /**
    * A line prefix rather than a header name; parseSdpContent only looks at lines that start with
    * it.
    */
   public static final String RTPMAP = "a=rtpmap:";

   /**
    * Fields are public and have no accessors; the request id is kept as text here, while
    * MrcpRequestImpl keeps it as a long.
    */
   public String mrcpReqId = "";
   public String completionCause = "";
   public int completionCauseCode = 0;

   public String contentType = "";
   public String resultstr = "";
   public int statusCode = 0;
   public String status = "";
   public String event = "";
   public int contentLen = 0;

   public MrcpResponse()
   {

   }

}
