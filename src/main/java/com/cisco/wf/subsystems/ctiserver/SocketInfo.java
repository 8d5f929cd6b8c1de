/*
 * Holds the per-connection state for one CTI client socket: the service and event masks it
 * registered, timing stamps, its session and client identity, and the session key used to decrypt
 * agent passwords. The constructor builds a queued executor whose queue is kept here, so the
 * backlog of work waiting for this client can be measured. The watchdog reads the idle timeout,
 * the receive and send timestamps and the queue size to decide when to close the socket.
 * Encryption needs a fixed order: initEncryptionDecryptionSessionKey must run before
 * getDecryptedPassword returns anything other than null.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.random.impl.SecureRandomGenerator;
import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

/**
 *	Class SocketInfo is used to hold the information of the socket connection.
 *  The information maintained per connection is related to the sevices granted for a client based on
 *  agent, config and Call filtering.
 *	It also holds information related to queues.
 */
public class SocketInfo
{
    /**
     * Maps Integer call event numbers to the value 16 (bridge) or 1 (client);
     * populateMsgToMaskTable adds entries without removing old ones, so clearMsgTomaskTable is the
     * only way to drop them.
     */
    private Hashtable msgToMask;
    private int servicesGranted;
    private int callMsgMask;
    private int agentStateMask;
    private int configMsgMask;

    /**
     * This default is overwritten by the server heartbeat interval in the no-arg constructor; the
     * watchdog treats a value of -1 as "no idle check".
     */
    private long idleTimeout = 6 * 60 * 1000;
    private long timeLastMsgRcvd;
    /**
     * The watchdog subtracts these two stamps: a "before" stamp newer than the "after" stamp means
     * a send has started and not yet finished.
     */
    private long timeBeforeLastMsgSent = 0;
    private long timeAfterLastMsgSent = 0;
    private CRACTIOutputStream out = null;
    private QueuedExecutor executor = null;
    private LinkedQueue1 execQueue = null;
    private String clientID = null;
    private boolean sessionValid = true;
    private volatile ConfigInfo configInfo = null;
    protected Socket socket = null;
    protected Log trace = null;
    private boolean logOffToBeProcessed = false;
    /**
     * Stays -1 until setACMIVersion is called; access is synchronized, unlike most other fields.
     */
    private int acmiVersion = -1;
    private boolean usingEncryptedPasswords = false;
    private String encryptionAlgorithm = null;
    private String encryptionSalt = null;
    private String keyPhrase = null;
    private int iterationCount = -1;
    /**
     * Stay null until initEncryptionDecryptionSessionKey succeeds; getDecryptedPassword tests
     * pbeCipher for null to detect that.
     */
    private Cipher pbeCipher = null;
    private SecretKey pbeKey = null;
    private PBEParameterSpec pbeParamSpec = null;
    private boolean isCTIClientFromCCXClusterNodes = false;

    public SocketInfo()
    {
        idleTimeout = CRACTIServer.instance().getHeartbeatInterval();
        servicesGranted = 0;
        callMsgMask = 0;
        agentStateMask = 0;
        configMsgMask = 0;
        // trace is assigned inside this call, so the executor and this object log through the same
        // object, and the executor is handed the same queue that getExecQueue later exposes for
        // size checks.
        executor = new QueuedExecutor("SOCKET", trace = CRACTIServer.instance().getTraceObject(), execQueue = new LinkedQueue1());
        timeLastMsgRcvd = 0;
        out = null;
        sessionValid = true;
        msgToMask = new Hashtable();
    }

    public SocketInfo(Socket s)
    {
        // Calling this() first ensures trace is already set before it is passed to the new
        // ConfigInfo.
        this();
        socket = s;
        configInfo = new ConfigInfo(s, trace);
    }

    public void setOutputStream(CRACTIOutputStream out)
    {
        this.out = out;
    }

    public CRACTIOutputStream getOutputStream()
    {
        return out;
    }

