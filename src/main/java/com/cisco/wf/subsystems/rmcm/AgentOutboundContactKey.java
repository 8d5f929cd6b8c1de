/*
 * Lookup key for an outbound contact that adds the agent's phone number to the contact phone
 * number held by OutboundContactKey. equals and hashCode first defer to the superclass and then
 * fold in the agent number, using the superclass helpers stripStartingPlusSignIfAny and
 * checkE164PhoneNumberInEquality instead of plain string equality.
 */
package com.cisco.wf.subsystems.rmcm;

/**
 * FindBugs does not recognize the equals method needed over here reporting a
 * false error that one is not implemented manually
 */
@SuppressWarnings({ "EQ_OVERRIDING_EQUALS_NOT_SYMMETRIC",
        "EQ_COMPARETO_USE_OBJECT_EQUALS" })
public class AgentOutboundContactKey extends OutboundContactKey {

	String agentPhoneNumber;

	public String getAgentPhoneNumber() {
		return agentPhoneNumber;
	}

	public AgentOutboundContactKey(String customerDN, String agentDN) {

		super();
		// contactPhoneNumber is an inherited field, assigned here directly after the no-argument
		// super constructor.
		this.contactPhoneNumber = customerDN;
		this.agentPhoneNumber = agentDN;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Hashes the number as returned by stripStartingPlusSignIfAny so that keys equal under
		// checkE164PhoneNumberInEquality hash alike; change the two helpers together, or hash
		// lookups stop finding equal keys.
		String phoneNumber = stripStartingPlusSignIfAny(agentPhoneNumber);
		result = prime * result
				+ ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Checked after super.equals, so a plain OutboundContactKey or any other class never
		// equals this key, even with the same contact number.
		if (getClass() != obj.getClass())
			return false;
		final AgentOutboundContactKey other = (AgentOutboundContactKey) obj;
		// Two keys whose agent numbers are both null are equal once the superclass fields match.
		if (agentPhoneNumber == null) {
			if (other.agentPhoneNumber != null)
				return false;
		} else {
			boolean phoneNumbrIneqAfterE164Notation = checkE164AgentPhoneNumberInEquality(other);

			if (phoneNumbrIneqAfterE164Notation)
				return false;
		}
		return true;
	}

	private boolean checkE164AgentPhoneNumberInEquality(
			AgentOutboundContactKey other) {
		boolean bret = false;
		String myAgentPhoneNumber = agentPhoneNumber;
		String otherAgentPhoneNumber = other.agentPhoneNumber;

		bret = checkE164PhoneNumberInEquality(myAgentPhoneNumber,
				otherAgentPhoneNumber);
		return bret;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AgentOutboundContactKey [agentPhoneNumber=");
		builder.append(this.agentPhoneNumber);
		builder.append(", contactPhoneNumber=");
		builder.append(this.contactPhoneNumber);
		builder.append("]");
		return builder.toString();
	}
}
