/* Stand-in for the outside SIP stack (com.dynamicsoft.DsLibs): a MIME body with its content type. */
package com.dynamicsoft.DsLibs.DsSipMime;

import com.dynamicsoft.DsLibs.DsSipObject.DsByteString;

public class DsMimeBody {
    private final DsByteString contentType, body;

    public DsMimeBody(DsByteString body, DsByteString contentType) { this.body = body; this.contentType = contentType; }
    public DsByteString getContentType() { return contentType; }
    public DsByteString getBody() { return body; }
}
