package com.alvator.chart2.model;

/**
 * A chart built from a chart element's definition; the model keeps one as a transient cache.
 */
public class Chart
{
}
