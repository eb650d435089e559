package com.alvator.report2.engine;

import java.io.OutputStream;

/** Where a render goes, with its named features (e.g. "Result.Filter"). */
public interface Result {
    /** @return the value of the feature, or null if it is not set. */
    String getFeature(String name);

    void setFeature(String name, String value);

    OutputStream getOutputStream();
}
