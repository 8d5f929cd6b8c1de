/*
 * Holds one mapping from a problem statement to a CSQ tag and a CSQ name, set through the
 * constructor or the setters and printed by toString.
 */
package com.cisco.wf.admin.icd.entity;

/*
 * DTO mapping a problem statement to a CSQ tag and CSQ name
 */
public class ChatWidgetPSMapping {
	String problemStatement;
	String CSQTag;
	String CSQName;
	
	public ChatWidgetPSMapping(String problemStatement, String CSQTag, String CSQName) {
		super();
		this.problemStatement = problemStatement;
		this.CSQTag = CSQTag;
		this.CSQName = CSQName;
	}
	
	public String getProblemStatement() {
		return problemStatement;
	}
	public String getCSQTag() {
		return CSQTag;
	}
	public String getCSQName() {
		return CSQName;
	}
	public void setProblemStatement(String problemStatement) {
		this.problemStatement = problemStatement;
	}
	public void setCSQTag(String cSQTag) {
		CSQTag = cSQTag;
	}
	public void setCSQName(String cSQName) {
		CSQName = cSQName;
	}
	@Override
	public String toString() {
		// Formats through the getters, so a null field prints as "null", e.g. "ChatWidgetPSMapping
		// [problemStatement=x, CSQTag=null, CSQName=y]".
		return String.format("ChatWidgetPSMapping [problemStatement=%s, CSQTag=%s, CSQName=%s]", getProblemStatement()
				, getCSQTag(), getCSQName());
	}
}
