package com.cisco.wf.admin;

import com.cisco.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent Capabilities of a Supervisor.
 * */
public enum SupervisorCapabilityType {
	/**
	 * Queue Builder capability.
	 */
	QUEUE_MGMT(0),
	
	/**
	 * Campaign Builder capability.
	 */
	CAMPAIGN_MGMT(1),
	
	/**
	 * Application Management capability.
	 */
	APPLICATION_MGMT(2),
	
	/**
	 * Calendar Builder capability.
	 */
	CALENDAR_MGMT(3);
	
	private static Log log = AppAdminLog.getLog();
	
	/**
	 * The argument is a bit position, not a mask; its mask is 2 to that power.
	 */
	private SupervisorCapabilityType(int capability) {
		this.capability = capability;
	}

	/**
	 * @return the capability
	 */
	public int getCapability() {
		return capability;
	}

	private int capability;

	/**
	 * Converts the List of supervisor Capability String to the corresponding bit masks
	 * @param capabilitiesList list of capabilities
	 * @return calculated bitmask from the list of capability
	 */
	public static int convertCapabilitiesToBitMask(List<String> capabilitiesList, String instanceId)
	{
		int capabilities = 0;

		// Names that match no constant add nothing; an empty list gives 0.
		for(String capability : capabilitiesList) {
			for (SupervisorCapabilityType capabilityType : SupervisorCapabilityType.values()) {
				if (capabilityType.name().equals(capability)) {
					log.debug(String.format(
							"SupervisorCapabilityType:convertCapabilitiesToBitMask - Configuring %s capability to %s",
							capabilityType.name(), instanceId));
					// The double from Math.pow is narrowed to int by the cast. ["QUEUE_MGMT",
					// "CALENDAR_MGMT"] gives 1 | 8 = 9. A repeated name sets the same bit, so
					// ["QUEUE_MGMT", "QUEUE_MGMT"] gives 1.
					capabilities |= (int) Math.pow(2, capabilityType.getCapability());
				}
			}
		}
		return capabilities;
	}
	
	/**
	 * Converts the supervisor Capability bitmask's value to the corresponding String mapping from enumeration
	 * @param capabilities bitmask for capabilities
	 * @return list of capability mapped for this bit-mask
	 */
	public static List<String> convertBitMaskToCapabilities(short capabilities, String resourceName)
	{
		List<String> capabilityList = new ArrayList<String>();

		for (SupervisorCapabilityType capability : SupervisorCapabilityType.values()) {
			// The largest mask is 8, for CALENDAR_MGMT, so the short cast keeps every value.
			short capabilityValue = (short) Math.pow(2, capability.getCapability());
			// bitwise and to find the capability is set or not
			if ((capabilities & capabilityValue) != 0) {
				capabilityList.add(capability.name());
				log.debug(String.format(
						"SupervisorCapabilityType:convertBitMaskToCapabilities - %s is configured with %s capability",
						resourceName, capability.name()));
			}
		}
		return capabilityList;
	}
	
	/**
	 * Checks which Supervisor capability is available in the bitmask.
	 * @param bitMask the bitmask to check
	 * @param capability capability to be checked
	 * @return true/false whether capability is available or not.
	 */
	public static boolean isCapabilityExists(short bitMask,
			SupervisorCapabilityType capability)
	{
		short capabilityValue = (short) Math.pow(2, capability.getCapability());
		// Any nonzero result means the capability's bit is set in bitMask.
		if((bitMask & capabilityValue) == 0)
			return false;
		else
			return true;
	}
}
