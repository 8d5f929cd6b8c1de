/*
 * Turns the text of an RTSP-style response into an SdpResponse. parse splits the header from the
 * body at the first blank line and breaks the header into lines. It reads the status code from the
 * first line and CSeq from the second, then hands each further line to checkToken for Session,
 * Transport, Content-Length and Content-Type. When the code is 200 and a Transport line was seen,
 * the body is scanned for a telephone-event rtpmap to set the DTMF payload type. The response
 * under construction lives in the field sresp, so one instance must not parse two messages at
 * once.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * This class parses the SDP request/response messages and creates a SdpResponse object
 * out of the message
 *
 */
public class SdpContentParserImpl
{

   /* The SDP protocol name */
   public static final String protocol = "RTSP";
   /**
    * Used without a null check in parse and every helper, so the constructor needs a non-null log.
    */
   protected MRCPClientLog log;
   /**
    * Rebuilt at the start of each parse; the private parsers write their results into it, and
    * parse returns it.
    */
   SdpResponse sresp;


   public SdpContentParserImpl(MRCPClientLog log)
   {
      this.log = log;
   }

   public SdpResponse parse(String response)
   {

      sresp = new SdpResponse();
      // The header is everything before the first CRLFCRLF.
      int separatorIndex = response.indexOf(MrcpRequestImpl.MSGDELIM);
      String header = response.substring(0,separatorIndex);
      if (log.isEnabled(LogLevels.XDEBUG3))
         log.debug(" MRCPClient SdpContentParserImpl header:" + header) ;
      String content = "";

      // The body starts 4 chars past the separator. For example, in 'RTSP/1.0 200 OK\r\nCSeq:
      // 1\r\n\r\nv=0' the separator is at 24, so the content is 'v=0' from index 28.
      if (separatorIndex > 0)
      {
         content = response.substring(separatorIndex + MrcpRequestImpl.MSGDELIM.length(), response.length());
         if (log.isEnabled(LogLevels.XDEBUG4))
            log.debug(" MRCPClient SdpContentParserImpl header:" + header) ;

         sresp.setContent(content);
      }

     // StringTokenizer treats CR and LF each as a delimiter, so lines split on either char and
     // empty lines disappear.
     StringTokenizer st = new StringTokenizer(header, MrcpRequestImpl.LINEDELIM);
     Vector v = new Vector();
     String s;

     while (st.hasMoreTokens())
     {
        s = st.nextToken();
        v.addElement(s);
     }

     // check status line
     parseSdpStatusLine((String)v.elementAt(0));
     // check cseq
     parseCSeq((String)v.elementAt(1));

     for (int n=2;n<v.size();n++)
     {
        String token = ((String)v.elementAt(n));
        checkToken(token);
     }

     // The body is scanned only for status 200 and a non-empty stored transport string, which
     // parseSdpTransport sets to the raw Transport line.
     if (sresp.getRetCode() == 200)
     {
         // checks only for the existence of "Transport" header
     		 if(!sresp.getTransportStr().equals(""))
             parseSdpContent(content);

     }

    return sresp;
   }

   /**
    * Matching is a case-insensitive substring test anywhere in the line, not a prefix test. The
    * Session check stands alone, while Transport, Content-Length and Content-Type form a chain
    * where only the first match runs, so a line containing both 'session' and 'transport' goes to
    * two parsers.
    */
   private void checkToken(String token)
   {

      if ( token.toLowerCase().indexOf(MrcpResponse.SESSION) >= 0)
          parseSessionId(token);

      if ( token.toLowerCase().indexOf(MrcpResponse.TRANSPORT) >= 0)
          parseSdpTransport(token);
      else if ( token.toLowerCase().indexOf(MrcpResponse.CONTENT_LENGTH) >= 0)
          parseContentLength(token);
      else if ( token.toLowerCase().indexOf(MrcpResponse.CONTENT_TYPE) >= 0)
          parseContentType(token);
   }

