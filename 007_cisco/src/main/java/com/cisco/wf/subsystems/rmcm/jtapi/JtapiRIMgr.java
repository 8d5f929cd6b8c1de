/*
 * Connects the resource manager to a JTAPI provider and keeps call observers on the phone
 * addresses of logged-in agents. init reads the provider config and builds the login string, then
 * hands provider acquisition to a background executor task that retries until the provider reports
 * in service. The static volatile jtapiProvider is shared by that task and by every caller; it
 * stays null until then and again while reinitialize fetches a replacement. initAddr validates an
 * agent's primary extension and its terminal, picks up to four addresses by button position,
 * attaches the shared observer and records extension mappings in the base class; shutdownAddr
 * undoes this. ProviderObserver wakes the waiting task on the in-service event, restarts
 * acquisition on provider shutdown and reacts to address events, while the getLCS methods turn a
 * call's connection state into a local number.
 */
package com.cisco.wf.subsystems.rmcm.jtapi;

import com.cisco.cluster.Cluster;
import com.cisco.config.ConfigException;
import com.cisco.crs.rmcm.IAQJtapiProviderConfig;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoAddrCreatedEv;
import com.cisco.jtapi.extensions.CiscoAddrRestrictedEv;
import com.cisco.jtapi.extensions.CiscoAddress;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.jtapi.extensions.CiscoTerminal;
import com.cisco.log.LogLevels;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmCallControlObserver;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.JtapiPeer;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.JtapiPeerUnavailableException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.events.ProvEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvObservationEndedEv;
import javax.telephony.events.ProvOutOfServiceEv;
import javax.telephony.events.ProvShutdownEv;

/**
 * This is the interface from RMCM to the JTAPI stack.
 *
 */

public class JtapiRIMgr extends RIMgr
{

	/**
	 * In getJTAPIProvider, timeElapsed grows by 5000 per failed attempt and is checked before
	 * adding, so the progress message first appears on the 25th consecutive failure and then on
	 * every 24th one after that. Only sleep time is counted, not time spent inside getProvider.
	 */
	private static final int JTAPI_PROVIDER_LOG_TIMEOUT = 120000;
	/**
	 * Pause between provider attempts, in milliseconds; also the step added to timeElapsed.
	 */
	private static final int GET_JTAPI_PROVIDER_TIMEOUT = 5000;
	/**
	 * Longest wait, in milliseconds, for the in-service event on each new provider before that
	 * attempt is abandoned.
	 */
	private static final int PROVIDER_IN_SERVICE_TIMEOUT = 10000;
	/**
	 * Both the highest button position accepted for the primary extension and the cap on how many
	 * terminal addresses get observers.
	 */
	private static final int MAX_EXT_ALLOWED = 4;
	private static final String APPINFO = "Cisco IP ICD";

	/**
	 * Written by the executor task and by reinitialize, read by request threads, hence volatile;
	 * null means no usable provider and makes initAddr and shutdownAddr fail fast.
	 */
	private static volatile Provider jtapiProvider = null;

	/**
	 * Created once in the static initializer and shared by the INIT and REINIT tasks.
	 */
	private static Executor executor = null;

	/**
	 * Full login string, including the password, passed to peer.getProvider on every attempt; init
	 * must set it before the provider task starts.
	 */
	private static String jtapiLoginStr;
	/**
	 * Same as jtapiLoginStr but with the password masked, used only for debug tracing.
	 */
	private static String jtapiLoginTraceStr;
	private static String ctiMgrStr;
	private static String userID;
	private static String passwd;

	static
	{
		QueuedExecutor exe = new QueuedExecutor("INITJTAPI", "SS_RMCM");
		executor = exe;
	}

	public JtapiRIMgr()
	{
		super();
	}

	/**  Load the JTAPI config and start getting the JTAPI Provider object in the background.
	*/
	public void init(MsgQ msgQ) throws WFSubsystemException
	{
        super.init(msgQ);

		// get jtapi config
        IAQJtapiProviderConfig jtapiCfg =  null;
        try
        {
            jtapiCfg =  IAQJtapiProviderConfig.getIAQJtapiProviderConfig();
        }
        catch (ConfigException e)
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Unable to get RmCm Jtapi Provider, ConfigException: " + e);

			rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[]{RsrcMgr.getModuleInfo() });

