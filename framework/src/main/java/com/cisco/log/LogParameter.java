/*
 * Describes one parameter of a catalog message: its key, the display name it is printed under, a
 * type label and an explanation. LogDefinition.format prints the display name before each value,
 * in declared order. The constants give shared parameters that catalogs can reuse in their
 * definitions. The type is a label only; nothing shown here checks values against it.
 */
package com.cisco.log;

import java.io.Serializable;

/**
 * One parameter of a log message: its key, the name it is printed under, its type and what it is.
 */
public class LogParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared across catalogs; a definition lists these in the order its log call passes the
     * values.
     */
    public static final LogParameter MODULE_NAME = new LogParameter("module.name", "Module Name", "String", "The name of the module");
    /**
     * When the value passed at this position is a Throwable, Log.log also hands it to log4j, which
     * writes its stack trace.
     */
    public static final LogParameter EXCEPTION_REASON = new LogParameter("exception.reason", "Exception", "Exception", "The exception caught");
    public static final LogParameter ERROR_REASON = new LogParameter("error.reason", "Reason", "String", "The reason of the error");
    public static final LogParameter STRING = new LogParameter("string", "String", "String", "A message");
    public static final LogParameter EVENT = new LogParameter("event", "Event", "String", "The event");
    public static final LogParameter THREAD_NAME = new LogParameter("thread.name", "Thread", "String", "The name of the thread");
    public static final LogParameter SS_NAME = new LogParameter("ss.name", "Subsystem", "String", "The name of the subsystem");
    /**
     * "Long", "Int" and "String" are labels only; format prints whatever value is passed.
     */
    public static final LogParameter TASK_ID = new LogParameter("task.id", "Task id", "Long", "The id of the task");
    public static final LogParameter SESSION_ID = new LogParameter("session.id", "Session id", "Long", "The id of the session");
    public static final LogParameter APP_ID = new LogParameter("app.id", "Application id", "Int", "The id of the application");
    public static final LogParameter APP_NAME = new LogParameter("app.name", "Application", "String", "The name of the application");
    public static final LogParameter APP_TRIGGER = new LogParameter("app.trigger", "Trigger", "String", "The application trigger");
    public static final LogParameter SCRIPT_VAR_NAME = new LogParameter("script.var.name", "Variable", "String", "The name of the script variable");
    public static final LogParameter GROUP_ID = new LogParameter("group.id", "Group id", "Int", "The id of the group");
    public static final LogParameter GROUP_TYPE = new LogParameter("group.type", "Group type", "String", "The type of the group");
    public static final LogParameter CHANNEL_ID = new LogParameter("channel.id", "Channel id", "Int", "The id of the channel");
    public static final LogParameter CHANNEL_TYPE = new LogParameter("channel.type", "Channel type", "String", "The type of the channel");
    public static final LogParameter CHANNEL_CLASS = new LogParameter("channel.class", "Channel class", "String", "The class of the channel");
    public static final LogParameter CONTACT_ID = new LogParameter("contact.id", "Contact id", "Int", "The id of the contact");
    public static final LogParameter CONTACT_IMPL_ID = new LogParameter("contact.impl.id", "Contact impl id", "String", "The implementation id of the contact");
    public static final LogParameter CONTACT_TYPE = new LogParameter("contact.type", "Contact type", "String", "The type of the contact");
    public static final LogParameter CONTACT_CLASS = new LogParameter("contact.class", "Contact class", "String", "The class of the contact");
    public static final LogParameter CALL_ID = new LogParameter("call.id", "Call id", "String", "The id of the call");
    public static final LogParameter MEDIA_ID = new LogParameter("media.id", "Media id", "String", "The id of the media");

    /**
     * The key that identifies the parameter, such as "module.name".
     */
    private final String name;
    /**
     * The text format prints before the value, such as "Module Name=...".
     */
    private final String displayName;
    /**
     * A label for the value's kind.
     */
    private final String type;
    private final String explanation;

    public LogParameter(String name, String displayName, String type, String explanation) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.explanation = explanation;
    }

    public LogParameter(String name, String type) {
        // Uses the key as both the display name and the explanation. Example: ("count", "Int")
        // prints as "count=5".
        this(name, name, type, name);
    }

    public String getName() { return name; }

    public String getDisplayName() { return displayName; }

    public String getType() { return type; }

    public String getExplanation() { return explanation; }
}