   /**
     parses the status line of the SDP message to find the return code
    */
   private void parseSdpStatusLine(String token)
   {
      // Acts only on a line containing 'rtsp' in any case. The version is the text before the
      // first space, and the code is the text between the first and second spaces. For example,
      // 'RTSP/1.0 200 OK' gives i=8, j=12 and code '200'. Non-numeric text gives 500, and with no
      // second space the return code is not set at all.
      int i=-1,j=-1;
      int retCode = 0;
      int whiteSpaceLen = MrcpRequestImpl.WHITESPACE.length();

      if ( token.toLowerCase().indexOf(protocol.toLowerCase(),0) >= 0)
      {
         i = token.indexOf(MrcpRequestImpl.WHITESPACE,0);
         j = token.indexOf(MrcpRequestImpl.WHITESPACE, i+whiteSpaceLen);

         if (i >= 0)
         {
            sresp.setProtocolVersion(token.substring(0,i));
            if (j >= 0)
            {
               try
               {
                  retCode = Integer.parseInt(token.substring(i+whiteSpaceLen,j));
                  if (log.isEnabled(LogLevels.XDEBUG))
                     log.debug(" MRCPClient SdpContentParserImpl retCode:" + retCode);
               }
               catch (Exception e)
               {
                  if (log.isEnabled(LogLevels.XDEBUG))
                     log.debug(" MRCPClient SdpContentParserImpl: Error in parsing response " +
                               "status line to determine return code. Setting ret code to 500. " +
                               "Status Line :  " + token, e.getMessage());
                  retCode = 500;
               }
               sresp.setRetCode(retCode);
            }
         }
         // Logs 0 when no code was parsed.
         if (log.isEnabled(LogLevels.XDEBUG5))
            log.debug(" rtsp ok received .. retcode = " + retCode);

      }
   }


   /**
     parses the CSeq field to check the seq #
    */
   private void parseCSeq(String token)
   {
      int i=-1;
      long iCSeq = -1;

      i = token.toLowerCase().indexOf(MrcpResponse.CSEQUENCE,0);

      if (i >= 0)
        {
           try
        {
           // Takes the text after the first colon, trimmed; for example, 'CSeq: 7' gives 7. Text
           // that is non-numeric or beyond int range falls to -9999.
           iCSeq = Integer.valueOf(token.substring(token.indexOf(MrcpRequestImpl.COLON)+1).trim()).longValue();
        }
           catch (Exception e)
        {
           iCSeq = -9999;
           }

        sresp.setCSeq(iCSeq);

        if (log.isEnabled(LogLevels.XDEBUG5))
           log.debug(" cseq = " + iCSeq);
        }

    }


    /**
     parses the session field to find the session id
    */
   private void parseSessionId(String token)
    {
      int i=-1;
        String sessionId = null;

        i = token.toLowerCase().indexOf(MrcpResponse.SESSION,0);

        if (i >= 0)
           {
            // The text after the first colon, trimmed; for example, 'Session: abc123' gives
            // 'abc123'. With no colon, indexOf gives -1 and the whole line is kept.
            sessionId = token.substring(token.indexOf(MrcpRequestImpl.COLON)+1).trim();
            sresp.setSessionId(sessionId);

       if (log.isEnabled(LogLevels.XDEBUG5))
          log.debug(" session id = " + sessionId);
        }

    }

