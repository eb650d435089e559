/*
 * Stream helpers: close ignores an IOException from any Closeable, and copyStream moves every
 * character from a Reader to a Writer in 8192-char chunks.
 */
package com.alvator.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public class FileUtil
{
    /** Closes the stream, if any, ignoring failures. */
    public static void close(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            // nothing to do
        }
    }

    public static void copyStream(Reader in, Writer out, boolean closeStreams) throws IOException
    {
        try
        {
            char[] buf = new char[8192];
            int n;
            while ((n = in.read(buf)) >= 0)
                out.write(buf, 0, n);
            out.flush();
        }
        finally
        {
            // Closing sits in finally, so both streams close even when reading or writing fails,
            // and close swallows its own failures so the first exception still propagates.
            if (closeStreams)
            {
                close(in);
                close(out);
            }
        }
    }
}
