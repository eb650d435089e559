package com.alvator.ensemble.cube;

/**
 * A measure of a cube.
 */
public interface IMeasure
{
}
