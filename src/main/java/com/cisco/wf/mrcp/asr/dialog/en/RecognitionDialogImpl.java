package com.cisco.wf.mrcp.asr.dialog.en;

import com.cisco.app.ApplicationException;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RecognitionDialog;
import com.cisco.dialogservices.OperationAbortedException;
import com.cisco.dialogservices.result.Input;
import com.cisco.dialogservices.result.Instance;
import com.cisco.grammar.Recognizable;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.SystemPrompt;
import com.cisco.wf.dialog.DialogObjectImpl;
import com.cisco.wf.dialog.DtmfBuffer;
import com.cisco.wf.mrcp.asr.Constants;
import com.cisco.wf.mrcp.asr.channel.MRCPChannelException;
import com.cisco.wf.mrcp.asr.dialog.DOASRRecResult;
import com.cisco.wf.mrcp.asr.dialog.DORecResult;
import com.cisco.wf.mrcp.asr.dialog.DTMFProcessor;
import com.cisco.wf.mrcp.asr.dialog.DialogObjectDTMF;
import com.cisco.wf.mrcp.asr.dialog.MRCPGrammarException;
import com.cisco.wf.mrcp.asr.dialog.MRCPInvalidResultException;
import com.cisco.wf.mrcp.asr.dialog.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RecognitionDialogImpl extends
		DialogObjectDTMF implements RecognitionDialog, DTMFProcessor,
		Constants {

    private static final String BASE = "UserDialog/";
    private static final String TRY_AGAIN_ASR = BASE + "try_again_ASR";
    private static final String STILL_THERE = BASE + "still_there";
    private static final int CONFIDENCE_NOT_SET = -1;
    public static final String GRAMMAR_ID = "GenericRecognition";

    // CONTAINERS
    private com.cisco.prompt.Playable errorPromptPrefix = null;
    
    private Recognizable doGrammar = null;

    private int resultLimit = 0;
    private int confidence = CONFIDENCE_NOT_SET;

    public RecognitionDialogImpl() {}

    // GETTERS AND SETTERS
    public com.cisco.prompt.Playable getErrorPromptPrefix() {
        return errorPromptPrefix;
    }

    public void setErrorPromptPrefix(com.cisco.prompt.Playable prompt) {
        errorPromptPrefix = prompt;
    }
    
    /**
     * Set the grammar
     * @param grammar the grammar
     */
    public void setGrammar(Recognizable grammar)
    {
    	doGrammar = grammar;
    }
    
    /**
     * Get the grammar
     */
    public Recognizable getGrammar()
    {
    	return doGrammar;
    }

    public void setResultLimit(int results) {
        resultLimit = results;
    }

    public int getResultLimit() {
        return resultLimit;
    }

    public void setConfidenceThreshold(int level) {
        confidence = level;
    }

    public int getConfidenceThreshold() {
        return confidence;
    }



    protected void onEntry() throws MRCPChannelException, MRCPGrammarException, ApplicationException {
        super.onEntry();

        com.cisco.prompt.Playable p = null;

        // allow for partial prompt specs. Construct them from pieces
        // if they are not supplied.
        if(getInitialPrompt()==null) {
            ConcatenatedPrompt cp = new ConcatenatedPrompt();
            if((p = getInitialPromptPrefix())!=null) {
                cp.add(p);
            }
            if((p = getPrompt())!=null) {
                cp.add(getPrompt());
            }
            if((p = getInitialPromptPostfix())!=null) {
                cp.add(p);
            }
            if(cp.size() > 1)    // we have pieces
                setInitialPrompt(cp);
            else if(cp.size() == 1) // no pieces
                setInitialPrompt(cp.get(0));
        }

        if(getErrorPrompt()==null) {
            ConcatenatedPrompt cp = new ConcatenatedPrompt();
            if((p = getErrorPromptPrefix())==null) {
                cp.add(new SystemPrompt(TRY_AGAIN_ASR));
            } else {
                cp.add(p);
            }
            if(getPrompt() != null)
                cp.add(getPrompt());
            if((p = getErrorPromptPostfix())!=null) {
                cp.add(p);
            }
            if(cp.size() > 1)    // we have pieces
                setErrorPrompt(cp);
            else if(cp.size() == 1)     // no pieces
                setErrorPrompt(cp.get(0));
        }

        if(getTimeoutPrompt() == null) {
            ConcatenatedPrompt cp = new ConcatenatedPrompt();
            if((p = getTimeoutPromptPrefix())==null) {
                cp.add(new SystemPrompt(STILL_THERE));
            } else {
                cp.add(p);
            }
            if(getPrompt() != null)
                cp.add(getPrompt());
            if((p = getTimeoutPromptPostfix())!=null) {
                cp.add(p);
            }
            if(cp.size() > 1)    // we have pieces
                setTimeoutPrompt(cp);
            else if(cp.size() == 1)     // no pieces
                setTimeoutPrompt(cp.get(0));
        }

        // The confidence threshold is given as a percentage,
        // the recognizer parameter expects a fraction.
        if(getConfidenceThreshold() != CONFIDENCE_NOT_SET)
        {
            float confThreshold = getConfidenceThreshold();
            confThreshold /= 100.0;

            super.playAndRecParams.setFloatParam("confidence.level", confThreshold);
        }
        if(getResultLimit() >= 1) {
            super.playAndRecParams.setIntParam("nbest.limit", getResultLimit());
        }
    }

	public boolean receiveDTMF(String dtmfEvent) {
		speechChannel.injectDTMF(dtmfEvent);
		return false;
	}

	protected DTMFProcessor getDTMFProcessor() {
		return this;
	}

	// In the event that a result was a dtmf status, just consume any remaining DTMF
	// digits and return the designated terminating result.
	public DORecResult processDTMF() throws OperationAbortedException,	ApplicationException {

		while(!getDtmfDigit(true, 0).equals(DtmfBuffer.TIMEOUT_EXPIRED)) ;

		return new DORecResult("", DORecResult.DTMF_TERM_BY_ERROR_KEY);
	}

    public Status handlePostRec(DOASRRecResult recResult)
        throws ChannelExecutionException, PromptException {
        if(!recResult.isDTMFResult())
            return super.handlePostRec(recResult);

        appendPrompt(getErrorPrompt());
        return new Status(2);
    }

    /**
     * Process a speech recognition result interpretation
     */
    public DialogObject.Result processRecResult(DOASRRecResult recResult)
        throws MRCPInvalidResultException,
        ApplicationException {

        return new ResultImpl(recResult.getResult());
    }

	protected Recognizable createGrammar() throws MRCPGrammarException {
		trace(("Grammar type is: " + doGrammar.getClass().getName() + ", contains: " + doGrammar));
		return doGrammar;
	}

	
	
	protected String getGrammarId() {
		return GRAMMAR_ID;
	}

	
	
	/**
	 * Return name of this DialogObject to be used in trace log messages.
	 */
	protected String getDOName()
	{
	    return "RecognitionDialogImpl";
	}
	
	
	
    /**
     * Recognizer result implementation class
     */
    private class ResultImpl extends DialogObjectImpl.Result implements RecognitionDialog.Result
    {
		private static final long serialVersionUID = 5219806868590986570L;
		private com.cisco.dialogservices.result.Result allResults = null;
		private List<FlattenedInterpretation> flattenedInterpretations = null;
		private RecognitionDialog.UniqueResult[] results = null;
		
		public ResultImpl(com.cisco.dialogservices.result.Result results)
		{
			super(RecognitionDialogImpl.this);
			this.allResults = results;
		}
		
		private synchronized void segmentResults() {
			// idempotent segmentation of results.  We do the work then null out the 
			// containers (flattenedInterpretations, allResults) to save a little space
			
			if (results == null) {
				// flatten interpretations and Input pairs into single objects
				flattenInterpretations();
				
				// sort flattened interpretations sorts by confidence, then utterance
				Collections.sort(flattenedInterpretations, Collections.reverseOrder());
				
				// build UniqueResults
				FlattenedInterpretation[] tempFlattened = flattenedInterpretations.toArray(new FlattenedInterpretation[flattenedInterpretations.size()]);
				List<RecognitionDialog.UniqueResult> tempResults = new ArrayList<RecognitionDialog.UniqueResult>(5);
				RecognitionDialog.UniqueResult tempUniqueResult;
				for (int index = 0; index < tempFlattened.length; ) {
					tempUniqueResult = new UniqueResultImpl(index, tempFlattened);
					tempResults.add(tempUniqueResult);
					index += tempUniqueResult.getNumInterpretations();
				}
				
				// turn UniqueResults into an array; order follows the sorted list
				results = tempResults.toArray(new RecognitionDialog.UniqueResult[tempResults.size()]);
				
				// release the lists
				flattenedInterpretations = null;
				allResults = null;
			}
		}
		
		private void flattenInterpretations() {
			// process and flatten the results down to individual Semantic nodes
			flattenedInterpretations = new ArrayList<FlattenedInterpretation>(10);
			Iterator interpretations = allResults.getInterpretations();
			com.cisco.dialogservices.result.Interpretation interp;
			Input input;
			Iterator instances;
			while (interpretations.hasNext()) {
				interp = (com.cisco.dialogservices.result.Interpretation)interpretations.next();
				input = interp.getInput();
				instances = interp.getInstances();
				while (instances.hasNext()) {
					flattenedInterpretations.add(new FlattenedInterpretation(interp, input
						, (Instance)instances.next()));
				}
			}
		}
		
		/**
		 * Get the number of unique results
		 * @return the number of unique results
		 */
		public int getNumUniqueResults() {
			segmentResults();
		    return results.length;
		}
		
		/**
		 * Get the specified unique result
		 * @param uniqueResultIndex the index of the unique result
		 * @return the unique result
		 */
		public RecognitionDialog.UniqueResult getUniqueResult(int uniqueResultIndex) throws IndexOutOfBoundsException {
			segmentResults();
		    return results[uniqueResultIndex];
		}
		
    }
    
    
    
    /**
     * A unique recognition result
     */
    private class UniqueResultImpl implements RecognitionDialog.UniqueResult
    {
    	private RecognitionDialog.Interpretation[] interps = null;
    	private int confidence = 0;
    	private String text = null;
    	
    	@SuppressWarnings("unused")
		private UniqueResultImpl() {}
    	
    	public UniqueResultImpl(int index, FlattenedInterpretation[] flattened) {
    		List<RecognitionDialog.Interpretation> tempInterps = new ArrayList<RecognitionDialog.Interpretation>(5);
    		FlattenedInterpretation first = flattened[index];
    		while (index < flattened.length && first.equals(flattened[index])) {
    			tempInterps.add(new InterpretationImpl(flattened[index++]));
    		}
    		interps = tempInterps.toArray(new RecognitionDialog.Interpretation[tempInterps.size()]);
    		
    		text = first.getText();
    		confidence = first.getConfidence();
    	}
    	
    	/**
    	 * Get the number of interpretations for this unique result
    	 * @return the number of interpretations
    	 */
    	public int getNumInterpretations() {
    		return interps.length;
    	}
    	
    	/**
    	 * Get the utterance for this unique result
    	 * @return the utterance
    	 */
    	public String getText() {
    		return text;
    	}
    	
	    /**
		 * Get the confidence score of this result
		 * @return the confidence score (percentage)
		 */
		public int getConfidence() {
			return confidence;
		}
		
    	/**
    	 * Get the specified interpretation
    	 * @param interpretationIndex the interpretation index
    	 * @return the interpretation
    	 */
    	public RecognitionDialog.Interpretation getInterpretation(int interpretationIndex) throws IndexOutOfBoundsException {
    		return interps[interpretationIndex];
    	}
    }
    
    
    
    /**
     * An interpretation
     */
    private class InterpretationImpl implements RecognitionDialog.Interpretation
    {
    	Instance instance = null;
    	
    	@SuppressWarnings("unused")
		private InterpretationImpl() {}
    	
    	public InterpretationImpl(FlattenedInterpretation flattened) {
    		instance = flattened.getInstance();
    	}
    	
    	/**
    	 * Get the value for the specified key.
    	 * 
    	 * @param keyName the key to look up
    	 * @return the value associated with the specified key
    	 */
    	public Object getKeyValue(String keyName) {
    		return instance.getValue(keyName);
    	}
    }
    
    
    
    /**
     * A flattened interpretation container.
     * Used during segmentation of results.
     * Objects are ordered by confidence score, then by utterance text.
     */
    private class FlattenedInterpretation implements Comparable
    {
    	private Input input = null;
    	private Instance instance = null;
    	private int confidence = 0;
    	
    	private FlattenedInterpretation() { }
    	
    	public FlattenedInterpretation(com.cisco.dialogservices.result.Interpretation interp, Input input, Instance instance) {
    		this.input = input;
    		this.instance = instance;
    		if (interp.isConfidenceSet()) {
    			confidence = interp.getConfidence();
    		} else if (input.isConfidenceSet()) {
    			confidence = input.getConfidence();
    		} else {
    			confidence = 0;
    		}
    	}
    	
    	/**
    	 * Get the confidence score for this FlattenedInterpretation
    	 */
    	public int getConfidence() {
    		return confidence;
    	}
    	
    	/**
    	 * Get the spoken text
    	 */
    	public String getText() {
    		return input.getText();
    	}
    	
    	/**
    	 * Get the interpretation instance
    	 */
    	public Instance getInstance() {
    		return instance;
    	}
    	
		public int compareTo(Object other) {
			if (other instanceof FlattenedInterpretation) {
				FlattenedInterpretation flattened =  (FlattenedInterpretation)other;
				int result = getConfidence() - flattened.getConfidence();
				if (result == 0) {
					result = getText().compareTo(flattened.getText());
				}
				return result;
			} else {
				throw new ClassCastException("Needed FlattenedInterpretation, got: " + other.getClass().getName());
			}
		}
		
		public int hashCode() {
			return super.hashCode();
		}
		
		/**
		 * Implemented for consistency with compareTo
		 */
		public boolean equals(Object o) {
			if (o instanceof FlattenedInterpretation) {
				FlattenedInterpretation other =  (FlattenedInterpretation)o;
				return compareTo(other) == 0;
			} else {
				return false;
			}
		}
		
    }

}
