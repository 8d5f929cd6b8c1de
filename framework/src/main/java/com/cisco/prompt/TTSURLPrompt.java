/*
 * Points a spoken prompt at a URL; the document is fetched anew each time a reader is asked for.
 */
package com.cisco.prompt;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

/** A document at a URL (text or SSML) spoken by a TTS provider. */
public class TTSURLPrompt extends TTSPrompt {

    private final URL url;

    private final String encoding;

    public TTSURLPrompt(String providerName, URL url, String ttsEncoding) {
        super(providerName, ttsEncoding, null);
        this.url = url;
        this.encoding = ttsEncoding;
    }

    public URL getURL() {
        return url;
    }

    public Reader getReader(PromptContext context) throws IOException {
        // No encoding means UTF-8; each call opens a new stream, closed only when the caller
        // closes the returned reader.
        return new InputStreamReader(url.openStream(), encoding != null ? encoding : "UTF-8");
    }
}
