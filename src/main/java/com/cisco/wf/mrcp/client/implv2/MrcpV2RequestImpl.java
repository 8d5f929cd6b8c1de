/*
 * Builds the text of an MRCP v2 request from string fields, where an empty string means the header
 * is absent. encodeMrcpMsg writes the set headers in a fixed order, then the free-form headers
 * string, then either a blank line or, through addContent, Content-Length with the body. Finally
 * constructFinalMsg prepends the start line, whose length field counts the whole message including
 * itself. The returned text is also kept in message, and encoding chooses the charset used for
 * both byte counts, defaulting to UTF-8.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.wf.mrcp.client.MrcpRequest;

import java.io.UnsupportedEncodingException;

/**
 * MRCP v2 request that encodes its fields into an MRCP message.
 */
public class MrcpV2RequestImpl extends MrcpRequest
{

    /**
     * Blank line that ends the header block when a body follows.
     */
    public static final String MSGDELIM = "\r\n\r\n";
    public static final String LINEDELIM = "\r\n";
    public static final String WHITESPACE = " ";
    public static final String COLON = ":";
    public static final String EQUALSTO = "=";
    public static final String MRCPVERSION = "MRCP/2.0";

    /**
     * Values for setType, held in requestType.
     */
    public static final int SDP = 0;
    public static final int MRCP = 1;

    private static final String UTF8ENCODING = "UTF-8";

    protected int requestType = SDP;
    protected String mrcpMethod = "";
    protected String sequenceNumber = "";
    protected String headers = "";
    protected String content = "";
    protected String contentType = "";
    protected String sdpContent = "";
    protected String params = "";
    protected long mrcpReqId = 0;
    protected String uri = "";
    protected String transport = "";

    protected String channelId = "";
    protected String loggingTag = "";
    protected String speechLang = "";
    protected String contentBase = "";
    protected String killOnBarge = "";

    protected String nBestListLength = "";
    protected String sensitivityLevel = "";
    protected String speechCmpltTimeout = "";
    protected String speechInCmpltTimeout = "";
    protected String confidenceThrshld = "";
    protected String speedVsAccuracy = "";
    protected String recognitionTimeout = "";
    protected String noInputTimeout = "";
    protected String dtmfIntrdigitTimeout = "";
    protected String dtmfTermTimeout = "";
    /**
     * Written as the Fetch-Timeout header; the capitalised name is kept by its getter and setter.
     */
    protected String FetchTimeout = "";
    protected String dtmfTermChar = "";
    protected String startInputTimer = "";
    protected String cancelIfQueue = "";

    protected String sessionId = "";
    protected long cSeq = 0;

    protected String message = "";
    protected String contentId = "";

    protected String acceptCharset = "";
    protected String mediaType = "";
    /**
     * Empty or null means UTF-8 in addContent and constructFinalMsg; addContent also stores UTF-8
     * back here when it is empty.
     */
    private String encoding="";

    /**
     * @return the acceptCharset
     */
    public String getAcceptCharset()
    {
        return acceptCharset;
    }

    /**
     * @param acceptCharset
     *            the acceptCharset to set
     */
    public void setAcceptCharset(String acceptCharset)
    {
        this.acceptCharset = acceptCharset;
    }

    /**
     * @return the mediaType
     */
    public String getMediaType()
    {
        return mediaType;
    }

    /**
     * @param mediaType
     *            the mediaType to set
     */
    public void setMediaType(String mediaType)
    {
        this.mediaType = mediaType;
    }

    /**
     * @return the contentId
     */
    public String getContentId()
    {
        return contentId;
    }

    /**
     * @param contentId
     *            the contentId to set
     */
    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getnBestListLength()
    {
        return nBestListLength;
    }

    /**
     * Written as N-Best-List-Length when non-empty; the value is sent as given, without checks.
     */
    public void setnBestListLength(String nBestListLength)
    {
        this.nBestListLength = nBestListLength;
    }

    public String getSensitivityLevel()
    {
        return sensitivityLevel;
    }

    public void setSensitivityLevel(String sensitivityLevel)
    {
        this.sensitivityLevel = sensitivityLevel;
    }

    public String getSpeechCmpltTimeout()
    {
        return speechCmpltTimeout;
    }

    public void setSpeechCmpltTimeout(String speechCmpltTimeout)
    {
        this.speechCmpltTimeout = speechCmpltTimeout;
    }

    public String getSpeechInCmpltTimeout()
    {
        return speechInCmpltTimeout;
    }

