/*
 * Records, for one resource, how a reskill affects queues other than the target: one impact type,
 * time and queue-name list for adding, and the same for removing. Both types start as NO_IMPACT
 * with empty lists. Setters either append one queue or replace the whole list, and the getters
 * join queue names with commas for display.
 */
package com.cisco.wf.reskill;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class ImpactResult {

	public long getAddAt() {
		return addAt;
	}

	public void setAddAt(long addAt) {
		this.addAt = addAt;
	}

	private String resourceId;
	private long removeAt;
	private long addAt;
	private ImpactType addImpactType;
	private ImpactType removeImpactType;
	private List<String> addImpactCsqs;
	private List<String> removeImpactCsqs;

	public ImpactResult(String resourceId) {
		this.resourceId = resourceId;
		this.addImpactType = ImpactType.NO_IMPACT;
		this.removeImpactType = ImpactType.NO_IMPACT;
		this.addImpactCsqs = new ArrayList<String>();
		this.removeImpactCsqs = new ArrayList<String>();
	}

	public String getResourceId() {
		return resourceId;
	}

	public long getRemoveAt() {
		return removeAt;
	}

	public String getAddImpactingCsqs() {
		return Joiner.on(",").join(addImpactCsqs);
	}

	public String getRemoveImpactingCsqs() {
		return Joiner.on(",").join(removeImpactCsqs);
	}

	public ImpactType getAddImpactType() {
		return addImpactType;
	}

	public ImpactType getRemoveImpactType() {
		return removeImpactType;
	}

	/**
	 * Appends the queue and overwrites the add time; the type becomes ADD only when it was
	 * NO_IMPACT, so any other type is kept.
	 */
	public void setAutoAddImpact(long addAt, String csq) {
		if(addImpactType == ImpactType.NO_IMPACT){
			this.addImpactType = ImpactType.ADD;
		}
		this.addAt = addAt;
		this.addImpactCsqs.add(csq);
	}

	/**
	 * Stores the given list itself, dropping any queues appended before, so later changes to that
	 * list show up here.
	 */
	public void setAutoRemoveImpact(long removeAt, List<String> removeImpactCsqs) {
		this.removeAt = removeAt;
		this.removeImpactCsqs = removeImpactCsqs;
		this.removeImpactType = ImpactType.AUTO_REMOVE;
	}

	/**
	 * Unlike setAutoAddImpact, the caller's type always replaces the current one.
	 */
	public void addAutoRemoveImpact(long removeAt, String csq,
			ImpactType impactType) {
		this.removeImpactType = impactType;
		this.removeImpactCsqs.add(csq);
		this.removeAt = removeAt;
	}

	public void setAddImpact(List<String> csqs) {
		this.addImpactType = ImpactType.ADD;
		this.addImpactCsqs = csqs;
	}

	public void setRemoveResourceImpact(List<String> csqs) {
		this.removeImpactType = ImpactType.REMOVE;
		this.removeImpactCsqs = csqs;
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}

}