    public QueuedExecutor getExecutor()
    {
        return executor;
    }

    public LinkedQueue1 getExecQueue()
    {
        return execQueue;
    }

    public int getServicesGranted()
    {
        return servicesGranted;
    }

    public int getCallMsgMask()
    {
        return callMsgMask;
    }

    public int getAgentStateMask()
    {
        return agentStateMask;
    }

    public int getConfigMsgMask()
    {
        return configMsgMask;
    }

    public ConfigInfo getConfigInfo()
    {
        return configInfo;
    }

    public void setServicesGranted(int services)
    {
        servicesGranted = services;
    }

    public void setCallMsgMask(int callMsgMask)
    {
        this.callMsgMask = callMsgMask;
    }

    public void setAgentStateMask(int agentStateMask)
    {
        this.agentStateMask = agentStateMask;
    }

    public void setConfigMsgMask(int configMask)
    {
        this.configMsgMask = configMask;
    }

    public long getIdleTimeout()
    {
        return idleTimeout;
    }

    public void setIdleTimeout(long timeout)
    {
        idleTimeout = timeout;
    }

    public long getTimeLastMsgRcvd()
    {
        return timeLastMsgRcvd;
    }

    public long getTimeBeforeLastMsgSent()
    {
        return timeBeforeLastMsgSent;
    }

    public long getTimeAfterLastMsgSent()
    {
        return timeAfterLastMsgSent;
    }

    public void setTimeLastMsgRcvd(long timeRcvd)
    {
        timeLastMsgRcvd = timeRcvd;
    }

    public void setTimeBeforeLastMsgSent(long timeRcvd)
    {
        timeBeforeLastMsgSent = timeRcvd;
    }

    public void setTimeAfterLastMsgSent(long timeRcvd)
    {
        timeAfterLastMsgSent = timeRcvd;
    }

    public void setSessionValid(boolean state)
    {
        // The session-valid flag can only change once a non-empty client ID is set; before that it
        // stays true.
        if (clientID != null && !clientID.equals(""))
            sessionValid = state;
    }

