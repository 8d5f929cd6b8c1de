/*
 * Defines the log catalog for the reason-code sync alert, tracing under the package's subfacility
 * in US English.
 */
package com.cisco.wf.reasoncode;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogLevels;
import com.cisco.log.LogParameter;

import java.util.Locale;

public class LogCatalog extends ListLogCatalog implements Mnemonics, Constants {

        public LogCatalog(String catalogName) {
            super(catalogName, TRACE_SUB_FACILITY_NAME, Locale.US);
        }

        // parameters
        public static final LogParameter REASONCODE_SYNC_RETRY_MSG = new LogParameter("Message", "Message", "String", REASONCODE_SYNC_RETRY_MSG_DESC);
       
        // log definitions

        @Override
        protected LogDefinition[] getContents() {

            // These route names are attached under the ListedOnly attribute of the single
            // definition returned.
            String[] routes = { "Sys Log", "Event Log", "Alert Manager" };
            // The definition ties the retry-error mnemonic to the retry message description and
            // recommended action, and it takes the message text plus an exception reason as
            // parameters.
            return new LogDefinition[] {
    
                new LogDefinition(REASONCODE_SYNC_RETRY_ERROR, LogLevels.ALERT, REASONCODE_SYNC_RETRY_MSG_DESC, REASONCODE_SYNC_RETRY_RECOMMENDED_ACTION, 
                    new LogParameter[] { REASONCODE_SYNC_RETRY_MSG, LogParameter.EXCEPTION_REASON }).set("ListedOnly", routes)
    
            };
        }
    }
