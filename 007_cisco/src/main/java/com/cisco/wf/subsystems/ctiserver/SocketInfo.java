/*
 * Holds the per-connection state for one CTI client socket: granted services and message masks,
 * idle and send timestamps, a dedicated QueuedExecutor with its queue, the client ID, session
 * validity, the ConfigInfo object, and an optional password-based cipher. The masks feed event
 * filtering: requestAgentStateEvent tests one agent state against a mask, and
 * populateMsgToMaskTable turns the call message mask into a table from event code to service mode.
 * The watchdog thread reads the timestamps, idle timeout and executor queue size to decide when to
 * close the socket. Password decryption needs initEncryptionDecryptionSessionKey to be called
 * first; until then getDecryptedPassword returns null.
 */
package com.cisco.wf.subsystems.ctiserver;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.ctiserver.autoConfig.ConfigInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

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

public class SocketInfo
{
  /**
   * Keys are Integer event codes produced by requestCallEvents and values are Integer 16 or 1,
   * written by populateMsgToMaskTable; entries stay until clearMsgTomaskTable is called.
   */
  private Hashtable msgToMask;

  private int servicesGranted;
  private int callMsgMask;
  private int agentStateMask;
  private int configMsgMask;      // Config Msg Mask

  /**
   * The constructor always replaces this default with the server heartbeat interval; the watchdog
   * treats a value of -1 as no idle check.
   */
  private long idleTimeout = 360000L;
  /**
   * Stays 0 until setTimeLastMsgRcvd is called, and the watchdog subtracts it from the current
   * time to measure idle time.
   */
  private long timeLastMsgRcvd;

  // Timestamps taken around the last message send; the watchdog uses them to detect stuck clients.
  private long timeBeforeLastMsgSent = 0;
  private long timeAfterLastMsgSent = 0;

  private CRACTIOutputStream out = null;
  private QueuedExecutor executor = null;
  private LinkedQueue1 execQueue = null;
  private String clientID = null;
  private boolean sessionValid = true;
  /**
   * Volatile so that a replacement made by recreateConfig is seen by other threads that call
   * getConfigInfo.
   */
  private volatile ConfigInfo configInfo = null;
  protected Socket socket = null;
  protected Log trace = null;
  private boolean logOffToBeProcessed = false;

  /**
   * Stays -1 until setACMIVersion is called; the getter and setter are synchronized.
   */
  private int acmiVersion = -1;
  /**
   * If true then console is passing encrypted passwords over CTI.
   */
  private boolean usingEncryptedPasswords = false;
  private String encryptionAlgorithm = null;
  private String encryptionSalt = null;

   /**
    * These cipher fields stay null or -1 until initEncryptionDecryptionSessionKey fills them in.
    */
   private String keyPhrase = null;
   private int iterationCount = -1;
   private Cipher pbeCipher = null;
   private SecretKey pbeKey = null;
   private PBEParameterSpec pbeParamSpec = null;

    public SocketInfo()
    {
      idleTimeout = CRACTIServer.instance().getHeartbeatInterval();
      servicesGranted = 0;
      callMsgMask = 0;
      agentStateMask = 0;
      configMsgMask = 0;
      
      // The trace field is set inside the argument list, so it is non-null before the executor is
      // built. The same LinkedQueue1 is handed to the executor, so getExecQueue exposes that
      // executor's backlog, whose size the watchdog checks.
      executor = new QueuedExecutor("SOCKET",trace=CRACTIServer.instance().getTraceObject(),execQueue=new LinkedQueue1());

      timeLastMsgRcvd = 0;
      out = null;
      sessionValid = true;
      msgToMask = new Hashtable();
    }

    public SocketInfo(Socket s)
    {
      // Must run first because ConfigInfo below is given the trace field that the no-argument
      // constructor sets.
      this();

      socket = s;
      configInfo = new ConfigInfo(s,trace);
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
      configMsgMask = configMask;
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
      // A change is ignored while the client ID is null or empty, so the session stays valid until
      // a client has identified itself.
      if((clientID!=null)&&(!clientID.equals("")))
      {
	sessionValid = state;
      }
    }

	
	public boolean checkServices(int servecemask)
	{
		// Returns false only when both bit 0x10 and bit 0x1 are set, and true otherwise. For
		// example, 17 gives false, while 16, 1 or 0 give true.
		int x=servecemask & 16;
		int y=servecemask & 1;
		
		if((x==0)||(y==0))
			return true;

		return false;		
	}
    /**
     * @return Returns the sessionValid.
     */
    public boolean getSessionValid()
    {
      return sessionValid;
    }
    
