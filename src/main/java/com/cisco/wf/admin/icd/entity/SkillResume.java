/*
 * Stores an agent's skills as rows of [id, level, weight, order], with methods to sort the rows by
 * skill id and to group them by order. sortBySkillId is a selection sort that swaps whole rows, so
 * each skill keeps its own level, weight and order. getCSQCompetencyList puts rows into buckets by
 * their 1-based order value and returns the non-empty buckets as CompetencyVal arrays. It puts the
 * lowest order first for MOST and the highest first for any other type. ResourceBean_crs30 sizes
 * and fills the rows through setSize and getResume, and main checks sorting and toString against
 * expected strings.
 */
package com.cisco.wf.admin.icd.entity;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;

import java.util.ArrayList;

public class SkillResume implements LogLevels,Constants,Mnemonics {
	
	/**
	 * Pass MOST to getCSQCompetencyList for ascending order; LEAST, like any other value, gives
	 * descending order.
	 */
	public static final int MOST = 1;
	public static final int LEAST = 2;
	
	

	/**
	 * One zero-row array shared by every instance built without a size; getSize() is 0 until setSize or setResume.
	 */
	private static int[][] nullResume = new int[0][4];
	private Log log = null;

	private int[][] resume = nullResume; // [skill][id, level, weight, order]
	
	public SkillResume()
	{
		log = AppAdminLog.getLog();
	}
	
	public SkillResume(int size){
		log = AppAdminLog.getLog();
		setSize(size);
	}
	
	public void setSize(int size){
		// Replaces any earlier rows with size zero-filled rows of four columns each; a negative
		// size throws NegativeArraySizeException.
		resume = new int[size][4];
	}
	
	/**
	 * Returns the array this resume uses, so writes by callers such as buildSkillResume change the
	 * resume directly.
	 */
	public int[][] getResume() {
		return resume;
	}
	
	public void setResume(int[][] resume){
		this.resume = resume;
	}

	public int[] getSkill(int index) {
		return resume[index];
	}

	public int getSize() {
		// setResume(null) is accepted, and such a resume reports size 0 here.
		return ((resume==null)? 0 : resume.length);
	}

	public void sortBySkillId() {
		if( getSize() < 2 )
			return;

		// When the ids are already in non-decreasing order, this check skips the quadratic pass.
		if( isSorted() )
			return;

		// Example: with ids 109 and 101, at i=0 the scan finds 101 at index 1 and swaps the two
		// rows, giving 101, 109. Equal ids stay where they were found, since only a strictly
		// smaller id moves the minimum.
		for( int i=0; i < (getSize()-1); i++ ) {
			int min_id = resume[i][0];
			int min_lvl = resume[i][1];
			int min_idx = i;

			for( int j=i+1; j < getSize(); j++ ) {
				if( resume[j][0] < min_id ) {
					min_id = resume[j][0];
					min_lvl = resume[j][1];
					min_idx = j;
				}
			}

			int[] tmp = resume[min_idx];
			resume[min_idx] = resume[i];
			resume[i] = tmp;
		}
	}
	
	public boolean isSorted(){
		// With zero or one row the loop never runs, so the result is true; equal neighbouring ids
		// also count as sorted.
		for( int i=0; i < (getSize()-1); i++ ) {
			if( resume[i][0] > resume[i+1][0] )
				return false;
		}
		return true;
	}
	