    public void setSpeechInCmpltTimeout(String speechInCmpltTimeout)
    {
        this.speechInCmpltTimeout = speechInCmpltTimeout;
    }

    public String getConfidenceThrshld()
    {
        return confidenceThrshld;
    }

    public void setConfidenceThrshld(String confidenceThrshld)
    {
        this.confidenceThrshld = confidenceThrshld;
    }

    public String getSpeedVsAccuracy()
    {
        return speedVsAccuracy;
    }

    public void setSpeedVsAccuracy(String speedVsAccuracy)
    {
        this.speedVsAccuracy = speedVsAccuracy;
    }

    public String getRecognitionTimeout()
    {
        return recognitionTimeout;
    }

    public void setRecognitionTimeout(String recognitionTimeout)
    {
        this.recognitionTimeout = recognitionTimeout;
    }

    public String getNoInputTimeout()
    {
        return noInputTimeout;
    }

    public void setNoInputTimeout(String noInputTimeout)
    {
        this.noInputTimeout = noInputTimeout;
    }

    public String getDtmfIntrdigitTimeout()
    {
        return dtmfIntrdigitTimeout;
    }

    public void setDtmfIntrdigitTimeout(String dtmfIntrdigitTimeout)
    {
        this.dtmfIntrdigitTimeout = dtmfIntrdigitTimeout;
    }

    public String getDtmfTermTimeout()
    {
        return dtmfTermTimeout;
    }

    public void setDtmfTermTimeout(String dtmfTermTimeout)
    {
        this.dtmfTermTimeout = dtmfTermTimeout;
    }

    public String getFetchTimeout()
    {
        return FetchTimeout;
    }

    public void setFetchTimeout(String fetchTimeout)
    {
        FetchTimeout = fetchTimeout;
    }

    public String getDtmfTermChar()
    {
        return dtmfTermChar;
    }

    public void setDtmfTermChar(String dtmfTermChar)
    {
        this.dtmfTermChar = dtmfTermChar;
    }

    public String getStartInputTimer()
    {
        return startInputTimer;
    }

    public void setStartInputTimer(String startInputTimer)
    {
        this.startInputTimer = startInputTimer;
    }

    public String getCancelIfQueue()
    {
        return cancelIfQueue;
    }

    public void setCancelIfQueue(String cancelIfQueue)
    {
        this.cancelIfQueue = cancelIfQueue;
    }

    /**
     * Set MRCPMsg type.
     */
    public void setType(int type)
    {
        this.requestType = type;
    }

    /**
     * Set MRCPMsg RequestURI.
     */
    public void setRequestURI(String uri)
    {
        this.uri = uri;
    }

    /**
     * Method name that constructFinalMsg places in the start line, between the length and the
     * request id.
     */
    public void setMrcpMethod(String method)
    {
        this.mrcpMethod = method;
    }

    public String getMrcpMethod()
    {
        return mrcpMethod;
    }

    public String getChannelId()
    {
        return this.channelId;
    }

    /**
     * Set MRCPMsg sequence number.
     */
    public void setCSeq(long cSeq)
    {
        this.cSeq = cSeq;
    }

    /**
     * Set MRCPMsg Headers.
     */
    public void setHeaders(String headers)
    {
        // Appended verbatim after all named headers, followed by one CRLF, so several headers must
        // already be joined by CRLF. A Content-Type inside this text is enough to make
        // encodeMrcpMsg add a body, and a header set both here and through a field appears twice.
        this.headers = headers;
    }

    /**
     * Set MRCPMsg body.
     */
    public void setContent(String content)
    {
        // Sent only when a content type is set through setContentType or present in the headers
        // text; addContent normalises its whitespace before counting.
        this.content = content;
    }

    /**
     * Set SDP body.
     */
    public void setSdpContent(String content)
    {
        this.sdpContent = content;
    }

    /**
     * Set Request-Id.
     */
    public void setMrcpReqId(long id)
    {
        // Request id placed last in the start line.
        this.mrcpReqId = id;
    }

    public long getMrcpReqId()
    {
        return this.mrcpReqId;
    }

    /**
     * Set MRCPMsg parameters.
     */
    public void setParams(String params)
    {
        this.params = params;
    }

    /**
     * set content type.
     */
    public void setContentType(String contentType)
    {
        // Written as the Content-Type header; when non-empty it makes encodeMrcpMsg add
        // Content-Length and the body.
        this.contentType = contentType;
    }

    /**
     * Set TransportProtocol.
     */
    public void setTransport(String transport)
    {
        this.transport = transport;
    }

