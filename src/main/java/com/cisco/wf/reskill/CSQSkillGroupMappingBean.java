package com.cisco.wf.reskill;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 *  This is internal bean defined for Reskilling which will hold the Skill mappings for a CSQ.
 *
 */
public class CSQSkillGroupMappingBean {

	private Integer csqId;
	private String csqName;
	private Map<Integer, Integer> skillCompetenceLevelMap = new HashMap<Integer, Integer>();

	public Integer getCsqId() {
		return csqId;
	}

	public void setCsqId(Integer csqId) {
		this.csqId = csqId;
	}

	public String getCsqName() {
		return csqName;
	}

	public void setCsqName(String csqName) {
		this.csqName = csqName;
	}

	public Map<Integer, Integer> getSkillCompetenceLevelMap() {
		return skillCompetenceLevelMap;
	}

	public void setSkillCompetenceLevelMap(
			Map<Integer, Integer> skillCompetenceLevelMap) {
		// Null becomes an empty map so containsSkill and isResourcePartOfCsq never meet a null
		// map; a non-null map is kept as given, not copied.
		if (skillCompetenceLevelMap == null)
		    skillCompetenceLevelMap = new HashMap<Integer, Integer>();
		this.skillCompetenceLevelMap = skillCompetenceLevelMap;
	}

    /**
     * Resource is considered belonged to csq when all skills/competence in CSQ skilgroup matches with Resources's skills/competence.
     * Resource can be part of multiple CSQ's and needs to remain as part of every CSQ for which skills matches.
     * 
     * @param resourceSkillIdCompetenceLevelMap
     * @return boolean indicating if resource skills matches CSQ skills.
     */
    public boolean isResourcePartOfCsq(Map<Integer, Integer> resourceSkillIdCompetenceLevelMap) {
        Set<Integer> csqSkillsId = skillCompetenceLevelMap.keySet();
        Set<Integer> resourceSkillsId = resourceSkillIdCompetenceLevelMap.keySet();

        if (!resourceHasAllCsqSkills(resourceSkillsId, csqSkillsId)) {
            return false;
        }

        // Compare competence level
        for (Map.Entry<Integer, Integer> skillAndCompetence : skillCompetenceLevelMap.entrySet()) {
            Integer csqSkillId = skillAndCompetence.getKey();
            Integer csqCompetenceLevel = skillAndCompetence.getValue();

            Integer resoruceCompetenceLevel = resourceSkillIdCompetenceLevelMap.get(csqSkillId);
            // The key is known to be present from the check above. Equal levels pass: CSQ {5:3}
            // with resource {5:3, 7:1} matches, while resource {5:2} does not.
            if (resoruceCompetenceLevel < csqCompetenceLevel)
                return false;
        }
        return true;
    }



	private boolean resourceHasAllCsqSkills(Set<Integer> resourceSkillsId, Set<Integer> csqSkillsId) {
		// A CSQ with no skills never matches, and neither does a resource with no skills, even
		// though containsAll alone would accept an empty CSQ skill set.
		return (!(resourceSkillsId.isEmpty()) && !(csqSkillsId.isEmpty()) && resourceSkillsId.containsAll(csqSkillsId));
	}
	
	
	public boolean containsSkill(int skillId) {
		return skillCompetenceLevelMap.containsKey(skillId);
	}

	public boolean hasAnySkills(){
		return (skillCompetenceLevelMap.size() > 0);
	}

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(csqId).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks at csqId only, so list remove and removeAll in the impact service match
		// beans by CSQ id alone.
		if ((obj != null) && (obj instanceof CSQSkillGroupMappingBean)) {
			CSQSkillGroupMappingBean otherCSQSkillGroupMappingBean = (CSQSkillGroupMappingBean) obj;
			return otherCSQSkillGroupMappingBean.getCsqId().equals(
					this.getCsqId());
		}
		return false;
	}
}
