package com.cisco.wf.reporting;

/**
 * Per-CSQ (ESD) state for one contact, like AgentContacted for an agent.
 */
final public class EsdContacted extends TargetContacted {
	private int esdId;

	public EsdContacted(int esdId, boolean isQueued, long lastTimeWaited) {
		super(isQueued, lastTimeWaited);
		this.esdId = esdId;
	}

	public int getEsdId() {
		return esdId;
	}
}
