package com.alvator.sax;

/**
 * A bean that tells its listeners of changes.
 */
public interface ChangeNotifier
{
    void addChangeListener (ChangeListener listener);

    void removeChangeListener (ChangeListener listener);
}
