/*
 * Reads currency settings from a properties object that is loaded by the first constructor that
 * finds it unset, then shared by all instances through a static field. The supported currencies
 * come from one comma-separated value, parsed into a set of Currency objects. The default currency
 * is a single value wrapped in a Currency. Setting the default changes only the shared in-memory
 * properties. If loading failed, every get or set throws NullPointerException.
 */
package com.cisco.wf.admin.currency;

import com.cisco.config.Config;
import com.cisco.util.Currency;
import com.cisco.util.Properties;

import java.util.HashSet;
import java.util.StringTokenizer;

public class AppCurrency
{
    private static final String DEFAULT_CURRENCY     = "default.currency";
    private static final String SUPPORTED_CURRENCIES = "currencies.supported";
    private static final String CURRENCY_PROPFILE    = "currency.properties";
    /**
     * Stays null if loading throws, so later property access fails rather than returning defaults.
     */
    private static Properties   properties           = null;

    private static final String DEFAULT_PATH = "C:\\Program Files\\wfavvid";

    private String propertyFile = null;

    /**
     * For example, a display name "Euro" and code "EUR" give "Euro [EUR]".
     */
    public static String getDisplayString(Currency currency)
    {
        return currency.getDisplayName() + " "+"[" + currency.getCurrency() + "]";
    }

    public AppCurrency()
    {
        try
        {
            // Loads only when no earlier instance has done so; failures are printed and swallowed,
            // leaving the field null.
            if(properties == null)
            {
                properties = Config.getProperties(CURRENCY_PROPFILE);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    public HashSet getSupportedCurrencies()
    {
        String strCurrency = getProperty(SUPPORTED_CURRENCIES);

        HashSet currencies = parseCurrencies(strCurrency);

        return currencies;
    }

    /**
     * A null value gives an empty set; "USD,EUR" gives two Currency objects, adjacent commas yield
     * no empty token, and whitespace around tokens is not trimmed.
     */
    private HashSet parseCurrencies(String money)
    {
        HashSet currencies = new HashSet();
        if(money != null)
        {
            StringTokenizer parser = new StringTokenizer(money, ",");
            while(parser.hasMoreTokens())
            {
                currencies.add(new Currency(parser.nextToken()));
            }
        }

        return currencies;
    }

    public Currency getDefaultCurrency()
    {
        // If the key is absent, null is passed to the Currency constructor.
        String strCurrency = getProperty(DEFAULT_CURRENCY);

        return new Currency(strCurrency);
    }

    public void setDefaultCurrency(String defCurrency)
    {
        // Null is stored as an empty string.
        if(defCurrency == null)
        {
            defCurrency = "";
        }
        setProperty(DEFAULT_CURRENCY, defCurrency);
    }

    private String getProperty(String name)
    {
        if(properties != null)
        {
            return properties.getProperty(name);
        }
        else throw new NullPointerException("AppCurrency.properties is null");
    }

    /**
     * The change is visible to every instance, since all share the static properties.
     */
    private void setProperty(String name, String value)
    {
        if(properties != null)
        {
            properties.put(name, value);
        }
        else throw new NullPointerException("AppCurrency.properties is null");
    }
}
