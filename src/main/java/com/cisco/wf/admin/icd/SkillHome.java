/*
 * Converts skills between SkillData and entities for one profile fixed at construction. All
 * storage goes through the DAO that Provider returns for the name "SkillDAO", typed as
 * com.cisco.persistence.dao.SkillDAO rather than this package's interface. Each method calls
 * Provider.getDAO again. saveSkillData and loadSkillData are synchronized on the instance.
 */
package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.SkillData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SkillHome implements LogLevels, Constants, Mnemonics
{
  private int profileID;

  private Log log = null;

  public SkillHome(int profileID) throws SQLException
  {
    this.log = AppAdminLog.getLog();
    this.profileID = profileID;
  }
  
  public ArrayList<SkillData> readAll() throws SQLException {
    if (log.isEnabled(DEBUG)) {
      log.debug("SkillHome.readAll");
    }
    List<SkillEntity> list = new ArrayList<SkillEntity>();
    ArrayList<SkillData> skillList = new ArrayList<SkillData>();

    list = ((com.cisco.persistence.dao.SkillDAO)Provider
					.getDAO("SkillDAO")).readAll();
    
    for(SkillEntity entity : list){
      int skillId = entity.getSkillEntityPK().getSkillid();
      String skillName = entity.getSkillname();
      skillList.add(new SkillData(skillId, skillName));
    }
    return skillList;
    
  }
  
  /**
   * The returned data carries the requested id together with the stored name.
   */
  public SkillData readById(int id) throws SQLException {
    if (log.isEnabled(DEBUG)) {
      log.debug("SkillHome.readById: " + id);
    }
    SkillEntity entity = ((com.cisco.persistence.dao.SkillDAO)Provider
					.getDAO("SkillDAO")).readById(id);
    return new SkillData(id, entity.getSkillname());
    
  }
  
  /**
   * A null or empty name returns 0 without asking the DAO. Otherwise the name is upper-cased
   * before counting, so "sales" and "Sales" are both counted as "SALES".
   */
  public int readCount(String skillName) throws SQLException {
    int count = 0;
    if(null != skillName && !"".equals(skillName)){
        count = ((com.cisco.persistence.dao.SkillDAO)Provider
    					.getDAO("SkillDAO")).readCount(skillName.toUpperCase());
        log.debug("SkillHome.readCount: "+ skillName +" count - "+count);
    }

    return count;
    
  }
  
  public int readByCount() throws SQLException {
    int count = ((com.cisco.persistence.dao.SkillDAO)Provider
					.getDAO("SkillDAO")).readByCount();
    return count;
    
  }

	/**
	 * loadSkillData
	 * 
	 * @param ID -
	 *            the ID of the skill in DB.
	 * @return SkillData the skill, or null if reading it failed.
	 */

	public final synchronized SkillData loadSkillData(int ID)
	{
		// A SQLException is logged under CONFIG_FAIL with the id and the exception instead of
		// being thrown.
		try
		{
			return readById(ID);
		}
		catch (SQLException e)
		{
			this.log.log("CONFIG_FAIL",
						new Object[] { "skillHome.readById: " + ID, e });
			return null;
		}
	}

  /**
   * A positive id means an existing skill, which is updated, and -1 is returned; zero or negative
   * means a new skill, and the id from add is returned. For example, ID 5 updates skill 5 and
   * returns -1, while ID 0 adds a skill and returns the DAO's id.
   */
  public synchronized int saveSkillData(SkillData skill) throws SQLException {
    int id = -1;
    if (this.log.isEnabled(DEBUG))
      this.log.debug("DBIAQConfig - saveSkillData, skill:" + skill.getID() + "," + skill.getDescName());
    
    if (skill.getID() > 0 ){
        update(skill);
    } else {
        id = add(skill);
    }


    return id;
  }
  
  /**
   * Builds the entity from the incoming id and this home's profile, active with no inactive date.
   * The caller gets the id the DAO returns, not skill.getID().
   */
  public int add(SkillData skill) throws SQLException {
    if (log.isEnabled(DEBUG)) {
      log.debug("SkillHome.add name=" + skill.getDescName());
    }
    SkillEntity skillEntity = new SkillEntity(skill.getID(), profileID);
    skillEntity.setActive(true);
    skillEntity.setDateinactive(null);
    skillEntity.setSkillname(skill.getDescName());
    int skillId = ((com.cisco.persistence.dao.SkillDAO)Provider
					.getDAO("SkillDAO")).txAdd(skillEntity);
    return skillId;
    
  }
  
  /**
   * Renames the skill under this home's profile.
   */
  public void update(SkillData skill) throws SQLException {
    
    if (log.isEnabled(DEBUG)) {
      log.debug("SkillHome.update: " + skill.getDescName());
    }
   
    ((com.cisco.persistence.dao.SkillDAO)Provider
					.getDAO("SkillDAO")).txUpdate(skill.getID(),skill.getDescName(),profileID);

  }
  

  public void deleteSkill(int skillId, int profileId)
  {
    if (log.isEnabled(DEBUG)) {
        log.debug("SkillHome.deleteSkill: " + skillId);
      }
      
        
        ((com.cisco.persistence.dao.SkillDAO)Provider
            .getDAO("SkillDAO")).txDelete(skillId);
        
  } 
}
