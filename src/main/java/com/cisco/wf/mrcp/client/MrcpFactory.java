package com.cisco.wf.mrcp.client;

/**
 * Class to create MRCP Message Factory
 */
public class MrcpFactory {
    
    /**
     * Returns the single shared instance of this factory, creating it on
     * first use.
     * 
     * @return The shared MrcpFactory instance.
     */
    public static synchronized MrcpFactory getInstance() {
        if (mrcpFactory == null) {
            mrcpFactory = new MrcpFactory();
        }
        return mrcpFactory;
    }
    
    /**
     * Creates the factory once, then returns the same object until resetFactory clears it.
     */
    public MessageFactory createMessageFactory() throws Exception {
        if (messageFactory == null) {
            messageFactory = (MessageFactory) createMrcpFactory(
                    "com.cisco.wf.mrcp.client.impl.MessageFactoryImpl");
        }
        return messageFactory;
    }

    /**
     * Caches separately from createMessageFactory, so each version keeps its own instance.
     */
    public MessageFactory createMessageFactoryV2() throws Exception {
        if (messageFactoryV2 == null) {
            messageFactoryV2 = (MessageFactory) createMrcpFactory(
                "com.cisco.wf.mrcp.client.implv2.MessageFactoryImplV2");
        }
        return messageFactoryV2;
    }

    /**
     * Clears both cached factories, so the next create call builds a new one. The MrcpFactory
     * singleton itself is kept.
     */
    public void resetFactory() {
        messageFactory = null;
        messageFactoryV2 = null;
    }
    
    /**
     * Internal method to instantiate a message factory class by name.
     * 
     * @param objectClassName
     *            The fully qualified class name of the factory.
     * @return A new instance of the named class.
     * @throws Exception
     */
    private Object createMrcpFactory(String objectClassName) throws Exception {
        Object newPeerObject;
        Class peerObjectClass;

        // A null name fails here, before any class loading.
        if (objectClassName == null) {
            throw new NullPointerException();
        }
        
        try {
            // The class is loaded by name, so this file compiles without referring to either
            // implementation class. The class needs an accessible no-argument constructor.
            peerObjectClass = Class.forName(objectClassName);
            newPeerObject = peerObjectClass.newInstance();
        } catch (Exception e) {
            String errmsg = "The Peer Mrcp Factory: " + objectClassName
                + " could not be instantiated. ";
            throw new Exception(errmsg);
        }
        return newPeerObject;
    }
    
    /**
     * mark constructor private in order to force the use of getInstance
     */
    private MrcpFactory() {
    }
    
    private MessageFactory messageFactory = null;
    private MessageFactory messageFactoryV2 = null;

    private static MrcpFactory mrcpFactory = null;
}
