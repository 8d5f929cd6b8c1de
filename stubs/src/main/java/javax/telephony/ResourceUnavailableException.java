/*
 * Stand-in for the JTAPI library (javax.telephony): the exception with the type of failure.
 */
package javax.telephony;

public class ResourceUnavailableException extends Exception {

	private final int type;

	public ResourceUnavailableException(int type) {
		this.type = type;
	}

	public ResourceUnavailableException(int type, String s) {
		super(s);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
