package com.alvator.js;

import java.io.Reader;

/** Finds the source of a script by name. */
public interface IScriptResolver {
    /** @return a reader on the script, or null when there is no such script */
    Reader getReader(String scriptName);
}
