/*
 * Holds the data for a sign-in request: a parameters object plus provider names, both set once in
 * the constructor and only read afterwards.
 */
package com.cisco.wf.subsystems.rmcm;

class MSSignInRequestBody {

  private MSAuthRequestParameters requestParameters;
  private String[] authenticationProviders;

  public MSSignInRequestBody(MSAuthRequestParameters requestParameters,
      String[] authenticationProviders) {
    this.requestParameters = requestParameters;
    this.authenticationProviders = authenticationProviders;
  }

  public MSAuthRequestParameters getRequestParameters() {
    return requestParameters;
  }

  public String[] getAuthenticationProviders() {
    // Returns the stored array itself, so element changes a caller makes show up here too.
    return authenticationProviders;
  }

}
