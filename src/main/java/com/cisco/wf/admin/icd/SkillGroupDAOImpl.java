/*
 * Stores a new skill group marked active, first in the primary store and then, when the session
 * has one, in the secondary store. The key fields are used as the caller set them, and the session
 * is always closed.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.impl.AbstractEntityDAOImpl;
import com.cisco.persistence.entities.SkillGroupEntity;

public class SkillGroupDAOImpl extends AbstractEntityDAOImpl implements SkillGroupDAO
{

  public void txAdd(SkillGroupEntity entity)
  {
    int sid=createEntityManagers();
    try{
      entity.setActive(true);
      getProfileID();
      getPrimaryEm(sid).persist(entity);
      getPrimaryEm(sid).flush();  
      if(getSecondaryEm(sid)!=null){
        getSecondaryEm(sid).persist(entity);
        getSecondaryEm(sid).flush();  
      }
    }finally{
      destroyEntityManagers(sid);
    }    
  }

}
