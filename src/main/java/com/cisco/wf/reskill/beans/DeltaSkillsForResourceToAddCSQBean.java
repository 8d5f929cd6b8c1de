/*
 * Holds two mutable maps from Integer keys to Short values, one for new skills and one for skills
 * whose competence is updated. Both start as empty HashMaps, and the setters replace a map
 * outright rather than merging into it. toString prints both maps.
 */
package com.cisco.wf.reskill.beans;

import java.util.HashMap;
import java.util.Map;

public class DeltaSkillsForResourceToAddCSQBean {
    Map<Integer, Short> newSkills = new HashMap<>();
    Map<Integer, Short> competenceUpdateSkills = new HashMap<>();

    public Map<Integer, Short> getNewSkills() {
        return newSkills;
    }

    public void setNewSkills(Map<Integer, Short> newSkills) {
        this.newSkills = newSkills;
    }

    public Map<Integer, Short> getCompetenceUpdateSkills() {
        return competenceUpdateSkills;
    }

    public void setCompetenceUpdateSkills(Map<Integer, Short> competenceUpdateSkills) {
        this.competenceUpdateSkills = competenceUpdateSkills;
    }

    @Override
    public String toString() {
        return "DeltaSkillsForResourceToAddCSQBean [newSkills=" + newSkills
                + ", competenceUpdateSkills=" + competenceUpdateSkills + "]";
    }

}
