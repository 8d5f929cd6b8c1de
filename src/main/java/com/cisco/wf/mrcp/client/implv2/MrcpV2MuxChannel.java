/*
 * Shares one MRCP v2 connection among several sessions and sends each received message to the
 * session named in its Channel-Identifier header. The constructor connects, wraps the output
 * stream in a PrintWriter and submits this object to MrcpV2ChannelMgr's executor, where run()
 * becomes the only reader of the input stream. run() decodes bytes into sResponse, and
 * isCompleteMessage cuts whole messages out using the length in their first line. handleResponse
 * then hands each message to the MessageHandlerV2 stored by registerCallback, on a pool task or a
 * new thread. registerCallback and destroySession keep clientCount; when it falls to zero the
 * connection is closed and the reader loop stops.
 */
package com.cisco.wf.mrcp.client.implv2;

import com.cisco.log.DebugLevel;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.MRCPClientLog;
import com.cisco.wf.mrcp.client.IMrcpChannel;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.impl.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.HashMap;
import java.util.Map;

public class MrcpV2MuxChannel implements IMrcpChannel, LogLevels
{
    /**
     * Read only by the reader loop in run().
     */
    private InputStream in;
    private Connection connection;
    private Log log;
    private static final String CHANNEL_ID = "Channel-Identifier";
    private PrintWriter out;
    /**
     * Volatile because closeConnection and initialize clear it on threads other than the reader,
     * while run() polls it between reads.
     */
    private volatile boolean isConnected;
    /**
     * Maps channel identifier to handler; every access is made while holding this object's lock.
     */
    private Map<String, MessageHandlerV2> channelIdHandlerMap = new HashMap<String, MessageHandlerV2>();
    /**
     * Registrations minus destroys; it is changed under the lock, but destroySession reads it
     * after the lock is released.
     */
    private volatile int clientCount;
    private MrcpApplicationContext appCtx;
    /**
     * Decoded text received but not yet dispatched; run() owns it, and isCompleteMessage rewrites
     * it when it trims, pads or discards a message.
     */
    private String sResponse;
    /**
     * Text past the end of the message just cut out by isCompleteMessage; it moves into sResponse
     * once that message is dispatched.
     */
    private String remainder;

    /**
     * A connect that leaves no writer is thrown from here as an IOException; initialize leaves
     * isConnected false.
     */
    MrcpV2MuxChannel(String host, int port, MrcpApplicationContext appCtx, MRCPClientLog log, Log globalLog,
        long callbackId) throws IOException
    {
        // Set before initialize because logMsg and the Connection built there both use this log.
        this.log = globalLog;
        logMsg(Log.DEBUG, "Opening new MRCP v2 connection to : " + host + ":" + port);
        initialize(host, port, callbackId);
        if (null == out)
        {
            throw new IOException("Unable to open MRCP v2 connection to : " + host + ":" + port);
        }
        // Reached only when a writer exists, so a failed connect never keeps appCtx.
        this.appCtx = appCtx;
    }

    /**
     * Connects and starts the reader; isConnected is set true before startReceiver so the loop in
     * run() does not exit on its first check. An IOException or InterruptedException is swallowed
     * and leaves isConnected false, and the constructor detects failure only by out being null.
     */
    private void initialize(String host, int port, long callbackId)
    {
        try
        {
            logMsg(Log.DEBUG, "Opening new MRCP v2 connection to : " + host + ":" + port);
            connection = new Connection(host, port, log);
            connection.connect();
            out = new PrintWriter(connection.getOutputStream());
            in = connection.getInputStream();
            isConnected = true;
            startReceiver(callbackId);

        }
        catch (IOException e)
        {
            isConnected = false;
        }
        catch (InterruptedException e)
        {
            isConnected = false;
        }
        finally
        {
            // state 3 means the connection is already closed
            if (null != connection && 3 == connection.getState())
            {
                // Clearing isConnected here also makes a reader that has already started leave its
                // loop at the next check.
                connection.close();
                isConnected = false;
            }
        }
    }

