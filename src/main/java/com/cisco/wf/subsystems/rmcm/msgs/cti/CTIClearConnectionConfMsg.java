package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIClearConnectionConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIClearConnectionConfMsg 
    extends CTIMgrTPCCConfMsg {
    
    public CTIClearConnectionConfMsg(long invokeId, Socket sock) {
        super(47, invokeId, sock);
    }

    /**
     * Converts this message into its CRACTIMessage form.
     */
    public CRACTIMessage convertToCRACTIMsg() 
        throws IOException
    {
        // Each call builds a new CRACTIClearConnectionConf that carries only the inherited invoke
        // id; no other field takes part.
        CRACTIMessage msg = new CRACTIClearConnectionConf(invokeId);            
    
        return msg;    
    }

    /**
     * getDescription() implemented to provide useful message information for logging purposes
     * return String "CTIClearConnectionConfMsg ...."
     */
    public String getDescription()
    {
        String description;
        
        description = "CTIClearConnectionConfMsg " + super.getDescription();

        return description;
    }
}