    /**
     * @return Returns the clientId.
     */
    public String getClientID()
    {
      return clientID;
    }
    
    /**
     * @param id The clientId to set.
     */
    public synchronized void setClientID(String id)
    {
      this.clientID = id;
    }
    
    /**
     * @return Returns the ACMI version.
     */
    public synchronized int getACMIVersion()
    {
      return acmiVersion;
    }
    
    /**
     * @param acmiVersion The ACMI version to set.
     */
    public synchronized void setACMIVersion(int acmiVersion)
    {
      this.acmiVersion = acmiVersion;
    }
    
  /**
   * Replaces the config info with a reset copy and invalidates the old one.
   */
  public ConfigInfo recreateConfig()
  {
    // The clone is made before the old object is marked invalid, then reset and swapped in. Any
    // holder of the old reference sees it as invalid, and later getConfigInfo calls return the new
    // one.
    ConfigInfo ci = (ConfigInfo) configInfo.clone();
    configInfo.setInvalid();
    ci.reset();
    configInfo = ci;
    return ci;
  }

    public String toString()
    {
      // When no message has been received, timeLastMsgRcvd is 0 and prints as the epoch date.
      String ret =
        "ServicesGranted:" + servicesGranted + " idleTimeout:"
        + idleTimeout + " timeLastMsgRcvd:"+ new Date(timeLastMsgRcvd).toString()
        + " executor:" + executor + " outputstream:" + out
        + " sessionValid:" + sessionValid + " Client ID:" + clientID;
      return ret;
    }