			// Could not get the JTAPI provider.  Unrecoverable error.
			throw new WFSubsystemException("Unable to load JTAPI config info");
        }
        catch (ClassNotFoundException e)
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Unable to get RmCm Jtapi Provider, ClassNotFoundException: " + e);

			rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[]{RsrcMgr.getModuleInfo() });

			// Could not get the JTAPI provider.  Unrecoverable error.
			throw new WFSubsystemException("Unable to load JTAPI config info");

        }
        catch (IOException e)
        {
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Unable to get RmCm Jtapi Provider, IOException: " + e);

			rmLog.log("UNABLE_LOAD_JTAPI_CONFIG", new Object[]{RsrcMgr.getModuleInfo() });

			// Could not get the JTAPI provider.  Unrecoverable error.
			throw new WFSubsystemException("Unable to load JTAPI config info");

        }


		// get the CTI manager configured for the local node
		int localNodeId = Cluster.getCluster().
				getLocalNode().getId();
		// The CTI manager string is chosen per cluster node, so each node logs in to the manager
		// configured for it.
		ctiMgrStr  = jtapiCfg.getCallManager(localNodeId);
		userID  = jtapiCfg.getUserID();
		passwd = jtapiCfg.getPassword();
		// Example: with ctiMgrStr "cm1", userID "u" and passwd "p" this gives
		// "cm1;login=u;passwd=p;appinfo=" followed by APPINFO.
		jtapiLoginStr = ctiMgrStr + ";login=" + userID + ";passwd=" + passwd + ";appinfo=" + APPINFO ;
		jtapiLoginTraceStr = ctiMgrStr + ";login=" + userID + ";passwd=****" ;

		// An empty CTI manager or user id marks the subsystem failed and aborts init before any
		// provider attempt; an empty password is not checked.
		if (ctiMgrStr.length()==0 || userID.length()==0)
		{
			SubsystemRmCm.instance().setState(3);
			rmcmLog.log("ModuleRunTimeFailure", new Object[]{SubsystemRmCm.instance().getInfo(), new WFSubsystemException("RIMgr initialization failed because JTAPI login string is invalid"), "RIMgr initialization failed because JTAPI login string is invalid" });
			throw  new WFSubsystemException("RIMgr initialization failed because JTAPI login string is invalid");
		}

		// Create the listener for the set of addresses & 'terminal' object we care about
		callObs = (RIMgrAddressCallObserver)new RIMgrAddressCallObserver(this, RsrcMgr.instance(), rmMsgQ);

		if (rmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("RM Jtapi Login Str: ");
			traceStr.append(jtapiLoginTraceStr);
			rmLog.debug(traceStr.toString());
		}

		try
		{
			// The provider task runs off the caller's thread. getJTAPIProvider retries provider
			// errors until interrupted, so this catch is reached only when no JTAPI peer can be
			// obtained or the task is interrupted.
			executor.execute("INIT", new Runnable()
				{
					public void run()
					{
						try
						{
							// Assigned only after getJTAPIProvider returns, which happens only
							// once the provider has reported in service.
							jtapiProvider = getJTAPIProvider(true);
						}
						catch(WFSubsystemException e)
						{
							rmcmLog.log("ModuleRunTimeFailure", new Object[]{SubsystemRmCm.instance().getInfo(), e, "Could not initialize RmCm subsystem" });
							// Reached when no peer exists or the retry loop was interrupted; the
							// subsystem is told the provider is down.
							SubsystemRmCm.instance().providerStateChanged(false);
						}
					}
				});
		}
		catch(InterruptedException e)
		{
			// The exception has the details and the information logged.
			rmcmLog.log("ModuleRunTimeFailure", new Object[]{SubsystemRmCm.instance().getInfo(), e, "Could not initialize RmCm subsystem, interrupted exception" });
			throw  new WFSubsystemException("Could not initialize RMCM subsystem, interrupted", e);
		}

	}


	/**
	 * Initialize these extension if not initialized earlier
	 *
	 *  @param  extn  the extension that was logged in
	 *  @param  resID the id visible outside the Rep Mgr
	 */
	public int initAddr(String extn, String resID)
	{
		// The base class check runs first and any nonzero code from it is returned unchanged.
		int ret = super.initAddr(extn, resID);
		if (ret != 0)
		{
			return ret;
		}

		if (jtapiProvider == null)
		{
			// No provider yet (still starting or being replaced), so the address cannot be looked
			// up.
			return 88001;
		}
		CiscoProvider ciscoJtapiProvider = (CiscoProvider) jtapiProvider;

		Address primAddresses[] = null;
		Address addresses[] =  null;
		Address address = null;
		Terminal[] terminals = null ;
		Terminal terminal = null;
		// All addresses matching the extension are returned; zero matches or several matches both
		// end in 293 below.
		primAddresses = ciscoJtapiProvider.getAddresses(extn);
		if(primAddresses==null)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getAddresses", "returns null" });

			return 88001;
		}
		if(primAddresses.length!= 1)
		{
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("Primary extension ["+extn+"] is not unique and exist on " + primAddresses.length + " different partition.");
			}
			return 293;
		}


		address=primAddresses[0];
		if(address==null)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getAddress", "returns null" });
			return 88001;
		}
		terminals = address.getTerminals();
		if(terminals==null || terminals.length<1)
		{
			return 88001;
		}
		// Several terminals are allowed as long as at most one is registered. Example: three
		// terminals with one registered pass; two registered return 292 on the second one found.
		if(terminals.length > 1)
		{
			int numRegistered = 0;
			for(int i = 0; i < terminals.length; i++)
			{
				if(((CiscoTerminal)terminals[i]).isRegistered())
				{
					numRegistered++;
					if(numRegistered > 1)
					{
						if (rmLog.isEnabled(DEBUG))
						{
							rmLog.debug("There are " + terminals.length + " terminals configured for the primary extension. Indicates shared lines.");
						}
						return 292;
					}
				}
			}
		}

		// get first available terminal. For existing implementation this is the first terminal on which the extension is configured
		terminal=terminals[0];
		// terminals[0] is used even when another terminal in the array is the registered one.
		if(terminal==null)
		{
			return 88001;
		}
		// IP checks run only for a registered terminal. Any exception here is logged and ignored,
		// so the method goes on to the button checks.
		try
		{
			if (((CiscoTerminal)terminal).isRegistered())
			{
				// only the IPv4 addressing mode is supported
				int ipAddrMode = ((CiscoTerminal)terminal).getIPAddressingMode();
				// Modes 1 and 2 are rejected with 88041; any other mode goes on to the address
				// lookup.
				if (ipAddrMode == 1 || ipAddrMode == 2)
				{
					if (rmLog.isEnabled(DEBUG))
					{
						rmLog.debug("Terminal " + terminal.getName() + " Unsupported IP Addressing Mode:" + ipAddrMode);
					}
					return 88041;
				}


				// check whether IPV4 address can be obtained
				InetAddress ipv4Addr = ((CiscoTerminal)terminal).getIPV4Address();
				// A registered terminal with no IPv4 address is refused with 88001.
				if (ipv4Addr == null)
				{
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug("Terminal " + terminal.getName() + " IPv4 Address is Null");
					}

					return 88001;
				}

				//otherwise, we have successfully obtained the IPV4 Address.

				if (rmLog.isEnabled(XDEBUG))
				{
					rmLog.debug(XDEBUG, "Terminal " + terminal.getName() + " IPv4 Address " + ipv4Addr + ". IP Addressing Mode: " + ipAddrMode);
				}
			}
			else
			{
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("Terminal " + terminal.getName() + ". Will not check IPv4 properties as terminal is unregistered.");
				}
			}
		}
		catch(InvalidStateException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getIPV4Address", "throws InvalidStateException. Ignoring" });
		}
		catch(Exception e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getIPV4Address", "throws Exception. Ignoring" });
		}
		try
		{
			// Getting button position of extension
			int buttonPosition = ((CiscoAddress) address).getButtonPosition(terminal);
			// check if button position > 4 or < 1 or IPCC extn is not at in first 4 button position then remove extension from list
			if (buttonPosition < 1 || buttonPosition > MAX_EXT_ALLOWED)
			{
				// Example: a primary extension on button 5 of a phone is refused with 88001, as is
				// a position below 1.
				if(rmLog.isEnabled(DEBUG))
				{
					rmLog.debug(
						new StringBuilder()
							.append("IPCC Extension [")
							.append(address.getName())
							.append("] is not at first ")
							.append(MAX_EXT_ALLOWED)
							.append(" button positions on terminal [")
							.append(terminal.getName())
							.append("]. Button Position of IPCC extension is [")
							.append(buttonPosition)
							.append(']')
							.toString());
				}
				return 88001;
			}
			// Every address on the terminal is a candidate; the primary is among them and is told
			// apart later by equals.
			Address[] tempAddressArray = terminal.getAddresses();
			if (tempAddressArray == null)
			{
				rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" , "terminal.getAddresses()", "returns NULL." });

				return 88001;
			}
			// check if there are more than MAX_EXT_ALLOWED then select max extension in first MAX_EXT_ALLOWED button positions(FIFO)
			// else all extensions on terminal can be selected
			if (tempAddressArray.length > MAX_EXT_ALLOWED)
			{
				// Keys are button positions kept in ascending order, so iteration yields the
				// lowest positions first. Two addresses on the same position collapse to the later
				// one.
				ConcurrentSkipListMap<Integer,Address> sortedAddressMap = new ConcurrentSkipListMap<Integer,Address>();
				//Putting Address of terminal into map by their button position
				for (Address add : tempAddressArray)
				{
					CiscoAddress ciscoAddress = (CiscoAddress) add;
					if (rmLog.isEnabled(XDEBUG))
					{
						rmLog.debug(
							XDEBUG,
							"Button position for Address ["
								+ add.getName()
								+ "] is [" + ciscoAddress.getButtonPosition(terminal)
								+ ']');
					}
					sortedAddressMap.put(ciscoAddress.getButtonPosition(terminal), add);
				}
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("Selecting first " + MAX_EXT_ALLOWED	+ "  Button positions");
				}
				int counter = 0;
				// Fixed size four; if fewer than four distinct positions exist, the unused slots
				// stay null and the registration loop skips them.
				addresses = new Address[MAX_EXT_ALLOWED];
				//Iterating button position of terminals one by one
				for (Iterator sortedIter = sortedAddressMap.keySet().iterator(); sortedIter.hasNext(); )
				{
					Integer button = (Integer) sortedIter.next();
					Address add = sortedAddressMap.get(button);
					if (rmLog.isEnabled(DEBUG))
					{
						rmLog.debug(
							"Putting Address [" + add.getName()
								+ "] at  Button position[" + button
								+ "]  of terminal [" + terminal.getName()
								+ "] in selected list of address");
					}
					// Example: six addresses on buttons 1 to 6 leave the addresses on buttons 1 to
					// 4 selected.
					addresses[counter++] = add;
					if (counter == MAX_EXT_ALLOWED)
					{
						// we have to process MAX_EXT_ALLOWED extensions at most so breaking loop.
						break;
					}
				}
			}
			else //less than or equal to MAX. Accept them
			{
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("Putting all Addresses on terminal [" + terminal.getName() + "] in selected list of addresses");
				}
				// Four or fewer addresses are used as returned, in the terminal's own order.
				addresses = tempAddressArray;
			}
		}
		catch (InvalidStateException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getButtonPosition", "throws InvalidStateException." });
			return 88001;
		}
		catch (MethodNotSupportedException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getButtonPosition", "throws MethodNotSupportedException"});
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("getButtonPosition is not supported. Checking for number of extensions");
			}
			// Without button positions no ordering is possible, so the terminal is accepted only
			// when it has at most four addresses; more return 291.
			addresses = terminal.getAddresses();
			if (addresses.length > MAX_EXT_ALLOWED)
			{
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug(
						new StringBuilder()
							.append("There are ")
							.append(addresses.length)
							.append(" addresses configured for device ")
      						.append(terminal.getName())
      						.append(" which exceeds the maximum of ")
      						.append(MAX_EXT_ALLOWED)
      						.toString());
      			}
				return 291;
			}
		}
		catch (InvalidArgumentException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"getButtonPosition", "throws InvalidArgumentException for terminal [" + terminal.getName() + ']'});
			return 88001;
		}
		try
		{
			// With a null resID nothing is registered and the method still returns 0.
			if (resID != null)
			{
				// Earlier secondary mappings for this resource are dropped before the current set
				// is recorded.
				removeAllSecExtnsForResID(resID);
				// just add the observer on the correct terminal
				terminal.addObserver((RIMgrAddressCallObserver)callObs);
				for (Address add : addresses)
				{
					if (add != null)
					{
						String addExt = null;
						// Only add observer to the primary and unique extension on the terminal instead of all available extensions
						if (!add.equals(address) )
						{
							// This block runs only for secondary addresses; the primary was
							// already validated above.
							addExt = add.getName();
							Terminal[] secTerminals = add.getTerminals();
							// A secondary address without a terminal aborts the whole call with
							// 88001, even after observers were added to earlier addresses in the
							// loop.
							if (secTerminals==null || secTerminals.length < 1)
							{
								if (rmLog.isEnabled(DEBUG))
								{
									rmLog.debug("Cannot get terminals for Secondary extension [" + addExt + "]. Either address.getTerminals() is null or <1.");
								}
								return 88001;
							}
							// A secondary line shared with other devices is skipped rather than
							// treated as an error.
							if (secTerminals.length > 1)
							{
								if (rmLog.isEnabled(DEBUG))
								{
									rmLog.debug("Secondary extension [" + addExt + "] is shared with " + secTerminals.length + " other devices. So ignoring putting observer on this extension.");
								}
								continue;
							}
							if (addExt == null)
							{
								if (rmLog.isEnabled(DEBUG))
								{
									rmLog.debug("Cannot get the extension from add.getName(). add.getName is null");
								}
								return 88001;
							}
							Address secAddresses[] = ciscoJtapiProvider.getAddresses(addExt);
							if (secAddresses == null)
							{
								if (rmLog.isEnabled(DEBUG))
								{
									rmLog.debug("Cannot get addresses for Secondary extension [" + addExt + "] from JTAPI provider. ciscoJtapiProvider.getAddresses(addExt) is null.");
								}
								return 88001;
							}
							// A secondary extension found on several partitions is skipped; an
							// empty result is not skipped and goes on to be registered.
							if(secAddresses.length>1)
							{
								if (rmLog.isEnabled(DEBUG))
								{
									rmLog.debug("Secondary extension ["+addExt+"] is not unique and exist on " + secAddresses.length + " different partitions."+ "So ignoring putting observer on this extension.");
								}
								continue;
							}
						}

						// Every accepted address, primary included, maps to the resource; only
						// non-primary names are also recorded as secondary extensions of it, and
						// all are mapped back to the primary extension.
						putExtnToResIDMapping(add.getName(), resID);
						if (!extn.equals(add.getName()))
						{
							putResIDToSecExtnMapping(resID, add.getName());
						}

						putSecondaryExtnToPrimaryExtn(add.getName(), extn); // store secondary to primary extn mapping
						// The same shared observer receives both address events and call events.
						add.addObserver((RIMgrAddressCallObserver)callObs);
						add.addCallObserver((RIMgrAddressCallObserver)callObs);
						if (rmLog.isEnabled(DEBUG))
						{
							rmLog.debug("LOGIN_OBSERVE [" + extn + "]: Added Address observer and Call observer for extn [" + add.getName() + "] ");
						}
						// Tracks which extensions currently have observers, for removeObserver and
						// shutdownAddr to clear.
						openedAddresses.add(add.getName());
					}
				}
			}

			return 0;
		}
		catch (ResourceUnavailableException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"add(Call)Observer", "throws exception " + e});
			return 88001;
		}
		catch (MethodNotSupportedException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"add(Call)Observer", "throws exception " + e});
			return 88001;
		}
		catch (PlatformException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"add(Call)Observer", "throws exception " + e});
			// Only this error code is split further: a restricted terminal returns 88030,
			// otherwise the extension itself is taken as restricted and 88031 is returned. Every
			// other platform error returns 88001.
			if (e instanceof CiscoJtapiException)
			{
				CiscoJtapiException cje = (CiscoJtapiException)e;
				int errorCode = cje.getErrorCode();
				// error code reported for a restricted device
				if (errorCode == -1932787501)
				{

					rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "initAddr" ,"add(Call)Observer", "throws ciscoJtapiException " + cje + " with error code:" + cje.getErrorCode() + " description:" + cje.getErrorDescription()});

					if (terminal instanceof CiscoTerminal)
					{
						if (((CiscoTerminal) terminal).isRestricted())
						{
							if (rmLog.isEnabled(DEBUG))
							{
								rmLog.debug("Terminal for extn:" + extn + " is restricted");
							}
							return 88030;
						}
						else
						{
							if (rmLog.isEnabled(DEBUG))
							{
								rmLog.debug("Extn:" + extn + " is restricted");
							}
							return 88031;
						}
					}
				}
			}
			return 88001;
		}


	}

	/**  Return a reference to the jtapi object used for notification of incoming
	 *   call details
	 */
	public  RmCmCallControlObserver getRmCmCallControlObserver()
	{
		// The shared observer built in init; null until init has run.
		return (RmCmCallControlObserver) callObs;
	}

	/**
	 * Re-adds address, terminal and call observers when an address reappears for a logged-in
	 * agent. Only the first terminal is used, and false is returned when no terminal exists or an
	 * add fails.
	 */
	private boolean reAssociateAddress(Address address)
	{
		Terminal[] terminals = address.getTerminals();
		if (terminals == null || terminals.length < 1)
		{
			return false;
		}
		Terminal terminal = terminals[0];
		if (terminal == null)
		{
			return false;
		}
		try
		{
			address.addObserver((RIMgrAddressCallObserver)callObs);
			terminal.addObserver((RIMgrAddressCallObserver)callObs);
			address.addCallObserver((RIMgrAddressCallObserver)callObs);
			return true;
		}
		catch (ResourceUnavailableException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "reAssociateAddress" ,"add(Call)Observer", "throws exception " + e});
			return false;
		}
		catch (MethodNotSupportedException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "reAssociateAddress" ,"add(Call)Observer", "throws exception " + e});
			return false;
		}
	}

	/**
	 * Removes both observers from one extension and clears its bookkeeping. isPrimary false also
	 * drops its secondary-to-primary mapping.
	 */
	private void removeObserver(String extn, boolean isPrimary)
	{
		Address add = null;
		try
		{
			// With a null provider the resulting exception falls to the generic catch below and is
			// only logged.
			add = jtapiProvider.getAddress(extn);
			add.removeCallObserver((RIMgrAddressCallObserver)callObs);
			add.removeObserver((RIMgrAddressCallObserver)callObs);
			if (rmLog.isEnabled(DEBUG))
			{
				rmLog.debug("LOGOUT_OBSERVE [" + extn + "]: Removed Address observer and Call observer for extn [" + add.getName() + ']');
			}
			openedAddresses.remove(add.getName() );
			if (!isPrimary)
			{
				// remove string / string mapping for secondary extension
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("Removed mapping for extension key [" + add.getName() + ']');
				}
				removeSecondaryExtnMappingToPrimaryExtn(extn);
			}
		}
		catch (InvalidArgumentException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "removeObserver" ,"getAddress", "throws exception " + e});
			// The address is unknown to the provider, but the local records are still cleared so
			// they do not keep a stale extension.
			openedAddresses.remove(extn);
			if (!isPrimary)
			{
				// remove string / string mapping for secondary extension
				if (rmLog.isEnabled(DEBUG))
				{
					rmLog.debug("Removed mapping for extension key [" + extn + ']');
				}
				removeSecondaryExtnMappingToPrimaryExtn(extn);
			}
			if (rmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer(0);
				traceStr.append("The extension ");
				traceStr.append(extn).append(" has been closed");
				rmLog.debug(traceStr.toString());
			}
		}
		catch (Exception e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "removeObserver" ,"unknown", "throws GENERIC exception " + e});
		}
	}

	/**
	 * Shuts down this extension at the JTAPI interface.
	 *
	 * @param extn    the extension reference for this call
	 * @return        <code>boolean</code> the result of the operation
	 *                for this extension.  If the shutdown succeeds,
	 *                the value is <code>true</code>.
	 */
	public  boolean shutdownAddr(String extn)
	{
		// A true result from the base class ends the call without touching JTAPI.
		if (super.shutdownAddr(extn) )
		{
			return true;
		}
		if (jtapiProvider == null)
		{
			return false;
		}
		Address address = null;
		try
		{
			address = jtapiProvider.getAddress(extn);
			if (address!=null)
			{

				Terminal terminals[] = address.getTerminals();
				// removeObserver(..., false) removes secondary mappings while the loop runs, so
				// the loop walks a copy rather than the returned list.
				LinkedList<String> SecondaryExtns = getSecondaryExtnFromPrimaryExtn(address.getName());
				LinkedList<String> SecondaryExtnsCopy = new LinkedList<String>();
				if (SecondaryExtns != null)
				{
					SecondaryExtnsCopy = new LinkedList<String>(SecondaryExtns);
				}
				Terminal terminal= null;
				if(terminals!=null)
				{
					terminal=terminals[0];
				}
				// Without a terminal no observers are removed, yet the method still reports
				// success below.
				if(terminal!=null )
				{
					terminal.removeObserver((RIMgrAddressCallObserver)callObs);
					removeObserver(extn,true);
					for (String secondaryExtn : SecondaryExtnsCopy)
					{
						if (rmLog.isEnabled(DEBUG))
						{
							rmLog.debug("calling removeObserver( " + secondaryExtn + " ) ");
						}
						removeObserver(secondaryExtn,false);
					}
					// Clears the primary's remaining secondary mappings after each one has been
					// released individually.
					removeAllSecondaryExtnMappingForPrimaryExtn(extn);
				}
				if (rmLog.isEnabled(DEBUG))
				{
					StringBuffer traceStr = new StringBuffer(0);
					traceStr.append("The extension ");
					traceStr.append(extn).append(" has been closed");
					rmLog.debug(traceStr.toString());
				}
				return true;
			}
			else
			{
				rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "shutdownAddr" ,"getAddress", "returns null" });
				return false;
			}
		}
		catch (InvalidArgumentException e)
		{
			rmLog.log("RIMGR_METHOD_INVOC_ERROR", new Object[]{RsrcMgr.getModuleInfo(), "shutdownAddr" ,"getAddress", "throws exception " + e});
			// Unknown extension: local records are cleared but false is returned.
			openedAddresses.remove(extn);
			extnToResID.remove(extn);

			if (rmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer(0);
				traceStr.append("The extension ");
				traceStr.append(extn).append(" has been closed");
				rmLog.debug(traceStr.toString());
			}
			return false;
		}
	}

	/**
	 *  Get the state of the agent's call leg in the call
	 *  with the given call ID
	 */
	public   int getLCS(Agent ag, int callID)
	{
		// Returned when the provider is missing, the call is not found, or anything throws, since
		// every exception is caught below.
		int lcs = 65535;
		CiscoCall agCall = null;
		try
		{
			// Linear scan over every call the provider currently holds; the first call whose id
			// matches is used.
			Call[] calls = getJTAPIProvider().getCalls();
			int noOfCalls = calls.length;
			for (int i = 0; i < calls.length; i++)
			{
				CiscoCall callObj = (CiscoCall) calls[i];
				// find the call with the given call ID
				if (callID == callObj.getCallID().intValue())
				{
					agCall = callObj;
					break;
				}
			} // end for
			if (agCall != null)
			{
				String agExtension = ag.getIaqExtension();
				// The agent's leg is located by its IAQ extension in the found call.
				lcs = getLCS(agCall, agExtension);
			}
			else
				if (rmLog.isEnabled(XDEBUG5))
					rmLog.debug(XDEBUG5, "RIMgr.getLCS() agCall = null");
		} // end try
		catch (Exception e)
		{
			if (rmLog.isEnabled(DEBUG))
				rmLog.debug(DEBUG, "RIMgr.getLCS caught exception=" + e);
		} // end catch
		return lcs;
	} // end getLCS (public)

	/**
	 *   Get the state of the connection of targetAddr in the call
	 */
	public int getLCS(CiscoCall call, String targetAddr)
	{
		// Same not-found value as the agent overload, so callers see one value for a missing call
		// or connection.
		int lcs = 65535;
		if (call == null)
		{
			return lcs;
		}

		Connection[] conns = call.getConnections();
		if (conns != null)
		{
			for (int i = 0; i < conns.length; i++)
			{
				{
					if (conns[i] != null)
					{
						// The name match ignores case, and the first matching connection wins.
						if (targetAddr.equalsIgnoreCase(conns[i].getAddress().getName()))
						{
							lcs = getLCS(conns[i]);
							break;
						}
					}
				}
			}
		}
		return lcs;
	}

	/**
	 *   Map the JTAPI connection state to the local call state
	 */
	private int getLCS(Connection conn)
	{
		// States not listed below keep 0. Example: state 49 yields 1, the same as 48, and 52
		// yields 65535, the value also used upstream when nothing is found.
		int lcs = 0;
		int state = conn.getState();
		switch (state)
		{
			case 48:
				lcs = 1;
				break;
			case 49:
				lcs = 1;
				break;
			case 50:
				lcs = 2;
				break;
			case 51:
				lcs = 3;
				break;
			case 52:
				lcs = 65535;
				break;
			case 53:
				lcs = 6;
				break;
			case 54:
				lcs = 0;
				break;
			default:
				break;
		}
		if (rmLog.isEnabled(XDEBUG5))
			rmLog.debug(XDEBUG5, "RIMgr.getLCS() lcs=" + lcs);

		return lcs;
	}

	/**
	 * Get the JTAPI provider, retrying until it comes in service, and bind the RMCM RIMgr to intercept events.
	 */
	private Provider getJTAPIProvider(boolean loop) throws WFSubsystemException
	{
		Provider provider = null;
		int timeElapsed = 0;
		JtapiPeer peer = null;
		try
		{
			// A null name asks the factory for its default peer; a missing peer is the only
			// failure that leaves this method without retrying, other than an interrupt.
			peer = JtapiPeerFactory.getJtapiPeer(null);
			if (peer == null)
			{
				rmLog.log("UNABLE_GET_JTAPI_PEER", new Object[]{RsrcMgr.getModuleInfo() });
				throw new WFSubsystemException("Unable to get a JTAPI Peer object");
			}
		}
		catch(JtapiPeerUnavailableException e)
		{
			rmLog.log("UNABLE_GET_JTAPI_PEER", new Object[]{RsrcMgr.getModuleInfo() });
			throw new WFSubsystemException("Unable to get a JTAPI Peer object");
		}

		// Seeds the duplicate-log check. Example: a first failure that is itself a
		// NullPointerException with an empty message matches the seed and is not logged.
		Throwable prevException = new NullPointerException("");
		while (true)
		{
			try
			{
				// Each attempt creates a new provider and a new observer; a provider that never
				// comes in service is shut down before the next try.
				provider = peer.getProvider(jtapiLoginStr);

				ProviderObserver obs = new ProviderObserver();
				provider.addObserver(obs);

				if (obs.waitForInService(PROVIDER_IN_SERVICE_TIMEOUT))
				{
					if (rmLog.isEnabled(DEBUG))
					{
						rmLog.debug("Got JTAPI provider.");
					}
					break;
				}
				else
				{
					provider.removeObserver(obs);
					provider.shutdown();
					// Thrown inside the try, so the Throwable catch below logs it and the loop
					// sleeps and retries.
					throw new WFSubsystemException("Did not get ProviderInServiceEv from JTAPI in time");
				}
			}
			catch (OutOfMemoryError e)
			{
				// These errors are passed on; every other Throwable is treated as a retryable
				// failure.
				throw e;
			}
			catch (StackOverflowError e)
			{
				throw e;
			}
			catch (ThreadDeath t)
			{
				throw t;
			}
			catch (Throwable e)
			{
				//Log the exception only if the exception is different than the previous occured.
				if (!e.getClass().equals(prevException.getClass())                                                            ||
				    ((e.getMessage()==null) && (prevException.getMessage() != null))                ||
				    ((e.getMessage()!=null) && (prevException.getMessage() == null))                ||
				    ((e.getMessage()!=null) && (prevException.getMessage()!= null) && (! e.getMessage().equalsIgnoreCase(prevException.getMessage())))
				    )
				{
					// Logged only when the class or the message, compared ignoring case, differs
					// from the last logged failure. Example: the same in-service timeout on every
					// round is logged once.
					rmcmLog.log("ModuleRunTimeFailure", WARNING, new Object[]{SubsystemRmCm.instance().getInfo(), e, "Could not initialize JTAPI provider" });
					prevException = e;
				}


				try
				{
					if (timeElapsed >= JTAPI_PROVIDER_LOG_TIMEOUT)
					{
						rmLog.log("TRYING_GET_JTAPI_PROVIDER", new Object[]{RsrcMgr.getModuleInfo() });
						timeElapsed = 0;
					}
					// Counts sleeps only; reset to 0 right after each progress message.
					timeElapsed += GET_JTAPI_PROVIDER_TIMEOUT;
					Thread.sleep(GET_JTAPI_PROVIDER_TIMEOUT);
				}
				catch (InterruptedException excp)
				{
					rmLog.log("METHOD_INTERRUPTED_BY_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), "getJTAPIProvider", excp});
					// Restores the interrupt flag and leaves the loop; the calling task then logs
					// the failure.
					Thread.currentThread().interrupt();
					throw new WFSubsystemException("Interrupted while getting JTAPI provider", excp);
				}
			}

		}
		return provider;
	}

	/**
	 * May return null before the first provider arrives or while reinitialize is fetching a new
	 * one.
	 */
	Provider getJTAPIProvider()
	{
		return jtapiProvider;
	}

	/**
	 * Called from the provider observer on shutdown. Setting the field to null first makes
	 * initAddr and shutdownAddr fail fast until a new provider arrives.
	 */
	private synchronized void reinitialize(final Provider provider)
	{
		rmLog.log("CLEANING_UP_PROVIDER", new Object[]{RsrcMgr.getModuleInfo(), provider.getName()});

		jtapiProvider = null;

		rmLog.log("TRYING_GET_JTAPI_PROVIDER", new Object[]{RsrcMgr.getModuleInfo() });
		try
		{
			executor.execute("REINIT", new Runnable()
				{
					public void run()
					{
						try
						{
							jtapiProvider = getJTAPIProvider(true);
							// Runs only after the new provider is in service, so agent devices get
							// their observers on the new provider.
							RsrcMgr.instance().addObserversToAgtDevices();
							rmLog.log("GOT_NEW_JTAPI_PROVIDER", new Object[]{RsrcMgr.getModuleInfo() });
						}
						catch(WFSubsystemException e)
						{
							// The exception has the details and the information logged.
							rmLog.log("UNABLE_GET_JTAPI_PROVIDER", new Object[]{RsrcMgr.getModuleInfo() });
						}
					}
				});
		}
		catch(InterruptedException e)
		{
			rmLog.log("COULD_NOT_REINIT_RMCM_SS", new Object[]{RsrcMgr.getModuleInfo(), "interrupted exception " + e} );
		}
	}

	/**
	 * One instance per provider attempt; its flag is guarded by its own monitor, which
	 * waitForInService also holds.
	 */
	private class ProviderObserver implements javax.telephony.ProviderObserver
	{
		private boolean providerInServiceEvReceived = false;

		public ProviderObserver()
		{
		}

		/**
		 * Synchronized so that notifyAll below can wake a thread blocked in waitForInService.
		 */
		public synchronized void providerChangedEvent(ProvEv[] evlist)
		{
			for (int i = 0; i < evlist.length; i++)
			{
				if (evlist[i] instanceof ProvInServiceEv)
				{
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						rmLog.debug("ProvInServiceEv received");
					}
					// Enable rmcm
					SubsystemRmCm.instance().providerStateChanged(true);
					// Set before notifyAll so a woken waiter sees true; a waiter that arrives
					// later returns at once.
					providerInServiceEvReceived = true;
					notifyAll();
				}
				else if (evlist[i] instanceof ProvOutOfServiceEv)
				{
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						rmLog.debug("ProvOutOfServiceEv received");
					}
					SubsystemRmCm.instance().providerStateChanged(false);
				}
				else if (evlist[i] instanceof ProvShutdownEv)
				{
					Provider provider = (Provider)evlist[i].getProvider();
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						StringBuffer traceStr = new StringBuffer("ProvShutdownEv received for provider: ");
						traceStr.append(provider.getName());
						rmLog.debug(traceStr.toString());
					}
					SubsystemRmCm.instance().providerStateChanged(false);
					// Runs on the event callback; reinitialize only schedules the new provider
					// fetch on the executor.
					reinitialize(provider);
				}
				else if (evlist[i] instanceof ProvObservationEndedEv)
				{
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						rmLog.debug("ProvObservationEndedEv received");
					}
				}
				else if (evlist[i] instanceof CiscoAddrCreatedEv)
				{
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						rmLog.debug("CiscoAddrCreatedEv received");
					}
					CiscoAddrCreatedEv acev = (CiscoAddrCreatedEv) evlist[i];
					Address address = (Address)acev.getAddress();
					String addrStr = address.getName();

					String agentID = RIMgr.instance().getResID(addrStr);

					// Observers are restored only for addresses of agents who are still logged in.
					if(agentID != null && Resource.isLoggedIn(RsrcMgr.instance().getResource(agentID)))
					{
						reAssociateAddress(address);
					}
					else
					{
						if (rmLog.isEnabled(LogLevels.DEBUG))
						{
							rmLog.debug("Agent: " + agentID + " is not logged in, so AddrCreatedEv ignored");
						}
					}
				}
				else if (evlist[i] instanceof CiscoAddrRestrictedEv)
				{
					CiscoAddrRestrictedEv restrictedEv = (CiscoAddrRestrictedEv) evlist[i];
					Address restrictedAddr = restrictedEv.getAddress();
					if (rmLog.isEnabled(LogLevels.DEBUG))
					{
						rmLog.debug("Received AddrRestricted for: " + restrictedAddr.getName());
					}
					// The resource is looked up from the extension mapping recorded by initAddr.
					String resID = getResID( restrictedAddr.getName());
					if (resID != null && Resource.isLoggedIn(resID))
					{
						// 10 when the terminal itself is restricted, 11 otherwise
						int rc = 11;
						// Only the first terminal decides between codes 10 and 11; with no
						// terminal the code stays 11.
						Terminal[] terminals = restrictedAddr.getTerminals();
						if (terminals != null && terminals.length > 0)
						{
							CiscoTerminal restrictedTerm = (CiscoTerminal)terminals[0];
							if (restrictedTerm.isRestricted())
							{
								rc = 10;
							}
						}
						// The device-out-of-service notice goes to the message queue for the rest
						// of RMCM to handle.
						rmMsgQ.post(new DeviceOutOfServiceMsg(resID, rc));
					}
				}
			}
		}

		/**
		 * A single timed wait with no loop: an early wakeup or an interrupt returns the current
		 * flag, which may be false, and the caller then retries with a new provider.
		 */
		protected synchronized boolean waitForInService(long timeout)
		{
			if (!providerInServiceEvReceived)
			{
				try
				{
					wait(timeout);
				}
				catch (InterruptedException e)
				{
					rmLog.log("METHOD_INTERRUPTED_BY_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), "wait in waitForProviderInServiceEv", e});
				}
			}

			return providerInServiceEvReceived;
		}

	}

}
