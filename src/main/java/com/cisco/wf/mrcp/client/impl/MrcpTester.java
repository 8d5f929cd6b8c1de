/*
 * Runs a manual recognition exchange from main. It builds a stub application context and creates
 * an MrcpClientImpl with a tester instance as the callback handler. It then calls the client in
 * order: set up a session, set parameters, define a grammar, recognize against it, stop, and tear
 * the session down. The callbacks only print or do nothing, so results are not inspected.
 */
package com.cisco.wf.mrcp.client.impl;

import com.cisco.jasmin.impl.ds.ProviderImpl;
import com.cisco.wf.mrcp.MRCPExecutorPool;
import com.cisco.wf.mrcp.client.MrcpApplicationContext;
import com.cisco.wf.mrcp.client.MrcpCallbackHandler;
import com.cisco.wf.mrcp.client.MrcpClient;
import com.cisco.wf.mrcp.client.MrcpResult;
import com.cisco.wf.mrcp.client.SdpResult;

public class MrcpTester implements MrcpCallbackHandler {

    public MrcpTester() {

    }

    public void sessionSetupCompleted(SdpResult result) {
        // Prints the same text as startOfSpeechDetected, so console output alone does not tell the
        // two callbacks apart.
        System.out.println("Start of speech detected");
    }

    public void startOfSpeechDetected() {
        System.out.println("Start of speech detected");
    }

    public void recognitionCompleteDetected() {
    }
    
    public void getParamsCompleteDetected(MrcpResult result)
    {
    }

    public void setParamsCompleteDetected(MrcpResult result)
    {
    }
    
    public void defineGrammarCompleteDetected(MrcpResult result)
    {
    }    


    public void recognitionCompleteDetected(MrcpResult result)
    {
    }
    
    public void speechMarkerDetected(String markerName)
    {

    }

    public void speakCompleteDetected()
    {

    }

    public void speakCompleteDetected(MrcpResult result)
    {
    }


    public void aborted()
    {

    }




    /**
     * A fixed id; every tester instance reports 13.
     */
    public long getId()
    {
        return 13;
    }


    /**
     * Serves as both the application context and the executor pool: getExecutor returns this same
     * object, execute ignores the Runnable it is given, and isAppThreadPoolEnabled reports false.
     * The unique id is empty, the Jasmin provider is null and the service type is 0.
     */
    static public class AppContextImpl   
                        implements MrcpApplicationContext, 
                                   MRCPExecutorPool 
    {
        public AppContextImpl()
        {
        }
        
        public void initPool()
        {
        }
        
        public MRCPExecutorPool getExecutor()
        {
           return this;
        }
        
        public boolean isAppThreadPoolEnabled()
        {
           return false;
        }
        
        public void execute(String opname, Runnable top)
        {
        }
        
        public String getUniqueId()
        {
            return "";
        }

        public ProviderImpl getJasminProvider() {
            return null;
        }

        public int getServiceType() {
            return 0;
        }
    }






	public static void main(String args[]) {
        System.out.println("testing mrcp client ..");
        // The context is created through its interface type and cast back to call initPool, which
        // does nothing here.
        MrcpApplicationContext ac = new AppContextImpl();
        ((AppContextImpl)ac).initPool();
        MrcpClient mcl;
        mcl = new MrcpClientImpl(new MrcpTester(), ac);
        try
        {
            // init runs before createSession; any exception skips the rest of the sequence and
            // goes to the catch below.
            mcl.init();
            mcl.createSession("172.19.238.238", "/media/speechrecognizer", 4900, 29000, 29001, null, true);
            // Parameters are passed as one CRLF-separated header block.
            mcl.setParams("N-Best-List-Length:2\r\nConfidence-Threshold:80\r\nNo-Input-Timeout:5000\r\n", false);
            // The Content-Id in this header is the name that the recognize body below refers to
            // through its session: URI.
            String dgh = "Content-Type:application/grammar+xml\r\nContent-Length:323\r\nContent-Id: gr@x.example";
            String dgc = "<?xml version=\"1.0\"?>\r\n\r\n";
            dgc += "<!-- the default grammar language is US English -->\r\n";
            dgc += "<grammar xml:lang=\"en-US\" version=\"1.0\" root=\"NAMES\">\r\n\r\n";
            dgc += "<!-- single language attachment to a rule expansion -->\r\n";
            dgc += "<rule id=\"NAMES\" scope=\"public\">\r\n";
            dgc += "<one-of>\r\n<item>Thats pathetic</item>\r\n<item>Sam Smith</item>\r\n";
            dgc += "</one-of>\r\n</rule>\r\n\r\n</grammar>";
            // The grammar goes in as a header block plus an XML body; the body defines one public
            // rule that accepts either of two phrases.
            mcl.defineGrammar(dgh, dgc, false);
            String rh = "Content-Type:text/uri-list\r\nContent-Length:22";
            String rc = "session:gr@x.example";
            mcl.recognize(rh, rc, true );
            mcl.stop(true);
			mcl.destroySession("172.19.238.238", "/media/speechrecognizer", "4900", false);
            // Keeps main running for two seconds after the teardown call returns.
            Thread.sleep(2000);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	}



}
