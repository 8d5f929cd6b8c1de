/*
 * Wrapper bean for an unsubscribe-event request; Gson writes its single field as the body's outer
 * key, requestParameters, which is taken from the field name.
 */
package com.cisco.wf.subsystems.rmcm;

class MSUnsubscribeEventReq {
	
	private MSUnsubscribeRequestParameters requestParameters;

	public MSUnsubscribeRequestParameters getRequestParameters() {
		return requestParameters;
	}

	public void setRequestParameters(
			MSUnsubscribeRequestParameters requestParameters) {
		this.requestParameters = requestParameters;
	}


	

}