	public ArrayList getCSQCompetencyList(int orderType){
		
		ArrayList<Object> rankedComps = new ArrayList<Object>();
		// There is one bucket per row, so valid order values run from 1 to the row count.
		ArrayList<Object> rankedCompTemp = new ArrayList<Object>(resume.length);
		
		if(log.isEnabled(XDEBUG)) {
			log.debug( XDEBUG, "getCSQCompetencyList: 1" );
		}
		//initialize rankedCompTemp
		for(int i=0;i<resume.length;i++){
			rankedCompTemp.add(new ArrayList());
		}
		
		if(log.isEnabled(XDEBUG)) {
			log.debug( XDEBUG, "getCSQCompetencyList: 2: length: " + resume.length );
		}
		
		for(int i=0;i<resume.length; i++){
	
			if(log.isEnabled(XDEBUG)) {
				log.debug( XDEBUG, "getCSQCompetencyList: 3: " + i );
			}
			//get the order from the resume which is the rank of the skill
			int rank = resume[i][3] - 1;
			
			
			if(log.isEnabled(XDEBUG)) {
				log.debug( XDEBUG, "getCSQCompetencyList: 4A:" + resume[i][0] + " / " + resume[i][1] + " / " + resume[i][2] + " / " +resume[i][3]);
				log.debug( XDEBUG, "getCSQCompetencyList: 4skillresume i: " + i + "rank: " +  rank + " array val: " + resume[i][3]);
			}
			
			// Holds the skills and comps of equal rank
			ArrayList vector = null;
			// Example: three rows with orders 1, 1 and 3 fill buckets 0 and 2, while an order of 4
			// with three rows ends the method. Rows with fewer than four columns throw
			// ArrayIndexOutOfBoundsException where the order is read above.
			if(rank >= 0 && rank < rankedCompTemp.size()){
				vector = (ArrayList) rankedCompTemp.get(rank); 
			
				//create compentency val
				CompetencyVal comp = new CompetencyVal(resume[i][0],resume[i][1],resume[i][2], resume[i][3]);
				
				vector.add(comp);
			}
			else {
				if(log.isEnabled(XDEBUG)) {
					log.debug( XDEBUG, "getCSQCompetencyList: Invalid order for skill: "+resume[i][2] + " Order: "+ resume[i][3]);
				}
				// An order below 1 or above the number of skills returns an empty list, not a partial one.
				return rankedComps;
			}
		}

		//Now iterate through the first collection of complist
		for (int j=0;j<rankedCompTemp.size();j++){
			ArrayList vec = null; // MOST: lowest order first, otherwise highest order first
			
			if(orderType == MOST){
				vec = (ArrayList) rankedCompTemp.get(j);
			}
			else{
				// With orders 1, 1 and 3, MOST returns the two-skill array and then the one-skill
				// array, and any other type returns them in reverse; the empty middle bucket is
				// skipped.
				vec = (ArrayList) rankedCompTemp.get(rankedCompTemp.size()-j-1);
				
			}
			
			if(vec.size() > 0){
				CompetencyVal[] compArray = new CompetencyVal[vec.size()];
				
				for(int k=0;k<vec.size();k++){
					compArray[k] = (CompetencyVal)vec.get(k);
				}
				rankedComps.add(compArray);
			}
				
		}
		
		if(log.isEnabled(XDEBUG)) {
			log.debug( XDEBUG, "getCSQCompetencyList: End: ");
		}
		return rankedComps;
	}

	public String toString() {
		// Otherwise prints "id(level)" pairs joined by ";", e.g. "101(1);105(5)"; an empty resume
		// gives an empty string.
		if( resume == null )
			return "null";

		StringBuffer sb = new StringBuffer();
		for( int i=0; i < getSize(); i++ ) {
			int[] skillPair = getSkill(i);
			if( i>0 )
				sb.append(";");
			sb.append(skillPair[0]
					+"("+skillPair[1]+")");
		}

		return sb.toString();
	}

	// Test code
	protected static void test(int[][]resume,String expectedStr) {
		// The rows here hold only id and level, which are the only columns that sorting and
		// toString read.
		SkillResume sr = new SkillResume();
		sr.setResume(resume);
		System.out.println("SkillResume: "+sr+(sr.isSorted()?" [sorted]":" [not sorted]"));
		sr.sortBySkillId();
		if( !sr.isSorted() )
			throw new RuntimeException("sortBySkillId() failed: "+sr);
		String s = sr.toString();
		System.out.println("SkillResume: "+s);
		if( !s.equals(expectedStr) )
			throw new RuntimeException("Expect string: "+expectedStr);
	}

	/**
	 * Each case throws RuntimeException on a wrong result, so reaching the final message means all
	 * four cases passed.
	 */
	public static void main(String[] argv) {
		System.out.println("\nTest A: in sorted order");
		int[][] resumeA = { {101,1}, {105,5}, {109,9} };
		test(resumeA,"101(1);105(5);109(9)");

		System.out.println("\nTest B: sort with only 2 items");
		int[][] resumeB = { {109,9}, {101,1} };
		test(resumeB,"101(1);109(9)");

		System.out.println("\nTest C: duplicate skill id should be harmless");
		int[][] resumeC = { {101,1}, {105,5}, {101,1} };
		test(resumeC,"101(1);101(1);105(5)");

		System.out.println("\nTest D: 6 items random list");
		int[][] resumeD = { {105,5}, {103,3}, {107,7}, {0,0}, {108,8}, {101,1} };
		test(resumeD,"0(0);101(1);103(3);105(5);107(7);108(8)");

		System.out.println("\nTest completed");
	}
}
