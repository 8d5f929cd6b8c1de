/*
 * Holds one serializable snapshot of overall statistics: resource counts as ints, contact counts
 * and durations as longs, and a set of outbound contact counters. Values are set only through a
 * constructor and read back through getters, with no setters. The no-argument constructor gives an
 * all-zero snapshot and the 30-argument one copies its arguments. Since almost every field is
 * protected, code in the package or in a subclass can still change them. Several outbound counters
 * come in total and active pairs, and the active ones are not constructor arguments.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * Implements IAQ Stats Data.
 */
public class OverallIAQStatsClient implements Serializable 
{

 // Overall data
    protected int	nEsds;
    /**
     * Resource counts are int while the contact counts below are long, and the getters keep the
     * same types.
     */
    protected int   nLoggedInResources;
    protected int   nInSessionResources;
    protected int   nAvailResources;
    protected int   nUnavailResources;
    protected int   nWorkResources;
    protected int   nSelectedResources;

    protected long  nTotalContacts;
    protected long  nHandledContacts;
    protected long  nAbandonedContacts;
    protected long  avgTalkDuration;
    protected long  longestTalkDuration;
    protected long  avgWaitDuration;
    protected long  longestWaitDuration;
    protected long  longestCurrentlyWaitingDuration;
    /**
     * Private unlike the other fields, so outside this class it is set only by the full
     * constructor and read only through getNumWaitingContacts.
     */
    private long    nWaitingContacts;
    
    // Outbound data
    protected long  nOutboundPreviewedContacts;
    protected long  nOutboundConnectedContacts;
    protected long  nOutboundActiveContacts;
    protected long  nOutboundOfferedContacts;
    /**
     * Offered, accepted, requested callback, voice call, answering machine and invalid number each
     * have a total counter and an Active counterpart declared next to it.
     */
    protected long  nOutboundActiveOfferedContacts;
    protected long  nOutboundTimedOutContacts;
    protected long  nOutboundAcceptedContacts;
    protected long  nOutboundActiveAcceptedContacts;    
    protected long  nOutboundRequestedCallback;
    protected long  nOutboundActiveRequestedCallback;    
    protected long  nOutboundVoiceCalls;
    protected long  nOutboundActiveVoiceCalls;
    protected long  nOutboundAnsweringMachine;
    protected long  nOutboundActiveAnsweringMachine;
    protected long  nOutboundInvalidNumber;
    protected long  nOutboundActiveInvalidNumber;
    protected long  nOutboundRejectedContacts;
    protected long  nOutboundClosedContacts;
    protected long  avgOutboundTalkDuration;
    protected long  longestOutboundTalkDuration;
    