    /**
     * @param agentStateMask
     * @param asEvent
     * @return whether the agent state of the event is enabled in the mask
     */
    public boolean requestAgentStateEvent(int agentStateMask, CRACTIAgentStateEvent asEvent)  throws CRACTIInvalidMessageException
    {
        // The mask that is tested is the parameter, not the field of the same name. States 0 to 8
        // test bits 0x1 to 0x100 in order, and state 10 tests 0x200. State 9 and any other value
        // throw. For example, state 3 with mask 0x8 returns true, and with mask 0x4 it returns
        // false.
        int agtState = asEvent.agentState;
        switch (agtState)
        {
            case 0 :
                return (((agentStateMask & 0x1) != 0) ? true : false);
            case 1 :
                return (((agentStateMask & 0x2) != 0) ? true : false);
            case 2 :
                return (((agentStateMask & 0x4) != 0) ? true : false);
            case 3 :
                return (((agentStateMask & 0x8) != 0) ? true : false);
            case 4 :
                return (((agentStateMask & 0x10) != 0) ? true : false);
            case 5 :
                return (((agentStateMask & 0x20) != 0) ? true : false);
            case 6 :
                return (((agentStateMask & 0x40) != 0) ? true : false);
            case 7 :
                return (((agentStateMask & 0x80) != 0) ? true : false);
            case 8 :
                return (((agentStateMask & 0x100) != 0) ? true : false);
            case 10 :
                return (((agentStateMask & 0x200) != 0) ? true : false);
            default :
                throw new CRACTIInvalidMessageException(
                    "Invalid Agent State Specified in Agent_State_Event");
        }
    }
    /**
     * This method checks the Call Message Mask and determines which events to register for 
     */
    private HashSet requestCallEvents(int callMsgMask)
    {
        // Each set bit adds one fixed event code, and bit 0x2000000 adds five codes. Bit 0x1000
        // and bits above 0x2000000 add nothing. Because the result is a set, the order of the
        // checks does not matter. For example, mask 0x5 yields {9, 10}.
        HashSet allCallEvents = new HashSet();
        
        if ((callMsgMask & 0x400)  != 0)
        {
            allCallEvents.add(new Integer(19));                
        }
        if ((callMsgMask & 0x1)               != 0)
        {
            allCallEvents.add(new Integer(9));                
        }
        if ((callMsgMask & 0x2)           != 0)
        {
            allCallEvents.add(new Integer(21));                
        }
        if ((callMsgMask & 0x4)   != 0)
        {
            allCallEvents.add(new Integer(10));                
        }
        if ((callMsgMask & 0x8)               != 0)
        {
            allCallEvents.add(new Integer(11));                
        }
      if  ((callMsgMask & 0x10)           != 0)
      {
          allCallEvents.add(new Integer(12));                
      }
      if ((callMsgMask & 0x20)      != 0)
      {
          allCallEvents.add(new Integer(13));                
      }
      if ((callMsgMask & 0x40)             != 0)
      {
          allCallEvents.add(new Integer(14));                
      }
      if  ((callMsgMask & 0x80)          != 0)
      {
          allCallEvents.add(new Integer(15));                
      }
      if ((callMsgMask & 0x100)    != 0)
      {
          allCallEvents.add(new Integer(17));                
      }
      if ((callMsgMask & 0x200)     != 0)
      {
          allCallEvents.add(new Integer(18));                
      }
      if ((callMsgMask & 0x800)       != 0)
      {
          allCallEvents.add(new Integer(20));                
      }
      if ((callMsgMask & 0x2000)         != 0)
      {
          allCallEvents.add(new Integer(23));                
      }
      if ((callMsgMask & 0x4000) != 0)
      {
        allCallEvents.add(new Integer(24));
      }
      if ((callMsgMask & 0x8000) != 0)
      {
        allCallEvents.add(new Integer(25));
      }
      if ((callMsgMask & 0x10000) != 0)
      {
        allCallEvents.add(new Integer(16));
      }
      if ((callMsgMask & 0x20000) != 0)
      {
        allCallEvents.add(new Integer(34));
      }
      if ((callMsgMask & 0x40000) != 0)
      {
        allCallEvents.add(new Integer(86));
      }
      if ((callMsgMask & 0x80000) != 0)
      {
        allCallEvents.add(new Integer(105));
      }
      if ((callMsgMask & 0x100000) != 0)
      {
        allCallEvents.add(new Integer(106));
      }
      if ((callMsgMask & 0x200000) != 0)
      {
        allCallEvents.add(new Integer(116));
      }
      if ((callMsgMask & 0x400000) != 0)
      {
        allCallEvents.add(new Integer(117));
      }
        
      if ((callMsgMask & 0x800000) != 0)
      {
        allCallEvents.add(new Integer(128));
      }
      if ((callMsgMask & 0x1000000) != 0)
        {
          allCallEvents.add(new Integer(99116));
        }
        
      if ((callMsgMask & 0x2000000) != 0)
      {
          
          allCallEvents.add(new Integer(211));
          allCallEvents.add(new Integer(212));
          allCallEvents.add(new Integer(213));
          allCallEvents.add(new Integer(214));
          allCallEvents.add(new Integer(215));
      }
        return allCallEvents;
    }
    public void populateMsgToMaskTable(int service, int callMsgMask)
    {
        HashSet eventsSet = null;

        // Bit 0x10 maps each requested event to 16 and bit 0x1 maps it to 1. When both bits are
        // set, the second pass runs last and overwrites, so every event ends up mapped to 1.
        // Entries already in the table for events not in the new set are kept.
        int bridgeMode  = (service & 0x10);
        int clientMode  = (service & 0x1);
        if (bridgeMode  != 0)
        {
            eventsSet = requestCallEvents(callMsgMask);
            // iterate through events set and populate masks with bridge mode
            Iterator i = eventsSet.iterator();
            while (i.hasNext()) 
            {
                Integer event = (Integer)i.next();
                msgToMask.put(event, new Integer(16));
            }
        }
        if (clientMode  != 0)
        {
            eventsSet = requestCallEvents(callMsgMask);
            // iterate through events set and populate masks with client mode
            Iterator i = eventsSet.iterator();
            while (i.hasNext()) 
            {
                Integer event = (Integer)i.next();
                msgToMask.put(event, new Integer(1));
            }
        }
 
    }
/**
 * @return Returns the msgToMask.
 */
  
    public Hashtable getMsgToMask()
    {
        return msgToMask;
    }

    public void clearMsgTomaskTable()
    {
      // Must be called before repopulating with a narrower mask, because populateMsgToMaskTable
      // only adds or overwrites entries.
      msgToMask.clear();
    }

    public boolean getLogOffToBeProcessed()
    {
      return logOffToBeProcessed;
    }

    public void setLogOffToBeProcessed(boolean b)
    {
      logOffToBeProcessed = b;
    }

