package com.alvator.sax;

/**
 * Told when a property of a bean changes.
 */
public interface ChangeListener
{
    void beanChanged (Object source, String propertyName);
}
