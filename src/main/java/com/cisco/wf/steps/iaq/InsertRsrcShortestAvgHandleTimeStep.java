/*
 * Inserts a resource into an ESD's available-resource list, ordered by that resource's average
 * handle duration from the reporting statistics, so that in a list already sorted this way shorter
 * durations stay ahead. preprocess resolves the context slots of the ESD id and resource id
 * variables that getContextDefinitionPrivate declares. execute reads both values and calls
 * placeResourceInList. That method reads the duration for the new resource and for each list entry
 * through one reflected reporting method. It holds the resource mesh-list group's lock while it
 * walks from the head and inserts before the first entry with a longer duration.
 */
package com.cisco.wf.steps.iaq;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.steps.WFContextDefinitionCollection;
import com.cisco.wf.steps.WFNameValuePair;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfframework.obj.ReportingObject;
import com.cisco.wfframework.obj.ReportingObjects;
import com.cisco.wfframework.obj.ReportingStatAccess;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

public class InsertRsrcShortestAvgHandleTimeStep extends CoreIAQStep implements Mnemonics,
		com.cisco.wf.subsystems.rmcm.Constants, LogLevels {

	@Override
	public void preprocess() throws WFPreprocessException {
		
		// The log has to be set here before execute, which calls tLog.isEnabled on every run;
		// being transient, it is gone after deserialization until preprocess runs again.
		tLog = Log.getLog("MIVR","STEP_ICD");
		
		/*
		 * We need the index for each of the first 2 items
		 */
		esdIDPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
		// These names must match the ones in getContextDefinitionPrivate; execute reads the two
		// values through the indices stored here.
		resIDPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
	}
	
	@Override
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		
		long taskID = task.getID(); 
		if (tLog.isEnabled(DEBUG)) {
			tLog.debug("Task:" + taskID + " Executing InsertRsrcShortestAvgHandleTimeStep");
		}
		
		WFContext privateContext = task.getContextPrivate();
		
		RsrcMgr rsrcMgr = RsrcMgr.instance();
		if (rsrcMgr != null) {
		
			// The ESD id comes back as an Integer, as declared for that private variable.
			Integer esd_id_int = (Integer)privateContext.getValue(esdIDPrivIndex);
			ESD esd = rsrcMgr.getEsdObject(esd_id_int);
			
			/*
			 * Get List of available resources and add our new resource to it
			 */
			MeshListRef arl = esd.getAvailableRsrcList();
			Resource rsrc = rsrcMgr.getResource((String)privateContext.getValue(resIDPrivIndex));
                        // Only the resource id string is passed on; placeResourceInList looks the
                        // resource up itself.
                        placeResourceInList(esd, (String)privateContext.getValue(resIDPrivIndex));
                    
                    // Returns 0 after placement; the constructor declares one output point.
                    return 0;


		} else {
			if (tLog.isEnabled(DEBUG)) {
				tLog.debug("Task:" + task.getID() + " "+"InsertRsrcShortestAvgHandleTimeStep: "+"RsrcMgr is invalid");
			}
			// With no resource manager the step cannot place anything, so it fails with an
			// exception.
			throw new WFExecutionException("Task:" + task.getID() + " "+"InsertRsrcShortestAvgHandleTimeStep: "+"RsrcMgr is invalid"); 
		}
	}
	
	 private void placeResourceInList(ESD esd, String rsrc_id) throws WFExecutionException {
        RsrcMgr rsrcMgr = RsrcMgr.instance();
        if (rsrcMgr != null) {

            MeshListGroup meshlist = rsrcMgr.getResourceMeshListGroup();
            MeshListRef arl = esd.getAvailableRsrcList();

            Resource rsrc = rsrcMgr.getResource(rsrc_id);
            MeshListAble rsrc_mle = rsrc;
            
            ReportingObject ro = null;
            try {
            	// The reporting class is found by a fixed registered name and created by
            	// reflection; every exception here is swallowed and leaves ro null, which the
            	// check below reports as a WFExecutionException.
            	Class cls = (Class) ReportingObjects.nameToObjectMapping.get("Resource IPCC Express");
            	if (cls != null)
            		ro = (ReportingObject)cls.newInstance();
            	else
            		ro = null;
            } catch (java.lang.IllegalAccessException iae) {
            } catch (java.lang.InstantiationException ie) {
            } catch (java.lang.SecurityException se) {
            } catch (java.lang.Throwable t) {
            }

            if (ro == null) {
            	String msg = "Resource IPCC Express Reporting object doesn't exist";
            	if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
            	}
            	throw new WFExecutionException(msg);
            }
            
            // The average-handle-duration Method comes from the reporting object's field-to-method
            // map and is reused for every comparison in the loop.
            Method fieldMethod = (Method) ro.getFieldToMethodMapping().get("Avg Handle Duration");
            if (fieldMethod == null) {
            	String msg = "Field method Avg Handle Duration doesn't exist";
            	if (tLog.isEnabled(DEBUG)) {
                    tLog.debug(msg);
            	}
            	throw new WFExecutionException(msg);
            }
            
            // A null statistic counts as 0. Under the strict test below, a resource with no data
            // therefore goes ahead of every entry whose duration is positive.
            Integer handledDuration = (Integer) ReportingStatAccess.getReportingStat(ro, fieldMethod, rsrc_id, null);
            int avgHandled = 0;
            if (handledDuration != null)
            	avgHandled = handledDuration.intValue();
            
           	tLog.debug("Adding " + rsrc_id + " with avgHandled " + avgHandled);

            boolean placed_in_list = false;

            // The walk and the insert run under the group's monitor, so any other code that
            // synchronizes on the same group cannot change the list in between.
            synchronized (meshlist) {
                MeshListAble next = meshlist.getFirstInList(arl);
                MeshListAble prev = null;

                while (placed_in_list == false && next != null) {
                    
                    Resource arl_rsrc = (Resource) next;
					Integer arlRsrcHandledDuration = (Integer) ReportingStatAccess.getReportingStat(ro, fieldMethod, arl_rsrc.getID(), null);
					int arlRsrcAvgHandled = 0;
					if (arlRsrcHandledDuration != null)
						arlRsrcAvgHandled = arlRsrcHandledDuration.intValue();
                    
					// The test is strictly less, so equal durations go after the existing equals.
					// Example: durations 10, 30, 50 and a new 20: 10 does not qualify, 30 does, so
					// the resource is inserted after 10, giving 10, 20, 30, 50. prev is null when
					// the first entry already qualifies.
					if (avgHandled < arlRsrcAvgHandled) {

                        meshlist.insertAfter(prev, rsrc, arl);
                        placed_in_list = true;
                    }
                    
                    // The cursors advance even after an insert, but the loop condition stops the
                    // walk on its next check.
                    prev = next;
                    next = meshlist.getNext(prev, arl);
                }

                // Reached for an empty list or when no entry is longer. Example: 10, 30 with a new
                // 40 ends as 10, 30, 40.
                if (!placed_in_list) {
                    meshlist.insertAtTail(rsrc, arl);
                }
            }
        }
    }
	

	@Override
	public WFContextDefinition getContextDefinitionPrivate() {
		
		// Declares the ESD id as java.lang.Integer and the resource id as java.lang.String under
		// the names preprocess resolves.
		Vector pairs = new Vector();
		WFNameValuePair pair = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID", "java.lang.Integer",null);
		pairs.addElement(pair);
		pair = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID", "java.lang.String",null);
		pairs.addElement(pair);
		return new WFContextDefinitionCollection(pairs);
			
	}	
	public InsertRsrcShortestAvgHandleTimeStep() {
		
		super();
		setNumberOfOutputPoints(1);
		System.out.println("InsertRsrcShortestAvgHandleTimeStep constructor"); 
	}
	
	/**
	 * Context slot indices set by preprocess; they are transient and are not restored by
	 * deserialization.
	 */
	private transient int esdIDPrivIndex = -1;
	private transient int resIDPrivIndex = -1;
	private transient Log tLog;
	
	static final String STEP_NAME = "InsertRsrcShortestAvgHandleTime";
	static final String SUBFACILITYNAME = "STEP_INSERT_RSRC_SHORTEST_HANDLE_TIME";
	
	
	/**
	 * Serialization
	 */
	static final long serialVersionUID = -8363376459625851167L;
	
	private static final long CURRENT_VERSION = 1L;
    /**
     * Reads the leading version long; neither branch reads anything further, so that long is the
     * whole serialized state of this class.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

        long objectVersion = in.readLong();

        if (objectVersion == getVersionID()) {
            readObjectCurrentVersion(in);
        } else {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
     * Writes just the version tag; every instance field is transient and the current-version
     * writer is empty.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }


    private long getVersionID()
    {
        return CURRENT_VERSION;
    }

    private void readObjectCurrentVersion(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    }
    
	private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
	}

	private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream) throws IOException,
 	   ClassNotFoundException  {
	}
	
}