   /**
    * Sets up the password-based cipher with a freshly generated session key phrase.
    */
   public void initEncryptionDecryptionSessionKey()
      throws NoSuchAlgorithmException,InvalidKeySpecException, 
             NoSuchPaddingException
   {

      // The algorithm, salt and iteration count are fixed; only the key phrase changes between
      // calls.
      encryptionAlgorithm = "PBEWithMD5AndDES";
            
      // the salt must be 8 bytes
      encryptionSalt = "WsIqRElL";
      iterationCount = 2000;
      // Each call makes a new phrase and replaces the key, so the client must be given the new
      // value from getSessionKeyPhrase to keep decryption working.
      keyPhrase = generateSessionKeyPhrase();
      
      /* standard encryption stuff */
      PBEKeySpec pbeKeySpec = new PBEKeySpec(keyPhrase.toCharArray());
      SecretKeyFactory keyFac = SecretKeyFactory.getInstance(encryptionAlgorithm);
      pbeKey = keyFac.generateSecret(pbeKeySpec);

      // The salt bytes come from the platform default charset.
      pbeParamSpec = new PBEParameterSpec(encryptionSalt.getBytes(),iterationCount);

	  pbeCipher = Cipher.getInstance(encryptionAlgorithm);

      // The flag is set only after every step above has succeeded; if any step throws, it keeps
      // its previous value.
      usingEncryptedPasswords = true;
   }

   /**
    * Generates an 8 character random session key phrase to be 
    * passed to the client for password encryption/decryption purposes.
    * 
    * @return String  the random 8 character string
    */
   private String generateSessionKeyPhrase()
   {
      String characters="QAa0bcLdUK2eHfJgTP8XhiFj61DOklNm9nBoI5pGqYVrs3CtSuMZvwWx4yE7zR";
      StringBuffer sb = new StringBuffer(8);
      // Each of the 8 positions is drawn independently and uniformly from the 62-character set by
      // SecureRandom.nextInt, so characters may repeat.
      SecureRandom r = new SecureRandom();
      int randomStringLen = characters.length();
      
      for (int i = 1; i <= 8; i++)
      {
         int randomIndex = r.nextInt(randomStringLen); 
         sb.append(characters.charAt(randomIndex)); 
      }
      
      return sb.toString();
         
   } //end of generateSessionKeyPhrase
   
   public String getSessionKeyPhrase()
   {
      return keyPhrase;
   }

   public boolean isUsingEncryptedPasswords()
   {
      return usingEncryptedPasswords;
   }

		/**
		 * Method getDecryptedPassword.
		 * @param encryptedPassword
		 * @return String
		 */
	public String getDecryptedPassword(String encryptedPassword)
	   throws InvalidKeyException, InvalidAlgorithmParameterException,
              IllegalBlockSizeException, BadPaddingException,IOException,
              MessagingException
	{

      String ciphertext = null;

		// Returns null when initEncryptionDecryptionSessionKey has not run, because pbeCipher is
		// still null.
		if(pbeCipher != null)
		{
			// The shared cipher is reinitialized on every call, so each decryption starts from the
			// stored key and parameter spec.
			pbeCipher.init(Cipher.DECRYPT_MODE, pbeKey,pbeParamSpec);
         byte[] dec = decodeBase64(encryptedPassword);

         // The decrypted bytes are turned into a String with the platform default charset.
         ciphertext = new String(pbeCipher.doFinal(dec));

		}//not null
		
      return ciphertext;
   }
   
   private byte[] decodeBase64(String encryptedString)
      throws MessagingException, IOException
   {
      // Base64 text is ASCII, so the default encoding gives one byte per character here.
      byte[] byteArrayEncryptedString = encryptedString.getBytes(); //default system's encoding
      ByteArrayInputStream bais = new ByteArrayInputStream(byteArrayEncryptedString);
      InputStream b64InputStream = MimeUtility.decode(bais, "base64");
      // Base64 output is always shorter than its input, so the input length is an upper bound; for
      // example, 8 input characters decode to at most 6 bytes.
      byte[] tmpArray = new byte[byteArrayEncryptedString.length];
      int size = 0;
      int n;
      // Reads until the buffer is full or the stream returns 0 or -1, which handles short reads
      // from the decoding stream.
      while (size < tmpArray.length
             && (n = b64InputStream.read(tmpArray, size, tmpArray.length - size)) > 0)
      {
         size += n;
      }
      // Trims the buffer to the bytes actually decoded.
      byte[] result = new byte[size];
      System.arraycopy(tmpArray, 0, result, 0, size);
      return result;
   }

  /**
      * A utility to convert a byte array to a HexString
      * 
      * @param buf
      * @return String
      */
     public String asHex (byte buf[])
     {
       // A null array gives the text "null" and an empty array gives an empty string.
       if (buf == null)return "null";

       StringBuffer strbuf = new StringBuffer(buf.length * 2);
       for (int i = 0; i < buf.length; i++) {
         // Bytes below 0x10 would give a single hex digit, so a leading zero keeps two digits per
         // byte. For example, {0x0A, 0xFF} gives "0AFF".
         if (((int) buf[i] & 0xff) < 0x10)
         strbuf.append('0');
       strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
       }
       return strbuf.toString().toUpperCase();
     }

}