    /**
     * Creates an instance of OverallIAQStatsClient
     */
    public OverallIAQStatsClient() 
    {
        // Every counter is set to zero, giving an empty snapshot whose getters all report zero.
        nEsds                          = 0;
        nLoggedInResources             = 0;
        nInSessionResources            = 0;
        nAvailResources                = 0;
        nUnavailResources              = 0;
        nWorkResources                 = 0;
        nSelectedResources             = 0;
        
        nTotalContacts                 = 0;
        nHandledContacts               = 0;
        nAbandonedContacts             = 0;
        avgTalkDuration                = 0;
        longestTalkDuration            = 0;
        avgWaitDuration                = 0;
        longestWaitDuration            = 0;
        longestCurrentlyWaitingDuration= 0;
        nWaitingContacts               = 0;
        
        nOutboundPreviewedContacts     = 0;
        nOutboundConnectedContacts     = 0; 
        nOutboundActiveContacts        = 0;
        nOutboundTimedOutContacts      = 0;
        
        nOutboundOfferedContacts       = 0;
        nOutboundAcceptedContacts      = 0;
        nOutboundRequestedCallback     = 0;
        nOutboundVoiceCalls            = 0;
        nOutboundAnsweringMachine      = 0;
        nOutboundInvalidNumber         = 0; 
        nOutboundRejectedContacts      = 0;
        nOutboundClosedContacts        = 0;
        avgOutboundTalkDuration        = 0;
        longestOutboundTalkDuration    = 0;       
        
        nOutboundActiveAcceptedContacts    = 0;
        nOutboundActiveRequestedCallback   = 0;
        nOutboundActiveVoiceCalls          = 0;
        nOutboundActiveAnsweringMachine    = 0;
        nOutboundActiveInvalidNumber       = 0;       
        nOutboundActiveOfferedContacts     = 0;       
    }
    /**
     * Creates an instance of OverallIAQStatsClient; the active outbound counters start at zero.
     */
    public OverallIAQStatsClient(int    nEsds,
                                int nLoggedInResources,
                                int nInSessionResources,
                                int nAvailResources,
                                int nUnavailResources,
                                int nWorkResources,
                                int nSelectedResources,
                                long nTotalContacts,
                                long nHandledContacts,
                                long nAbandonedContacts,
                                long avgTalkDuration,
                                long longestTalkDuration,
                                long avgWaitDuration,
                                long longestWaitDuration,
                                long longestCurrentlyWaitingDuration,
                                long nWaitingContacts,
                                long nOutboundPreviewedContacts,
                                long nOutboundConnectedContacts,
                                long nOutboundActiveContacts,
                                long nOutboundTimedOutContacts,
                                long nOutboundOfferedContacts,
                                long nOutboundAcceptedContacts,
                                long nOutboundRequestedCallback,
                                long nOutboundVoiceCalls,
                                long nOutboundAnsweringMachine,
                                long nOutboundInvalidNumber,
                                long nOutboundRejectedContacts,
                                long nOutboundClosedContacts,
                                long avgOutboundTalkDuration,
                                long longestOutboundTalkDuration) 
    {

        // Arguments are copied field by field; the 23 long parameters are positional, so swapping
        // two of them still compiles and silently mislabels the values.
        super();
        this.nEsds                          = nEsds;
        this.nLoggedInResources             = nLoggedInResources;
        this.nInSessionResources            = nInSessionResources;
        this.nAvailResources                = nAvailResources;
        this.nUnavailResources              = nUnavailResources;
        this.nWorkResources                 = nWorkResources;
        this.nSelectedResources             = nSelectedResources;
        this.nTotalContacts                 = nTotalContacts;
        this.nHandledContacts               = nHandledContacts;
        this.nAbandonedContacts             = nAbandonedContacts;
        this.avgTalkDuration                = avgTalkDuration;
        this.longestTalkDuration            = longestTalkDuration;
        this.avgWaitDuration                = avgWaitDuration;
        this.longestWaitDuration            = longestWaitDuration;
        this.longestCurrentlyWaitingDuration= longestCurrentlyWaitingDuration;
        this.nWaitingContacts               = nWaitingContacts;
        this.nOutboundPreviewedContacts     = nOutboundPreviewedContacts;
        this.nOutboundConnectedContacts     = nOutboundConnectedContacts; 
        this.nOutboundActiveContacts        = nOutboundActiveContacts; 
        // The argument order differs from the field order: timed-out is the 20th argument, after
        // active and before offered, whereas its field is declared after the active offered
        // counter.
        this.nOutboundTimedOutContacts      = nOutboundTimedOutContacts;

        this.nOutboundOfferedContacts       = nOutboundOfferedContacts;
        this.nOutboundAcceptedContacts      = nOutboundAcceptedContacts;
        this.nOutboundRequestedCallback     = nOutboundRequestedCallback;
        this.nOutboundVoiceCalls            = nOutboundVoiceCalls;
        this.nOutboundAnsweringMachine      = nOutboundAnsweringMachine;
        this.nOutboundInvalidNumber         = nOutboundInvalidNumber; 
        this.nOutboundRejectedContacts      = nOutboundRejectedContacts;
        this.nOutboundClosedContacts        = nOutboundClosedContacts;
        this.avgOutboundTalkDuration        = avgOutboundTalkDuration;
        this.longestOutboundTalkDuration    = longestOutboundTalkDuration;       
        // The six active counters have no parameters, so an object built here reports them as zero
        // unless package or subclass code assigns them later.
        this.nOutboundActiveAcceptedContacts    = 0;
        this.nOutboundActiveRequestedCallback   = 0;
        this.nOutboundActiveVoiceCalls          = 0;
        this.nOutboundActiveAnsweringMachine    = 0;
        this.nOutboundActiveInvalidNumber       = 0;       
        this.nOutboundActiveOfferedContacts     = 0;       
    }
    
  
    
