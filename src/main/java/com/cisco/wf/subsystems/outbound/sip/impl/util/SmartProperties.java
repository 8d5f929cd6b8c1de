package com.cisco.wf.subsystems.outbound.sip.impl.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Set of properties with a collection of useful shortcut getters
 * returning trimmed, typed values.
 */
public class SmartProperties extends Properties
{
	/**
	 * Properties is Serializable. Changing this value stops instances serialized with the old
	 * value from being read.
	 */
	static final long serialVersionUID = 6547778641524093022L;
		
	/**
	 * Invalid constructor
	 */
	protected SmartProperties() { throw new IllegalStateException("invalid constructor"); }
	
	/**
	 * Creates <tt>SmartProperties</tt> by loading it from a properties file.
	 *
	 * @param fileName the name of the properties file
	 * 
	 * @throws IOException if any exception occurred during reading the file
	 */
	public SmartProperties(String fileName)
		throws IOException
	{
		// Checked explicitly so that a null name fails with a clear message before any file is
		// opened.
		if (fileName == null)
		{
			throw new NullPointerException("illegal null fileName");
		}
		// Throws FileNotFoundException, which is an IOException, when the file is missing or
		// cannot be opened.
		FileInputStream in = new FileInputStream(fileName);
		try
		{
			load(in);
		}
		finally
		{
			// Closed in finally so the stream is released even when load fails on malformed input.
			in.close();
		}
	}

	/**
	 * Creates an instance of <tt>SmartProperties</tt> that will hold
	 * the given <tt>properties</tt> in its protected <tt>defaults</tt> field.
	 *
	 * @param properties the initializing set of properties
	 */
	public SmartProperties(Properties properties)
	{
		// The super call must come first, so the null check can only follow it. The given
		// properties become defaults that getProperty consults; they are not entries of this map.
		super(properties);
		if (properties == null)
		{
			throw new NullPointerException("illegal null properties");
		}
	}

	/**
	 * Returns the <tt>String</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>null</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>String</tt> trimmed value of the property whose key
	 * is the specified <tt>key</tt>
	 */
	public String getStringValue(String key)
	{
		if (key == null)
		{
			throw new NullPointerException("illegal null key");
		}
		
		// getProperty falls back to the defaults when this map lacks the key, and it ignores
		// entries whose value is not a String.
		String value = getProperty(key);
		if (value == null)
		{
			return null;
		}
		else
		{
			// Surrounding whitespace is removed, so "  true " still parses as true and " 42"
			// parses as 42.
			return value.trim();
		}
	}

	/**
	 * Returns the <tt>boolean</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>false</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>boolean</tt> value of the property whose key is the
	 * specified <tt>key</tt>
	 */
	public boolean getBooleanValue(String key)
	{
		// An absent key, or any text other than "true" in any letter case, gives false.
		return Boolean.valueOf(getStringValue(key)).booleanValue();
	}

	/**
	 * Returns the <tt>int</tt> trimmed value associated with this
	 * <tt>key</tt>.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>int</tt> value of the property whose key is the
	 * specified <tt>key</tt>
	 */
	public int getIntValue(String key)
	{
		// There is no default here. An absent key passes null to Integer.valueOf, which throws
		// NumberFormatException, and so does non-numeric text.
		return Integer.valueOf(getStringValue(key)).intValue();
	}

	/**
	 * Returns the <tt>long</tt> trimmed value associated with this
	 * <tt>key</tt>.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>long</tt> value of the property whose key is the
	 * specified <tt>key</tt>
	 */
	public long getLongValue(String key)
	{
		// As with getIntValue, an absent or non-numeric value throws NumberFormatException.
		return Long.valueOf(getStringValue(key)).longValue();
	}

	/**
	 * Returns the <tt>String</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt> or <tt>null</tt> if no such
	 * value exists.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>String</tt> trimmed value of the property whose key
	 * is the specified <tt>keyPrefix.key</tt>
	 */
	public String getStringValue(String keyPrefix, String key)
	{
		// For example, prefix "log" and key "console" look up "log.console".
		return getStringValue(getKey(keyPrefix, key));
	}

	/**
	 * Returns the <tt>boolean</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt> or <tt>false</tt> if no such value
	 * exists.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>boolean</tt> value of the property whose key is the
	 * specified <tt>keyPrefix.key</tt>
	 */
	public boolean getBooleanValue(String keyPrefix, String key)
	{
		return getBooleanValue(getKey(keyPrefix, key));
	}

	/**
	 * Returns the <tt>int</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt>.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>int</tt> value of the property whose key is the
	 * specified <tt>keyPrefix.key</tt>
	 */
	public int getIntValue(String keyPrefix, String key)
	{
		return getIntValue(getKey(keyPrefix, key));
	}

