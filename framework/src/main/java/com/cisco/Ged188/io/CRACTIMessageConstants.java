/*
 * Names protocol codes for log text and holds the ACMI call type of a silent-monitor call.
 * GED188MSG looks a message type up in the message class table and derives a short name from the
 * class found. Each other nested class has no table and only wraps the raw code in a fixed label.
 * Classes that implement the interface can use these nested classes without qualifying them.
 */
package com.cisco.Ged188.io;

/**
 * Protocol constants and the names of codes for log text.
 */
public interface CRACTIMessageConstants
{
    /** The ACMI call type of a silent-monitor call. */
    int CALLTYPE_SUPERVISOR_MONITOR = 21;

    /** Message types: the message class name for a known type. */
    final class GED188MSG
    {
        public static String toString(final int type)
        {
            // A type with no registered class yields UNKNOWN_MSG(type) rather than a failure, so
            // any number can be logged.
            final Class c = CRACTIMessage.CLASSES.get(type);
            // The cut starts past the last dot plus six characters, dropping the package and the
            // CRACTI prefix: a class named com.cisco.Ged188.io.CRACTIQueryDeviceInfoConf with type
            // 79 gives QueryDeviceInfoConf(79).
            return c == null ? "UNKNOWN_MSG(" + type + ")"
                : c.getName().substring(c.getName().lastIndexOf('.') + "CRACTI".length() + 1) + "(" + type + ")";
        }
    }

    /**
     * From here on no names are looked up, so tag 5 logs as TAG(5) whatever field it carries.
     */
    final class TAG
    {
        public static String toString(final int tag)
        {
            return "TAG(" + tag + ")";
        }
    }

    final class CONNECTION_DEVICE_ID_TYPE_CODE
    {
        public static String toString(final int code)
        {
            return "CONNECTION_DEVICE_ID_TYPE(" + code + ")";
        }
    }

    final class LINETYPE_CODE
    {
        public static String toString(final int code)
        {
            return "LINETYPE(" + code + ")";
        }
    }

    final class AGENT_STATE_CODE
    {
        public static String toString(final int code)
        {
            return "AGENT_STATE(" + code + ")";
        }
    }

    final class AGENT_STATE_CODE_ACMI
    {
        public static String toString(final int code)
        {
            return "AGENT_STATE_ACMI(" + code + ")";
        }
    }

    final class UPDATE_TYPE
    {
        public static String toString(final int code)
        {
            return "UPDATE_TYPE(" + code + ")";
        }
    }

    final class FAILURE_CODE
    {
        public static String toString(final int code)
        {
            return "FAILURE(" + code + ")";
        }
    }

    final class STATUS_CODE
    {
        public static String toString(final int code)
        {
            return "STATUS(" + code + ")";
        }
    }

    final class SupervisoryActions
    {
        public static String toString(final int code)
        {
            return "SUPERVISORY_ACTION(" + code + ")";
        }
    }
}
