/*
 * Media dialog channel that pairs an MRCP speech channel with an MRCP media manager. The
 * constructor stores the provider manager, executor pool and group id, resolves a grammar variant
 * name and builds the speech channel. init() then creates the media manager, puts the variant and
 * an ASR flag into its grammar context, and starts the speech channel with the contact's unique
 * id. The RTP source, destination and stream calls forward to that media manager, so they depend
 * on init() having run. abort() and disposeAndDestroy() tear both parts down. createObject builds
 * dialog objects from class names listed in a resource bundle.
 */
package com.cisco.wf.mrcp.asr.channel;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.contact.Contact;
import com.cisco.crs.grammar.CRSGrammarContext;
import com.cisco.dialog.DialogObject;
import com.cisco.dialog.RTPInputStream;
import com.cisco.dialog.RTPOutputStream;
import com.cisco.dialog.RTPProperties;
import com.cisco.grammar.GrammarContext;
import com.cisco.log.LogLevels;
import com.cisco.util.ResourceBundle;
import com.cisco.wf.dialog.IVRDialogObject;
import com.cisco.wf.dialog.MediaDialogChannel;
import com.cisco.wf.dialog.MediaManager;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.asr.channel.impl.MRCPMediaManagerImpl;
import com.cisco.wf.mrcp.asr.channel.impl.MRCPSpeechChannelImpl;
import com.cisco.wf.subsystems.mrcp.asr.ASRProviderManager;
import com.cisco.wf.subsystems.mrcp.asr.Mnemonics;
import com.cisco.wf.subsystems.mrcp.asr.SubsystemMRCPASR;

import java.util.Hashtable;
import java.util.Locale;

