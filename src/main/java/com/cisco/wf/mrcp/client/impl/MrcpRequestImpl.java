/*
 * Builds the text of one outgoing request. Callers fill the fields through the setters, then call
 * encodeMrcpMsg. It writes an RTSP/1.0 request line, CSeq, optional Transport and Session headers
 * and, depending on contentType, either an SDP body or an MRCP message as the body.
 * constructMrcpMsg builds the MRCP part from mrcpMethod, mrcpReqId, params, headers and content,
 * and it is skipped when mrcpMethod is empty. The string fields start empty, so optional parts
 * that are never set are left out.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.MrcpRequest;

import java.io.UnsupportedEncodingException;

public class MrcpRequestImpl extends MrcpRequest
{
   public static final String MSGDELIM  = "\r\n\r\n";
   public static final String LINEDELIM = "\r\n";
   public static final String WHITESPACE = " ";
   public static final String COLON = ":";
   public static final String EQUALSTO = "=";
   public static final String SDPVERSION = "RTSP/1.0";
   public static final String MRCPVERSION = "MRCP/1.0";
   /**
    * Request kinds passed to setType.
    */
   public static final int SDP = 0;
   public static final int MRCP = 1;

   protected int           requestType;

   protected String        sdpMethod = "";
   protected String        mrcpMethod = "";
   protected String        headers = "";
   protected String        content = "";
   protected String        contentType = "";
   protected String        sdpContent = "";

   protected String 	      params = "";
   protected long  	  mrcpReqId;
   protected String           uri = "";
   protected String           transport = "";
   protected String           sessionId = "";
   protected long           cSeq;
   protected String           sdpMsg = "";


   public void setType(int type)
   {
       requestType = type;
   }


   public void setRequestURI(String uri)
   {
       this.uri = uri;
   }


   public void setMrcpMethod(String method)
   {
       mrcpMethod = method;
   }

   public String getMrcpMethod()
   {
       return mrcpMethod;
   }

   public void setSdpMethod(String method)
   {
       sdpMethod = method;
   }

   public void setCSeq(long cSeq)
   {
       this.cSeq = cSeq;
   }

   public void setHeaders(String headers)
   {
       this.headers = headers;
   }

   public void setContent(String content)
   {
      this.content = content;
   }

   public void setSdpContent(String content)
   {
      this.sdpContent = content;
   }

   public void setMrcpReqId(long id)
   {
      mrcpReqId = id;
   }

   public long getMrcpReqId()
   {
      return mrcpReqId;
   }

   public void setParams(String params)
   {
      this.params = params;
   }


   public void setContentType(String contentType)
   {
      this.contentType = contentType;
   }


   public void setTransport(String transport)
   {
       this.transport = transport;
   }

   public void setSessionId(String sessionId)
   {
       this.sessionId = sessionId;
   }

   /**
    * Content headers are chosen by an exact match on contentType. For 'application/sdp' it adds
    * Content-Type, a Content-Length equal to sdpContent.length() (a char count), a blank line, the
    * SDP body and another blank line. For 'application/mrcp' it adds Content-Type and
    * Content-Length, then a blank line before the MRCP message. Any other value writes no content
    * headers and appends the MRCP message straight after the last header.
    */
   public String encodeMrcpMsg()
   {
      String mrcpMsg = "";
      String sdpMsg = "";

      if(!mrcpMethod.equals(""))
         mrcpMsg = constructMrcpMsg();

      /* requestLine = SDPMethod SP URI SP version LINEDELIM */
      sdpMsg = sdpMethod + WHITESPACE + uri + WHITESPACE + SDPVERSION +
               LINEDELIM;

      // CSeq is always written, as 0 if setCSeq was never called.
      sdpMsg += "CSeq: " + cSeq + LINEDELIM;

      if(!transport.equals(""))
         sdpMsg += "Transport: " + transport + LINEDELIM;

      if(!sessionId.equals(""))
         sdpMsg += "Session: " + sessionId + LINEDELIM;

      if(contentType.equals("application/sdp"))
      {
         sdpMsg += "Content-Type: " + contentType + LINEDELIM +
               "Content-Length: " + sdpContent.length() + MSGDELIM + sdpContent +
                   MSGDELIM;
      }
      else if(contentType.equals("application/mrcp"))
      {
         try
         {
            // The UTF-8 byte count of the MRCP message plus 2 for a CRLF; for example, a 40-byte
            // message gives Content-Length: 42.
            int mrcpMsgLen = mrcpMsg.getBytes(UTF8ENCODING).length +
                             LINEDELIM.length();

            sdpMsg += "Content-Type: " + contentType + LINEDELIM +
                      "Content-Length: " + mrcpMsgLen + MSGDELIM;
         }
         catch(UnsupportedEncodingException e)
         {
         }
      }

      // mrcpMsg is still empty when mrcpMethod was empty, so in that case this adds nothing.
      sdpMsg += mrcpMsg;

      return sdpMsg;
   }


   /**
    * Starts with 'method reqId MRCP/1.0', then appends params and headers, each after a CRLF and
    * only if non-empty, inserted verbatim. Content follows with its own Content-Length header. The
    * result always ends with a CRLF, which the outer Content-Length allows for.
    */
   private String constructMrcpMsg()
   {
      String msg = mrcpMethod + WHITESPACE + mrcpReqId + WHITESPACE;

      msg += MRCPVERSION;
      if(!params.equals(""))
         msg += LINEDELIM + params;

      if(!headers.equals(""))
         msg += LINEDELIM + headers;

      if(!content.equals(""))
      {
         try
         {
            // Counts the UTF-8 bytes of the content plus 4 for the blank-line delimiter; for
            // example, content 'abc' gives 7.
            int contentLen = content.getBytes(UTF8ENCODING).length +
                             MSGDELIM.length();

            msg += LINEDELIM + "Content-Length: " + contentLen +
                   MSGDELIM + content;
         }
         catch(UnsupportedEncodingException e)
         {
         }
      }

      msg += LINEDELIM;

      return msg;

   }


   /**
    * Charset name used by both byte counts; as an instance field initializer it is set before any
    * method can run.
    */
   private final String UTF8ENCODING = "UTF-8";

}
