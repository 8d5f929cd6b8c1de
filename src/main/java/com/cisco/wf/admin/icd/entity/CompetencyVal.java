/*
 * Immutable value for one skill's id, competency level, weight and order; SkillResume builds one
 * from each resume row and groups them by order.
 */
package com.cisco.wf.admin.icd.entity;

public class CompetencyVal {
	
	private int competencyLvl;

	/**
	 * These initial values of 1 are always overwritten, because the only constructor sets every
	 * field.
	 */
	private int weight = 1;

	private int order = 1; 

	private int skillId;
	
	public CompetencyVal(int skillId, int competencyLvl,int weight, int order){
		this.skillId = skillId;
		this.competencyLvl = competencyLvl;
		this.weight = weight;
		this.order = order;

	}
	
	public int getSkillLvl(){
		return competencyLvl;
	}
	
	public int getSkillWeight(){
		return weight;
	}
	
	public int getOrderedCompetency() {
		return order;
	}
	
	public int getSkillId(){
		return skillId;
	}
	
	public String toString(){
		return new String( "skillID: " + skillId + " compLvl: " + competencyLvl + " weight: " + weight + " order: " + order);
	}
}
