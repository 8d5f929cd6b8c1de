package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Single shared cache of terminals keyed by device name, guarded by a read/write lock. Add and
 * getTerminalsInfoMap hand out clones, while deleteTerminal returns the stored object itself.
 */
public enum TerminalsInfoCache {
    INSTANCE;

    
    private Map<String, TerminalInfo> terminalsInfoMap = new HashMap<String, TerminalInfo>();  
    
    private static final int MAX_TERMINALS_PER_EXTENSION = 10;
    
    private static final int MAX_IPCC_EXTENSIONS_PER_TERMINAL = 10;
    
    private final Log rmLog;
    
    private final ReadWriteLock lock;
    private final Lock readLock;
    private final Lock writeLock;

    /**
     * Runs when INSTANCE is first initialized, so RsrcMgr.instance() must already be able to
     * supply its log.
     */
    private TerminalsInfoCache() {
    	rmLog = RsrcMgr.instance().getLogObject();
    	lock = new ReentrantReadWriteLock();
    	readLock = lock.readLock();
        writeLock = lock.writeLock();
    }
    
    /**
     * This function does following
     * 1. It checks if there are < 10 terminals against an extension from the cache
     * 2.a If above condition is passed then, checks if the terminal already exists in the cache
     * 2.b If it exist then adds the IPCC extension passed to the IPCCExtn list of that particular terminal and returns the TerminalInfo object (of the terminal name passed)
     * 2.c If the terminal is not present then constructs a new TerminalInfo object and adds it to the cache
     *
     * @param type terminal type
     * @param name device name of the terminal
     * @param model terminalType name such as Cisco Unified Client Services Framework
     * @param extension The IPCC extension
     * @return Returns the Optional object with a copy of the TerminalInfo object associated with the terminal or absent Optional object
     */
    public Optional<TerminalInfo> addOrUpdateTerminalToCache(final int type, 
                                                             final String name,
                                                             final String model, 
                                                             final String extension) {
        TerminalInfo terminalInfo = null;
        boolean terminalAddedOrUpdated = false;
        
        try {
            writeLock.lock();
            
            // The count takes the read lock while this thread holds the write lock, which
            // ReentrantReadWriteLock permits. The limit also applies to updates: once 10 terminals
            // list the extension, even a terminal that already has it is refused.
            if (getNumberOfTerminalsByExtension(extension) < MAX_TERMINALS_PER_EXTENSION) {
                
                if (terminalsInfoMap.containsKey(name)) {
                    rmLog.debug(LogLevels.DEBUG, String.format("Updating the terminal %s information in the cache ", name));

                    terminalInfo = terminalsInfoMap.get(name);
                    final Set<String> ipccExtns = terminalInfo.getInstruments();

                    // A terminal holding 9 extensions takes a 10th, and at 10 it is refused even
                    // if the extension is already there. Adding an extension the set already has
                    // changes nothing but still counts as updated.
                    if (ipccExtns.size() < MAX_IPCC_EXTENSIONS_PER_TERMINAL) {
                        rmLog.debug(LogLevels.DEBUG, String.format("Adding the extension %s to IPCCExtns list of terminal %s", extension, name));
                        ipccExtns.add(extension);
                        // numInstruments is kept equal to the set size after every change.
                        terminalInfo.setNumInstruments(ipccExtns.size());
                        terminalAddedOrUpdated = true;
                    } else {
                        rmLog.debug(LogLevels.DEBUG, String.format("Can't add extension %s to %s as the configured limit of %d, which is maximum IPCC extensions that can be associated to a device has reached",
                                                         extension,
                                                         name,
                                                         MAX_IPCC_EXTENSIONS_PER_TERMINAL));
                    }

                } else {
                    final HashSet<String> ipccExtns = new HashSet<String>(MAX_IPCC_EXTENSIONS_PER_TERMINAL);
                    ipccExtns.add(extension);
                    terminalInfo = new TerminalInfo(type, 
                                                    name, 
                                                    TerminalTypeName.abbreviateTerminalTypeName(model), 
                                                    ipccExtns.size(), 
                                                    ipccExtns);

                    rmLog.debug(LogLevels.DEBUG, String.format("Adding the terminal %s to the cache ", terminalInfo));
                    
                    terminalsInfoMap.put(name, terminalInfo);

                    terminalAddedOrUpdated = true;
                }
            } else {
                rmLog.debug(LogLevels.DEBUG, String.format("Threshold reached %d, hence not adding %s: ", MAX_TERMINALS_PER_EXTENSION, name));
            }

        } finally {
            writeLock.unlock();
        }
        
        if (terminalAddedOrUpdated) {
            // returning cloned copy
            try {
                // The caller gets a clone, so its changes do not reach the cached entry. The clone
                // is made under the read lock, as other threads change the entry under the write
                // lock. A clone failure becomes an unchecked exception.
                readLock.lock();
                return Optional.fromNullable((TerminalInfo) terminalInfo.clone());
            } catch (CloneNotSupportedException ex) {
                rmLog.debug(LogLevels.DEBUG, String.format("Exception while cloning terminalInfo %s", terminalInfo));
                throw new RuntimeException("TerminalInfo couldn't be cloned");
            } finally {
                readLock.unlock();
            }
        }
        
        return Optional.<TerminalInfo>absent();
    }