   /**
     parses the transport field for server ports and destination string
    */
    private void parseSdpTransport(String token)
    {
      int serverPortIndex,destinationIndex,clientPortIndex;
      String transport = "";
      String serverPorts;
      String destination;
      String clientPorts;
      Vector transportTokens = new Vector();
        String t;

      // The value after the first colon is split on ';'. Each part is tested case-insensitively
      // for server_port, destination and client_port, and the text after its first '=' is stored
      // untrimmed. For example, 'Transport: RTP/AVP;client_port=4900-4901;server_port=5000-5001'
      // gives client '4900-4901' and server '5000-5001'. A later matching part overwrites an
      // earlier one.
      transport = token.substring(token.indexOf(MrcpRequestImpl.COLON)+1).trim();
      // The whole line, header name included, is stored; parse later tests it to decide whether to
      // scan the body.
      sresp.setTransportStr(token);//also set the raw transport header
        StringTokenizer st1 = new StringTokenizer(transport, ";");
        while (st1.hasMoreTokens())
        {
           t = st1.nextToken();
           transportTokens.addElement(t);
        }

        for (int n=0;n<transportTokens.size();n++)
       {
             serverPortIndex = ((String)transportTokens.elementAt(n)).toLowerCase().indexOf(MrcpResponse.SERVER_PORT,0);
        destinationIndex = ((String)transportTokens.elementAt(n)).toLowerCase().indexOf(MrcpResponse.DESTINATION,0);
        clientPortIndex = ((String)transportTokens.elementAt(n)).toLowerCase().indexOf(MrcpResponse.CLIENT_PORT,0);


             if (serverPortIndex >= 0)
                {
                   serverPorts = ((String)transportTokens.elementAt(n)).substring(((String)transportTokens.elementAt(n)).indexOf(MrcpRequestImpl.EQUALSTO)+1);
                sresp.setServerPorts(serverPorts);
                   if (log.isEnabled(LogLevels.XDEBUG5))
                      log.debug(" server port = " + serverPorts);
             }

             if (destinationIndex >= 0)
                {
                   destination = ((String)transportTokens.elementAt(n)).substring(((String)transportTokens.elementAt(n)).indexOf(MrcpRequestImpl.EQUALSTO)+1);
                   sresp.setDestination(destination);
                   if (log.isEnabled(LogLevels.XDEBUG5))
                      log.debug(" destination = " + destination);
             }
            if (clientPortIndex >= 0)
                {
                   clientPorts = ((String)transportTokens.elementAt(n)).substring(((String)transportTokens.elementAt(n)).indexOf(MrcpRequestImpl.EQUALSTO)+1);
                   sresp.setClientPorts(clientPorts);
                   if (log.isEnabled(LogLevels.XDEBUG5))
                      log.debug(" client_port = " + clientPorts);
             }
       }
        transportTokens.clear();
    }

   /**
     parses the contnet length field
    */
    private void parseContentLength(String token)
    {
      int contentLen = 0;

      try
         {
          // Text after the first colon, trimmed; a value that is not a number is stored as -9999.
          contentLen = Integer.parseInt(token.substring(token.indexOf(MrcpRequestImpl.COLON)+1).trim());
       }
       catch (Exception e)
       {
          contentLen = -9999;
       }

      sresp.setContentLength( contentLen );
        if (log.isEnabled(LogLevels.XDEBUG5))
           log.debug(" content length = " + contentLen);
    }

   /**
     parses the content type
    */
    private void parseContentType(String token)
    {
      String contentType = "";

      // Splits on the first space, not the colon: 'Content-Type: application/sdp' gives
      // 'application/sdp', but 'Content-Type:application/sdp' has no space, so indexOf gives -1
      // and the whole line is stored.
      contentType = token.substring( token.indexOf(MrcpRequestImpl.WHITESPACE)+1);
      sresp.setContentType(contentType);
      if (log.isEnabled(LogLevels.XDEBUG5))
         log.debug(" content type = " + contentType);
    }


    private void parseSdpContent(String contentText)
    {
        StringTokenizer st = new StringTokenizer(contentText, MrcpRequestImpl.LINEDELIM);
        String s;
        ArrayList content = new ArrayList();

        while (st.hasMoreTokens())
        {
            s = st.nextToken();
            content.add(s);
        }

        // Stays -1 if no line supplies a valid payload type.
        sresp.setDtmfType(-1); // default
        //try to determine the dtmf payload type from the content
        for (int i=0; i < content.size(); i++)
        {
            String line = (String)content.get(i);
            line = line.toLowerCase();
            // The match is on the lowercased line, so 'A=RTPMAP:' and 'Telephone-Event' match too.
            if ( line.startsWith(MrcpResponse.RTPMAP) &&
                 line.indexOf(MrcpResponse.TELEPHONE_EVENT) != -1)
            {
                // Splitting on space and colon makes the first token 'a=rtpmap' and the second the
                // payload number; for example, 'a=rtpmap:101 telephone-event/8000' gives 101. A
                // later matching line overwrites it, and a line with a missing or non-numeric
                // token leaves the earlier value.
                StringTokenizer tokens = new StringTokenizer(line, " :");
                try
                {
                    // skip 'a=rtpmap'
                    tokens.nextToken();
                    String digits = tokens.nextToken();
                    sresp.setDtmfType(Integer.parseInt(digits));
                }
                catch(NoSuchElementException nsex)
                {

                }
                catch(NumberFormatException nfex)
                {

                }

            }

        }



    }

}