    /**
     * Reader loop. Appends each read to sResponse, dispatches every complete message found, and
     * carries any surplus bytes over into the next round. It ends when isConnected is cleared,
     * the stream ends or a read throws.
     */
    public void run()
    {
        logMsg(XDEBUG, "MRCP reader spawned for server: " + connection.getHostAddress() + ":" + connection.getPort());
        try
        {
            int responseByteCount = 0;
            // Reads take up to 1024 bytes, so one message may span several reads and one read may
            // carry several messages.
            byte[] b = new byte[1024];
            int len = 0;
            // REPLACE turns malformed or unmappable bytes into replacement characters instead of
            // throwing, which would end the loop through the generic catch.
            CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
            // Holds bytes not yet decoded, such as the first half of a multibyte character cut by
            // a read boundary; twice the read size leaves room for leftovers plus a full read.
            ByteBuffer pending = ByteBuffer.allocate(b.length * 2);
            sResponse = new String("");
            remainder = new String("");
            while (isConnected)
            {
                len = in.read(b);

                // End of stream ends the loop.
                if (len == -1)
                {
                    logMsg(XDEBUG5, "MrcpMessageChannel.run() : no data available");
                    break;
                }
                else
                {
                    logMsg(XDEBUG5, "data received = >" + new String(b, 0, len) + "<");
                    pending.put(b, 0, len);
                    pending.flip();
                    // Capacity covers every pending byte at the decoder's worst ratio, plus one,
                    // so one decode call never stops on a full output buffer.
                    CharBuffer chars = CharBuffer.allocate((int) Math.ceil(pending.remaining() * decoder.maxCharsPerByte()) + 1);
                    // endOfInput false keeps an incomplete trailing sequence in pending instead of
                    // replacing it, so the next read completes it.
                    decoder.decode(pending, chars, false);
                    // compact moves leftover bytes to the front; afterwards pending.position() is
                    // the number of bytes still waiting to be decoded.
                    pending.compact();
                    chars.flip();
                    sResponse = sResponse + chars.toString();
                    // Raw byte count of the buffered text. isCompleteMessage compares it with the
                    // declared length, because the char count and byte count differ once multibyte
                    // characters appear.
                    responseByteCount = responseByteCount + len;
                    logMsg(XDEBUG5, "response str = >" + sResponse + "<");
                    logMsg(XDEBUG5, "response ByteCount = >" + responseByteCount + "<");
                    // Dispatches as many messages as the buffer holds. For example, a 130-byte
                    // read holding messages of 80 and 50 chars is cut into sResponse (80) and
                    // remainder (50); the first is handled, then the 50 are tested as the next
                    // sResponse.
                    while (!(sResponse.equals("")))
                    {
                        if (isCompleteMessage(sResponse, responseByteCount))
                        {
                            // Restarts the count from what is left: the bytes of remainder in the
                            // default charset plus the bytes still undecoded in pending.
                            responseByteCount = remainder.getBytes().length + pending.position();
                            logMsg(XDEBUG4, "Received complete msg: \r\n" + " <<<<<<<<<<<<<<<<<\r\n" + sResponse
                                + "<<<<<<<<<<<<<<<<<\r\n");
                            handleResponse(sResponse);
                            if (remainder.equals(""))
                            {
                                logMsg(XDEBUG5, "MrcpMessageChannel.run() : no partial response found");
                                sResponse = "";
                            }
                            else
                            {
                                logMsg(XDEBUG5, "MrcpMessageChannel.run() : partial response = >" + remainder + "<");
                                sResponse = remainder;
                                remainder = "";
                            }
                        }
                        else
                        {
                            // isCompleteMessage clears sResponse when it discards a malformed
                            // message, so the count is reset along with it; otherwise the partial
                            // text waits for more data.
                            if (sResponse.equals(""))
                            {
                                responseByteCount = 0;
                            }
                            break;
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            logMsg(XDEBUG, "MrcpMessageChannel.run() Exception caught:  " + e.getMessage());
            logMsg(DEBUG, "MRCP Reader exiting normally. IO.Ex Socket is closed.");
        }

        catch (Exception e)
        {
            log.debug(XDEBUG, "MrcpMessageChannel.run() Exception caught:  ", e);
        }
    }

    /**
     * Looks up the handler under the lock that registerCallback and destroySession also take, then
     * dispatches outside that lock. A message with no usable channel identifier, or for a channel
     * not registered or already destroyed, is logged and dropped.
     */
    private void handleResponse(String sResponse)
    {

        String channelId = extractChannelId(sResponse);
        MessageHandlerV2 handler;
        synchronized (this)
        {
            handler = channelIdHandlerMap.get(channelId);
        }
        logMsg(XDEBUG, "MrcpV2MuxChannel::handleResponse handler for " + channelId + ":" + handler);
        if (null != handler)
        {
            logMsg(XDEBUG5, "MrcpV2MuxChannel::handleResponse spawning new thread " + channelId);
            startResponseHandler(channelId, new ResponseHandlerThread(handler, sResponse, channelId));
        }
        else
        {
            log.debug("ERROR : Handler not registered for channel Id : " + channelId);
            log.debug("ERROR : Discarding msg since handler is not available : ");
        }
        log.debug(XDEBUG, "MrcpV2MuxChannel::handleResponse spawned new thread " + channelId);

    }

    /**
     * Runs the task on the application's executor, keyed by channel id, when the pool is enabled,
     * and otherwise on a new thread; an InterruptedException from the executor is logged and the
     * message is dropped.
     */
    private void startResponseHandler(String channelId, Runnable handlerThread)
    {
        try
        {
            if (appCtx.isAppThreadPoolEnabled())
            {
                log.debug("MrcpV2MuxChannel::startResponseHandler creating executor for id = " + channelId);
                appCtx.getExecutor().execute(channelId, handlerThread);
            }
            else
            {
                log.debug("MrcpV2MuxChannel::startResponseHandler creating thread for id = " + channelId);
                new Thread(handlerThread).start();
            }
        }
        catch (InterruptedException e)
        {
            log.debug("ERROR : Exception while processing response on channel Id : " + channelId);
            log.debug("ERROR : Exception while processing response : ", e);
        }
    }

    /**
     * Takes the first occurrence of the header anywhere in the message and returns the trimmed
     * text between its first and second colon. For example, "Channel-Identifier:
     * 32AECB23@speechrecog\r\n" gives "32AECB23@speechrecog". Returns null when the header or a
     * colon is missing.
     */
    private String extractChannelId(String message)
    {
        String channelId = null;
        int endIndexChannelId = message.indexOf(CHANNEL_ID, 0);
        if (endIndexChannelId < 0)
        {
            log.debug("ERROR : Channel Id not found in message");
            return null;
        }
        int endIndex = message.indexOf("\r\n", endIndexChannelId);
        if (endIndex < 0)
        {
            endIndex = message.length();
        }
        String requestLine = message.substring(endIndexChannelId, endIndex);
        String[] split = requestLine.split(":");
        if (split.length > 1)
        {
            channelId = split[1].trim();
        }
        log.debug(DEBUG, "Channel Id extracted from message :" + channelId + ":");
        return channelId;
    }

    /**
     * Decides whether resp starts with a whole message, using the length token in its first line;
     * on success sResponse holds exactly that message and remainder holds any surplus. It writes
     * the sResponse and remainder fields rather than resp, so the caller must pass sResponse
     * itself. Returns false both to wait for more data and after discarding a message whose first
     * line lacks a second token or has a length that does not reach past it.
     */
    private boolean isCompleteMessage(String resp, int responseByteCount)
    {
        int endIndex = resp.indexOf("\r\n", 0);
        if (endIndex < 0)
        {
            // first line not fully received yet
            return false;
        }
        String requestLine = resp.substring(0, endIndex);
        String[] split = requestLine.split(" ");
        if (split.length > 1)
        {
            // split[0] should be MRCP
            // split[1] should be LEN

            String sLen = split[1];
            int len;
            try
            {
                len = Integer.parseInt(sLen.trim());
            }
            catch (NumberFormatException e)
            {
                // An unparsable token becomes -1, which the next check always rejects.
                len = -1;
            }
            // A declared length that does not reach past the first line cannot hold a message; for
            // example, "MRCP/2.0 5 ..." with its first CRLF at index 20 is discarded together with
            // all buffered text.
            if (len <= endIndex)
            {
                log.debug("ERROR : Discarding msg with invalid message length : " + requestLine);
                sResponse = "";
                remainder = "";
                return false;
            }
            log.debug("response str length = " + resp.length() + "; Len = " + len + "; responseByteCount = "
                + responseByteCount);
            if (resp.length() == len)
            {
                return true;
            }
            else if (responseByteCount == len && responseByteCount > resp.length())
            {
                int diff = responseByteCount - resp.length();
                String spaceStr = "";
                for (int count = 0; count < diff; count++)
                {
                    spaceStr = spaceStr + " ";
                }
                sResponse = sResponse + spaceStr;
                if (log.isEnabled(XDEBUG5))
                {
                    log.debug(XDEBUG5, "response str length = :" + sResponse.length());
                    log.debug(XDEBUG5, "response str with space attached = :" + sResponse + ":");
                }
                return true;
            }
            else if (resp.length() > len)
            {
                // Cuts at char index len, so the surplus that begins the next message goes to
                // remainder.
                remainder = resp.substring(len);
                sResponse = resp.substring(0, len);
                return true;
            }
        }
        else
        {
            log.debug("ERROR : Discarding msg with malformed first line : " + requestLine);
            sResponse = "";
            remainder = "";
        }

        return false;
    }

    /**
     * Synchronized so sessions sharing this channel cannot interleave their writes; each message
     * is followed by one CRLF and flushed at once.
     */
    @Override
    public synchronized void send(String encodeMrcpMsg) throws IOException
    {
        logMsg(LogLevels.XDEBUG4, "Sending MRCP Message to MRCP Server: \r\n" + " >>>>>>>>>>>>>>>>>\r\n"
            + encodeMrcpMsg + ">>>>>>>>>>>>>>>>>\r\n");
        out.write(encodeMrcpMsg);
        out.write("\r\n");
        out.flush();
    }

    /**
     * Each destroy undoes one registerCallback. The shared connection is closed when the count
     * drops to zero or below, outside this channel's lock: MrcpV2ChannelMgr.getChannel takes the
     * manager's lock before this one.
     */
    @Override
    public void destroySession(String channelId)
    {
        logMsg(LogLevels.XDEBUG5, "Destroying session for channel Id : " + channelId);

        synchronized (this)
        {
            clientCount--;
            logMsg(LogLevels.XDEBUG5, "MrcpV2MuxChannel::destroySession clientCount :" + clientCount);

            channelIdHandlerMap.remove(channelId);
        }
        if (clientCount <= 0)
        {
            closeConnection();
        }
    }

    /**
     * Points the session at the shared connection and maps its channel id to a new
     * MessageHandlerV2; registering an id again replaces the old handler but still adds one to
     * clientCount.
     */
    public synchronized void registerCallback(MrcpV2Session session, MrcpV2EventHandler eventHandler,
        MRCPClientLog clientLog)
    {
        String channelId = session.getChannelId();

        {
            clientLog.debug("MrcpV2MuxChannel::registerCallback for :" + channelId + ":");

            session.setConnection(connection);

            clientCount++;
            clientLog.debug("MrcpV2MuxChannel::registerCallback clientCount :" + clientCount);

            MessageHandlerV2 msgHandler = new MessageHandlerV2(session, eventHandler, clientLog);
            channelIdHandlerMap.put(channelId, msgHandler);
        }
    }

    /**
     * Removes this channel from the manager first, then clears isConnected so run() stops at its
     * next check, then closes the connection.
     */
    private void closeConnection()
    {
        log.debug("MrcpV2MuxChannel::closeConnection No more clients, closing connection for:"
            + connection.getHostAddress() + ":" + connection.getPort());
        MrcpV2ChannelMgr.getInstance().closeChannel(connection.getHostAddress(), connection.getPort(),
            appCtx.getServiceType(), this);
        isConnected = false;
        connection.close();

    }

    public int getClientCount()
    {
        return clientCount;
    }

    /**
     * Checks the given level, then writes through the log's plain debug call.
     */
    private void logMsg(DebugLevel level, String msg)
    {
        if (log.isEnabled(level))
        {
            log.debug(msg);
        }
    }

    /**
     * Carries one message and its handler so processing runs off the reader thread and run() can
     * keep reading.
     */
    private class ResponseHandlerThread implements Runnable
    {
        private MessageHandlerV2 handler;
        private String response;
        private String channelId;

        public ResponseHandlerThread(MessageHandlerV2 handler, String response, String channelId)
        {
            this.handler = handler;
            this.response = response;
            this.channelId = channelId;
        }

        public void run()
        {
            log.debug(LogLevels.XDEBUG4, "MrcpV2MuxChannel::ResponseHandlerThread in run method : " + channelId);
            handler.processResponse(response);
            log.debug(XDEBUG4, "MrcpV2MuxChannel::ResponseHandlerThread run completed : " + channelId);
        }
    }

    /**
     * Closes the connection if the channel is collected while still holding it.
     */
    protected void finalize()
    {
        if (connection != null)
        {
            connection.close();

        }
    }

    /**
     * Submits this channel's run() to the manager's executor under a label built from callbackId.
     */
    private void startReceiver(long callbackId) throws IOException, InterruptedException
    {
        log.debug("MrcpV2ChannelMgr::startReceiver creating executor for id = " + callbackId);
        MrcpV2ChannelMgr.getInstance().getExecutor().execute("Mrcpv2Client spwaned by id = " + callbackId, this);
    }
}