    /**
     * Set SessionId for the MRCPMsg
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * Set ChannelId
     */
    public void setChannelId(String channelId)
    {
        // Written first, as the Channel-Identifier header, the same header MrcpV2MuxChannel uses
        // to route received messages.
        this.channelId = channelId;
    }

    public void setLoggingTag(String loggingTag)
    {
        this.loggingTag = loggingTag;
    }

    public void setContentBase(String contentBase)
    {
        this.contentBase = contentBase;
    }

    public void setSpeechLang(String speechLang)
    {
        this.speechLang = speechLang;
    }

    public void setKillOnBarge(String killOnBarge)
    {
        this.killOnBarge = killOnBarge;
    }

    /**
     * returns encoded MRCP string.
     */
    public String encodeMrcpMsg()
    {
        // Every field read here must be non-null, since each is tested with equals or contains; a
        // setter given null makes this method throw NullPointerException.
        String mrcpMsg = "";
        if (!channelId.equals(""))
        {
            mrcpMsg += "Channel-Identifier: " + channelId + LINEDELIM;
        }
        if (!killOnBarge.equals(""))
        {
            mrcpMsg += "Kill-On-Barge-In: " + killOnBarge + LINEDELIM;
        }
        if (!speechLang.equals(""))
        {
            mrcpMsg += "Speech-Language: " + speechLang + LINEDELIM;
        }
        if (!loggingTag.equals(""))
        {
            mrcpMsg += "Logging-Tag: " + loggingTag + LINEDELIM;
        }
        if (!contentBase.equals(""))
        {
            mrcpMsg += "Content-Base: " + contentBase + LINEDELIM;
        }
        // Recognizer and content headers, again added only when non-empty and always in the order
        // below.
        StringBuilder mrcpTempMsg = new StringBuilder();

        if (!nBestListLength.equals(""))
        {
            mrcpTempMsg.append("N-Best-List-Length: " + nBestListLength + LINEDELIM);
        }
        if (!sensitivityLevel.equals(""))
        {
            mrcpTempMsg.append("Sensitivity-Level: " + sensitivityLevel + LINEDELIM);
        }
        if (!speechCmpltTimeout.equals(""))
        {
            mrcpTempMsg.append("Speech-Complete-Timeout: " + speechCmpltTimeout + LINEDELIM);
        }
        if (!speechInCmpltTimeout.equals(""))
        {
            mrcpTempMsg.append("Speech-Incomplete-Timeout: " + speechInCmpltTimeout + LINEDELIM);
        }
        if (!confidenceThrshld.equals(""))
        {
            mrcpTempMsg.append("Confidence-Threshold: " + confidenceThrshld +  LINEDELIM);
        }
        if (!speedVsAccuracy.equals(""))
        {
            mrcpTempMsg.append("Speed-Vs-Accuracy: " + speedVsAccuracy + LINEDELIM);
        }
        if (!recognitionTimeout.equals(""))
        {
            mrcpTempMsg.append("Recognition-Timeout: " + recognitionTimeout + LINEDELIM);
        }
        if (!noInputTimeout.equals(""))
        {
            mrcpTempMsg.append("No-Input-Timeout: " + noInputTimeout + LINEDELIM);
        }
        if (!dtmfIntrdigitTimeout.equals(""))
        {
            mrcpTempMsg.append("DTMF-Interdigit-Timeout: " + dtmfIntrdigitTimeout + LINEDELIM);
        }
        if (!dtmfTermChar.equals(""))
        {
            mrcpTempMsg.append("DTMF-Term-Char: " + dtmfTermChar + LINEDELIM);
        }
        if (!dtmfTermTimeout.equals(""))
        {
            mrcpTempMsg.append("DTMF-Term-Timeout: " + dtmfTermTimeout + LINEDELIM);
        }
        if (!FetchTimeout.equals(""))
        {
            mrcpTempMsg.append("Fetch-Timeout: " + FetchTimeout + LINEDELIM);
        }
        if (!startInputTimer.equals(""))
        {
            mrcpTempMsg.append("Start-Input-Timers: " + startInputTimer + LINEDELIM);
        }
        if (!cancelIfQueue.equals(""))
        {
            mrcpTempMsg.append("Cancel-If-Queue: " + cancelIfQueue + LINEDELIM);
        }
        if (!contentType.equals(""))
        {
            mrcpTempMsg.append("Content-Type" + COLON + WHITESPACE + contentType + LINEDELIM);
        }

        if (!acceptCharset.equals(""))
        {
            mrcpTempMsg.append("Accept-Charset" + COLON + WHITESPACE + acceptCharset + LINEDELIM);
        }
        if (!mediaType.equals(""))
        {
            mrcpTempMsg.append("Media-Type" + COLON + WHITESPACE + mediaType + LINEDELIM);
        }
        if (!contentId.equals(""))
        {
            mrcpTempMsg.append("Content-ID" + COLON + WHITESPACE + contentId + LINEDELIM);
        }

        mrcpMsg += mrcpTempMsg.toString();

        if (!headers.equals(""))
        {
            mrcpMsg += headers + LINEDELIM;
        }

        // Without a content type the header block ends with one more CRLF and content is ignored;
        // for example, with only channelId set, the text before the start line is
        // "Channel-Identifier: x\r\n\r\n".
        if (contentType.equals("") && !headers.contains("Content-Type"))
        {
            mrcpMsg = mrcpMsg + LINEDELIM;
        }
        else
        {
            mrcpMsg = addContent(mrcpMsg);
        }
        // The start line is added last because its length field must count every other byte.
        message = constructFinalMsg(mrcpMsg);
        return message;
    }

