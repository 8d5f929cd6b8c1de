package com.cisco.persistence.util;

import com.cisco.persistence.entities.ResourceGroupEntity;
import com.cisco.persistence.entities.SkillEntity;
import java.util.Date;
import java.util.List;

// GENERATED
public class Util {

  // TODO convertToGMTCalendar(Date) -> None
  // TODO convertToGMTCalendar(long) -> None
  // TODO convertToGmt(Date) -> None
  // TODO fetchAll(List) -> None
  // TODO fetchAll(List<ResourceGroupEntity>) -> None
  // TODO fetchAll(List<SkillEntity>) -> None
}
