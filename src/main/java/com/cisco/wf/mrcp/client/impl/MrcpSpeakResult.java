/*
 * Extends an MrcpResult with a completion cause, held as both a code and text, and a map from
 * header names to string values. The constructor starts the map empty. putHeader and getHeader
 * read and write it, and subclasses or same-package code can replace it whole with setHeaders.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.wf.mrcp.client.MrcpResult;

import java.util.HashMap;

public class MrcpSpeakResult extends MrcpResult
{
   private HashMap headers;
   private int completionCauseCode;
   private String completionCause = "";

   public MrcpSpeakResult(int code, int completionCauseCode, String completionCause, String data)
   {
      super(code, data);
      headers = new HashMap();
      this.completionCauseCode = completionCauseCode;
      this.completionCause = completionCause;
   }
   
   public int getCompletionCauseCode()
   {
      return completionCauseCode;
   }

   public void setCompletionCauseCode(int completionCauseCode)
   {
      this.completionCauseCode = completionCauseCode;
   }

    public void setCompletionCause(String completionCause)
    {
        this.completionCause = completionCause;
    }

    public String getCompletionCause()
    {
        return completionCause;
    }

   protected void setHeaders(HashMap headers)
   {
      this.headers = headers;
   }
   
   protected HashMap getHeaders()
   {
      return headers;
   }

   public void putHeader(String name, String value)
   {
      headers.put(name, value);
   }

   /**
    * Returns null for a name that was never put; the cast means any map installed through
    * setHeaders must hold String values.
    */
   public String getHeader(String name)
   {
      return (String)headers.get(name);
   }

}
