/*
 * Loads an HTML chat widget template from the classpath, fills in the host and widget id, and
 * escapes the result so a page shows it as text.
 */
package com.cisco.wf.admin.util;

import com.cisco.log.Log;
import com.cisco.wf.admin.AppAdminLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ChatWidgetService {
    private static String chatWidgetTemplatePath = "/com/cisco/wf/admin/util/chatWidget.html";
    private static Log log = AppAdminLog.getLog();

    public static String generateBubbleChatWidgetHTMLSnippet(String smFQDN, int widgetID) throws IOException {
        try (InputStream is = ChatWidgetService.class.getResourceAsStream(chatWidgetTemplatePath)) {
            String chatWidgetTemplate = IOUtils.toString(is, "UTF-8");
            String chatWidgetCode = chatWidgetTemplate.replace("$smHost", smFQDN).replace("$widgetID",
                    String.valueOf(widgetID));
            return sanitizeCodeForBrowser(chatWidgetCode);
        } catch (IOException e) {
            log.debug("Exception occurred while reading chat widget template : ", e);
            throw e;
        }
    }

    public static String sanitizeCodeForBrowser(String code) {
        // Angle brackets are escaped first so the <br/> added for newlines stays markup; each tab
        // becomes four non-breaking spaces, and other characters such as & pass through unchanged.
        String sanitizedCode = code.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>")
                .replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
        return sanitizedCode;
    }

}
