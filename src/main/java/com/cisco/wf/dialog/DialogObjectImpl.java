package com.cisco.wf.dialog;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.InterruptibleAction;
import com.cisco.contact.Contact;
import com.cisco.dialog.AbstractDialogObject;
import com.cisco.dialog.DialogObject;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.Resettable;
import com.cisco.prompt.SystemPrompt;

import java.util.Hashtable;

/**
 * DialogObjectImpl -- The DialogObjectImpl class is an abstract base
 * implementation of the customer extendable <code>DialogObject</code>.
 *
 * <p>These methods and data members allow customers
 * to easily create and use <code>DialogObject</code>s.</p>
 *
 * <p>Before a <code>DialogObject</code> can be invoked it must be associated
 * with a <code>MediaDialogChannel</code> through setChannel.</p>
 *
 * <p>The run method must be overridden.  The run method is the entry point
 * for the developer and is executed when the
 * <code>DialogObjectImpl</code> is invoked.</p>
 *
 * <p>Notice that this class implements the InterruptibleAction interface.
 * This means the DialogObjectImpl and all classes that extend it can be
 * 'interrupted' through the interrupt method.</p>
 *
 * @see com.cisco.dialog.AbstractDialogObject
 */
public abstract class DialogObjectImpl
  extends AbstractDialogObject
  implements IVRDialogObject, InterruptibleAction
{
	//*****************************************************************
	// Contants
	//******************************************************************    

	public static final String DEFAULT_ERROR_PROMPT_PREFIX = "UserDialog/try_again.wav";
	/**
	 * Default prefix prompts, built lazily by getErrorPromptPrefix and getTimeoutPromptPrefix when
	 * no prefix is set.
	 */
	public static final String DEFAULT_TIMEOUT_PROMPT_PREFIX = "UserDialog/still_there.wav";	


	//*****************************************************************
	// Static Classes and Objects
	//******************************************************************
	/** Caches system prompts by name. */
	public static class SystemPromptFactory {

		/**
		 * Hashtable rejects null keys, so getPrompt(null) throws NullPointerException.
		 */
		private Hashtable map = new Hashtable();

		public Playable getPrompt(String name) {

			Playable p = null;
			
			// A cached prompt is handed to every caller, so all dialog objects share one Playable
			// per name.
			p = (Playable) map.get(name);
			if (p != null) return p ;
			
			p = new SystemPrompt(name);
			
			map.put(name,p);
			
			return p;

		}

	}
	
	
	/**
	 * Static, so the cache is shared by every DialogObjectImpl.
	 */
	public static SystemPromptFactory systemPromptFactory = new SystemPromptFactory();


	//******************************************************************
	// Data
	//******************************************************************    	
	private MediaDialogChannel channel;

	protected int m_nErrorCount = 0;
    
	private Playable initialPrompt; 
	private Playable errorPrompt;
	private Playable timeoutPrompt;
	private Playable errorPromptPrefix;
	private Playable errorPromptPostfix;
	private Playable timeoutPromptPrefix;
	private Playable timeoutPromptPostfix;
	private Playable prompt;
	private Playable initialPromptPrefix;
	private Playable initialPromptPostfix;

	/**
	 * Defaults of 5000 and 3000; the interdigit accessors document milliseconds.
	 */
	private long timeout = 5000L;
	private long interdigitTimeout = 3000L;
	private boolean interruptible = true;
	private boolean bargein = true;
    private boolean continueOnPromptErrors = true;
	private boolean flushBuffer = false;
	/**
	 * The setter accepts any value, including zero or negative.
	 */
	private int maxErrors = 3;
	private IVRDialogObject prevDO = null;


	//******************************************************************
	// Methods
	//******************************************************************    

	@Override
	public void setChannel(MediaDialogChannel channel) {
		// Required before use: reset, clearDtmfBuffer, getDtmfDigit and hasDtmfDigits dereference
		// the channel without a null check.
		this.channel = channel;
	}
	

	@Override
	public MediaDialogChannel getChannel() {
		return channel;
	}


	public void setInitialPrompt(Playable initial) {
		initialPrompt = initial;
	}


	public Playable getInitialPrompt() {
		return initialPrompt;
	}
	
	
	public void setErrorPrompt(Playable error) {
		errorPrompt = error;
	}


	public Playable getErrorPrompt() {
		return errorPrompt;
	}


	public void setTimeoutPrompt(Playable timeout) {
		timeoutPrompt = timeout;
	}


	public Playable getTimeoutPrompt() {
		return timeoutPrompt;
	}

  
    /**
     * set whether we should continue on prompt errors.
     */
    public void setContinueOnPromptErrors(boolean cont) {
       continueOnPromptErrors = cont;
    }

    public boolean continueOnPromptErrors() {
       return continueOnPromptErrors;
    }
    


	public void setInterruptible(boolean interruptible) {
		this.interruptible = interruptible;
	}


	public boolean isInterruptible() {
		return interruptible;
	}


	public void setBargeIn(boolean bargein) {
		this.bargein = bargein;
	}


	public boolean getBargeIn() {
		return bargein;
	}


	public void setFlushBufferedDigits(boolean flush) {
		flushBuffer = flush;
	}


	public boolean getFlushBufferedDigits() {
		return flushBuffer;
	}


	public void setMaxErrors(int maxErrors) {
		this.maxErrors = maxErrors;
	}


	public int getMaxErrors() {
		return maxErrors;
	}


	public void setErrorPromptPrefix(Playable prefix) {
		errorPromptPrefix = prefix;
	}


	public Playable getErrorPromptPrefix() {
		// Lazily fills the field with the shared cached default. A null passed to the setter
		// therefore never reaches callers.
		if (errorPromptPrefix == null) {
			errorPromptPrefix = systemPromptFactory.getPrompt(DEFAULT_ERROR_PROMPT_PREFIX);
		}
		return errorPromptPrefix;
	}


	public void setErrorPromptPostfix(Playable postfix) {
		errorPromptPostfix = postfix;
	}


	public Playable getErrorPromptPostfix() {
		return errorPromptPostfix;
	}


	public void setTimeoutPromptPrefix(Playable prefix) {
		timeoutPromptPrefix = prefix;
	}


	public Playable getTimeoutPromptPrefix() {
		if (timeoutPromptPrefix == null) {
			// Same lazy default as the error prefix. resetAll calls this, so the default is
			// created even if never played.
			timeoutPromptPrefix = systemPromptFactory.getPrompt(DEFAULT_TIMEOUT_PROMPT_PREFIX);
		}
		return timeoutPromptPrefix;
	}


	public void setTimeoutPromptPostfix(Playable postfix) {
		timeoutPromptPostfix = postfix;
	}


	public Playable getTimeoutPromptPostfix() {
		return timeoutPromptPostfix;
	}


	public void setPrompt(Playable prompt) {
		this.prompt = prompt;
	}


	public Playable getPrompt() {
		return prompt;
	}


    public void setInitialPromptPrefix(Playable prefix) {
        initialPromptPrefix = prefix;
	}


	public Playable getInitialPromptPrefix() {
		return initialPromptPrefix;
	}


	public void setInitialPromptPostfix(Playable postfix) {
		initialPromptPostfix = postfix;
	}


	public Playable getInitialPromptPostfix() {
		return initialPromptPostfix;
	}


	public void setInitialTimeout(long timeout) {
		// A negative value falls back to the 5000 default; zero is accepted. The interdigit setter
		// does no such check.
		if (timeout >= 0)
			this.timeout = timeout;
		else
			this.timeout = 5000L;
	}


	public long getInitialTimeout() {
		return timeout;
	}
    

	/**
	 * Sets the interdigit time out.
	 * @param timeout long milliseconds
	 */
	public void setInterdigitTimeout(long timeout) {
		this.interdigitTimeout = timeout;
	}


	/**
	 * Gets the interdigit time out.
	 * @return long milliseconds
	 */
	public long getInterdigitTimeout() {
		return interdigitTimeout;
	}



	/**
	 * Resets all the prompts used by this DO.
	 */ 

	protected void resetAll() throws ApplicationException {
		// The return value is ignored, so this call matters only if it throws.
		isAborted();
 
		// InitialPrompt
		reset(getInitialPrompt());

		// ErrorPrompt
		reset(getErrorPrompt());

		// TimeoutPrompt
		reset(getTimeoutPrompt());

		// Prompt
		reset(getPrompt());

		// initialPromptPrefix
		reset(getInitialPromptPrefix());

		// initialPromptPostfix
		reset(getInitialPromptPostfix());

		// errorPromptPrefix
		reset(getErrorPromptPrefix());

		// errorPromptPostfix
		reset(getErrorPromptPostfix());

		// timeoutPromptPrefix
		reset(getTimeoutPromptPrefix());

		// timeoutPromptPostfix
		reset(getTimeoutPromptPostfix());
	}


	/**
	 * Resets the passed prompt.
	 */ 

	public void reset(Playable prompt) throws ApplicationException {
        
		// Unset prompts are skipped, so any prompt slot may be left null.
		if(prompt == null) return;
        
		// Reset it
		if (prompt instanceof Resettable) {

			Resettable resettable = (Resettable)prompt;
			
			// Needs the channel set; the reset uses the media manager's prompt context.
			resettable.reset(channel.getMediaManager().getPromptContext());

		}

	}


	/**
	 * Clears the DTMF buffer associated with this DO.
	 */
	public void clearDtmfBuffer() {
		// Clears digits only; a pending event or stored exception in the buffer stays.
		channel.getDtmfBuffer().flush();
	}


	/**
	 * Gets a DTMF digit from the buffer.
	 * @param remove boolean
	 * @throws ApplicationException
	 * @return Character
	 */
	public Character getDtmfDigit(boolean remove, long millisecondsTimeOut)
	throws ApplicationException {
	   // May return DtmfBuffer.TIMEOUT_EXPIRED instead of a digit; callers must test for it.
	   return channel.getDtmfBuffer().getDtmfDigit(remove, millisecondsTimeOut);
	}


	/**
	 * Gets a DTMF digit from the buffer.
	 * @throws ApplicationException
	 * @return Character
	 */
	public Character getDtmfDigit(long millisecondsTimeOut) throws ApplicationException {
		return channel.getDtmfBuffer().getDtmfDigit(millisecondsTimeOut);
	}


	/**
	 * Checks if the dtmf buffer has 1 or more digits.
	 * @return boolean
	 */
	public boolean hasDtmfDigits() {
		// An unsynchronized size read; the count can change right after it is taken.
		return channel.getDtmfBuffer().size() == 0 ? false : true;
	}


	/**
	 * Gets the media manager.
	 * @return MediaManager
	 * @throws ApplicationException
	 */
	protected MediaManager getMediaManager()
	throws ApplicationException {
		return getChannel().getMediaManager();
	}
    

	/**
	 * Invokes a dialog object using the channel.
	 * The channel represents the DialogChannel on top.
	 * @return Object
	 * @throws ApplicationException
	 * @throws InterruptedException
	 */
	public DialogObject.Result invoke()
	throws ApplicationException, InterruptedException {

		// Checked before binding to the channel and again inside the try, after binding.
		isAborted();
		
		// Point the channel to this DO.
		//
		MediaDialogChannel channel = getChannel();
		
		// Thrown before the try, so the finally block never runs with a null channel.
		if(channel == null) {
			throw new ApplicationException("Channel == null");
		}
		else {
			// Binding before running lets the channel route events to this object. The finally
			// block unbinds it whether run returns or throws.
			channel.setDialogObject(this);
		}
		
		try {
			
			isAborted();
			
			// If the task is null, an interruptible object falls through and runs directly.
			if(isInterruptible()) {
				//
				// If we are interruptible we just pass ourselves to the
				// ApplicationTask, which runs us as an interruptible action.
				//
				ApplicationTask at = getApplicationTask();
				if (at != null) {
				  // Both paths cast the result, so run must return a DialogObject.Result or null
				  // here, or a ClassCastException follows.
				  return (DialogObject.Result) at.doInterruptible(this);
				}
			}

			
			// Otherwise run directly until the DO's run method completes.
			//
			return (DialogObject.Result) run();

		}
		finally {
			channel.clearDialogObject(this);
		}

	}


	/**
	 * Invokes this dialog object from within another one.
	 * The dialog object currently set on the channel is cleared for the
	 * duration of the invocation and restored afterwards.
	 */ 
	public DialogObject.Result nestedInvoke()
	throws ApplicationException, InterruptedException {

		// The current object is detached first so that invoke can bind this one. The finally block
		// then puts the previous one back after invoke's own finally has cleared this one.
		isAborted();
		
		// Any previously push DO should be popped.
		//
		IVRDialogObject currDO = getChannel().getDialogObject();
		prevDO = null;

		if (currDO != null) {
		  prevDO = currDO;
		  // Kept in a field, not a local, so the finally block can restore it.
		  getChannel().clearDialogObject(prevDO);
		}

		// Go fetch the new object.
		//
		DialogObject.Result retVal = null;

		try {
			retVal = invoke();
		}
		finally {
			// Always execute this code!!
			//
			if (prevDO != null) {
				getChannel().setDialogObject(prevDO);
			}
		}

		return retVal;

	}


    /**
     * Gets the application task associated with the channel this DO is
     * being run on. If there is no contact or channel associated with
     * this DO then throw an ApplicationException.
     */
    public ApplicationTask getApplicationTask() throws ApplicationException {
    	    	
    	MediaDialogChannel channel = getChannel();
    	if (channel == null) {
    		throw new ApplicationException("Channel == null");
    	}

    	Contact contact = channel.getContact();
    	if (contact == null) {
    		throw new ApplicationException("Contact == null");
    	}
    	
        // A null task makes invoke run this object directly instead of as an interruptible action.
        return contact.getTask();
    }    

	/**
	 * This method signals this DO that it needs to abort ASAP.
	 */
	@Override
	public void abort(ApplicationException reason) {

		// Only delegates; nothing here stops a running run method.
		super.abort(reason);

	}


	/**
	 * Runs this <code>DialogObjectImpl</code>.
	 *
	 * <p>The returned object may be any <code>java.lang.Object</code>
	 * depending upon what the system is expecting.</p>
	 */
	public abstract Object run() throws ApplicationException;


	/**
	 * Interrupts this dialog object.
	 */
	public abstract void interrupt(ApplicationInterruption ai);


	/**
	 * This class represents a generic result object from an
	 * InputDialogObject. Extensions of this class allow dialog
	 * objects to "return" multiple different results.
	 */
	public static abstract class Result implements DialogObject.Result {

		private DialogObject dialogObject;

		/**
		 * Records the dialog object that produced this result.
		 */
		public Result(DialogObject dialogObject) {
			this.dialogObject = dialogObject;
		}

		public DialogObject getDialogObject() {
			return dialogObject;
		}

		/**
		 * Lets this result object append prompts to the prompt queue.
		 * This implementation does nothing.
		 */
		public void appendTo(PromptQueue queue, PromptContext context)
		throws PromptException {

        }

	}


	/**
	 * Timeout = After the initial prompt the timeout runs out.
	 */
	public static class TimeoutResult
	extends DialogObjectImpl.Result
	implements DialogObject.Timeout {


		public TimeoutResult(DialogObject dialogObject) {
			super(dialogObject);
		}

	}


	/**
	 * MaxErrors -- returned after the dialog has reached the max
	 * number of errors it can handle.
	 */
	public static class MaxErrorsResult
	extends DialogObjectImpl.Result
	implements DialogObject.MaxErrorsReached {

		public MaxErrorsResult(DialogObject dialogObject) {
			super(dialogObject);
		}

	}


	/**
	 * OperatorReq -- returned when the caller has
	 * requested operator services.
	 */
	public static class OperatorReqResult
	extends DialogObjectImpl.Result
	implements DialogObject.OperatorRequested {

		public OperatorReqResult(DialogObject dialogObject) {
			super(dialogObject);
		}

	}



}
