/*
 * Fills in a default content type and character encoding on a servlet response before it is
 * written. An empty content type becomes text/html with UTF-8. Otherwise an empty or ISO-8859-1
 * encoding is switched to UTF-8. Each change is recorded in the subsystem's tracing log.
 */
package com.cisco.wf.subsystems.http.util;

import com.cisco.wf.subsystems.http.SubsystemHTTP;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class HttpResponseUtil {

    // Sets Content-Type to text/html and Character Encoding to UTF-8
    // only if Content-Type and/or character encoding are missing or/and
    // character encoding is ISO_8859_1
    public static void setContentTypeIfMissing(HttpServletResponse response) {
        String contentType = response.getContentType();
        String encoding = response.getCharacterEncoding();

        // An empty content type takes precedence: both type and charset are set here, and the
        // encoding branch is skipped.
        if (StringUtils.isEmpty(contentType)) {
            SubsystemHTTP.instance()
                .getTracingLog()
                .trace(
                    "Set default Content-type: text/html; "
                        + StandardCharsets.UTF_8.name());

            response.setContentType("text/html");
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        } else if (StringUtils.isEmpty(encoding)
            || StringUtils.equalsIgnoreCase(encoding,
                StandardCharsets.ISO_8859_1.name())) {
            // ISO-8859-1 is the servlet default charset, so it is treated the same as an unset
            // encoding. Any other explicit encoding is left as it is.
            SubsystemHTTP.instance().getTracingLog().trace(
                "Set default character encoding: "
                    + StandardCharsets.UTF_8.name());
            response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        }
    }
}
