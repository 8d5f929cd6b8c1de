/*
 * Mutable holder for a resource's identity, group, team, contact and supervisor data, plus its
 * skill resume. Every field has a default except userID and name, which start null. String fields
 * start empty and the supervisor arrays start with zero length, so a fresh bean can be read
 * without null checks on those fields. ResourceBean_crs30 fills the bean from an AgentData record
 * and also turns beans back into AgentData records.
 */
package com.cisco.wf.admin.icd.entity;

public class ResourceBean {

	/**
	 * id, groupId, orderInRG and resourceSkillMapId hold -1 until their setters run.
	 */
	private int id = -1;
	private String userID;
	private String name;
	private int groupId = -1;
	private int type = 1;
	private boolean autoAvail = true;
	private String extension = "";
	private int orderInRG = -1;
	private String owner = "";
	private String groupName = "";
	private int resourceSkillMapId = -1;

	/**
	 * teamID has no initializer, so it starts at 0 rather than -1.
	 */
	private int teamID;
	private String teamName = "";

	private String firstName = "";
	private String lastName = "";
	private String resourceAlias = "";
	private String resourceEmailId = "";
    /**
     * Copied directly to and from AgentData; no bit of it is read here.
     */
    private short capabilities = 0;

	/**
	 * These start as zero-length arrays, not null. The getters return and the setters store the
	 * array object itself, so the bean and its callers share one array.
	 */
	private Integer[] primarySupervisorOf = {};
	private Integer[] secondarySupervisorOf = {};

	/**
	 * Each bean starts with its own SkillResume whose size is 0.
	 * ResourceBean_crs30.buildSkillResume resizes and fills that same object in place through
	 * getSkillResume.
	 */
	private SkillResume skillResume = new SkillResume();

	// Getters
	public int getId() {
		return id;
	}
	public String getUserID() {
		return userID;
	}
	public String getName() {
		return name;
	}
	public int getGroupId() {
		return groupId;
	}
	public int getType() {
		return type;
	}
	public boolean getAutoAvail() {
		return autoAvail;
	}
	public String getExtension() {
		return extension;
	}
	public int getOrderInRG() {
		return orderInRG;
	}
	public String getOwner() {
		return owner;
	}
	public String getGroupName() {
		return groupName;
	}
	public int getResourceSkillMapId(){
		return resourceSkillMapId;
	}
	public int getTeamID() {
		return teamID;
	}
	public String getTeamName() {
		return teamName;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public Integer[] getPrimarySupervisorOf() {
		return primarySupervisorOf;
	}
	public Integer[] getSecondarySupervisorOf() {
		return secondarySupervisorOf;
	}
	public SkillResume getSkillResume() {
		return skillResume;
	}
	public String getResourceAlias() {
		return resourceAlias;
	}
	public void setResourceAlias(String resourceAlias) {
		this.resourceAlias = resourceAlias;
	}
	public String getResourceEmailId() {
		return resourceEmailId;
	}
	public void setResourceEmailId(String resourceEmailId) {
		this.resourceEmailId = resourceEmailId;
	}	

	public short getCapabilities() {
		return capabilities;
	}
	public void setCapabilities(short capabilities) {
		this.capabilities = capabilities;
	}
	// Setters
	public void setId(int i) {
		id = i;
	}
	public void setUserID(String str) {
		userID = str;
	}
	public void setName(String str) {
		name = str;
	}
	public void setGroupId(int i) {
		groupId = i;
	}
	public void setType(int i) {
		type = i;
	}
	public void setAutoAvail(boolean b) {
		autoAvail = b;
	}
	public void setExtension(String str) {
		extension = str;
	}
	public void setOrderInRG(int i) {
		orderInRG = i;
	}
	public void setOwner(String str) {
		owner = str;
	}
	public void setGroupName(String str) {
		groupName = str;
	}
	public void setResourceSkillMapId(int i) {
		resourceSkillMapId = i;
	}
	public void setTeamID(int i) {
		teamID = i;
	}
	public void setTeamName(String str) {
		teamName = str;
	}
	public void setFirstName(String str) {
		firstName = str;
	}
	public void setLastName(String str) {
		lastName = str;
	}
	public void setPrimarySupervisorOf(Integer[] list) {
		primarySupervisorOf = list;
	}
	public void setSecondarySupervisorOf(Integer[] list) {
		secondarySupervisorOf = list;
	}
	public void setSkillResume(SkillResume r) {
		skillResume = r;
	}
	//for debugging
	public String toString() {
		// Builds comma-separated name=value pairs. capabilities, resourceSkillMapId and the
		// supervisor arrays are not included, and skillResume prints as "id(level)" pairs joined
		// by ";".
		return "id=" +id+
			",userID=" +userID+
			",name=" +name+
			",groupId=" +groupId+
			",type=" +type+
			",autoAvail=" +autoAvail+
			",extension=" +extension+
			",orderInRG=" +orderInRG+
			",owner=" +owner+
			",groupName=" +groupName+
			",teamID=" +teamID+
			",teamName=" +teamName+
			",firstName=" +firstName+
			",lastName=" +lastName+
			",skillResume=" + skillResume+
			",resourceAlias=" +resourceAlias+
			",resourceEmailId=" +resourceEmailId;
	}

}
