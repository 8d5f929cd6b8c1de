/*
 * Package-private subclass of the library IOException that adds no state. Its three constructors
 * forward nothing, a message, or a message and cause to the parent.
 */
package com.cisco.wf.steps.io;

import com.cisco.io.IOException;

class SAXIOException extends com.cisco.io.IOException {
	public SAXIOException() {
		super();
	}

	public SAXIOException(java.lang.String message) {
		super(message);
	}

	public SAXIOException(java.lang.String message, java.lang.Throwable cause) {
		super(message, cause);
	}
}
