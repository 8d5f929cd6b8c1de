/*
 * Describes one catalog message: its mnemonic, severity and text, with an optional action and
 * explanation, its declared parameters and free-form attributes. Log uses getLevel to pick the
 * default level, and calls format to render the text with the call's values. The shorter
 * constructors leave the action and explanation null. set returns the definition so calls can be
 * chained after construction.
 */
package com.cisco.log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One message of a catalog: its mnemonic, severity, text, recommended action, explanation,
 * parameters, and named attributes (such as "ListedOnly", the routes it is sent to).
 */
public class LogDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final Level level;
    private final String message;
    private final String action;
    private final String explanation;
    private final LogParameter[] parameters;
    /**
     * Attributes are filled after construction through set; a later set of the same name replaces
     * the value.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public LogDefinition(String name, Level level, String message, String action,
                         String explanation, LogParameter... parameters) {
        this.name = name;
        this.level = level;
        this.message = message;
        this.action = action;
        this.explanation = explanation;
        // A null varargs array becomes an empty one, so format never has to check for null.
        this.parameters = parameters == null ? new LogParameter[0] : parameters;
    }

    public LogDefinition(String name, Level level, String message, String action,
                         LogParameter... parameters) {
        this(name, level, message, action, null, parameters);
    }

    public LogDefinition(String name, Level level, String message, LogParameter... parameters) {
        this(name, level, message, null, null, parameters);
    }

    public LogDefinition set(String attribute, Object value) {
        attributes.put(attribute, value);
        return this;
    }

    public Object get(String attribute) { return attributes.get(attribute); }

    public String getName() { return name; }

    public Level getLevel() { return level; }

    public String getMessage() { return message; }

    public String getAction() { return action; }

    public String getExplanation() { return explanation; }

    public LogParameter[] getParameters() { return parameters; }

    /**
     * The message text followed by each parameter's display name and value, in order; values
     * beyond the declared parameters are printed by position.
     */
    public String format(Object[] values) {
        StringBuilder sb = new StringBuilder(name).append(':').append(message);
        int n = values == null ? 0 : values.length;
        for (int i = 0; i < Math.max(n, parameters.length); i++) {
            sb.append(i == 0 ? ": " : ",");
            // Values past the declared parameters are named by position. Example: name X, message
            // Failed, parameter display name Module and values ["a", "b"] give "X:Failed:
            // Module=a,Param1=b".
            sb.append(i < parameters.length ? parameters[i].getDisplayName() : "Param" + i).append('=');
            // Declared parameters with no value get an empty value; with no parameters and no
            // values, the result is just "X:Failed".
            sb.append(i < n ? values[i] : "");
        }
        return sb.toString();
    }
}
