package com.alvator.arch.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLUtil
{
    /** True when the text is a URL of a known protocol. */
    public static boolean isURL(String s)
    {
        if (s == null)
            return false;
        try
        {
            new URL(s);
            return true;
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }
}
