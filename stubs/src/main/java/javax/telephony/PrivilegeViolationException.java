/*
 * Stand-in for the JTAPI library (javax.telephony): the exception with the type of failure.
 */
package javax.telephony;

public class PrivilegeViolationException extends Exception {

	private final int type;

	public PrivilegeViolationException(int type) {
		this.type = type;
	}

	public PrivilegeViolationException(int type, String s) {
		super(s);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
