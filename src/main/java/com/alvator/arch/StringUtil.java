/*
 * Null-tolerant string tests: a null or zero-length string counts as empty, while one holding only
 * whitespace does not.
 */
package com.alvator.arch;

public final class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    public static boolean notEmpty(String s)
    {
        return !isEmpty(s);
    }
}
