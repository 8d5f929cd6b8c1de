/*
 * Kinds of queue impact from a reskill; toString returns each constant's label, which for ADD and
 * REMOVE differs from its name.
 */
package com.cisco.wf.reskill;

public enum ImpactType{
	NO_IMPACT("NO_IMPACT"), AUTO_REMOVE("AUTO_REMOVE"), AUTO_REMOVE_CANCEL(
			"AUTO_REMOVE_CANCEL"), AUTO_REMOVE_UPDATE("AUTO_REMOVE_UPDATE"), ADD(
			"ADDS_TO_OTHER_CSQ"), REMOVE("REMOVES_FROM_OTHER_CSQ");

	String type;

	private ImpactType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
}
