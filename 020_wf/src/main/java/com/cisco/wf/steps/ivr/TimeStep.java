package com.cisco.wf.steps.ivr;

import com.cisco.services.alarm.ParameterList;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFTask;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.WFVariableOutputsEvent;
import com.cisco.wfapi.step.WFVariableOutputsListener;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.WFVariableOutputsStepHelper;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class TimeStep extends CoreIVRStep implements WFVariableOutputsStep
{

	static final String STEP_NAME = "Time of Day";
	static final String SUBFACILITYNAME = "GENERAL_STEPS";
	/**
	 * Kept fixed so that steps stored earlier still deserialize; format changes are handled
	 * through CURRENT_VERSION instead.
	 */
	private static final long serialVersionUID = 1059221497805070657L;

	//Vector of time range objects
	private Vector timeData = null;

	// version of this object for persistence
	private static final int CURRENT_VERSION = 1;

	/**
	 * Constructor for the TimeStep object
	 */
	public TimeStep()
	{
		//There is always 4 connection points + "The rest" (default) branch
		super();
		// Five outputs, one for each of the five entries added to timeData below, in the same
		// order.
		setNumberOfOutputPoints(5);
		setOutputLabelAt(0, "Connection 1");
		setOutputLabelAt(1, "Connection 2");
		setOutputLabelAt(2, "Connection 3");
		setOutputLabelAt(3, "Connection 4");
		setOutputLabelAt(4, "The Rest");
		
		timeData = new Vector(5);
		timeData.addElement(new TimeConnectionData("Connection 1"));
		timeData.addElement(new TimeConnectionData("Connection 2"));
		timeData.addElement(new TimeConnectionData("Connection 3"));
		timeData.addElement(new TimeConnectionData("Connection 4"));
		timeData.addElement(new TimeConnectionData("The Rest"));
	}

	/**
	 * This method is executed when the step is run.  It is expected to return a number
	 * indicating the return value which should be taken.  This is determined by the user
	 * at design time.
	 *
	 * @param task the task that is being executed
	 *
	 * @return indicates which output should be taken 
	 *
	 * @exception WFExecutionException
	 */
	public int execute(WFWorkflowTask task) throws WFExecutionException
	{
		//Grab current time
		if( this.tLog.isDebugTraceEnabled() )
			this.tLog.trace("Task:"+task.getID()+" Executing TimeStep");
		// One instant is taken so every range is tested against the same time, not a clock that
		// moves during the loop.
		Date now = new Date();
		if( this.tLog.isDebugTraceEnabled() )
			this.tLog.trace("Task:"+task.getID()+" Current Time: " + now);

		TimeConnectionData tcData = null;
		// Entries are checked in vector order and the first matching range wins, so an instant
		// covered by two connections always takes the lower index. The entry for "The Rest" is
		// scanned too, so any ranges it holds can match here.
		for (int i=0;i<timeData.size();i++)
		{
			tcData = (TimeConnectionData) timeData.elementAt(i);
			for (int j=0;j<tcData.numberOfTimeRanges();j++)
			{
				TimeRange aRange = tcData.getTimeRange(j);
				if (aRange.inRange(now)){
					if( this.tLog.isDebugTraceEnabled() )
						this.tLog.trace("Task:"+task.getID()+" TimeStep Output: " + i);
					// The index in timeData is the output point index, since both are kept in the
					// same order.
					return i;
				}
			}
		}
		// Didn't find a match, take the default branch....
		Calendar currentTime = Calendar.getInstance();
		// Set from the same instant so the logged hour and minute are the ones that failed to
		// match.
		currentTime.setTime( now );
		
		//Register that we couldn't find a time range in the logger
		tLog.trace( "Task:"+task.getID() + " Could not find time range, default branch executed: " + currentTime.get(Calendar.HOUR_OF_DAY) + ":" + currentTime.get(Calendar.MINUTE) );
		ParameterList paramList = this.tLog.createNewParameterList("TASK_ID",Long.toString(task.getID()));
		paramList.addParameter("HOUR_OF_DAY",Integer.toString(currentTime.get(Calendar.HOUR_OF_DAY)));
		paramList.addParameter("MINUTE",Integer.toString(currentTime.get(Calendar.MINUTE)));
		this.tLog.trace("COULD_NOT_FIND_TIME_RANGE- using The Rest");
		
		return getDefaultBranchIndex();
	}

	public int getDefaultBranchIndex()
	{
		// Find the time data object named 'The Rest' and return it's connection index
		int defaultIndex=timeData.size()-1;  // Assuming the last one is the default
		TimeConnectionData tcData = null;
		String timeDataLabel="";
		String defaultBranchLabel="The Rest"; 
		for (int i=0;i<timeData.size();i++)
		{
			tcData=(TimeConnectionData)timeData.elementAt(i);
			timeDataLabel=tcData.getLabel();
			// The first entry whose label matches wins, so a duplicate "The Rest" further down is
			// never chosen.
			if (timeDataLabel.equals(defaultBranchLabel))
			{
				defaultIndex=i;
				break;
			}
		}
		return defaultIndex;
	
	}

	/**
	 * This function sets the time data.
	 *
	 *
	 * @param aTimeData The time data that is to be set.
	 * @param mapping Output mapping Enumeration
	 */
	public void setTimeData(Vector aTimeData, Enumeration mapping)
	{
		timeData = aTimeData;
		if (aTimeData==null)
			return;

		// The output count follows the vector size, so any index execute returns names an existing
		// output and its label.
		setNumberOfOutputPoints(aTimeData.size());
		TimeConnectionData tcData = null;
		for (int i=0;i<aTimeData.size();i++)
		{
			tcData=(TimeConnectionData) aTimeData.elementAt(i);
			setOutputLabelAt(i,tcData.getLabel());
		}
		if (mapping != null)
			fireOutputsChanged( new WFVariableOutputsEvent(this, mapping) );
	}


	/**
	 * Returns the vector containing the time range data
	 *
	 * @return The time data
	 */
	public Vector getTimeData()
	{
		return timeData;
	}


	public void preprocess( ) throws WFPreprocessException
	{
		registerTracingService(SUBFACILITYNAME);
	}
	
	
	// per object methods that allow for enhancements and maintenance over time
	
	private void readObject(ObjectInputStream aStream)
	throws IOException, ClassNotFoundException
	{
	    // The version int is written ahead of the vector, so it must be read first.
	    int objectVersion = aStream.readInt();

	    if (objectVersion == getVersionID())
	        readObjectCurrentVersion(aStream);
	    else
	        readObjectIncompatibleVersion(objectVersion, aStream);
	}

	private void writeObject(ObjectOutputStream aStream)
	throws IOException
	{
	    // Must stay before the data; readObject reads this int first.
	    aStream.writeInt(getVersionID());
	    writeObjectCurrentVersion(aStream);
	}

	/* private readers & writers for versioning */

	private void readObjectCurrentVersion(ObjectInputStream aStream)
	throws IOException, ClassNotFoundException
	{
	    timeData = (Vector)aStream.readObject();
	}

	private void writeObjectCurrentVersion(ObjectOutputStream aStream)
	throws IOException
	{
	    aStream.writeObject(timeData);
	}

	private void readObjectIncompatibleVersion(int aVersionID,
	                                           ObjectInputStream aStream)
	throws IOException, ClassNotFoundException
	{
	    // Only version 1 is understood; for any other version nothing more is read and timeData
	    // keeps whatever value it had before.
	    switch (aVersionID)
	    {
	        case 1:
	            readObjectCurrentVersion(aStream);
	            break;
	    }
	}

	/**
	 * gets the version ID
	 *
	 * @return the current versionID for this object
	 */

	private int getVersionID()
	{
	    return CURRENT_VERSION;
	}
	
	
	//================= Implementation of WFVariableOutputsStep  =============
		
	private transient WFVariableOutputsStepHelper vosHelper = new WFVariableOutputsStepHelper();
		
	/**
	* Adds a WFVariableOutputsListener to the step's WFVariableOutputsListener list.
	*
	* @param ol the WFVariableOutputsListener to add
	*/
	public void addVariableOutputsListener(WFVariableOutputsListener ol)
	{
		// Called before each use because vosHelper is transient and its initializer does not run
		// on deserialization.
		verifyHelper();
		vosHelper.addVariableOutputsListener(ol);
	}
	
	/**
	* Remove a WFVariableOutputsListener from the step's WFVariableOutputsListener list.
	*
	* @param ol the WFVariableOutputsListener to remove from the list
	*/
	public boolean removeVariableOutputsListener( WFVariableOutputsListener ol )
	{
		verifyHelper();
		return vosHelper.removeVariableOutputsListener(ol);
	}
	
	/**
	* Fire an WFVariableOutputsEvent to any WFVariableOutputsListeners registered.
	*/
	protected void fireOutputsChanged(WFVariableOutputsEvent evt)
	{
		verifyHelper();
		vosHelper.fireOutputsChanged(evt);
	}
	
	// the transient helper is null after deserialization
	private void verifyHelper()
	{
		if( vosHelper == null ) vosHelper = new WFVariableOutputsStepHelper();
	}
}
