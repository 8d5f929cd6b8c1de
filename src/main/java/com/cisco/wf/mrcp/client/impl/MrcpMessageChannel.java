/*
 * run reads the session connection in chunks into sResponse and, after each read, asks
 * isCompleteMessage whether the buffer begins with a whole message. Each whole message goes to the
 * message handler, and whatever the check moved into remainder becomes the new buffer. MRCP/2.0
 * messages are framed by the length in their first line; others are framed by the blank line after
 * the header plus any Content-Length. The completeness checks also rewrite sResponse and
 * remainder, so they share state with run. setSession and createStreams have to come before send
 * or run, and the event handler and channel type have to be set before the first run.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.IMrcpChannel;
import com.cisco.wf.mrcp.client.MessageHandlerInf;
import com.cisco.wf.mrcp.client.implv2.MessageHandlerV2;
import com.cisco.wf.mrcp.client.implv2.MrcpV2EventHandler;
import com.cisco.wf.mrcp.client.implv2.MrcpV2Session;
import com.cisco.wf.mrcp.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * Reads the incoming messages of a session connection and hands complete
 * messages to the message handler.
 */
public class MrcpMessageChannel implements Runnable, LogLevels, IMrcpChannel
{

    /**
     * Supplies the connection used for the streams and for closing, plus host and port for the
     * log.
     */
    protected MrcpSession sess;
    private PrintWriter out;
    private InputStream in;

    private MessageHandlerInf msgHandler = null;
    private MrcpEventHandler mrcpEventHandler = null;
    /**
     * Decides which handler the first run builds. Any value other than MRCPV1 needs the session
     * and event handler to be the V2 subtypes, or the casts in run throw ClassCastException.
     */
    private int channelType = Constants.MRCPV1;

    protected MRCPClientLog log;
    /**
     * The bytes after the message that was just framed; the completeness checks set it and run
     * consumes it.
     */
    private String remainder;
    /**
     * An instance field rather than a local in run, because the completeness checks pad or trim it
     * in place before run hands it on.
     */
    private String sResponse = "";

    public MrcpMessageChannel(MRCPClientLog log)
    {
        this.log = log;

    }

    public void setSession(MrcpSession sess)
    {
        this.sess = sess;
    }

    /**
     * Needs setSession first. The writer wraps the raw output stream and so encodes text with the
     * platform default charset.
     */
    public void createStreams() throws IOException
    {
        out = new PrintWriter(sess.getConnection().getOutputStream());
        in = sess.getConnection().getInputStream();
    }

    public void setMrcpEventHandler(MrcpEventHandler eventHandler)
    {
        this.mrcpEventHandler = eventHandler;
    }

    public void setChannelType(int type)
    {
        this.channelType = type;
    }

    public void send(String msg) throws IOException
    {
        if (log.isEnabled(XDEBUG))
            log.debug(DEBUG,
                    "Sending MRCP Message to MRCP Server: \r\n>>>>>>>>>>>>>>>>>\r\n"
                            + msg + ">>>>>>>>>>>>>>>>>\r\n");

        // Each message is followed by an extra CRLF and flushed at once, so it is not held in the
        // writer's buffer.
        out.write(msg);
        out.write("\r\n");
        out.flush();
    }

