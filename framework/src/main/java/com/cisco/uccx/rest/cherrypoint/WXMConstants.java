package com.cisco.uccx.rest.cherrypoint;

/**
 * Values of the survey service's pre-fill answers.
 */
public class WXMConstants {
    public enum ContactInBoundChannel { Voice }

    public enum ContactSurveyDeliveryChannel { IVR }
}
