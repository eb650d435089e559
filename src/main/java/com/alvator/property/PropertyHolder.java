package com.alvator.property;

/**
 * Marks a bean that holds properties for another element.
 */
public interface PropertyHolder
{
}