	/**
	 * Returns the <tt>long</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt>.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>long</tt> value of the property whose key is the
	 * specified <tt>keyPrefix.key</tt>
	 */
	public long getLongValue(String keyPrefix, String key)
	{
		return getLongValue(getKey(keyPrefix, key));
	}

	/**
	 * Returns the <tt>boolean</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt> or <tt>defaultValue</tt> if no such
	 * value exists.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>boolean</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>boolean</tt> value of the property whose key
	 * is the specified <tt>keyPrefix.key</tt>
	 */
	public boolean getBooleanValue(String keyPrefix, String key, boolean defaultValue)
	{
		String tmp = getStringValue(keyPrefix, key);
		// The default covers only an absent key; a present value other than "true" still yields
		// false.
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			return Boolean.valueOf(tmp).booleanValue();
		}
	}

	/**
	 * Returns the <tt>int</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt> or <tt>defaultValue</tt> if no such
	 * value exists.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>int</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>int</tt> value of the property whose key
	 * is the specified <tt>keyPrefix.key</tt>
	 */
	public int getIntValue(String keyPrefix, String key, int defaultValue)
	{
		String tmp = getStringValue(keyPrefix, key);
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			// A present but non-numeric value throws NumberFormatException; the default is not
			// used in that case.
			return Integer.valueOf(tmp).intValue();
		}
	}

	/**
	 * Returns the <tt>long</tt> trimmed value associated with this
	 * <tt>keyPrefix</tt> and <tt>key</tt> or <tt>defaultValue</tt> if no such
	 * value exists.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>long</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>long</tt> value of the property whose key
	 * is the specified <tt>keyPrefix.key</tt>
	 */
	public long getLongValue(String keyPrefix, String key, long defaultValue)
	{
		String tmp = getStringValue(keyPrefix, key);
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			// A present but non-numeric value throws NumberFormatException rather than returning
			// the default.
			return Long.valueOf(tmp).longValue();
		}
	}

	/**
	 * Returns the <tt>boolean</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>defaultValue</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>boolean</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>boolean</tt> value of the property whose key
	 * is the specified <tt>key</tt>
	 */
	public boolean getBooleanValue(String key, boolean defaultValue)
	{
		String tmp = getStringValue(key);
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			return Boolean.valueOf(tmp).booleanValue();
		}
	}

	/**
	 * Returns the <tt>int</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>defaultValue</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>int</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>int</tt> value of the property whose key
	 * is the specified <tt>key</tt>
	 */
	public int getIntValue(String key, int defaultValue)
	{
		String tmp = getStringValue(key);
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			return Integer.valueOf(tmp).intValue();
		}
	}
	
	/**
	 * Returns the <tt>long</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>defaultValue</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>long</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>long</tt> value of the property whose key
	 * is the specified <tt>key</tt>
	 */
	public long getLongValue(String key, long defaultValue) 
	{
	    String tmp = getStringValue(key);
	    if (tmp == null)
	    {
	        return defaultValue;
	    }
	    else
	    {
	        return Long.valueOf(tmp).longValue();
	    }
	}

	/**
	 * Returns the <tt>short</tt> trimmed value associated with this
	 * <tt>key</tt> or <tt>defaultValue</tt> if no such value exists.
	 *
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 * @param defaultValue <tt>short</tt> value set as default, to be used
	 * when property does not exist.
	 *
	 * @return the <tt>short</tt> value of the property whose key
	 * is the specified <tt>key</tt>
	 */
	public short getShortValue(String key, short defaultValue)
	{
		String tmp = getStringValue(key);
		if (tmp == null)
		{
			return defaultValue;
		}
		else
		{
			// Values outside -32768..32767, for example "40000", throw NumberFormatException.
			return Short.valueOf(tmp).shortValue();
		}
	}

	/**
	 * Constructs the proper key given the <tt>keyPrefix</tt> and
	 * <tt>key</tt> parameters provided.
	 *
	 * @param keyPrefix the prefix for the key to use
	 * @param key the <tt>String</tt> key to return the <tt>String</tt> mapping
	 * of.
	 *
	 * @return the <tt>String</tt> key of the property that has as prefix
	 * <tt>keyPrefix</tt> and name <tt>key</tt>
	 */
	private String getKey(String keyPrefix, String key)
	{
		// A null prefix is allowed and means the bare key, but a null key always throws.
		if (key == null)
		{
			throw new NullPointerException("illegal null key");
		}
		
		// Exactly one dot is inserted, so a prefix that already ends in "." gives a double dot;
		// for example, "log." and "x" give "log..x".
		return keyPrefix != null
			? keyPrefix + '.' + key
			: key;
	}
}
