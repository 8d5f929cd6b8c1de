package com.cisco.wf.admin.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.user.AgentCapability;
import com.cisco.user.CapabilityNotFoundException;
import com.cisco.user.EmailCapability;
import com.cisco.user.NameCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.UserIterator;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * This class provides list of agents and agent specific fields of IAQ and agent
 * details.
 */

public class AgentICDConfig implements LogLevels, Constants, Mnemonics {
	/**
	 * When true, logDebug and logException print to System.out instead of the log, and
	 * logIsDebugEnabled always returns true.
	 */
	private static boolean TEST_MODE = false;
	private Log log = null;

	public AgentICDConfig() {
		log = AppAdminLog.getLog();
	}

	/**
	 * this is to get list of agents having an IPCC extension!!! along with
	 * complete info of Agent details
	 */
	public AgentData[] getAllAgents() throws UserException {
		return getAllAgents(true);
	}

	/**
	 * this is to get list of agents having an IPCC extension!!! along with
	 * simple info of Agent details
	 */
	public AgentData[] getAllSimpleAgentData() throws UserException {
		return getAllAgents(false);
	}

	/**
	 * this is to get list of agents having an IPCC extension!!!
	 */
	private AgentData[] getAllAgents(boolean getCompleteInfo) throws UserException {
		ArrayList<AgentData> retval = new ArrayList<AgentData>();
		try {
			logDebug("getAllAgents q BE + all agents having IPCC extension!!!" + System.currentTimeMillis());
			UserIterator itr = AgentCapability.getUsers();

			// Any one of these characters anywhere in the ID skips the agent; find() does not need
			// the whole ID to match.
			Pattern specialCharPattern = Pattern.compile("[ $&`':<>\\[\\]{}\"#%;,|~/?\\\\]");
			while (null != itr && itr.hasNext()) {
				User agent = (User) itr.next();
				String agentID = agent.getId();
				AgentData ad = new AgentData(agentID);
				try {
					// Will skip the agent id containing special characters
					if (specialCharPattern.matcher(agentID).find()) {
						if (log.isEnabled(DEBUG)) {
							log.debug("Ignoring Agent: Special character detected in ID for agentID = " + agentID);
						}
						continue;
					}
					
					// The 128 limit is in UTF-8 bytes, not characters. An ID of 100 two-byte
					// characters is 200 bytes and is skipped.
					int bytesLength = agentID.getBytes("UTF-8").length;
					if (bytesLength > 128) {
						if (log.isEnabled(DEBUG)) {
							log.debug("Ignoring Agent: agent ID length in bytes(" + bytesLength
									+ ") is more than supported length(" + 128 + "), for agentID = "
									+ agentID);
						}
						continue;
					}
					// An agent without AgentCapability is dropped by the handler below, so every
					// returned entry got its extension from here.
					AgentCapability agentCap = (AgentCapability) agent.getCapability(AgentCapability.class);
					ad.setIAQExtension(agentCap.getExtension());
				} catch (CapabilityNotFoundException ce) {
					// log and continue.. we do not want to break for one Agent
					if (log.isEnabled(DEBUG)) {
						log.debug("(AgentCapability)CapabilityNotFoundException caught for agentID = " + agentID);
					}
					continue;
				} catch (UnsupportedEncodingException e) {
					if (log.isEnabled(DEBUG)) {
						log.debug("UnsupportedEncodingException caught for agentID = " + agentID);
					}
					continue;
				}
				// Only complete mode reads name and email. An agent lacking NameCapability or
				// EmailCapability is left out of the complete list but kept in the simple one.
				if (getCompleteInfo) {
					// dont add this agent if NameCapability is not present
					NameCapability nameCap = null;
					try {
						nameCap = (NameCapability) agent.getCapability(NameCapability.class);
					} catch (CapabilityNotFoundException ce) {
						// log and continue.. we do not want to break for one
						// Agent
						if (log.isEnabled(DEBUG)) {
							log.debug("(NameCapability)CapabilityNotFoundException caught for agentID = " + agentID);
						}
						continue;
					}
					String firstname = nameCap.getFirstName();
					String lastname = nameCap.getLastName();

					if (firstname != null)
						firstname = firstname.trim();
					else
						firstname = "";

					if (lastname != null)
						lastname = lastname.trim();
					else
						lastname = "";

					ad.setFirstName(firstname);
					ad.setLastName(lastname);
					logDebug("First Name" + firstname);
					// Null names were turned into "" above, so a missing first name gives the bare
					// last name with no leading blank.
					if (firstname != null && firstname.length() > 0) {
						ad.setFullName(firstname + " " + lastname);

						logDebug("First name is present" + ad.getFullName());
					} else {
						ad.setFullName(lastname);
						logDebug("first name is not present" + ad.getFullName());
					}
					logDebug("getAllAgents()-full name  " + ad.getFullName());

					// Runs after the full name is built, so the 50-byte cap applies to "first
					// last" as a whole.
					constructFullName(ad);
					// EmailCapability
					try {
						EmailCapability emailCap = (EmailCapability) agent.getCapability(EmailCapability.class);
						logDebug("getAllAgents() - email address::" + emailCap.getAddress());
						ad.setResourceEmailId(emailCap.getAddress());
					} catch (CapabilityNotFoundException e) {
						if (log.isEnabled(DEBUG)) {
							log.debug("(EmailCapability)CapabilityNotFoundException caught ", e);
						}
						// This continue skips retval.add, so an agent with no email is left out
						// even though its name and extension were set.
						continue;
					}
				}
				retval.add(ad);
			}
		} catch (UserException ue) {
			logException(ue, "CONFIG_FAIL", "getAllAgents() : Exception caught ");
			throw ue;
		}

		// Array order is the iterator order, minus the skipped agents.
		int numAgents = retval.size();
		AgentData[] agentData = new AgentData[numAgents];

		for (int i = 0; i < numAgents; i++) {
			agentData[i] = retval.get(i);
		}

		/***
		 * Trims blanks around each agent extension and drops a leading '\'
		 * from it.
		 ***/
		for (int k = 0; k < agentData.length; k++) {
			AgentData ad = agentData[k];

			String origStr = ad.getIAQExtension();
			int origStrLen = origStr.length();

			String trimStr = origStr.trim();

			if (origStrLen != trimStr.length()) {
				logDebug("Trim Agent " + ad.getUserID()
						+ " Extension (strings delimited by [] since there may be blanks): Original Extension=["
						+ origStr + "]  Trimmed=[" + trimStr + "]");
				ad.setIAQExtension(trimStr);
			}

			// Tests the trimmed value, so " \123 " ends as "123". Only one leading backslash is
			// removed.
			if (trimStr.startsWith("\\")) {
				String newStr = trimStr.substring(1);
				logDebug("Agent " + ad.getUserID() + " Extension contains '\\' at the start, ignoring that character : "
						+ "Original Extension=[" + origStr + "]  New =[" + newStr + "]");
				ad.setIAQExtension(newStr);
			}
		}

		return agentData;
	}

