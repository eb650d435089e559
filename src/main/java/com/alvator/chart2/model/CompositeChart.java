package com.alvator.chart2.model;

/**
 * A composite chart built from a composite-chart element's definition; the model keeps one as a
 * transient cache.
 */
public class CompositeChart
{
}
