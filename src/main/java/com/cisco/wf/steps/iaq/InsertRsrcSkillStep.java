/*
 * Inserts a resource into an ESD's available-resource list by the resource's order value in that
 * ESD, as given by getOrderInEsd, so that in an ascending list lower orders stay toward the front.
 * preprocess resolves the context slots of the ESD id and resource id variables that
 * getContextDefinitionPrivate declares. execute reads both values and calls placeResourceInList.
 * That method searches from the tail toward the head under the resource mesh-list group's lock. It
 * compares each entry Rn and its predecessor Rn_1 with the new order and inserts at the first
 * place where the new order fits. A missing resource, or an order of zero or less, ends the call
 * without inserting.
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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

public class InsertRsrcSkillStep extends CoreIAQStep implements Mnemonics, com.cisco.wf.subsystems.rmcm.Constants,
		LogLevels {

	@Override
	public void preprocess() throws WFPreprocessException {
		
		// The log has to be set before execute and placeResourceInList run, since both call it
		// without checking for null; it is transient, so a deserialized step needs preprocess
		// again.
		tLog = Log.getLog("STEP_ICD");
		
		/*
		 * We need the index for each of the first 2 items
		 */
		esdIDPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
		// Both names must match those declared in getContextDefinitionPrivate; execute reads
		// through the indices stored here.
		resIDPrivIndex = preprocessPrivate("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
	}
	
	@Override
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		
		long taskID = task.getID(); 
		if (tLog.isEnabled(DEBUG)) {
			tLog.debug("Task:" + taskID + " Executing InsertRsrcSkillStep");
		}
		
		WFContext privateContext = task.getContextPrivate();
		
		RsrcMgr rsrcMgr = RsrcMgr.instance();
		if (rsrcMgr != null) {
		
			Integer esd_id_int = (Integer)privateContext.getValue(esdIDPrivIndex);
			ESD esd = rsrcMgr.getEsdObject(esd_id_int);
			Resource rsrc = rsrcMgr.getResource((String)privateContext.getValue(resIDPrivIndex));
            int ord_rx = (rsrc != null) ? rsrc.getOrderInEsd(esd_id_int) : 0;
                        
			/*
			 * Get List of available resources and add our new resource to it
			 */
                        placeResourceInList(esd, (String)privateContext.getValue(resIDPrivIndex));
                    
                        // Returns 0 even when placeResourceInList skipped the insert; the
                        // constructor declares one output point.
                        return 0;


		} else {
			if (tLog.isEnabled(DEBUG)) {
				tLog.debug("Task:" + task.getID() + " "+"InsertRsrcSkillStep: "+"RsrcMgr is invalid");
			}
			// With no resource manager the step fails with an exception rather than returning.
			throw new WFExecutionException("Task:" + task.getID() + " "+"InsertRsrcSkillStep: "+"RsrcMgr is invalid"); 
		}
	}
        
        /**
         * Declares no checked exception: a missing resource or an unusable order is only logged,
         * and the method returns without changing the list.
         */
        public void placeResourceInList(ESD esd, String rsrc_id){
        RsrcMgr rsrcMgr = RsrcMgr.instance();
        if (rsrcMgr != null) {

            MeshListGroup meshlist = rsrcMgr.getResourceMeshListGroup();
            MeshListRef arl = esd.getAvailableRsrcList();

            Resource rsrc = rsrcMgr.getResource(rsrc_id);
            
            // A missing resource is logged and skipped, so execute still returns 0.
            if (rsrc==null){ 
                if ( tLog.isEnabled( LogLevels.DEBUG ) )
                {
                    tLog.debug("Resource: " + rsrc_id + " doesn't exist");
                }    
                return;
            
                }
            
            MeshListAble rsrc_mlb = rsrc;
            // The order is looked up with the id taken from the ESD object itself; a later check
            // treats zero or less as outside this ESD.
            int ord_rx = rsrc.getOrderInEsd(esd.getID()); 
            //lets check the case where ord_rx is zero the resources is not in this ESD

            if (ord_rx <= 0)
            {
                if ( tLog.isEnabled( LogLevels.DEBUG ) )
                {
                    tLog.debug("Invalid order of resource in ARL: " + rsrc_id);
                }
                return;
            }
           boolean placed_in_list = false;
           
            // All reads and the single insert happen under the group's monitor; each return below
            // leaves the synchronized block and releases the lock.
            synchronized (meshlist) {



                // The search starts at the tail, with Rn as the last entry and Rn_1 as the one
                // before it. The code treats a null from getPrevious as the front of the list.
                MeshListAble arl_mle_Rn = meshlist.getLastInList(arl);
                MeshListAble arl_mle_Rn_1 = null;
                
                if (arl_mle_Rn != null)
                {
                    arl_mle_Rn_1 = meshlist.getPrevious(arl_mle_Rn,arl);
                }
                
                int ord_rn = 0;
                // When Rn_1 is null, ord_rn_1 keeps its previous value; both orders are reset to 0
                // only after the search steps past the front.
                int ord_rn_1 = 0; //make sure the ord for rn,rn_1 initialzed to zero

                while (placed_in_list == false) {

                    // Both are null either for an empty list or after the search has stepped past
                    // the front entry; in both cases the resource goes first.
                    if (arl_mle_Rn == null && arl_mle_Rn_1 == null) //it should be an empty list
                    {
                        if ( tLog.isEnabled( LogLevels.DEBUG ) )
                        {
                            tLog.debug("Rn, Rn_1 null - list is empty");
                        }
                        meshlist.insertAtFront(rsrc,arl);
                        break;
                        
                    }
                    
                    // Orders are refreshed only for the entries that exist, so a null cursor
                    // leaves its last order in place.
                    if (arl_mle_Rn != null) 
                    {
                        if ( tLog.isEnabled( LogLevels.DEBUG ) )
                        {
                            tLog.debug("Rn != null");
                        }	
                        Resource arl_rsrc_rn = (Resource)arl_mle_Rn;
                        ord_rn = arl_rsrc_rn.getOrderInEsd(esd.getID());
                    }
                    
                    
                    if (arl_mle_Rn_1 != null)
                    {	
                        if ( tLog.isEnabled( LogLevels.DEBUG ) )
                        {
                            tLog.debug("Rn_1 != null");
                        }	
                        Resource arl_rsrc_rn_1 = (Resource)arl_mle_Rn_1;
                        ord_rn_1 = arl_rsrc_rn_1.getOrderInEsd(esd.getID());
                        if ( tLog.isEnabled( LogLevels.DEBUG ) )
                        {
                            tLog.debug("Rn_1 =" +ord_rn_1);
                        }	
                    }
                    
                    if ( tLog.isEnabled( LogLevels.DEBUG ) )
                    {
                        tLog.debug("searching" + 
                                   " / Rn = " + ord_rn + 
                                   " / Rn_1 = " + ord_rn_1 + 
                                   " / Rx = " + ord_rx );
                    }	
                    //lets check whether Rn is less or equal ord_rx
                    if ( ord_rn  <= ord_rx) {
                        // Rn's order is at most the new one, so the resource goes right after Rn;
                        // with equal orders it lands after the equals nearest the tail. Example:
                        // orders 1, 3, 5 and a new 4: 5 is greater, then 3 is at most 4, so the
                        // resource is inserted after 3, giving 1, 3, 4, 5.
                        if ( tLog.isEnabled( LogLevels.DEBUG ) )
                        {
                            tLog.debug("Rn <= Rx - insert after");
                        }	
						meshlist.insertAfter(arl_mle_Rn,rsrc,arl);
                        placed_in_list = true;
                        return;
                    }
                    
                    //check whether n >x 
                    if (ord_rn > ord_rx)
                    {
                        if (ord_rn > ord_rx)
                        {
                            if ( tLog.isEnabled( LogLevels.DEBUG ) )
                            {
                                tLog.debug("Rn > Rx");
                            }	
                            // This only fires where the predecessor has a higher order than Rn,
                            // that is, where the list descends; the resource is then placed
                            // between the two. Example: orders 7, 5 and a new 3 give 7, 3, 5.
                            if ( ord_rn < ord_rn_1)   //Rn < Rn_1 now we have found the slot
                            {
                                if ( tLog.isEnabled( LogLevels.DEBUG ) )
                                {
                                    tLog.debug("Rn < Rn_1 - insert before Rn");
                                }	
                                meshlist.insertAfter(arl_mle_Rn_1,rsrc,arl);
                                
                                placed_in_list = true;
                                return ;
                            }

                        }
                        
						/*
						 * continue searching
						 */

						arl_mle_Rn = arl_mle_Rn_1;
						// At the front, ord_rn_1 still equals the order just copied into ord_rn,
						// so the strict test above could not fire. Zeroing both orders sends the
						// next pass into the empty-list branch. Example: orders 3, 5 with a new 2
						// step from 5 to 3 to null and end as 2, 3, 5.
						if (arl_mle_Rn_1 == null)  //lets check if we reached front of list
						{
							if ( tLog.isEnabled( LogLevels.DEBUG ) )
							{
								tLog.debug("search reached front of list");
							}	
							ord_rn = 0;
							ord_rn_1 =0;

						} else {
							// Otherwise the pair moves one entry toward the head; every pass
							// either inserts or steps back, so the loop ends.
							arl_mle_Rn_1 = meshlist.getPrevious(arl_mle_Rn,arl);
						}
						
					}

				}

			}

		}
    }
	
	@Override
	public WFContextDefinition getContextDefinitionPrivate() {
		
		Vector pairs = new Vector();
		// Declares the ESD id as java.lang.Integer and the resource id as java.lang.String under
		// the names preprocess resolves.
		WFNameValuePair pair = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID", "java.lang.Integer",null);
		pairs.addElement(pair);
		pair = new WFNameValuePair("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID", "java.lang.String",null);
		pairs.addElement(pair);
		return new WFContextDefinitionCollection(pairs);
			
	}
	public InsertRsrcSkillStep() {
		
		super();
		setNumberOfOutputPoints(1);
		System.out.println("InsertRsrcSkillStep constructor"); 
	}
	
	/**
	 * Context slot indices set by preprocess; they are transient and so are not carried through
	 * serialization.
	 */
	private transient int esdIDPrivIndex = -1;
	private transient int resIDPrivIndex = -1;
	
	private transient Log tLog;
	
	static final String STEP_NAME = "InsertRsrcSkill";
	static final String SUBFACILITYNAME = "STEP_INSERT_RSRC_SKILL";
	
	/**
	 * Serialization
	 */
	static final long serialVersionUID = 681668757411788453L;
	
	private static final long CURRENT_VERSION = 1L;
    /**
     * Reads the version long that writeObject wrote; both branches read nothing more, so the
     * stream holds only that tag.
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
     * Writes only the version tag; every instance field is transient and the current-version
     * writer adds nothing.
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