    /**
     * Returns the clone of the terminalInfo Map
     * @return the cloned terminalInfo Map
     */
    public Map<String, TerminalInfo> getTerminalsInfoMap() {
        Map<String, TerminalInfo> clonedMap = null;
        try {
            readLock.lock();
            clonedMap = new HashMap<String, TerminalInfo>(terminalsInfoMap.size());
            for (Map.Entry<String, TerminalInfo> entry : terminalsInfoMap.entrySet()) {
                try {
                    // Every entry is cloned under the read lock. One clone failure aborts the
                    // whole copy.
                    final TerminalInfo clonedInfo =  (TerminalInfo) entry.getValue().clone();
                    clonedMap.put(entry.getKey(), clonedInfo);
                } catch (CloneNotSupportedException ex) {
                    rmLog.debug(LogLevels.DEBUG, String.format("Exception while cloning terminalInfo %s", entry.getValue()));
                    throw new RuntimeException("TerminalInfo couldn't be cloned");
                }
            }
        } finally {
            readLock.unlock();
        }
        
        return clonedMap;
    }
    
    /**
     * Cleans the terminalsInfoMap.
     * This avoids any dead entries in the map
     */
    public void clearTerminalsInfoMap() {
        try {
            writeLock.lock();
            terminalsInfoMap.clear();
            rmLog.debug(LogLevels.DEBUG, String.format("Cleared terminalsInfoMap"));
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Checks for terminal against agentTerminal in cache
     * @param agentTerminal
     * @return true if terminal exist in the cache false if it doesn't exist
     */
    public boolean isTerminalInCache(final String agentTerminal) {
        // A null name is answered before the lock is taken.
        if (agentTerminal == null) {
            rmLog.debug("TerminalsInfoCache::isTerminalInCache() agentTerminal is null");
            return false;
        }
        
        try {
            readLock.lock();
            return (terminalsInfoMap.get(agentTerminal) != null);
        } finally {
            readLock.unlock();
        }

    }
    
    /**
     * Gets the number of the terminals for a given extension from the cache
     * @param extension
     * @return the number of terminals for a given extension.
     */
    public int getNumberOfTerminalsByExtension(final String extension) {
        int numOfTerminals = 0;
        try {
            readLock.lock();
            // This is a linear scan over all terminals, counting those whose extension set
            // contains the extension.
            for (final TerminalInfo termInfo : terminalsInfoMap.values()) {
                if (termInfo.getInstruments().contains(extension)) {
                    numOfTerminals++;
                }
            }
            rmLog.debug("TerminalsInfoCache::getNumberOfTerminalsByExtension(): " + numOfTerminals);
        } finally {
            readLock.unlock();
        }


        return numOfTerminals;
    }
    
    /**
     * 1. It first checks if the terminal exists in the cache
     * 2. If it exists then checks if the extension is associated with it. If yes then removes the IPCCExtn from the list
     *    (removing the terminal when it was the last one) and returns a TerminalInfo object holding only the removed extension as part of Optional object
     * @param name the station name of the terminal 
     * @param extension the IPCCExtn to be removed
     * @return A Optional object with the TerminalInfo object or Optional object absent object
     */
    public Optional<TerminalInfo> removeExtnFromTerminal(final String name, 
                                                         final String extension) {
        
        // Returns a new TerminalInfo with the terminal's type and names and only the removed
        // extension, so its count is always 1.
        try {
            writeLock.lock();

            // If terminal is absent, this will be null and the return value will be absent
            final TerminalInfo terminalInfo = terminalsInfoMap.get(name);
            if (terminalInfo != null) {
                
                final Set<String> ipccExtns = terminalInfo.getInstruments();

				if (ipccExtns.contains(extension)) {
                    
                    // removing the last IPCC extension removes the whole terminal
                    if (ipccExtns.size() == 1) {
                        rmLog.debug(LogLevels.DEBUG, String.format("Removing the terminal %s ", terminalInfo));
                        // deleteTerminal takes the write lock again, which is reentrant. The
                        // stored set keeps its extension here because the whole entry leaves the
                        // map.
                        deleteTerminal(name);
                    } else {
                        ipccExtns.remove(extension);
                        terminalInfo.setNumInstruments(ipccExtns.size());
                        rmLog.debug(LogLevels.DEBUG, String.format("Removing the extension %s from terminal %s: ", extension, name));
                    }

                    // making a new set holding the removed extension
                    final HashSet<String> ipccExtnsToBeDeleted = new HashSet<String>(1);
                    ipccExtnsToBeDeleted.add(extension);

                    final TerminalInfo deletedTerminalInfo = new TerminalInfo(terminalInfo.getTerminalType(), 
                                                                              terminalInfo.getTerminalDeviceName(), 
                                                                              terminalInfo.getTerminalTypeName(), 
                                                                              ipccExtnsToBeDeleted.size(), 
                                                                              ipccExtnsToBeDeleted);

                    return Optional.fromNullable(deletedTerminalInfo);

                } else {
                    rmLog.debug(LogLevels.DEBUG, String.format("Extension %s  already dissociated from the terminal %s", extension, name));
                }

            } else {
                rmLog.debug(LogLevels.DEBUG, String.format("The terminal %s doesn't exist in cache", name));
            }
        } finally {
            writeLock.unlock();
        }
        
        return Optional.<TerminalInfo>absent();
    }

    /**
     * Removes the terminal from the cache
     * @param name terminal name
     * @return the TerminalInfo object removed wrapped in Optional object
     *         Returns absent Optional object if the terminal is not in the cache
     */
    public Optional<TerminalInfo> deleteTerminal(final String name) {
        
        // The removed object is returned without cloning.
        try {
            writeLock.lock();
            if (terminalsInfoMap.containsKey(name)) {
                final TerminalInfo terminalInfo = terminalsInfoMap.remove(name);
                rmLog.debug(LogLevels.DEBUG, String.format("Removed the terminal %s from the cache: ", name));
                return Optional.fromNullable(terminalInfo);
            } else {
                rmLog.debug(LogLevels.DEBUG, String.format("The terminal %s doesn't exist in cache", name));
            }
        } finally {
            writeLock.unlock();
        }
    
        return Optional.<TerminalInfo>absent();
    }

}
