package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * This message is sent when the separator was updated.
 */
public class SeparatorUpdatedMsg extends RsrcMgrMsg {
	private String separator = null;

	/**
	 * Constructor SeparatorUpdatedMsg
	 * 
	 * @param separator
	 */
	public SeparatorUpdatedMsg(String separator) {
		// The separator is also handed to the parent as its second argument. A null separator
		// prints as "null" in the description.
		super(RsrcMgrMsgConsts.MSG_SEPARATOR_UPDATED, separator);
		this.separator = separator;
	}

	/**
	 * Method getSeparator
	 * 
	 * @return String
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * Method getDescription
	 * 
	 * @return String
	 */
	@Override
	public String getDescription() {
		return "SeparatorUpdatedMsg (Separator is " + separator + ")";
	}
}
