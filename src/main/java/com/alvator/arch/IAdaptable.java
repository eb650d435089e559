/*
 * Lets an object be asked for a view of itself as a given type.
 */
package com.alvator.arch;

public interface IAdaptable
{
    <T> T getAdapter(Class<T> type);
}