public class MRCPDialogChannel extends MediaDialogChannel
                               implements LogLevels, Mnemonics, CRSGrammarContext
{
    private MRCPSpeechChannel speechChannel = null;
    private MRCPMediaManager mediaManager = null;
    private ASRProviderManager providerManager = null;
    private MRCPExecutorPool executor = null;
    private String grammarVariant = null;
    private Integer groupId = null;
    private String uniqueId = "";

    /**
     * Static and shared by all channels. Every constructor puts the same three entries again, so
     * its contents do not change after the first construction.
     */
    private static Hashtable grammarVariantTable = new Hashtable();

    /**
     * gVariant selects the grammar variant: 1 gives "osr", 2 gives "nuance", 3 gives "sisr2003".
     * Any other value, for example 5, finds no entry and falls back to "osr".
     */
    public MRCPDialogChannel(int gVariant,
                                   String type, 
                                   int id, 
                                   Integer gId,
                                   ASRProviderManager pm,
                                   MRCPExecutorPool e)
    {
        super(type, id);
        grammarVariantTable.put(new Integer(2),"nuance");
        grammarVariantTable.put(new Integer(1),"osr");
        grammarVariantTable.put(new Integer(3),"sisr2003");
        // Must run before the first trace call, because trace reads getLog().
        setLog(SubsystemMRCPASR.getTracingLog());
        trace("Entering <ctor>");
        try {
            this.providerManager = pm;
            this.executor = e;
	    this.groupId = gId;
            this.grammarVariant = (String)grammarVariantTable.get(new Integer(gVariant));
            if(this.grammarVariant == null)
            {
                trace("Found null variant, falling back to the default OSR variant");
                this.grammarVariant = "osr";
            }
            this.speechChannel = 
        	new MRCPSpeechChannelImpl(this);
        }
        catch(Exception ex) {}
        trace("Exiting <ctor>");
    }

    public MRCPSpeechChannel getMRCPSpeechChannel() {
        return this.speechChannel;
    }

    public ASRProviderManager getProviderManager() {
        return this.providerManager;
    }

    public MRCPExecutorPool getExecutorPool() {
        return this.executor;
    }

    public Integer getGroupId() {
        return this.groupId;
    }

    /**
     * State becomes DISPOSED first. A failure in the speech channel's destroy is only traced, so
     * the media manager is still reset afterwards.
     */
    public void disposeAndDestroy()
    {
        super.setState(DISPOSED);
	try{
	    speechChannel.destroy();
	}catch(Exception ex) {
	    trace("disposeAndDestroy() " +
		  "Unexpected Exception in MRCPSpeechChannelImpl.destroy():", ex);
	}	    
	mediaManager.reset();
    }
	  
    /**
     * Order matters here. The media manager must exist before it is registered and before its
     * grammar context is filled. The unique id must be set before speechChannel.init receives it.
     * After setUniqueId, trace lines start with that id instead of the channel ids. An exception
     * at any step is traced and stops the remaining steps.
     */
    protected void init() 
    {
        super.init();
        if(getLog().isEnabled(XDEBUG2)) {
            trace("Entering init()");
        }
        try{
            this.mediaManager = new MRCPMediaManagerImpl(this);
            setMediaManager(mediaManager);
            GrammarContext gc = mediaManager.getGrammarContext();
            if(getLog().isEnabled(XDEBUG))
            {
		trace("Grammar Variant = " + grammarVariant);
            }
            // These two keys tell grammar handling which SRGS variant to use and that ASR is on
            // for this channel.
            gc.put("_srgs_grammar_variant", grammarVariant);
            gc.put("_asr_enabled", Boolean.TRUE);
            
            setUniqueId(getContact().getContext().getUniqueId());
            speechChannel.init(mediaManager, getUniqueId());
        }catch(Exception ex) {
            trace("Exception in init(): ", ex);
        }
        if(getLog().isEnabled(XDEBUG2)) {
            trace("Exiting init()");
        }
    }

    /**
     * Clearing the unique id first makes later traces fall back to the channel-id prefix. The
     * speech channel is aborted before the superclass. Unregistering the media manager before
     * resetting it makes createTXStream return null from then on.
     */
    public void abort(ApplicationException reason) {
        if(log.isEnabled(XDEBUG)) {
            trace("Entering abort()");
        }
        setUniqueId("");
	speechChannel.abort(reason);
	super.abort(reason);
        setMediaManager(null);
        if (mediaManager != null)
        {
            mediaManager.reset();
        }
        if(log.isEnabled(XDEBUG))
        {
            trace("Exiting abort()");
        }
    }

    /**
     * Delegates to the media manager that init() creates.
     */
    protected RTPInputStream createStream(RTPProperties.Input properties)
    throws ApplicationException
    {
        return mediaManager.createStream(properties);
    }

    /**
     * The superclass records the destination before the media manager's transmit side is pointed
     * at it.
     */
    public void setDestination(RTPProperties.Output properties) {
        super.setDestination(properties);
        mediaManager.setTxDestination(properties);
    }

    /**
     * Records the source in the superclass, the media manager's receive side and the local MRCP
     * source, then sets up the MRCP source. A failure there is logged, not thrown. The local port
     * is read from the recorder last, after that setup.
     */
    public void setSource(RTPProperties.Input properties) {
        super.setSource(properties);
        mediaManager.setRxSource(properties);
        setMrcpLocalSource(properties);
	try {
	    mediaManager.setMRCPSource(properties);
	} catch (ApplicationException ex) {
	    log.log("SUBSYSTEM_MRCP_MEDIA_MANAGER_ERROR",
		    new Object[] { ex } );
	}
        setPortForLocalSource(properties,
	    mediaManager.getRTPRecorder().getLocalPort());
    }

    /**
     * These three overrides hand the work to the media manager and need init() to have run.
     */
    protected void stopSource() {
	mediaManager.stopSource();
    }

    protected void setRemoteDisconnect() {
	mediaManager.setRemoteDisconnect();
    }

    protected void muteDestination() {
	mediaManager.muteDestination();
    }

    /**
     * Always true for this channel type.
     */
    public boolean isASRSupported() { return true; }

    
    /**
     * Checks for abort first. It then looks up the requested class name in the locale-specific
     * DialogObjects bundle. A missing entry raises ChannelUnsupportedException, and an unloadable
     * class name raises ChannelExecutionException. The named class must have a public no-argument
     * constructor and be an IVRDialogObject. The new object is bound to this channel before it is
     * returned.
     */
    protected DialogObject createObject(Class clazz)
    	throws ApplicationException {
    		ResourceBundle currBundle = null;
    		Class dialogObjectClass = null;
    		String dialogObjectType = null;
    		
    		isAborted();
    		
	        // The contact's locales choose which bundle variant supplies the class mapping.
	        Locale[] locales = getContact().getContext().getLocales();
    		try {
    		    currBundle = ResourceBundle.getBundle("com.cisco.wf.mrcp.asr.dialog.DialogObjects", locales);
    		    dialogObjectType = (String)currBundle.getObject(clazz.getName());	    
    		}
    		catch(Exception e) {
    		    if(isDebugEnabled()) { trace("createObject: Unsupported class " + clazz.getName()); }
    		    throw new ChannelUnsupportedException("Class " + clazz.getName() + 
    						  " not found in com.cisco.wf.mrcp.asr.dialog.DialogObjects Bundle",
    						  e);
    		}
    		
    		try {
    		    dialogObjectClass = Class.forName(dialogObjectType);
    		}
    		catch (ClassNotFoundException e) {
    			throw new ChannelExecutionException("Cannot create class " + dialogObjectType, e);
    		}
    		
    		try {
    		    IVRDialogObject object = (IVRDialogObject)dialogObjectClass.newInstance();
    		    object.setChannel(this);
    		    return (DialogObject) object;
    		}
    		catch (Exception e) {
    		    throw new ChannelExecutionException("Can not create instance of the class " + dialogObjectClass.getName(), e);
    		}
    }    
    /**
     * Changes the state to DISPOSED and flags the channel as pending shutdown
     * 
     */
    public void setChannelStateToPendingShutDown () 
    {
    	super.setState(Channel.DISPOSED, true);
    }
    
    public void setChannelStateToIdle()
    {
        super.setState(Channel.IDLE);
    }
    
    /**
     * Logs only at DEBUG. In init and abort the calls are also guarded by XDEBUG2 or XDEBUG, so
     * those traces need both levels enabled.
     */
    private void trace(String msg)
    {
        if(getLog().isEnabled(DEBUG))
        {
            getLog().debug(prefix() + msg);
        }
    }

    private void trace(String msg, Throwable e)
    {
        if(getLog().isEnabled(DEBUG))
        {
            getLog().debug(prefix() + msg, e);
        }
    }

    /**
     * Uses the unique id plus a space once init has set one. Otherwise it uses e.g.
     * "MRCPDialogChannel(Channel id:7, Contact id:12, Task id:99)::".
     */
    private String prefix()
    {
        if(!getUniqueId().equals("")) {
            return getUniqueId() + " ";
        }
        
        return "MRCPDialogChannel(" + getIDs() + ")::";
    }

    /**
     * Always includes the channel id. The contact id is appended only when a contact exists, and
     * the task id only when that contact also has a task, e.g. "Channel id:7" alone with no
     * contact.
     */
    public String getIDs() {
        String            ids = "Channel id:" + getId();
        Contact     contact = getContact();
        
        if (contact != null) {
            int     cid = contact.getId();
            ids += ", Contact id:" + cid;
            
            ApplicationTask         at = contact.getTask();
            if (at != null) {
                long        id = at.getTask().getID();
                ids += ", Task id:" + id;
            }
        }
        
        return ids;
    }
    
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
    
    public String getUniqueId() {
        return uniqueId;
    }
    
    protected RTPOutputStream createTXStream( RTPProperties.Output properties )
    throws ApplicationException {
        // stores the proposed destination in the channel and
        // delegates the creation of the stream to the media
        // manager
        RTPProperties.Output prop = properties;
        super.setDestination( prop );
        // Returns null when no media manager is set (before init() or after abort()); a failure
        // to create the stream is logged at DEBUG and passed on.
        try {
            MediaManager m = getMediaManager();
            if( m == null ) return null;
            return m.createTXStream( prop );
        } catch( ApplicationException e ) {
            if ( log.isEnabled( DEBUG ) ) 
                log.debug( "CMTDialogChannelImpl: ", e );
            throw e;
        }
    }
    
}
