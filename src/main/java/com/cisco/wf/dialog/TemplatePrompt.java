package com.cisco.wf.dialog;

import com.cisco.prompt.InvalidPromptArgumentException;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContainer;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.SystemPrompt;
import com.cisco.util.ResourceBundle;

import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

/**
 * TemplatePrompt is a Prompt implementation used to construct estructured prompts based on templates.
 * The prompts are built using the arguments of the prompt container as wildcades for the template prompt.
 * The template is constructed using components and arguments separated by the constant SEPARATOR.
 * To simplify the file construction a component name can be supplied.
 * Parameters (or wildcards) are specified using the constant SUBSTITUTION 
 * 
 * Template definition example:
 * Template=%,is due on ,%
 * Component=../prompt/components
 * 
 * This template would play the first arguments, followed by the resource "../prompt/components/is due on"
 * followed by the rest of the arguments
 * 
 * Substitution is controlled by the SUBSTITUTION string and the position of the argument to be played 
 * but default is the next argument following the current position.
 * A specific parameter can also be specified after the substitution string "%2", the argument index is 
 * from 0-to-size-1.
 * A "%" substitution indicatess to play the following argument in the list, it currently doesnt do repeats
 * but will ensure the same argument isnt played twice. If the argument has been used 
 * and the end of the argument list has been reached it just repeats the last argument.
 */
public class TemplatePrompt extends PromptContainer {
    
    // templates use the , as token separator
    static final String SEPARATOR = ",";
    
    // substitution string
    static final String SUBSTITUTION = "%";
    static final String DEFAULT_TEMPLATE_KEY = "Template";
    static final String COMPONENT_KEY = "Component";
    
    /**
     * Replaceable through setTemplateKey. The component key is always "Component".
     */
    private String templateKey = DEFAULT_TEMPLATE_KEY;
    
    /**
     * base name template file
     */
    String baseName = null;
    
    /** 
     * Private contructor
     */
    private TemplatePrompt() {
    }
    
    /**
     * This class is constructed with the resource bundle basename and the arguments.
     * 
     * @param String base name of resource bundle.
     * @param Playable[] 
     */    
    
    public TemplatePrompt(String baseName, Playable[] args) {
        this (baseName, args, null);
    }
    
    /**
     * This class is constructed with the resource bundle basename and the arguments
     * plus a specific Locale.
     * 
     * @param String base name of resource bundle.
     * @param Playable[] arguments
     * @param Locale preferred locale.
     * By default the PromptContext defines the locale to use, but you can explicitly set one here,overriding the prompt context.
     */
    public TemplatePrompt(String baseName, Playable[] args, Locale locale) {
        super(locale);
        
        if(baseName == null) {
            throw new NullPointerException("TemplatePrompt: invalid null resource bundle basename");
        }
        
        this.baseName = baseName;
        // Arguments keep their order, and their positions are the indexes used by "%n".
        for (int i = 0; i < args.length; i++) {
            add(args[i]);
        }
    }
    
    public void setTemplateKey(String key) {
        templateKey = key;
    }
    
    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        final Locale theLocale = getLocale();
        try {
            /* Override Locale with this container's Locale, if it
            * has one.
            */
            if (theLocale != null) {
                // The override is added and removed under the same condition. The finally block
                // restores the context even when buildPrompt throws.
                context.addOverride(theLocale);
            }
            buildPrompt(queue, context);
        } finally {
            /* Reinstate the previous Locale.
            */
            if (theLocale != null) {
                context.removeOverride();
            }
        }
    }
    
    private void buildPrompt(PromptQueue queue, PromptContext context) throws PromptException {
        if(baseName == null) {
            throw new PromptException("Missing resource name");
        }
        
        ResourceBundle bundle = null;
        try {
            // Looked up with the context's locales, which include any override added in appendTo.
            bundle = ResourceBundle.getBundle(baseName, context.getLocales());
        }catch(MissingResourceException ex) {
            throw new PromptException("Resource bundle not found:" + baseName, ex);
        }    
        
        String resourceTemplate = null;
        try {
            resourceTemplate = bundle.getString(templateKey);
        }catch(MissingResourceException ex) {
            throw new PromptException("Resource not Found: " + templateKey, ex);
        }
        
        String compFolder = null;
        try {
            // Optional: without it each component token is used as the resource name as it stands.
            compFolder = bundle.getString(COMPONENT_KEY);
        }catch(MissingResourceException ex) {
            //its ok if we dont get the key
        }
        
        // Tokens are split on "," and trimmed, and empty tokens are skipped. "%,is due on ,%" with
        // args [a, b] plays a, then Component + File.separator + "is due on", then b.
        StringTokenizer tokens = new StringTokenizer(resourceTemplate, SEPARATOR);
        int i = 0;
        while(tokens.hasMoreTokens()) {
            String key = tokens.nextToken().trim();
            
            if(key.startsWith(SUBSTITUTION)) {
                // A bare "%" advances i but stops at the last argument. "%,%,%,%" with [a, b, c]
                // plays a, b, c, c. On an empty container it plays nothing.
                if(key.length() == SUBSTITUTION.length()) {
                    //acumulative substitution
                    if(!isEmpty()) {
                        get(i).appendTo(queue, context);
                        if(i < size() - 1) {
                            //stay on the last argument once the end is reached
                            i++;
                        }
                    }
                } else {
                    // "%2" gives index 2. A non-numeric suffix such as "%x" throws
                    // InvalidPromptArgumentException. Indexed use never moves i.
                    String indexstr = key.substring(SUBSTITUTION.length());
                    int index;
                    try {
                        index = Integer.parseInt(indexstr);
                    }catch(NumberFormatException ex) {
                        throw new InvalidPromptArgumentException("AppendTo: Exception:", ex); 
                    }
                    // Too-large indexes are clamped to the last argument, so "%7" with three args
                    // plays index 2.
                    if(index >= size()) { // argument range check
                        index = size() - 1;
                    }
                    if(!isEmpty()) {
                        get(index).appendTo(queue, context);
                    }
                }
                
            } else { 
                //we asume its a prompt component
                String resourceString = null;
                if(compFolder == null) {
                    resourceString = key;
                } else {
                    resourceString = compFolder + File.separator + key;
                }
                SystemPrompt sysprompt = new SystemPrompt(resourceString);
                sysprompt.appendTo(queue, context);
            }
        }
    }
    
    
    public String toString() {
        StringBuffer buf = new StringBuffer(baseName + "(");
        buf.append(super.toString()).append(")]");
        return buf.toString();
    }
}