    /**
     * Appends Content-Length, a blank line and the body. The length counts the body after trimming
     * and after each run of whitespace other than CR and LF becomes one space; for example, "  a
     * \t b\r\n" becomes "a b", giving Content-Length: 3. The CRLF added after the body is not
     * counted.
     */
    private String addContent(String mrcpMsg)
    {
        String payload = content;
        int len;
        try {
            if (encoding == null || encoding.isEmpty()) {
                // Set default to UTF-8
                encoding = UTF8ENCODING;
            }
            // Byte count of the raw payload plus the blank line; the normalised count below
            // replaces it whenever content is non-null.
            len = payload.getBytes(encoding).length + MSGDELIM.length();
            if (null != content) {
                // collapse runs of whitespace other than line breaks into a single space
                payload = content.trim().replaceAll("[^\\S\\r\\n]+", " ");
                len = payload.getBytes(encoding).length;
            }
            // blank line separates the headers from the payload
            mrcpMsg = mrcpMsg + "Content-Length: " + len + MSGDELIM;
        } catch(UnsupportedEncodingException e) {
            // With an unknown charset no Content-Length header is written, yet the payload is
            // still appended.
            e.printStackTrace();
            // blank line still separates the headers from the payload
            mrcpMsg += LINEDELIM;
        }
        mrcpMsg += payload + LINEDELIM;
        return mrcpMsg;
    }

    /**
     * Builds "MRCP/2.0 <total> METHOD id\r\n" plus the rest, where total includes its own digits.
     * The two line parts are counted in chars. The rest is counted in bytes of the set encoding,
     * or of UTF-8 when none is set.
     */
    private String constructFinalMsg(String headersAndBody)
    {
        String requestLine1 = MRCPVERSION + " ";
        String requestLine2 = " " + mrcpMethod + " " + mrcpReqId + LINEDELIM;
        // Calculate the length of the message by adding:
        // 1. length of first line: MRCP/2.0 MESSAGE-LENGTH
        // 2. length of request line: REQUEST-NAME REQUEST-ID
        // 3. length of all headers (including the Content-Length header)
        // 4. length of msg body
        int lensansLenField = requestLine1.length() + requestLine2.length() + headersAndBody.length();
        try {
            String enc = (encoding == null || encoding.isEmpty()) ? UTF8ENCODING : encoding;
            // The byte-based count replaces the char-based one above; if the charset is unknown,
            // the char count is kept.
            lensansLenField = requestLine1.length() + requestLine2.length() + headersAndBody.getBytes(enc).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String msgLen = Integer.toString(lensansLenField);
        // For example, "MRCP/2.0 " (9) plus " SPEAK 1\r\n" (10) plus 81 bytes gives 100; adding
        // its 3 digits gives 103, which still has 3 digits, so 103 is written. Starting from 98
        // instead, 98 + 2 = 100 has 3 digits, so the total becomes 101.
        int total = lensansLenField + msgLen.length();
        String msgTotal = Integer.toString(total);
        if (msgLen.length() < msgTotal.length()) {
            // if adding the length of the length causes it to overflow the 
            // reserved number of one position, add one to the total to account for the extra position.
            total++;
            msgTotal = Integer.toString(total);
        }
        return requestLine1 + msgTotal + requestLine2 + headersAndBody;
    }

    public String getEncoding()
    {
        return encoding;
    }

    /**
     * Sets the charset used to compute the content and message lengths; UTF-8 is used when empty.
     * 
     * @param encoding
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

}
