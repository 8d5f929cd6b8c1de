/*
 * Notice of an added CTI port group under message id 62. The members fill the first of three list
 * arguments, and the other two are null.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.ArrayList;
import java.util.Hashtable;

public class CTIPortGroupAddedMsg extends CTIPortGroupMsg {

   public
   CTIPortGroupAddedMsg(int type, Object sourceResource,
                        ArrayList portgroupMbrs, Hashtable properties) {
      
      super(62, type, sourceResource, 
            portgroupMbrs, null, null, properties);
   }

    /**
     * The text names the class and the group id.
     */
    public String getDescription() {
        StringBuffer sb = new StringBuffer();
        sb.append("CTIPortGroupAddedMsg (Group id: ");
        sb.append(getGroupID());
        sb.append(")");
        return sb.toString();
    }

}