    public boolean checkServices(int servecemask)
    {
        // Returns false only when both bit 0x10 and bit 0x1 are set, e.g. 0x11 gives false while
        // 0x10, 0x01 or 0 give true.
        int x = (servecemask & 0x0010) ;
        int y = (servecemask & 0x0001);
        if ((x != 0) && (y != 0))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean getSessionValid()
    {
        return sessionValid;
    }

    public String getClientID()
    {
        return clientID;
    }

    public synchronized void setClientID(String id)
    {
        clientID = id;
    }

    public synchronized int getACMIVersion()
    {
        return acmiVersion;
    }

    public synchronized void setACMIVersion(int acmiVersion)
    {
        this.acmiVersion = acmiVersion;
    }

    public ConfigInfo recreateConfig()
    {
        // The clone is taken before setInvalid, so the copy does not pick up the invalid mark, and
        // it is reset before being stored in the volatile field so other threads only see the
        // reset copy.
        ConfigInfo ci = (ConfigInfo) configInfo.clone();
        // after cloning, mark the old ConfigInfo as invalid
        configInfo.setInvalid();
        ci.reset();
        configInfo = ci; // update the current info
        return ci;
    }

    @Override
    public String toString()
    {
        return "ServicesGranted:" + servicesGranted +
                " idleTimeout:" + idleTimeout +
                " timeLastMsgRcvd:" + new Date(timeLastMsgRcvd).toString() +
                " executor:" + executor + " outputstream:" + out +
                " sessionValid:" + sessionValid + " Client ID:" + clientID;
    }

    public boolean requestAgentStateEvent(int agentStateMask,
                                          CRACTIAgentStateEvent asEvent) throws CRACTIInvalidMessageException
    {
        boolean requestAgtStateEvt = false;
        // States 0 to 8 test bit 1 << state, e.g. state 3 with mask 0x0A tests 0x8 and returns
        // true; the mask argument is used, not the agentStateMask field.
        int agtState = asEvent.agentState;
        switch (agtState)
        {
            case 0:
                requestAgtStateEvt = ((agentStateMask & 0x1) != 0);
                break;
            case 1:
                requestAgtStateEvt = ((agentStateMask & 0x2) != 0);
                break;
            case 2:
                requestAgtStateEvt = ((agentStateMask & 0x4) != 0);
                break;
            case 3:
                requestAgtStateEvt = ((agentStateMask & 0x8) != 0);
                break;
            case 4:
                requestAgtStateEvt = ((agentStateMask & 0x10) != 0);
                break;
            case 5:
                requestAgtStateEvt = ((agentStateMask & 0x20) != 0);
                break;
            case 6:
                requestAgtStateEvt = ((agentStateMask & 0x40) != 0);
                break;
            case 7:
                requestAgtStateEvt = ((agentStateMask & 0x80) != 0);
                break;
            case 8:
                requestAgtStateEvt = ((agentStateMask & 0x100) != 0);
                break;
            // State 10 uses bit 0x200 (bit 9), so state 9 and any other value reach the default
            // branch and throw.
            case 10:
                requestAgtStateEvt = ((agentStateMask & 0x200) != 0);
                break;
            default: // should'nt come here
                throw new CRACTIInvalidMessageException("Invalid Agent State Specified in Agent_State_Event");
        } // switch
        return requestAgtStateEvt;
    }

    // Based on the Call Mask that the client has provided narrow down the
    // call Events that the client is interested in
    private HashSet requestCallEvents(int callMsgMask)
    {

        // preparing a list of interested events from the call Mask...
        HashSet allCallEvents = new HashSet();
        // Each set mask bit adds one event number, e.g. mask 0x5 yields {9, 10}; bit 0x1000 and
        // bits above 0x2000000 add nothing.
        if ((callMsgMask & 0x400) != 0)
            allCallEvents.add(19);

        if ((callMsgMask & 0x1) != 0)
            allCallEvents.add(9);

        if ((callMsgMask & 0x2) != 0)
            allCallEvents.add(21);

        if ((callMsgMask & 0x4) != 0)
            allCallEvents.add(10);

        if ((callMsgMask & 0x8) != 0)
            allCallEvents.add(11);

        if ((callMsgMask & 0x10) != 0)
            allCallEvents.add(12);

        if ((callMsgMask & 0x20) != 0)
            allCallEvents.add(13);

        if ((callMsgMask & 0x40) != 0)
            allCallEvents.add(14);

        if ((callMsgMask & 0x80) != 0)
            allCallEvents.add(15);

        if ((callMsgMask & 0x100) != 0)
            allCallEvents.add(17);

        if ((callMsgMask & 0x200) != 0)
            allCallEvents.add(18);

        if ((callMsgMask & 0x800) != 0)
            allCallEvents.add(20);

        if ((callMsgMask & 0x2000) != 0)
            allCallEvents.add(23);

        if ((callMsgMask & 0x4000) != 0)
            allCallEvents.add(24);

        if ((callMsgMask & 0x8000) != 0)
            allCallEvents.add(25);

        if ((callMsgMask & 0x10000) != 0)
            allCallEvents.add(16);

        if ((callMsgMask & 0x20000) != 0)
            allCallEvents.add(34);

        if ((callMsgMask & 0x40000) != 0)
            allCallEvents.add(86);

        if ((callMsgMask & 0x80000) != 0)
            allCallEvents.add(105);

        if ((callMsgMask & 0x100000) != 0)
            allCallEvents.add(106);

        if ((callMsgMask & 0x200000) != 0)
            allCallEvents.add(116);

        if ((callMsgMask & 0x400000) != 0)
            allCallEvents.add(117);

        if ((callMsgMask & 0x800000) != 0)
            allCallEvents.add(128);

        if ((callMsgMask & 0x1000000) != 0)
            allCallEvents.add(99116);

        // This single bit adds five event numbers at once.
        if ((callMsgMask & 0x2000000) != 0)
        {
            allCallEvents.add(211);
            allCallEvents.add(212);
            allCallEvents.add(213);
            allCallEvents.add(214);
            allCallEvents.add(215);
        }
        return allCallEvents;
    }// requestCallEvents()

    /**
     * Method to populate the hashtable when a client registers.
     * The Table is always in context with each client so as long as client owns it,
     * it belongs to him.
     */

    public void populateMsgToMaskTable(int service, int callMsgMask)
    {
        HashSet eventsSet = null;
        Iterator i;
        // Get a small hash set from the callMsgMask
        // derive a service (client or bridge) from services.
        // Now put these Msgs as keys /mask are values
        int bridgeMode = (service & 0x0010);
        // If both bits are set, the client pass runs second and overwrites every bridge entry with
        // 1; with neither bit set the table is left unchanged.
        int clientMode = (service & 0x0001);
        if (bridgeMode != 0)
        {
            eventsSet = requestCallEvents(callMsgMask);
            Integer event;
            i = eventsSet.iterator();
            while (i.hasNext())
            {
                event = (Integer) i.next();
                msgToMask.put(event, 16);
            }
        }
        if (clientMode == 1)
        {
            eventsSet = requestCallEvents(callMsgMask);
            Integer event;
            i = eventsSet.iterator();
            while (i.hasNext())
            {
                event = (Integer) i.next();
                msgToMask.put(event, 1);
            }
        }
    }// peopulate method

    public Hashtable getMsgToMask()
    {
        return msgToMask;
    } //get value method.

    public void clearMsgTomaskTable()
    {
        msgToMask.clear();
    } // clear method

    public boolean getLogOffToBeProcessed()
    {
        return logOffToBeProcessed;
    }

    public void setLogOffToBeProcessed(boolean b)
    {
        logOffToBeProcessed = b;
    }

    public void initEncryptionDecryptionSessionKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException
    {
        // Algorithm, salt and iteration count are fixed; only the key phrase differs from one
        // session to the next.
        encryptionAlgorithm = "PBEWithMD5AndDES";
        encryptionSalt = "WsIqRElL";
        iterationCount = 2000;
        // Generate a random session key for password encryption and decryption
        keyPhrase = generateSessionKeyPhrase();
        PBEKeySpec pbeKeySpec = new PBEKeySpec(keyPhrase.toCharArray());
        SecretKeyFactory keyFac = SecretKeyFactory.getInstance(encryptionAlgorithm);
        pbeKey = keyFac.generateSecret(pbeKeySpec);
        
        pbeParamSpec = new PBEParameterSpec(encryptionSalt.getBytes(), iterationCount);
        // The cipher is created but not initialised here; getDecryptedPassword initialises it for
        // decryption on each call.
        pbeCipher = Cipher.getInstance(encryptionAlgorithm);
        
        // Set only after every previous step returned, so an exception from any getInstance or
        // generateSecret leaves the flag false.
        usingEncryptedPasswords = true;        
    } // initEncryptionDecryptionSessionKey

    /**
     * @return the generated keyPhrase
     */
    private String generateSessionKeyPhrase()
    {
        String str =    "QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtS"   //49
                    +   "uMZvwWx4yE7zR";
        
    	StringBuffer sb = new StringBuffer(8);
        Random r  = SecureRandomGenerator.getInstance().getRandom();
        // Each of the 8 characters is drawn independently from the alphabet using the secure
        // random source, so characters may repeat.
        int randomStringLen = str.length();  // set the length of the random string
        int randomIndex = 0;  // set the int variable to hold the random index
        int i;
        
        for (i = 1; i <= 8; i++) 
        {
            randomIndex = r.nextInt(randomStringLen);
            sb.append(str.charAt(randomIndex));
        } // For Loop
        
        return sb.toString();
    }// generateSessionKey
    
    /**
     * Method to return the generated session key
     * @return the generated keyPhrase
     */
    public String getSessionKeyPhrase()
    {
        return keyPhrase;
    } // getSessionKeyPhrase
    
    /**
     * @return boolean based upon whether agent passwords are encrypted and decrypted
     */
    public boolean isUsingEncryptedPasswords()
    {
        return usingEncryptedPasswords;
    }

    /**
     * @param encryptedPassword the base64 encoded encrypted password
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws IOException
     * @throws MessagingException
     * @return the decrypted password, or null if encryption was not initialized
     */
    public String getDecryptedPassword(String encryptedPassword) throws InvalidKeyException, InvalidAlgorithmParameterException,
             IllegalBlockSizeException, BadPaddingException, IOException, MessagingException
    {
    	String ciphertext = null;
    	
    	// Without a prior call to initEncryptionDecryptionSessionKey the method returns null
    	// instead of throwing.
    	if (pbeCipher != null)
    	{
	        // Re-initialising on every call resets the shared cipher before each decryption.
	        pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey, pbeParamSpec);      
	        
	        byte[] dec = decodeBase64(encryptedPassword);
	        // The decrypted bytes are turned into text using the platform default charset.
	        ciphertext = new String(pbeCipher.doFinal(dec));
    	}
        
        return ciphertext;
    }
    
