package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIClearCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIClearCallConfMsg 
    extends CTIMgrTPCCConfMsg {
    
    public CTIClearCallConfMsg(long invokeId, Socket sock) {
        super(45, invokeId, sock);
    }

    /**
     * Converts this message into its CRACTIMessage form.
     */
    public CRACTIMessage convertToCRACTIMsg() 
        throws IOException
    {
        // Each call builds a new CRACTIClearCallConf that carries only the inherited invoke id; no
        // other state is sent.
        CRACTIMessage msg = new CRACTIClearCallConf(invokeId);            
    
        return msg;    
    }

    /**
     * getDescription() implemented to provide useful message information for logging purposes
     * return String "CTIClearCallConfMsg ...."
     */
    public String getDescription()
    {
        String description;
        
        description = "CTIClearCallConfMsg " + super.getDescription();

        return description;
    }
}
