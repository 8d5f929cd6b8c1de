/*
 * Posts journey events one at a time over HTTPS to the /events path of the configured service,
 * through an HTTP proxy when one is enabled. The current token goes as the Authorization header.
 * setToken can replace the token at any time. Each publish opens its own connection and only logs
 * a post that is refused or fails.
 */
package com.cisco.uccx.rest.client.cjaas;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.dto.CJaaSConfig;
import com.cisco.uccx.rest.cjaas.model.CJaaSEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts each journey event as JSON to https://&lt;hostname&gt;:&lt;port&gt;/events of the configured
 * service (through the configured proxy, if enabled), with the access token as Authorization. A
 * failed post is logged; the event is dropped.
 */
public class CJaaSCommunicationServiceImpl implements CJaaSCommunicationService {
    private final Log log = Log.getLog("REST_CLIENT");
    private final CJaaSConfig config;
    /**
     * The field is volatile, so a token set by one thread is the one the next publish sends on any
     * other thread.
     */
    private volatile String token;

    public CJaaSCommunicationServiceImpl(CJaaSConfig config, String token) {
        this.config = config;
        this.token = token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void publish(CJaaSEvent event) {
        try {
            URL url = new URL("https", config.getHostname(), config.getPort(), "/events");
            HttpURLConnection c = (HttpURLConnection) (config.isProxyenable()
                ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.getProxyhostname(), config.getProxyport())))
                : url.openConnection());
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("Authorization", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the response code completes the exchange; the response body is never read.
            int status = c.getResponseCode();
            c.disconnect();
            if (status >= 300) {
                log.debug(LogLevels.ERROR, "Journey event refused (" + status + "): " + event);
            }
        } catch (IOException e) {
            // I/O failures, including a refused connection, are logged with the event text and the
            // event is dropped; nothing is rethrown to the caller.
            log.debug(LogLevels.ERROR, "Journey event not sent: " + event, e);
        }
    }
}
