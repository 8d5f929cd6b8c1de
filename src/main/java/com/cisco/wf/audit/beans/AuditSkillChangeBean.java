/*
 * Splits a Guava MapDifference of skill id to competency level into four maps: skills added,
 * skills removed, skills whose competency rose and skills whose competency fell. The left side is
 * the before state and the right side is the after state. setChangedSkills must be called first,
 * then computeSkillAndComptencyChanges, and only after that are the four getters filled.
 */
package com.cisco.wf.audit.beans;

import com.cisco.util.Collections;
import com.google.common.collect.MapDifference;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Creates object to hold the skill and skill level changes for re skilling functionality
 * util methods to compute the set of skill changes
 */
public class AuditSkillChangeBean
{
    private MapDifference<Integer, Integer> changedSkills;
    private Map<Integer, Integer> skillsAdded;
    private Map<Integer, Integer> skillsRemoved;
    /**
     * Both competency maps are created with the object and are filled only by
     * computeComptencyChange; they are not cleared between calls.
     */
    private Map<Integer, MapDifference.ValueDifference<Integer>> competencyIncreased =
        new HashMap<Integer, MapDifference.ValueDifference<Integer>>();
    private Map<Integer, MapDifference.ValueDifference<Integer>> competencyDecreased =
        new HashMap<Integer, MapDifference.ValueDifference<Integer>>();

    public void computeSkillAndComptencyChanges()
    {
        this.skillsAdded = getSkillsAdded(changedSkills);
        this.skillsRemoved = getSkillsRemoved(changedSkills);
        computeComptencyChange();
    }

    private Map<Integer, Integer> getSkillsAdded(MapDifference<Integer, Integer> changedSkills)
    {
        // Keys present only after the change are new skills, with their new level. For example,
        // before {10:3} and after {10:3, 12:5} gives {12:5}.
        return new HashMap<Integer, Integer>(changedSkills.entriesOnlyOnRight());
    }

    private Map<Integer, Integer> getSkillsRemoved(MapDifference<Integer, Integer> changedSkills)
    {
        // Keys present only before the change are dropped skills, kept with the level they had
        // before.
        return new HashMap<Integer, Integer>(changedSkills.entriesOnlyOnLeft());
    }

    public boolean isCompetencyIncreased(MapDifference.ValueDifference<Integer> competencyChange)
    {
        // Uses a strict comparison; entriesDiffering never holds equal pairs, so a false result
        // here always means the level fell. For example, 3 to 7 gives true and 7 to 3 gives false.
        return competencyChange.rightValue() > competencyChange.leftValue();
    }

    private void computeComptencyChange()
    {
        // Only skills kept on both sides with different levels appear here; unchanged skills are
        // left out of all four maps.
        Map<Integer, MapDifference.ValueDifference<Integer>> skillsWithCompetencyChange =
            changedSkills.entriesDiffering();
        Set<Map.Entry<Integer, MapDifference.ValueDifference<Integer>>> skillsWithCompetencyChangeEntrySet =
            skillsWithCompetencyChange.entrySet();
        for (Map.Entry<Integer, MapDifference.ValueDifference<Integer>> skillsWithCompetencyChangeEntry : skillsWithCompetencyChangeEntrySet)
        {
            int skillId = (int) skillsWithCompetencyChangeEntry.getKey();
            MapDifference.ValueDifference<Integer> changedCompetency =
                skillsWithCompetencyChangeEntry.getValue();
            if (isCompetencyIncreased(changedCompetency))
                competencyIncreased.put(skillId, changedCompetency);
            else
                competencyDecreased.put(skillId, changedCompetency);
        }
    }

    public void setChangedSkills(MapDifference<Integer, Integer> changedSkills)
    {
        this.changedSkills = changedSkills;
    }

    public MapDifference<Integer, Integer> getChangedSkills()
    {
        return changedSkills;
    }

    public Map<Integer, Integer> getAddedSkillCompMap()
    {
        return Collections.unmodifiableMap(skillsAdded);
    }

    public Map<Integer, Integer> getRemovedSkillCompMap()
    {
        return Collections.unmodifiableMap(skillsRemoved);
    }

    public Map<Integer, MapDifference.ValueDifference<Integer>> getCompetencyIncreased()
    {
        return Collections.unmodifiableMap(competencyIncreased);
    }

    public Map<Integer, MapDifference.ValueDifference<Integer>> getCompetencyDecreased()
    {
        return Collections.unmodifiableMap(competencyDecreased);
    }
}
