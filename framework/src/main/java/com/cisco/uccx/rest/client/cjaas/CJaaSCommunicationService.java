package com.cisco.uccx.rest.client.cjaas;

import com.cisco.uccx.rest.cjaas.model.CJaaSEvent;

/**
 * Sends journey events to the journey event service.
 */
public interface CJaaSCommunicationService {
    void publish(CJaaSEvent event);

    /** The access token to send from now on. */
    void setToken(String token);
}
