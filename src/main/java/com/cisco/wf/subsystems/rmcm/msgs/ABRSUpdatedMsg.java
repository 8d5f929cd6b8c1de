/*
 * Resource-manager message built with message number 53 and a null resource ID that carries an
 * ABRSetting. Its description adds the setting's string form to the base text.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.ABRSetting;

public class ABRSUpdatedMsg extends RsrcMgrMsg
{
   private ABRSetting abrs;
   
   public ABRSUpdatedMsg( ABRSetting abrs )
   {
      super( 53, null );
      this.abrs = abrs;
   }
   
   public ABRSetting getABRSetting()
   {
      return abrs;
   }

   /**
    * Returns a string representation of this message.
    */
   public String getDescription()
   {
      return super.getDescription() + " Agent Based Routing Setting:"+abrs;
   }
}