    private byte[] decodeBase64(String encryptedString) throws MessagingException, IOException
    {
        // Base64 output is never longer than its input, so a buffer of the input length is enough,
        // e.g. 12 encoded characters decode to at most 9 bytes.
        byte[] byteArrayEncryptedString = encryptedString.getBytes();      
        ByteArrayInputStream baos = new ByteArrayInputStream(byteArrayEncryptedString);
        InputStream b64InputStream = MimeUtility.decode(baos, "base64");
        byte[] tmpArray = new byte[byteArrayEncryptedString.length];  
        
        int size = 0;
        int n;
        // Stops when the buffer is full or read returns 0 or -1 at end of stream.
        while (size < tmpArray.length
               && (n = b64InputStream.read(tmpArray, size, tmpArray.length - size)) > 0)
        {
            size += n;
        }
        // Copies only the bytes actually read, trimming the oversized buffer.
        byte[] result = new byte[size];  
        System.arraycopy(tmpArray, 0, result, 0, size);

        return result;
    }
    public String asHex(byte[] buf)
    {
        if (buf == null)
        {
            return "null";
        }
        // Two hex digits per byte with a leading zero for values below 0x10, e.g. bytes {0x0A, -1}
        // give "0AFF".
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        for (int i = 0; i < buf.length; i++)
        {
            if (((int) buf[i] & 0xff) < 0x10)
                strbuf.append('0');
            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }
        return strbuf.toString().toUpperCase();
    }
    
    public boolean isCTIClientFromCCXClusterNodes() 
	{
		return isCTIClientFromCCXClusterNodes;
	}
    
    public void setCTIClientFromCCXClusterNodes(boolean isCTIClientFromCCXClusterNodes) 
	{
		this.isCTIClientFromCCXClusterNodes = isCTIClientFromCCXClusterNodes;
	}
    
    /**
     * check if the CTI Client is finesse or not
     * @return true if the client ID is Finesse
     */
    public boolean isFinesseCTIClient() 
	{
    	// Case-insensitive match against a fixed name; a null clientID yields false because
    	// equalsIgnoreCase returns false for null.
    	boolean response = "Finesse".equalsIgnoreCase(clientID);
    	
    	trace.debug("isFinesseCTIClient - done validating the client: " + clientID + " and response:" + response);
    	
		return response;
	}
} // SocketInfo
