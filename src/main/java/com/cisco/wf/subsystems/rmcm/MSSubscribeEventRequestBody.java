/*
 * Wrapper bean for a subscribe-event request; Gson writes its single field under the key
 * requestParameters, which comes from the field name rather than the accessor names.
 */
package com.cisco.wf.subsystems.rmcm;

class MSSubscribeEventRequestBody {
	
	
	private MSSubscribeEventReqParams requestParameters;

	public MSSubscribeEventReqParams getMsRequestParameters() {
		return requestParameters;
	}

	public void setMSRequestParameters(
			MSSubscribeEventReqParams msRequestParameters) {
		this.requestParameters = msRequestParameters;
	}

	

}
