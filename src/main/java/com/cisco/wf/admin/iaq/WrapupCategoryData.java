/*
 * Holds one wrap-up category as a serializable GenericIAQData: its name, its list of reason
 * strings, a global-CSQ flag and a set of selected CSQ ids, each with a plain getter and setter.
 */
package com.cisco.wf.admin.iaq;

import java.util.List;
import java.util.Set;

public class WrapupCategoryData extends GenericIAQData {
	
    private static final long serialVersionUID = 1L;

    private String category;
	
	private List<String> reasons;
	
	private boolean isGlobalCSQ;
	
	private Set<Integer> selectedCSQs;
	
	/**
	 * Stores the caller's list and set references as given, so later changes to those collections
	 * show through this object and its getters.
	 */
	public WrapupCategoryData(String category, List<String> reasons, boolean isGlobalCSQ, Set<Integer> selectedCSQs) {
		super();
		this.category = category;
		this.reasons = reasons;
		this.isGlobalCSQ = isGlobalCSQ;
		this.selectedCSQs = selectedCSQs;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<String> getReasons() {
		return reasons;
	}

	public void setReasons(List<String> reasons) {
		this.reasons = reasons;
	}

	public boolean isGlobalCSQ() {
		return isGlobalCSQ;
	}

	public void setGlobalCSQ(boolean isGlobalCSQ) {
		this.isGlobalCSQ = isGlobalCSQ;
	}

	public Set<Integer> getSelectedCSQs() {
		return selectedCSQs;
	}

	public void setSelectedCSQs(Set<Integer> selectedCSQs) {
		this.selectedCSQs = selectedCSQs;
	}
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder(30);
		// Builds a single line from the category, flag, CSQ set and reasons, using the List and
		// Set toString forms.
		stringBuilder.append("WrapupCategoryData : " + category + "" + isGlobalCSQ + " " + selectedCSQs + " " + reasons);
		return stringBuilder.toString();
	}
	
}
