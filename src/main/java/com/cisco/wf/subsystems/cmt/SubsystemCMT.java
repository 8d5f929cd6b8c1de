package com.cisco.wf.subsystems.cmt;

import com.cisco.channel.Group;
import com.cisco.channel.GroupEvent;
import com.cisco.channel.GroupListener;
import com.cisco.config.Config;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.config.ConfigListener;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.cmt.CMTDialogGroupConfig;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.DialogGroupConfig;
import com.cisco.executor.Executor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.wf.media.RTPStreamManager;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Public class SubsystemCMT represents the CMT subsystem.
 * 
 * subsystemCMT initiates CMT Groups according to repository data.
 */
public class SubsystemCMT extends WFGenericSubsystem implements Constants, LogLevels, LogRealTimeFailures, Mnemonics,
		ConfigListener, GroupListener {

	static Log log = null;
	/*
	 * a List containing all CMT Dialog ctrl group's id
	 * */
	private static Vector cmtDialogCtrlGroups = new Vector();
	/**
	 * This class name is loaded with Class.forName each time a group is built or looked up. Groups
	 * are found by this channel class and an id.
	 */
	static String DIALOG_CHANNEL_TYPE = Constants.DIALOG_CHANNEL_TYPE;
	/**
	 * possible subsystem states
	 */
	private int subsystem_State = 0;
	/**
	 * These codes are held in subsystem_State and mapped by setSubsystemStatus to setState 2, 6
	 * and 3.
	 */
	private int init_Success = 0;
	private int init_Partial_Success = 1;
	private int init_Failed = 2;
	/**
	 * Created in init(). Config events run as tasks on it, so they need init() to have run first.
	 */
	private Executor executor = null;

	/**
	 * Destroy should be called when subsystem is shutting down. Subsystem
	 * should release all resources allocated during init.
	 */
	public synchronized final void destroy() {

		// Every failure is caught and logged, so destroy() never throws. If removing a listener
		// fails, super.destroy() is not reached.
		try {
			final String methodName = "destroy";
			//stop groups
			if (log.isEnabled(DEBUG)) {
				log.debug("stopping ...");
			}

			setState(WFSubsystem.STATE.SHUTTING_DOWN);
			CMTDialogCtrlGroupImpl grp = null;
			Iterator groups = Group.getGroups("Cisco Media Channel");
			while (groups.hasNext()) {
				try {
					// Each group is handled on its own. A failed cast or dispose is logged and the
					// loop moves on to the next group.
					grp = (CMTDialogCtrlGroupImpl) groups.next();
					if (grp != null) {
						grp.setGrpStateToDispose();
					}
					if (log.isEnabled(DEBUG)) {
						log.debug("SUBSYSTEM_CMT_DISPOSE_GRP", new Object[] { methodName, new Integer(grp.getId()) });
					}
				} catch (Exception e) {
					//error stopping group 
					log.log("SUBSYSTEM_CMT_DESTROY_GRP_FAILED", new Object[] { methodName, e });
				}
			}
			//clear the vector, so if there is another INIT, it will be re-loaded
			cmtDialogCtrlGroups.clear();
			
			//remove subsystem as a listener for DialogGroupConfig change
			DialogGroupConfig.removeConfigListener(this);
			// After this, groupDisposed no longer prunes ids; the list was already cleared above.
			Group.removeAllGroupListener(this);

			if (log.isEnabled(DEBUG)) {
				log.debug("SUBSYSTEM_CMT_REMOVE_GRP_LISTENER", new Object[] { methodName, "Cisco Media Channel" });
			}
			
			if (log.isEnabled(DEBUG)) {
				log.debug("... stopped");
			}
			super.destroy();
		} catch (Exception e) {

			log.log("SUBSYSTEM_CMT_DESTROY_FAILED", new Object[] { e });
		}

	}

	/**
	 * returns a human readable blurb that describes the subsystem
	 * 
	 * @return description of subsystem
	 */
	public String getInfo() {

		return "CMT Subsystem";
	}
	/*
	 * This is to remove the files in the temp directory under the services root.
	 */
	private void removeAudioDocTempFile() {
		File tmpDir = null;
		File[] files = null;
		try {
			// Only entries directly under the services root "temp" directory are deleted. A
			// subdirectory goes only if it is already empty, and the delete result is not checked.
			tmpDir = new File(Services.getServices().getRoot(), "temp" + File.separator);
			if (tmpDir.exists() && tmpDir.isDirectory()) {
				files = tmpDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].exists()) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
			//get exception
			if (log.isEnabled(DEBUG)) {
				log.debug("removeAudioDocTempFile exception." + e);
			}
		}
	}
	/**
	 * The setup method sets up the subsystem.
	 *   
	 * @throws WFSubsystemException
	 */
	public void init() throws WFSubsystemException {
		executor = new QueuedExecutor("CONFIG", "MIVR", "SS_CMT");
		// Get Application ID
		int appid = RTPStreamManager.instance().getApplicationId();
		// A negative application id aborts init before any state change.
		if (appid < 0) {
			throw new WFSubsystemException("driver initialization failed");
		}

		int state = getState();

		// State 3 (out of service) is taken to mean already initialized, and init returns without
		// redoing setup.
		if (state == WFSubsystem.STATE.OUT_OF_SERVICE) {

			log.log("SS_ALREADY_INIT", new Object[] { getInfo() });
			return;
		}

		super.init();
		// The static log is assigned only here. Until then setState skips all its messages.
		log = Log.getLog("SS_CMT");

		// Temp files are cleared and the group listener is registered before groups are created. A
		// group disposed during start-up therefore still has its id removed by groupDisposed.
		try {
			//set initialization state flag
			setState(WFSubsystem.STATE.INITIALIZING);
			// remove audioDoc temp files
			this.removeAudioDocTempFile();
			// subsystem should be added as a listener for Group change events
			Group.addAllGroupListener(this);
			
			//Create CMTGroups from WFM Config repository
			initDialogCtrlGroups();

			// The final state comes from comparing the repository with the running groups. Partial
			// success logs a normal start; only complete failure logs ModuleRunTimeFailure.
			setSubsystemStatus();
			
			if (subsystem_State == init_Success) {
				log.log("ModuleStart", new Object[] { getInfo() });
			} else if (subsystem_State == init_Partial_Success) {
				log.log("ModuleStart", new Object[] { getInfo() });
			} else if (subsystem_State == init_Failed) {
				log.log("ModuleRunTimeFailure", new Object[] { getInfo(), INIT_FAILURE, "CMT Subsystem" });
			}
		} catch (Exception e) {

			// Any setup exception leaves the subsystem in state 5 (shutdown) and is rethrown
			// wrapped.
			setState(WFSubsystem.STATE.SHUTDOWN);

			log.log("SUBSYSTEM_CMT_INIT_FAILED", new Object[] { e });
			throw
				new WFSubsystemException(e.getMessage(), e);
		}

	}
	/*
	 * Logs every change of the subsystem state.
	 */
	protected void setState(int state) {
		int old = getState();
		super.setState(state);
		// Messages are logged only on a real change and only once init has set log. Code 3 also
		// raises ModuleRunTimeFailure, code 5 raises ModuleStop, and unknown codes log nothing.
		if (old != state && log != null) {
			switch (state) {
				case WFSubsystem.STATE.INITIALIZING :
					log.log("SS_INITIALIZING");
					break;
				case WFSubsystem.STATE.IN_SERVICE :
					log.log("SS_IN_SERVICE");
					break;
				case WFSubsystem.STATE.OUT_OF_SERVICE :
					log.log("SS_OUT_OF_SERVICE");
					log.log("ModuleRunTimeFailure", new Object[] { getInfo(), OTHER_OR_UNSPECIFIED_FAILURE,
							"CMT Subsystem" });
					break;
				case WFSubsystem.STATE.SHUTTING_DOWN :
					log.log("SS_SHUTTING_DOWN");
					break;
				case WFSubsystem.STATE.SHUTDOWN :
					log.log("SS_SHUTDOWN");
					log.log("ModuleStop", new Object[] { getInfo() });
					break;
				case WFSubsystem.STATE.PARTIAL_SERVICE :
					log.log("SS_PARTIAL_SERVICE");
					break;
				default :
					//do nothing
					break;
			}
		}
	}
	/**
	 * Initializes the CMT dialog control groups.
	 * 
	 */
	public void initDialogCtrlGroups() {

		final String methodName = "initDialogCtrlGroups";
		// The config listener is registered even when the repository is empty or unreadable, so
		// groups configured later still arrive through configCreated.
		DialogGroupConfig[] currData = initRepoConfig();

		try {
			/*
			 * Add this subsystem as a config listener to DialogGroupConfig
			 */
			DialogGroupConfig.addConfigListener(this);
				if (log.isEnabled(DEBUG)) {
					log.debug(
						"SUBSYSTEM_CMT_REGISTER_SS_CMT_AS_GRP_LISTENER",
						new Object[] { methodName, "Cisco Media Channel" });
				}
		
		} catch (ConfigException e) {
			// A failed registration is only logged; groups are still built from currData.
			log.log("SUBSYSTEM_CMT_REGISTER_GRP_LISTENER_FAILED", new Object[] { e });
			
		} catch (IllegalStateException e) {
			log.log("SUBSYSTEM_CMT_REGISTER_GRP_LISTENER_FAILED", new Object[] { e });
		}

		//add config data to group
		if (currData == null || currData.length == 0) {
			if (log.isEnabled(DEBUG)) {
				log.debug(
					"SUBSYSTEM_CMT_GRP_REPOSITORY_DATA_NULL in " + methodName);
			}
			return;
		}

		// Each group is built separately. A failure is logged at debug level only, and the
		// remaining groups are still created.
		for (int i = 0; i < currData.length; i++) {
			try {
				modifyGroup(currData[i]);

			} catch (Exception e) {
				if (log.isEnabled(DEBUG)) {
					log.debug("SUBSYSTEM_CMT_CREATE_GRP_FAILED. " + e);
				}
			}
		}
		return;
	}

	/**
	 * @param data
	 * @throws WFSubsystemException
	 */
	private void addGroup(final DialogGroupConfig data) throws WFSubsystemException {

		final String methodName = "addGroup";
		Group tempGroup = null;
		Class channelClazz = null;
		int grpId = data.getId();
		String grpType = data.getType();
		Integer newGrpId = new Integer(grpId);
		int nbrChannel = data.getNumChannels();

		try {
			channelClazz = Class.forName(DIALOG_CHANNEL_TYPE);
		} catch (ClassNotFoundException e) {

			log.log(
				"SUBSYSTEM_CMT_CLASS_DIALOGCHANNEL_NOT_FOUND",
				new Object[] { methodName, "com.cisco.dialog.DialogChannel", e });
			throw
				new WFSubsystemException(e.getMessage(), e);
		}

		CMTDialogCtrlGroupImpl impl;
		try {
			// The id is listed before any channel exists. A failure while adding channels
			// therefore leaves the id listed and the group holding only the channels added so far.
			impl = new CMTDialogCtrlGroupImpl(grpId);
			if (log.isEnabled(DEBUG)) {
				log.debug("SUBSYSTEM_CMT_DIALOG_CTRL_GRP_CREATED", new Object[] { methodName, grpType, newGrpId });
			}
			//add the group id to subsystem's group id list
			if (!cmtDialogCtrlGroups.contains(newGrpId)) {
				cmtDialogCtrlGroups.add(newGrpId);
			}
		} catch (IllegalStateException e) {

			log.log("SUBSYSTEM_CMT_CREATE_GRP_FAILED", new Object[] { methodName, grpType, newGrpId, e });
			throw
				e;
		} catch (IllegalArgumentException e) {

			log.log("SUBSYSTEM_CMT_CREATE_GRP_FAILED", new Object[] { methodName, grpType, newGrpId, e });
			throw
				e;
		}

		// Builds data.getNumChannels() channels, each with id -1. A count of zero or less leaves
		// the group without channels.
		for (int i = 0; i < nbrChannel; i++) {
			//create channel, and start chanel
			CMTDialogChannelImpl aChannel = null;
			try {
				aChannel = (CMTDialogChannelImpl) createCMTChannel(grpType, -1);
			} catch (ClassCastException e) {

				throw
					new WFSubsystemException(e.getMessage(), e);
			} catch (WFSubsystemException e) {

				throw
					new WFSubsystemException(e.getMessage(), e);

			}

			/*
			 * add channel to group 
			 */
			try {
				((CMTDialogCtrlGroupImpl) impl).addChannel(aChannel);

				if (log.isEnabled(DEBUG)) {
					log.debug(
						"SUBSYSTEM_CMT_CHANNEL_ADDED_TO_GRP",
						new Object[] { methodName, grpType, newGrpId, new Integer(i)});
				}
			} catch (Throwable e) {

				// Any Throwable from addChannel, including errors, is wrapped as
				// WFSubsystemException and ends the loop.
				log.log(
					"SUBSYSTEM_CMT_ADD_CHANNEL_TO_GRP_FAILED",
					new Object[] { methodName, grpType, newGrpId, new Integer(i), e });
				throw
					new WFSubsystemException(e.getMessage(), e);
			}

		}

	}

	/**
	 * This method creates a CMT dialog channel with the given id.
	 */
	private DialogChannel createCMTChannel(String type, int id) throws WFSubsystemException {

		final String methodName = "createCMTChannel";
		// type is not used now
		if (type == null) {

			// Type is checked only for null; its value does not choose the channel class. The
			// NullPointerException is not wrapped by addGroup or updateGroup.
			log.log("SUBSYSTEM_CMT_CHANNEL_TYPE_NULL", new Object[] { methodName, new Integer(id) });

			throw
				new NullPointerException("channel type is null");
		}

		CMTDialogChannelImpl aChannel = null;
		try {
			aChannel = new CMTDialogChannelImpl(id);
			if (log.isEnabled(DEBUG)) {
				log.debug("SUBSYSTEM_CMT_CHANNEL_CREATED", new Object[] { methodName, type, new Integer(id) });
			}
			// Every channel writes to the shared subsystem log.
			aChannel.setLog(getTracingLog());
			return aChannel;
		} catch (IllegalStateException e) {

			log.log("SUBSYSTEM_CMT_CREATE_CHANNEL_FAILED", new Object[] { methodName, type, e });
			throw
				e;
		}
	}
	
	/**
	 * This method returns logging tracing Log.
	 */
	public static final Log getTracingLog() {

		if (log.isEnabled(DEBUG)) {
			if (log == null) {
				log.debug("SUBSYSTEM_CMT_LOG_OBJECT_NULL");
			} else {
				log.debug("SUBSYSTEM_CMT_LOG_OBJECT_NOT_NULL");
			}
		}

		return
			log;
	}
	/**
	 * configCreated is called by config repository to notice changes.
	 */
	public void configCreated(final ConfigEvent event) {

		try {
			// The change runs as a task passed to executor. If queuing is interrupted, the event
			// is dropped with only a debug message.
			executor.execute("GROUP_ADDED", new Runnable() {


				public void run() {


					final String methodName = "configCreated";
					DialogGroupConfig data = null;
					try {
						data = (DialogGroupConfig) event.getConfig();

						if (log.isEnabled(DEBUG)) {
							log.debug(
								"SUBSYSTEM_CMT_GRP_ADDED_CALLED",
								new Object[] {
									methodName,
									new Integer(data.getId()),
									data.getType()});
						}

						modifyGroup(data);
					} catch (Exception e) {

						if (log.isEnabled(DEBUG)) {
							log.debug("SUBSYSTEM_CMT_CREATE_GRP_FAILED. " + e);
						}
					} finally {

						// Status is recomputed after every event, even when modifyGroup throws.
						// This re-reads the whole repository.
						setSubsystemStatus();
					}

				}

			});
		} catch (InterruptedException e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("SubsystemCMT.configCreated() interrupted", e);
			}
		}

	}
	/**
	 * configModified is called by config repository to notice changes.
	 */
	public void configModified(final ConfigEvent event) {

		try {
			executor.execute("GROUP_MODIFIED", new Runnable() {


				public void run() {


					final String methodName = "configModified";
					DialogGroupConfig data = null;

					try {

						data = (DialogGroupConfig) event.getConfig();

						if (log.isEnabled(DEBUG)) {

							log.debug(
								"SUBSYSTEM_CMT_GRP_MODIFIED_CALLED",
								new Object[] {
									methodName,
									new Integer(data.getId()),
									data.getType(),
									new Integer(data.getNumChannels())});
						}
						modifyGroup(data);
					} catch (Exception e) {

						if (log.isEnabled(DEBUG)) {
							log.debug("SUBSYSTEM_CMT_CREATE_GRP_FAILED. " + e);
						}
					} finally {
						setSubsystemStatus();
					}
				}

			});
		} catch (InterruptedException e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("SubsystemCMT.configModified() interrupted", e);
			}
		}

	}
	/**
	 * configDeleted is called by config repository to notice changes.
	 */
	public void configDeleted(final ConfigEvent event) {

		try {
			executor.execute("GROUP_REMOVED", new Runnable() {


				public void run() {


					final String methodName = "configDeleted";
					DialogGroupConfig data = null;

					try {

						data = (DialogGroupConfig) event.getConfig();

						if (log.isEnabled(DEBUG)) {

							log.debug(
								"SUBSYSTEM_CMT_GRP_REMOVED_CALLED",
								new Object[] {
									methodName,
									new Integer(data.getId()),
									data.getType(),
									new Integer(data.getNumChannels())});
						}
						// Deletion only marks the group pending disposal. Its id leaves
						// cmtDialogCtrlGroups when groupDisposed fires or a later lookup finds no
						// group.
						removeGroup(data);
					} catch (Exception e) {

						if (log.isEnabled(DEBUG)) {
							log.debug("SUBSYSTEM_CMT_CREATE_GRP_FAILED. " + e);
						}
					} finally {
						setSubsystemStatus();
					}
				}

			});
		} catch (InterruptedException e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("SubsystemCMT.configDeleted() interrupted", e);
			}
		}

	}
	/**
	 * configRefresh is called by config repository to notice changes.
	 */
	public void configRefresh(final ConfigEvent event) {

		try {
			executor.execute("GROUP_REFRESH", new Runnable() {


				public void run() {


					DialogGroupConfig data = null;
					try {
						data = (DialogGroupConfig) event.getConfig();
						modifyGroup(data);
					} catch (Exception e) {
						if (log.isEnabled(DEBUG)) {
							log.debug("SUBSYSTEM_CMT_CREATE_GRP_FAILED. " + e);
						}
					} finally {
						setSubsystemStatus();
					}
				}

			});
		} catch (InterruptedException e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("SubsystemCMT.configRefresh() interrupted", e);
			}
		}

	}
	/**
	 * configRefreshAll is called by config repository to notice changes.
	 */
	public void configRefreshAll(ConfigEvent event) {

		// Unlike the other config events, this runs directly on the calling thread, not as a task
		// on executor.
		if (log.isEnabled(DEBUG)) {
			log.debug("**** SubsystemCMT GroupRefreshAll event received");
		}
		final String methodName = "configRefreshAll";
		Integer newId;
		DialogGroupConfig[] currData = initRepoConfig();
		// An empty or unreadable repository returns before the disposal pass, so every existing
		// group is kept.
		if (currData == null || currData.length == 0) {
			log.log("SUBSYSTEM_CMT_GRP_REPOSITORY_DATA_NULL in " + methodName);
			return;
		}

		Vector newGroupList = new Vector();
		boolean modified = false;
		for (int i = 0; i < currData.length; i++) {

			newId = new Integer(currData[i].getId());
			// An id enters newGroupList only when modifyGroup returns true. A group with that id
			// that is listed in cmtDialogCtrlGroups is therefore marked for disposal below if its
			// config has a null or unsupported type or could not be built.
			modified = modifyGroup(currData[i]);
			if (modified) {
				newGroupList.add(newId);
			}
			if (log.isEnabled(DEBUG)) {
				log.debug(methodName + "(). newGroupList added id " + newId);
			}

		}
		//check to see if any existing group is not in the new list, meaning it can be disposed
		Integer id;
		CMTDialogCtrlGroupImpl cmtGroup = null;
		synchronized (cmtDialogCtrlGroups) {
			/*If we dispose a group, we need to make sure the group is removed
             * from cmtDialogCtrlGroups at the end of this method.*/
			Vector temp = new Vector();
			for (int j = 0; j < cmtDialogCtrlGroups.size(); j++) {
				temp.add(j, cmtDialogCtrlGroups.elementAt(j));
			}
			Object[] ids = cmtDialogCtrlGroups.toArray();
			for (int i = 0; i < ids.length; i++) {

				id = (Integer) ids[i];
				if (!newGroupList.contains(id)) {
					try {
						// its group needs to be disposed
						cmtGroup = getCMTGroupFromGroup(id);
						//may be the group has been successfully disposed
						// at another thread.
						if (cmtGroup == null) {
							temp.remove(id);

						} else {
							if (!(cmtGroup.getState() instanceof Group.Disposed)) {
								cmtGroup.setGrpStateToDispose();
							} else {
								//this group is disposed
								//but it is not removed from vector
								temp.remove(id);
							}
							if (log.isEnabled(DEBUG)) {
								log.debug(methodName + ". Group " + id + " to be disposed.");
							}
						}
					} catch (Exception e) {
						log.log("SUBSYSTEM_CMT_DISPOSE_GROUP_FAILED", new Object[] { e });
					}
				}
			}
			// Ids of groups already gone or already Disposed are dropped from temp. Ids of groups
			// just marked for disposal stay listed until groupDisposed or a failed lookup removes
			// them.
			cmtDialogCtrlGroups.retainAll(temp);
		}

		//subsystem's state may be changed
		setSubsystemStatus();
		if (log.isEnabled(DEBUG)) {
			log.debug(
				methodName
					+ ". cmtDialogCtrlGroups size is "
					+ cmtDialogCtrlGroups.size()
					+ ", including Groups in pending disposal.");
		}
	}

	/**
	 * initRepoConfig is used to read WFM Config repository data 
	 */
	private DialogGroupConfig[] initRepoConfig() {
		final String methodName = "initRepoConfig";
		Config[] dlgGrpCfg = null;
		DialogGroupConfig[] cmtData = new DialogGroupConfig[0];
		try {
			dlgGrpCfg = CMTDialogGroupConfig.getAllCMTDialogGroups();
			// ConfigNotFoundException leaves an empty array, and the other caught failures yield
			// null; callers treat both as no groups. Each Config must be a DialogGroupConfig, or
			// arraycopy throws ArrayStoreException, which is not caught here.
			if (dlgGrpCfg != null && dlgGrpCfg.length > 0) {
				cmtData = new DialogGroupConfig[dlgGrpCfg.length];
				System.arraycopy(dlgGrpCfg, 0, cmtData, 0, dlgGrpCfg.length);
			}
		} catch (ClassNotFoundException e) {
			log.log("SUBSYSTEM_CMT_GET_DIALOGGROUP_CONFIG_FAILED", new Object[] { e });
			cmtData = null;
		} catch (ConfigIOException e) {
			log.log("SUBSYSTEM_CMT_GET_DIALOGGROUP_CONFIG_FAILED", new Object[] { e });
			cmtData = null;
		} catch (ConfigNotFoundException e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("initRepoConfig(). ConfigNotFoundException: " + e.toString());
			}
		} catch (ConfigException e) {
			log.log("SUBSYSTEM_CMT_GET_DIALOGGROUP_CONFIG_FAILED", new Object[] { e });
			cmtData = null;
		} catch (IOException e) {
			log.log("SUBSYSTEM_CMT_GET_DIALOGGROUP_CONFIG_FAILED", new Object[] { e });
			cmtData = null;
		}
		
		if (cmtData != null && cmtData.length > 0) {
			if (log.isEnabled(DEBUG)) {
				log.debug("CMT Config repository data received.");
			}
		} else {
			if (log.isEnabled(DEBUG)) {
				log.debug("CMT Config reposiotry data received is null.");
			}
		}
		return cmtData;
	}
	/*
	 * To remove a group means to set group state to pending disposed.
	 */
	private void removeGroup(DialogGroupConfig data) {

		final String methodName = "removeGroup";
		CMTDialogCtrlGroupImpl temp = null;
		int id = data.getId();
		Integer grpId = new Integer(id);
		String grpType = data.getType();

		// Only the "Cisco Media Channel" type, matched ignoring case, is handled. A null or other
		// type is logged and ignored.
		if (grpType == null) {
			log.log("SUBSYSTEM_CMT_GROUP_TYPE_NULL", new Object[] { methodName, grpId });
			return;
		}
		if (!grpType.equalsIgnoreCase("Cisco Media Channel")) {
			log.log("SUBSYSTEM_CMT_GROUP_TYPE_NOT_SUPPORTED", new Object[] { methodName, grpId, grpType });
			return;
		}

		temp = getCMTGroupFromGroup(grpId);
		if (temp == null) {
			//group not exist.
			/* getCMTGroupFromGroup() has already removed its id from
			 * cmtDialogCtrlGroups, so there is nothing left to remove.*/
			return;
		} else {
			try {
				temp.setGrpStateToDispose();
			} catch (Exception e) {
				log.log("SUBSYSTEM_CMT_DISPOSE_GROUP_FAILED", new Object[] { e });
			}
		}

	}
	/*
	 * To remove a channel means to set the channel state to pending
	 * shutdown
	 */
	private void removeChannel(int nbrReduced, CMTDialogCtrlGroupImpl tempGroup) {


		final String methodName = "removeChannel";
		int cntRemoved = 0;
		// The group's lock is held while its channels are walked. The first nbrReduced channels in
		// iteration order are marked pending shutdown. A channel that throws is not counted, so
		// the next one is tried instead. For example, 10 running and 7 configured marks 3.
		synchronized (tempGroup) {
			Iterator chList = tempGroup.getChannels();
			DialogChannel tempChannel = null;
			while (chList.hasNext()) {
				tempChannel = (DialogChannel) chList.next();
				try {

					((CMTDialogChannelImpl) tempChannel).setChannelStateToPendingShutDown();
					cntRemoved = cntRemoved + 1;
				} catch (Exception e) {
					log.log("SUBSYSTEM_CMT_DISPOSE_CHANNEL_FAILED", new Object[] { methodName, e });
				}
				if (cntRemoved >= nbrReduced) {
					return;
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupOutOfService(com.cisco.channel.GroupEvent)
	 */
	public void groupOutOfService(GroupEvent event) {
		// do nothing
		
	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupNotConfigured(com.cisco.channel.GroupEvent)
	 */
	public void groupNotConfigured(GroupEvent event) {
		// do nothing
		
	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupInService(com.cisco.channel.GroupEvent)
	 */
	public void groupInService(GroupEvent event) {
		// do nothing
		
	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupPartialService(com.cisco.channel.GroupEvent)
	 */
	public void groupPartialService(GroupEvent event) {
		// do nothing
		
	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupDisposed(com.cisco.channel.GroupEvent)
	 */
	public void groupDisposed(GroupEvent event) {
		//remove the group id from cmtDialogCtrlGroups
		if (log.isEnabled(DEBUG)) {
			log.debug("groupDisposed() called.");
		}
		synchronized (cmtDialogCtrlGroups) {
			Group group= event.getGroup();
			if ( group != null ) {
				Integer id = group.getId();
				// Vector.remove(Object) drops only the first match, so the loop clears every copy
				// of the id.
				while ( cmtDialogCtrlGroups.contains(id) ) {
					cmtDialogCtrlGroups.remove(id);
				}
				if (log.isEnabled(DEBUG)) {
					log.debug("groupDisposed(). Group " + id + " removed from memory.");
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupChannelsAdded(com.cisco.channel.GroupEvent)
	 */
	public void groupChannelsAdded(GroupEvent event) {
		// do nothing
		
	}

	/* (non-Javadoc)
	 * @see com.cisco.channel.GroupListener#groupChannelsRemoved(com.cisco.channel.GroupEvent)
	 */
	public void groupChannelsRemoved(GroupEvent event) {
		// do nothing
		
	}

	/*
	 * Return a CMTDialogCtrlGroup by id
	 * If the CMTDialogCtrlGroup can not be found
	 * return null
	 */
	private CMTDialogCtrlGroupImpl getCMTGroupFromGroup(Integer groupId) {
		
		CMTDialogCtrlGroupImpl result = null;
		// Any lookup failure is treated as a missing group. A missing group's id is purged from
		// cmtDialogCtrlGroups as a side effect, so the list can shrink during a caller's loop.
		int id = groupId.intValue();
		Class type;
		try {
			type = Class.forName(DIALOG_CHANNEL_TYPE);

			result = (CMTDialogCtrlGroupImpl) Group.getGroup(type, id);
		} catch (Exception e) {
			if (log.isEnabled(DEBUG)) {
				log.debug("getCMTGroupFromGroup(). Can not get group by id " + id);
			}
		}

		if (result == null) {
			// the group is disposed from memory, or getting group by id has exception. remove
			//it from vector
			while (cmtDialogCtrlGroups.contains(groupId)) {
				cmtDialogCtrlGroups.remove(groupId);
			}
		}

		return result;
	}

	/**
	 * Decides whether channel should add to or remove from the group.
	 */
	private void updateGroup(String grpType, int id, int nbr, CMTDialogCtrlGroupImpl tempGroup) {


		final String methodName = "updateGroup";
		// The id is listed even when no channel count changes, so every group resized here is
		// tracked.
		int nbrChannel = tempGroup.size();
		Integer newId = new Integer(id);
		/*Add newId into cmtDialogCtrlGroups list.*/
		if (!cmtDialogCtrlGroups.contains(newId)) {
			cmtDialogCtrlGroups.add(newId);
		}

		if (nbr > nbrChannel) { //need add channels
			if (log.isEnabled(DEBUG)) {
				log.debug(
					"SUBSYSTEM_CMT_NEED_ADD_CHANNEL_TO_GROUP",
					new Object[] { methodName, newId, grpType, new Integer(nbr - nbrChannel)});
			}
			// Adds the shortfall: 12 configured and 8 running creates 4. A failed channel is
			// logged and skipped, leaving the group short until the next update.
			for (int i = 0; i < nbr - nbrChannel; i++) {
				try {
					tempGroup.addChannel((CMTDialogChannelImpl) createCMTChannel(grpType, -1));
				} catch (WFSubsystemException e) {
					log.log("SUBSYSTEM_CMT_ADD_CHANNEL_TO_GRP_FAILED", new Object[] { methodName,
							grpType, newId, new Integer(i), e });

				}
			}
		} else if (nbr < nbrChannel) { //need remove channels
			if (log.isEnabled(DEBUG)) {
				log.debug(
					"SUBSYSTEM_CMT_NEED_REMOVE_CHANNEL_FROM_GROUP",
					new Object[] { methodName, newId, grpType, new Integer(nbrChannel - nbr)});
			}
			removeChannel((nbrChannel - nbr), tempGroup);
		} else { // no change
			if (log.isEnabled(DEBUG)) {
				log.debug("SUBSYSTEM_CMT_MODIFICATION_NOT_NEED", new Object[] { methodName, newId, grpType });
			}
		}
	}
	/*
	 * @return true if the group is modified. false otherwise.
	 */
	private boolean modifyGroup(DialogGroupConfig data) {

		final String methodName = "modifyGroup";
		CMTDialogCtrlGroupImpl tempGroup;
		boolean result = false;
		//get values
		int id = data.getId();
		Integer newId = new Integer(id);
		int nbr = data.getNumChannels();
		String grpType = data.getType();
		if (log.isEnabled(DEBUG)) {
			log.debug("SUBSYSTEM_CMT_GRP_MODIFIED_CALLED", new Object[] { methodName, newId, grpType, new Integer(nbr)});
		}

		if (grpType == null) {
			log.log("SUBSYSTEM_CMT_GROUP_TYPE_NULL", new Object[] { methodName, newId });
			return result;
		}
		if (!grpType.equalsIgnoreCase("Cisco Media Channel")) {
			log.log("SUBSYSTEM_CMT_GROUP_TYPE_NOT_SUPPORTED", new Object[] { methodName, newId, grpType });
			return result;
		}

		//get group from newId to see if it is new or the Group exists.
		tempGroup = getCMTGroupFromGroup(newId);
		if (tempGroup != null) { //group exist
			//clearGrpDisposePendingState() clears a pending disposal of the group
			//and tells whether that succeeded.
			boolean cleared = tempGroup.clearGrpDisposePendingState();
			// If the pending disposal could not be cleared and the group is already Disposed, a
			// new group is built under the same id. Otherwise the existing group is resized.
			if (!cleared) {
				if (tempGroup.getState() instanceof Group.Disposed) {
					//remove old object
					while (cmtDialogCtrlGroups.contains(newId)) {
						cmtDialogCtrlGroups.remove(newId);
					}
					//re-created group
					if (log.isEnabled(DEBUG)) {
						log.debug("modifyGroup().  Group " + newId + " is in Disposed state. Create a new Group.");
					}
					try {
						addGroup(data);
						result = true;
						return result; // to return
					} catch (Exception e) {
						// If re-creation fails, result stays false, so configRefreshAll treats
						// this id as no longer configured.
						log.log("SUBSYSTEM_CMT_CREATE_GRP_FAILED", new Object[] { methodName, newId, grpType, e });
					}
				} else {
					updateGroup(grpType, id, nbr, tempGroup);
					result = true;
				}
			} else { // get group successfully.
				updateGroup(grpType, id, nbr, tempGroup);
				result = true;
			}
		} else { //group not exist, added a new group
			if (log.isEnabled(DEBUG)) {
				log.debug("SUBSYSTEM_CMT_GRP_DOES_NOT_EXIST", new Object[] { methodName, newId, grpType, new Integer(nbr)});
			}
			try {
				addGroup(data);
				result = true;
			} catch (Exception e) {
				log.log("SUBSYSTEM_CMT_CREATE_GRP_FAILED", new Object[] { methodName, newId, grpType, e });
				result = false;
			}
		}

		// False means a null or unsupported type, or a group that could not be created.
		// configRefreshAll relies on this value to choose groups for disposal.
		return result;
	}

	/*
	 * Sets the subsystem state from the configured and the running groups.
	 */
	private void setSubsystemStatus() {

		DialogGroupConfig[] currData = initRepoConfig();
		int id = 0;
		int nbrConfig = 0;
		int nbrRunning = 0;
		CMTDialogCtrlGroupImpl group = null;
		// Status starts as success, and each configured group can move it only in these ways. A
		// missing group turns success into failed. A fully staffed group turns failed into
		// partial. A group with some but not all channels running forces partial. A group with no
		// running channels turns success into partial. So a missing group followed by a 10-of-10
		// group ends partial. A group with 0 running followed by a missing group also ends
		// partial. The reverse order, missing then 0 running, ends failed. A group configured with
		// 0 channels and running 0 counts as fully staffed. No configured groups, or a null read,
		// leaves success.
		int status = init_Success;

		if (currData != null) {
			for (int i = 0; i < currData.length; i++) {
				id = currData[i].getId();
				nbrConfig = currData[i].getNumChannels();
				group = getCMTGroupFromGroup(new Integer(id));
				if (group == null) {
					
					if (status == init_Success) {
						status = init_Failed;
					}
				} else {
					nbrRunning = group.size();
					if (log.isEnabled(LogLevels.DEBUG)) {
						log.debug(
							"setSubsystemStatus(). Group "
								+ id
								+ ": configured "
								+ nbrConfig
								+ "; running "
								+ nbrRunning);
					}
					if (nbrRunning >= nbrConfig) {
						
						if (status == init_Failed) {
							status = init_Partial_Success;
						}
					} else if (nbrRunning > 0) {
						
						status = init_Partial_Success;
					} else {
						
						if (status == init_Success) {
							status = init_Partial_Success;
						}
					}
				}
			}
		}

		// The status field is set before the state change. Success maps to setState 2, partial to
		// 6 and failed to 3, and any exception from setState is ignored.
		subsystem_State = status;
		try {
			if (subsystem_State == init_Success) {
				setState(WFSubsystem.STATE.IN_SERVICE);
			} else if (subsystem_State == init_Partial_Success) {
				setState(WFSubsystem.STATE.PARTIAL_SERVICE);
			} else if (subsystem_State == init_Failed) {
				setState(WFSubsystem.STATE.OUT_OF_SERVICE);
			}
		} catch (Exception e) {
			//ignore this error
		}
	}
}
