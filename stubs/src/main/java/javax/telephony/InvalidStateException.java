/*
 * Stand-in for the JTAPI library (javax.telephony): the object whose state forbids the request,
 * its kind and that state.
 */
package javax.telephony;

public class InvalidStateException extends Exception {

	private final Object object;
	private final int objectType;
	private final int state;

	public InvalidStateException(Object object, int objectType, int state, String s) {
		super(s);
		this.object = object;
		this.objectType = objectType;
		this.state = state;
	}

	public Object getObject() {
		return object;
	}

	public int getObjectType() {
		return objectType;
	}

	public int getState() {
		return state;
	}
}
