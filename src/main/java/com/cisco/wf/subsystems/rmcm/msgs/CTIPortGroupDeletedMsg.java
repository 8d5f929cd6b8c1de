/*
 * Notice of a deleted CTI port group under message id 63. The first list argument is null, and the
 * members and rpList fill the second and third.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupDeletedMsg extends CTIPortGroupMsg {

   public
   CTIPortGroupDeletedMsg(int type, Object sourceResource,
                          ArrayList portgroupMbrs, ArrayList rpList, 
                          Hashtable properties) {
      
      super(63, type, sourceResource, 
            null, portgroupMbrs, rpList, properties);
   }

    /**
     * Same format as the added notice, but with this class name.
     */
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("CTIPortGroupDeletedMsg (Group id: ");
        sb.append(getGroupID());
        sb.append(")");
        return sb.toString();
    }


}