    /*** Accessor Methods **/
    public int getNumEsds() 
    {
        // Returned as stored; like every getter here it does no computation or range checking.
        return nEsds;
    }      

    public int getNumLoggedInResources() 
    {
        return nLoggedInResources;
    }      

    public int getNumInSessionResources() 
    {
        return nInSessionResources;
    }      

    public int getNumAvailResources() 
    {
        return nAvailResources;
    }      

    public int getNumUnavailResources() 
    {
        return nUnavailResources;
    }      

    public int getNumWorkResources() 
    {
        return nWorkResources;
    }      

    public int getNumSelectedResources() 
    {
        return nSelectedResources;
    }      
    
    /**
     * Total, handled and abandoned are stored independently; the class doesn't require handled
     * plus abandoned to equal the total.
     */
    public long getNumTotalContacts() 
    {
        return nTotalContacts;
    }      

    public long getNumHandledContacts() 
    {
        return nHandledContacts;
    }      

    public long getNumAbandonedContacts() 
    {
        return nAbandonedContacts;
    }      

    /**
     * Talk and wait durations are stored as passed, in whatever unit the caller used; the class
     * computes no averages itself.
     */
    public long getAvgTalkDuration() 
    {
        return avgTalkDuration;
    }
    
    public long getLongestTalkDuration() 
    {
        return longestTalkDuration;
    }      
    
    public long getAvgWaitDuration() 
    {
        return avgWaitDuration;
    }    
    
    public long getLongestWaitDuration() 
    {
        return longestWaitDuration;
    }
    
    /**
     * Returns the stored value; the class never derives it from the wait durations above.
     */
    public long getLongestCurrentlyWaitingDuration()
    {
        return longestCurrentlyWaitingDuration;
    }

    /**
     * The only read path outside this class for the private waiting-contacts count.
     */
    public long getNumWaitingContacts()
    {
        return nWaitingContacts;
    }      

    public long getNumOutboundPreviewedContacts()
    {
        return nOutboundPreviewedContacts;
    }       

    public long getNumOutboundConnectedContacts()
    {
        return nOutboundConnectedContacts;
    }      

    public long getNumOutboundActiveContacts()
    {
        return nOutboundActiveContacts;
    }     

    /**
     * Set from the 20th argument of the full constructor, and zero after the default one.
     */
    public long getNumOutboundTimedOutContacts()
    {
        return nOutboundTimedOutContacts;
    }      
   
    public long getNumOutboundOfferedContacts()
    {
        return nOutboundOfferedContacts;
    }  

    /**
     * One of only two active counters with a getter here, the other being voice calls; both stay
     * zero for objects made by either constructor until something assigns the field.
     */
    public long getNumOutboundActiveOfferedContacts()
    {
        return nOutboundActiveOfferedContacts;
    }  

    public long getNumOutboundAcceptedContacts()
    {
        return nOutboundAcceptedContacts;
    }  

    public long getNumOutboundRequestedCallback()
    {
        return nOutboundRequestedCallback;
    }

    public long getNumOutboundVoiceCalls()
    {
        return nOutboundVoiceCalls;
    }

    /**
     * Zero by default for the same reason as the active offered getter: the full constructor takes
     * no active counts.
     */
    public long getNumOutboundActiveVoiceCalls()
    {
        return nOutboundActiveVoiceCalls;
    }  

    public long getNumOutboundAnsweringMachine()
    {
        return nOutboundAnsweringMachine;
    } 

    public long getNumOutboundInvalidNumber()
    {
        return nOutboundInvalidNumber;
    } 

    public long getNumOutboundRejectedContacts()
    {
        return nOutboundRejectedContacts;
    }

    public long getNumOutboundClosedContacts()
    {
        return nOutboundClosedContacts;
    }  

    public long getAvgOutboundTalkDuration()
    {
        return avgOutboundTalkDuration;
    }

    /**
     * The 30th and last constructor argument; it is taken as given, with no check that it is at
     * least the average outbound talk duration.
     */
    public long getLongestOutboundTalkDuration()
    {
        return longestOutboundTalkDuration;
    }   
}