	/**
	 * Shortens the full name so that its UTF-8 form is at most 50 bytes, cutting only between
	 * chars. If encoding fails, the name is kept whole.
	 */
	private void constructFullName(AgentData ad) {
		String fullName = ad.getFullName();
		log.debug("Constructing Agent full name for :" + fullName);
		int lastIndex = fullName.length();
		try {
			if (fullName.getBytes("UTF-8").length > 50) {
				lastIndex = getLastIndexOfNameBeforeTruncation(fullName);
				log.debug("Length of the Agent full name is more than 50 bytes, so truncating to the first 50 bytes");
			}
		} catch (UnsupportedEncodingException e) {
			log.debug("Exception occured while encoding into bytes sequences for Agent fullname ", e);
		}
		
		//Set the full name of the agent
		ad.setFullName(fullName.substring(0, lastIndex));
		log.debug("Agent full name after setting the Agent data: "+ad.getFullName());
	}

	/*
	 * This method logs exception according to the mnemonic passed. If you need
	 * to print out the stack, make an additional log.debug() call after this
	 * call
	 */
	private void logException(Exception e, String mnemonic, String msg) {
		// The mnemonic selects the log message and gets the text and exception as its arguments.
		if (!TEST_MODE) {
			log.log(mnemonic, new Object[] { msg, e });
		} else {// debug hence return stack as well
			System.out.println(e);
			e.printStackTrace(System.out);
		}
	}

	private boolean logIsDebugEnabled() {
		boolean retVal = true;
		if (!TEST_MODE) {
			retVal = log.isEnabled(DEBUG);
		}
		return retVal;
	}

	private void logDebug(String msg) {
		if (!TEST_MODE) {
			log.debug(msg);
		} else {
			System.out.println(msg);
		}
	}

	public static void main(String[] argv) {
	}

	public void _test_runTests(String[] inp) throws UserException {
		_test_listAllAgentTest();
	}

	private void _test_listAllAgentTest() throws UserException {
		long start = new Date().getTime();
		AgentData[] adList = getAllAgents();
		long end = new Date().getTime();
		for (int i = 0; i < adList.length; i++) {
			printAgentData(adList[i]);
		}

		System.out.println("Time spent retrieving all " + adList.length + " agents: " + ((end - start) / 1000f));
	}

	/**
	 * Prints to System.out, not the log, and only when debug is enabled or TEST_MODE is set.
	 */
	void printAgentData(AgentData ad) {
		if (logIsDebugEnabled()) {
			StringBuffer sb = new StringBuffer(ad.getUserID());
			sb.append(": ").append(ad.getFullName()).append(" extn: ").append(ad.getIAQExtension()).append(" GUID: ")
					.append(ad.getGUID());
			System.out.println(sb.toString());
		}
	}
	
	/**
	 * A given agent's first name and last name, 
	 * the concatenated string is truncated at the byte level to 50 bytes
	 * @param name agent's name
	 */
	private int getLastIndexOfNameBeforeTruncation(String name) {
		// Returns how many leading chars fit in 50 UTF-8 bytes. Example: 20 ASCII chars (20 bytes)
		// followed by two-byte chars. 15 more fit, making 50 bytes, and a 16th would make 52, so
		// 35 is returned. On an encoding failure it returns the count reached so far.
		int charByteLength = 0, numBytes = 0, index = 0;
        while (index < name.length()) {
        	int codePoint = name.codePointAt(index);
        	try {
				charByteLength = new String(Character.toChars(codePoint)).getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				log.debug("Exception occurred while encoding into bytes sequences ", e);
				break;
			}
        	/** Cumulatively counts the number of bytes sequence of all the characters in the name**/
        	numBytes += charByteLength;        	
        	if(numBytes > 50) break;
        	index += Character.charCount(codePoint);
        }
        return index;
	}
}