    public void run()
    {

        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "MRCP reader spawned for server: "
                    + sess.getHost() + ":" + sess.getPort());
        }
        // The handler is built only on the first run; later runs reuse it with the current session
        // and event handler.
        if (msgHandler == null)
        {
            if (channelType == Constants.MRCPV1)
                msgHandler = new MessageHandler(sess, mrcpEventHandler, log);
            else
                msgHandler = new MessageHandlerV2((MrcpV2Session) sess,
                        (MrcpV2EventHandler) mrcpEventHandler, log);
        } else
        {
            msgHandler.setMrcpSession(sess);
            msgHandler.setMrcpEventHandler(mrcpEventHandler);
        }
        try
        {
            int len;
            int responseByteCount = 0;
            // Each chunk is decoded on its own with the default charset, so a multi-byte character
            // split across two reads decodes wrongly.
            byte[] b = new byte[1024];
            sResponse = "";
            remainder = "";
            while ((len = in.read(b)) != -1)
            {
                if (log.isEnabled(XDEBUG5))
                {
                    log.debug(XDEBUG5, "data received in mrcpMessageChannel");
                }

                sResponse += new String(b, 0, len);
                // Raw bytes are counted apart from string characters, because the two differ when
                // multi-byte characters decode to fewer chars; the padding logic in the checks
                // depends on this.
                responseByteCount += len;
                if (log.isEnabled(XDEBUG5))
                {
                    log.debug(XDEBUG5,
                            "response str received in mrcpMessageChannel");
                    log.debug(XDEBUG5, "response ByteCount = >"
                            + responseByteCount + "<");
                }

                // A read may hold several messages or only part of one,
                // so handle every complete message in the buffer.
                while (!sResponse.equals("")
                        && isCompleteMessage(sResponse, responseByteCount))
                {
                    // The count is reset before dispatch; if a remainder follows, the count is
                    // recomputed from its bytes below.
                    responseByteCount = 0;
                    log.debug(XDEBUG5,
                            "MrcpMessageChannel.run() : Received complete msg. JINX");
                    if (log.isEnabled(XDEBUG))
                    {
                    }
		    // The handler receives sResponse as the check left it, trimmed to one message or
		    // padded with spaces.
		    msgHandler.processResponse(sResponse);
		    if (remainder.equals("")) 
		    {
			if (log.isEnabled(XDEBUG5))
			{
                            log.debug(XDEBUG5, "MrcpMessageChannel.run() : no partial response found");
                        }
                        sResponse = "";
		    } else {
			if (log.isEnabled(XDEBUG5))
			{
                            log.debug(XDEBUG5, "MrcpMessageChannel.run() : partial response = >"+
					    remainder+"<");
                        }
			// The leftover becomes the new buffer and the inner loop tests it again. For example,
			// a read of 150 bytes that holds a 100-byte message and 50 more bytes dispatches the
			// 100 and then checks the 50.
			sResponse = remainder;
			responseByteCount = remainder.getBytes().length;
			remainder = "";
		    }
                }

            }// while loop
            if (log.isEnabled(XDEBUG5))
            {
                log.debug(XDEBUG5, "MrcpMessageChannel.run() : no more data available");
            }
        } catch (IOException e)
        {
            if (log.isEnabled(XDEBUG5))
            {
                log.debug(XDEBUG5, "MrcpMessageChannel.run() Exception caught:  "
                   + e.getMessage());
            }
            // An IOException ends the reader and is logged as a closed socket.
            log.debug(DEBUG, "MRCP Reader exiting normally. IO.Ex Socket is closed.");
        } catch (Exception e)
        {
            // Any other exception, such as NumberFormatException from a bad length, also ends the
            // reader, and it is logged only at XDEBUG5.
            if (log.isEnabled(XDEBUG5))
            {
                log.debug(XDEBUG5, "MrcpMessageChannel.run() Exception caught:  ", e);
            }
        }
        log.debug(XDEBUG4, " MrcpMessageChannel.run() : exited ");
    }

    /**
     * Only a buffer that starts with the MRCPv2 version uses first-line framing; everything else
     * uses header framing.
     */
    boolean isCompleteMessage(String resp, int responseByteCount)
    {
        // MRCPv2 messages start with the version and carry their length
        // in the first line
        if (resp.startsWith("MRCP/2.0"))
        {
            return isCompleteMrcpV2(resp, responseByteCount);

        } else
            return isComplete(resp, responseByteCount);

    }

    // Check to see if the response we have received is a complete message
    boolean isComplete(String resp, int responseByteCount)
    {
        // Locate the \r\n\r\n
        int headerEnd = resp.indexOf("\r\n" + "\r\n", 0);

        // A blank line at index 0 counts as an incomplete header, because the check needs
        // headerEnd above 0.
        if (headerEnd > 0) // the header is complete
        {
            // Get the content length from the header

            int lengthHeaderIndex = resp.substring(0, headerEnd).toLowerCase().indexOf("content-length:", 0);

            // The header name is matched case-insensitively and only within the header. The colon
            // and line end are then searched in the full string from that point.
            if (lengthHeaderIndex >= 0)
            {
                // We got it, now find the end of the line
                int lengthStart = resp.indexOf(":", lengthHeaderIndex) + 1;
                int lengthEnd = resp.indexOf("\r\n", lengthStart);
                if (log.isEnabled(XDEBUG5))
                {
                    log.debug(XDEBUG5,
                            "MrcpMessageChannel.isComplete() : content length starts at "
                                    + lengthStart + " and end at " + lengthEnd);
                }
                // Get the entire content length
                String contentLength = resp.substring(lengthStart, lengthEnd).trim();
                if (log.isEnabled(XDEBUG5))
                {
                    log.debug(XDEBUG5,
                            "MrcpMessageChannel.isComplete() : content-length = **"
                                    + contentLength + "**");
                }
                // Parse our content length
                int contentLen = 0;

                // The upper bound keeps headerEnd + 4 + contentLen within int range. For example,
                // with headerEnd = 100 the limit is Integer.MAX_VALUE - 104. A value that is not
                // numeric or is out of range throws NumberFormatException.
                contentLen = parseLength(contentLength, 0, Integer.MAX_VALUE - headerEnd
                        - ("\r\n" + "\r\n").length());
                // For example, headerEnd 40 and Content-Length 10 give 40 + 4 + 10 = 54
                // characters.
                int messageLen = headerEnd
                        + ("\r\n" + "\r\n").length()
                        + contentLen;
                if (resp.length() == messageLen)
                    return true;
                else
                {
                    // When the chars are fewer than the bytes read and the byte count equals the
                    // expected length, the buffer is padded with spaces up to that length. For
                    // example, 54 bytes that decode to 52 chars get two spaces.
                    if ((responseByteCount == messageLen)
                            && (responseByteCount > resp.length()))
                    {
                        int diff = responseByteCount - resp.length();
                        String spaceStr = "";
                        for (int count = 0; count < diff; count++)
                        {
                            spaceStr += " ";
                        }
                        sResponse = sResponse + spaceStr;
                        if (log.isEnabled(XDEBUG5))
                        {
                            log.debug(XDEBUG5, "response str length = :"
                                    + sResponse.length());
                            log
                                    .debug(XDEBUG5,
                                            "response str with space attached = :"
                                                    + sResponse + ":");
                        }
                        return true;
                    } else
                    {
                        // Take care of partial response
                        if (resp.length() > messageLen)
                        {
		            // The split at messageLen is done on the default-charset bytes. For example,
		            // an 80-byte buffer with messageLen 54 leaves a 54-byte message and a 26-byte
		            // remainder.
		            byte[] respBytes = resp.getBytes();
		            remainder = new String(respBytes, messageLen, respBytes.length - messageLen);
			    sResponse = new String(respBytes, 0, messageLen);
                            return true;
                        }
                        // The buffer is shorter than the message, so run keeps reading.
                        return false;
                    }
                }
            } else
            {
                // no content length: the header is the whole message
                if (resp.length() > headerEnd + ("\r\n" + "\r\n").length())
                {
                    // With no Content-Length the message ends at the blank line. For example, with
                    // headerEnd 30 the message is the first 34 characters, and the rest goes to
                    // remainder.
                    remainder = resp.substring(headerEnd + ("\r\n" + "\r\n").length());
                    sResponse = resp.substring(0, headerEnd + ("\r\n" + "\r\n").length());
                }
                return true;
            }
        } else
        // we need more data
        {
            // No blank line yet, so more data is needed.
            return false;
        }

    }

    /**
     * The total length is the second space-separated token of the first line. The size comparisons
     * and the split mirror isComplete.
     */
    private boolean isCompleteMrcpV2(String resp, int responseByteCount)
    {
        // Locate the end of the first line

        int endIndex = resp.indexOf("\r\n", 0);
        // the first line is not complete yet
        if (endIndex < 0)
            return false;
        // The first line gives the message length
        String requestLine = resp.substring(0, endIndex);
        String[] split = requestLine.split(" ");
        if (split.length > 0)
        {
            // A missing token becomes an empty string, which parseLength rejects with
            // NumberFormatException.
            String sLen = split.length > 1 ? split[1] : "";
            // The length covers at least the first line and its line end
            int messageLen = parseLength(sLen, endIndex + 2, Integer.MAX_VALUE);
            log.xdebug3("response str length = " + resp.length() + "; Len = "
                    + messageLen + "; responseByteCount = " + responseByteCount);

            if (resp.length() == messageLen)
                return true;
            else
            {
                // This is the same byte-versus-char padding rule as in isComplete.
                if ((responseByteCount == messageLen)
                        && (responseByteCount > resp.length()))
                {
                    // Pad with spaces when the byte count is larger
                    // than the string length
                    int diff = responseByteCount - resp.length();
                    StringBuilder spaceStr = new StringBuilder();
                    for (int count = 0; count < diff; count++)
                    {
                        spaceStr.append(" ");
                    }
                    sResponse = sResponse + spaceStr;
                    if (log.isEnabled(XDEBUG5))
                    {
                        log.debug(XDEBUG5, "response str length = :"
                                + sResponse.length());
                        log
                                .debug(XDEBUG5,
                                        "response str with space attached = :"
                                                + sResponse + ":");
                    }
                    return true;
                } else
                {
                    // Take care of partial response
                    if (resp.length() > messageLen)
                    {
		        // Anything past messageLen bytes is cut off into remainder.
		        byte[] respBytes = resp.getBytes();
		        remainder = new String(respBytes, messageLen, respBytes.length - messageLen);
			sResponse = new String(respBytes, 0, messageLen);
                        return true;
                    }
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * Trims the value and parses it as decimal. Both bounds are inclusive: with min 0 and max 10,
     * "10" passes and "11" throws NumberFormatException, and so does any text that is not a
     * number.
     */
    private static int parseLength(String value, int min, int max)
    {
        int len = Integer.parseInt(value.trim());
        if (len < min || len > max)
            throw new NumberFormatException("Length out of range: " + value);
        return len;
    }

    /**
     * The channelId argument is not used; closing the session connection is the whole action. Only
     * a RuntimeException is caught and logged.
     */
    public void destroySession(String channelId)
    {
        try
        {
            sess.getConnection().close();
        } catch (RuntimeException e)
        {
            log.error("Got exception " + e + " while destroying the session ");
        }
    }

}
