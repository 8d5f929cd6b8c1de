package com.cisco.wf.subsystems.rmcm;

/**
 * JSON request parameters of a recording server sign-in: user name and password.
 */
class MSAuthRequestParameters {
	private String username;
	private String password;

	public MSAuthRequestParameters(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
