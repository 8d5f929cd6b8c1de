package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ABRsettingDAO;
import com.cisco.persistence.entities.ABRSEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.ABRSetting;

import java.sql.SQLException;
import java.util.List;

/**
 * Home implementation of ABR Settings.
 */
public class ABRSHome implements LogLevels, Constants, Mnemonics
{
   private int profileID;
   private Log log = null;

   public ABRSHome(int profileID)
   {
      log = AppAdminLog.getLog();
      this.profileID = profileID;
   }

   /**
    * If profileID does not exist in DB, just return default.
    * @return
    */
   public ABRSetting read() throws SQLException
   {
      if(log.isEnabled(DEBUG)){log.debug("ABRSHome.read()");}
      // Stays null until a result is read; anything below that throws is passed to the caller. Only
      // a null or empty result gives the default setting.
      ABRSetting data = null;
      try
      {
          ABRsettingDAO abrsDAO = (ABRsettingDAO)Provider.getDAO("ABRsettingDAO");
          List<ABRSEntity> qyresults = abrsDAO.read(profileID);
          if (qyresults == null || qyresults.size() == 0)
          {
              if(log.isEnabled(DEBUG)){log.debug("ABRSHome.read() -- data non-existent, use default");}
              data = new ABRSetting();
          }
          else
          {
              for (ABRSEntity qyresult : qyresults)
              {
                  if(log.isEnabled(DEBUG)){log.debug("ABRSHome.read() -- read existing data");}
                  // Only 1 maps to true; any other stored value means false. With several rows,
                  // each one overwrites data, so the last row read wins.
                  if (qyresult.getAutowork() == 1)
                  {
                     data = new ABRSetting(true, qyresult.getWrapuptime());
                  }
                  else
                  {
                     data = new ABRSetting(false, qyresult.getWrapuptime());
                  }
              }
          }
      }
      catch(Exception ex)
      {
          if(log.isEnabled(DEBUG))
             {log.debug("ABRSHome.read() return Exception:" + ex);}
          if (ex instanceof SQLException) throw (SQLException)ex;
          throw new SQLException(ex);
      }
      return data;
   }

   /**
    * If profileID already present, update. Else Add.
    * @param abrs
    */
   public void save(ABRSetting abrs) throws SQLException
   {
      // The same entity is used for update or insert. Wrap-up time is narrowed to short, so values
      // above 32767 wrap around.
      ABRSEntity abrsEntity = new ABRSEntity(profileID);
      abrsEntity.setAutowork((short)(abrs.getAutoWork() ? 1:0));
      abrsEntity.setWrapuptime((short)abrs.getWrapUpTime());
      ABRsettingDAO dao = (ABRsettingDAO)Provider.getDAO("ABRsettingDAO");
      try
      {
         // Exceptions from the check, update or add are logged at debug and passed to the
         // caller.
         if (dao.exist(profileID) ) {
            if(log.isEnabled(DEBUG)){log.debug("ABRSHome.save() Exists. Updating :" +profileID);}
            dao.txUpdate(abrsEntity);
          }
          else
          {
            if(log.isEnabled(DEBUG)){log.debug("ABRSHome.save() Does not exist. Adding :" +profileID);}
            dao.txAdd(abrsEntity);
          }
      }
      catch(Exception ex)
      {
         if(log.isEnabled(DEBUG))
            {log.debug("ABRSHome.read() return Exception:" + ex);}
         if (ex instanceof SQLException) throw (SQLException)ex;
         throw new SQLException(ex);
      }

   }

}
